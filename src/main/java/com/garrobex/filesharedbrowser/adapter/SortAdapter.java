/*
 * Shows a list of SortModel rows with an alphabet header on the first row of each letter group.
 * getView asks getPositionForSection for the first index whose sort letter matches the row's own
 * letter. It shows the letter only when that index is the row itself. Callers must hand in the
 * list already sorted by letter; a group split apart in the list shows its header only once.
 */
package com.garrobex.filesharedbrowser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrobex.filesharedbrowser.domain.SortModel;
import com.belrorix.messager.R;

import java.util.List;

/**
 * Rows of SortModel names in the order given. The first row of each sort letter shows that letter
 * above its name.
 */
public class SortAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Not final, because setItems swaps in a new list; every read goes straight to this list with
     * no copy.
     */
    private List<SortModel> items;

    public SortAdapter(Context context, List<SortModel> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Takes the given list itself (it may be the list already shown) and redraws.
     */
    public void setItems(List<SortModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids shift whenever the list is replaced or
        // reordered.
        return position;
    }

    /**
     * The first row whose sort letter starts with the given character, or -1.
     */
    public int getPositionForSection(int letter) {
        // Scans from the start on every call, so it costs one pass over the list per lookup, and
        // getView calls it once per row.
        for (int i = 0; i < items.size(); i++) {
            // Only the first character is compared, upper-cased, against the int char code; an
            // empty sort-letters string would make charAt(0) throw.
            if (items.get(i).getSortLetters().toUpperCase().charAt(0) == letter) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates with attachToRoot false so the list itself adds the row; a recycled
            // convertView is reused as is.
            convertView = LayoutInflater.from(context).inflate(R.layout.filesharedbrowser_sort_item, parent, false);
        }
        TextView letterView = (TextView) convertView.findViewById(R.id.sort_item_letter);
        TextView nameView = (TextView) convertView.findViewById(R.id.sort_item_name);
        SortModel model = items.get(position);
        // With rows whose letters are A, A, B: row 1 finds index 0 for A and hides its letter,
        // while row 2 finds index 2 for B and shows it.
        if (position == getPositionForSection(model.getSortLetters().charAt(0))) {
            letterView.setText(model.getSortLetters());
            letterView.setVisibility(View.VISIBLE);
        } else {
            letterView.setVisibility(View.GONE);
        }
        nameView.setText(model.getName());
        return convertView;
    }
}
