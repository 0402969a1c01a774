/*
 * Callbacks for a tap and a long press on a list row, with its adapter position.
 */
package com.belrorix.selectwifi;

import android.view.View;

public interface ClickListener {
   void onItemClick(View view, int position);
   void onItemLongClick(View view, int position);
}
