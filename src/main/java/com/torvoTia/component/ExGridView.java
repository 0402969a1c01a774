/*
 * A GridView that keeps the stock layout and logs the height measure spec it receives before
 * passing both specs unchanged to the superclass.
 */
package com.torvoTia.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.GridView;

public class ExGridView extends GridView {
	public ExGridView(Context context){
		super(context);
	}
	public ExGridView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	public ExGridView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int expandSpec) {
		// Logs the packed int, so the mode and size bits appear combined in one number.
		Log.d("appdebug", "expandSpec "+expandSpec);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
