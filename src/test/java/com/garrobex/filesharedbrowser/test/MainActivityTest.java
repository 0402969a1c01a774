/*
 * Opens MainActivity once and works through its list, side bar and filter box in order. It reads
 * the adapter's SortModel items rather than the views, so the checks see the order and content
 * after each sort or filter.
 */
package com.garrobex.filesharedbrowser.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrorix.messager.R;
import com.garrobex.filesharedbrowser.domain.SortModel;
import com.garrobex.filesharedbrowser.views.SideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The test screen: R.array.date sorted by the first pinyin letter ("#" last), the side bar jumping
 * to a letter's first row, and the filter keeping names that contain the text or whose pinyin
 * starts with it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Joins each item's sort letter, one character per item, "#" included.
     */
    private static String letters(ListAdapter adapter) {
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            letters.append(((SortModel) adapter.getItem(i)).getSortLetters());
        }
        return letters.toString();
    }

    /**
     * Space-separated names in adapter order, so a filter's result and its order can be compared
     * as one string.
     */
    private static String names(ListAdapter adapter) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.append(((SortModel) adapter.getItem(i)).getName()).append(' ');
        }
        return names.toString().trim();
    }

    private static void touch(SideBar sideBar, int action, int letterIndex) {
        // Splits the bar's height into 27 equal slots and touches the middle of slot letterIndex
        // at x 5; index 12 gives y = 12.5 × height / 27.
        float y = (letterIndex + 0.5f) * sideBar.getHeight() / 27;
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, y, 0);
        sideBar.dispatchTouchEvent(event);
        event.recycle();
        // Runs the work the touch posted, such as the list scroll, before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsSortedJumpsToLetterAndFilters() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.country_lvcountry);

        // 30 items in all: 27 rows under letters, then three "#" rows.
        assertEquals("AABBCDDEFFGHJKMMNPRSTVXYYYZ###", letters(list.getAdapter()));
        assertEquals("埃及", ((SortModel) list.getAdapter().getItem(0)).getName());
        assertEquals("中国", ((SortModel) list.getAdapter().getItem(26)).getName());
        // a stable sort: names of one letter, "#" ones too, keep the array's order
        assertEquals("7 Seas", ((SortModel) list.getAdapter().getItem(27)).getName());
        assertEquals("1st Street", ((SortModel) list.getAdapter().getItem(29)).getName());
        TextView firstLetter = (TextView) list.getChildAt(0).findViewById(R.id.sort_item_letter);
        assertEquals(View.VISIBLE, firstLetter.getVisibility());
        assertEquals("A", firstLetter.getText().toString());
        // The letter header shows only on a group's first row, and row 1 is the second A.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.sort_item_letter).getVisibility());

        // Clicking an item shows its name in a toast.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals("巴西", ShadowToast.getTextOfLatestToast());

        SideBar sideBar = (SideBar) activity.findViewById(R.id.sidrbar);
        TextView dialog = (TextView) activity.findViewById(R.id.dialog);
        touch(sideBar, MotionEvent.ACTION_DOWN, 12);
        // Slot 12 shows M, and the first M row is at position 14, after the 14 rows from A to K in
        // the letters string above.
        assertEquals(14, list.getFirstVisiblePosition());
        assertEquals("M", dialog.getText().toString());
        assertEquals(View.VISIBLE, dialog.getVisibility());
        // Counting from A at slot 0, slot 8 is I, which no row has, so the list stays at 14.
        touch(sideBar, MotionEvent.ACTION_MOVE, 8);
        assertEquals(14, list.getFirstVisiblePosition());
        touch(sideBar, MotionEvent.ACTION_UP, 8);
        // Lifting the finger hides the letter dialog.
        assertEquals(View.INVISIBLE, dialog.getVisibility());

        TextView filter = (TextView) activity.findViewById(R.id.filter_edit);
        // "yi" matches by the start of the pinyin: three names, kept in sorted order.
        filter.setText("yi");
        assertEquals("英国 印度 意大利", names(list.getAdapter()));
        // "国" matches by containment in the name, and the result keeps the sorted order.
        filter.setText("国");
        assertEquals("德国 法国 韩国 美国 泰国 英国 中国", names(list.getAdapter()));
        filter.setText("");
        // An empty filter brings back all 30 items.
        assertEquals(30, list.getAdapter().getCount());
    }
}
