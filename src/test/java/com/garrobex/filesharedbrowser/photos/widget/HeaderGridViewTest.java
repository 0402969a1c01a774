/*
 * Builds a three-column HeaderGridView in a live activity with an 82-pixel header and five text
 * items. It lays the grid out with one main-looper idle, then checks the children's geometry and
 * the position a click reports.
 */
package com.garrobex.filesharedbrowser.photos.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The header spans the whole first row, the items start on the row below it, and a click reports
 * the item's own position in the adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class HeaderGridViewTest {

    @Test
    public void headerTakesTheFirstRowAndClicksKeepItemPositions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HeaderGridView grid = new HeaderGridView(activity);
        grid.setNumColumns(3);
        View header = new View(activity);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 82));
        // Added as not selectable, which is why adapter position 0 reports disabled below.
        grid.addHeaderView(header, null, false);
        final List<String> clicked = new ArrayList<String>();
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked.add(position + ":" + ((TextView) view).getText());
            }
        });
        grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("p0", "p1", "p2", "p3", "p4")));
        activity.setContentView(grid);
        // Idling runs the layout pass, so the children and their sizes exist for the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // The header row counts as one child per column, 3, followed by the 5 items.
        assertEquals(3 + 5, grid.getChildCount());
        assertEquals(grid.getWidth(), header.getWidth());
        assertEquals(82, header.getHeight());
        View first = grid.getChildAt(3);
        assertEquals("p0", ((TextView) first).getText().toString());
        assertEquals(0, first.getLeft());
        // Items begin below the header's 82 pixels, in the first column.
        assertTrue(first.getTop() >= 82);
        assertTrue(!grid.getAdapter().isEnabled(0));

        // Child 7 and position 7 include the three header slots, so the listener receives 7 - 3 =
        // 4, item p4.
        grid.performItemClick(grid.getChildAt(7), 7, 7);
        assertEquals("[4:p4]", clicked.toString());
    }
}
