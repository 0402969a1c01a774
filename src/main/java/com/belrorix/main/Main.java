/*
 * Home screen activity that wires click listeners to the more-menu, its entries and the save
 * summary, and wires touch listeners to four category icons, their labels and the title. It hosts
 * MainFragment in R.id.main_frag and refreshes the saved-size and file-count text from
 * RecordRepository on every resume. A touch swaps an icon to its pressed image on down and
 * restores it on up or cancel. On up it opens the shared file browser with the category number for
 * that icon or label. The more-menu's visibility is the only menu state: the more button toggles
 * it, and a menu choice or a touch on the title closes it.
 */
package com.belrorix.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvoTia.utils.FileSharedBrowserStarter;
import com.belrorix.app.AboutActivity;
import com.belrorix.app.AnalyticsActivity;
import com.belrorix.app.HistoryActivity;
import com.belrorix.messager.R;
import com.belrorix.repository.RecordRepository;
import com.belrorix.utils.ActivityUtils;
import com.belrorix.utils.Utils;

public class Main extends AnalyticsActivity implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = Main.class.getName();

    private TextView saveMbText;
    private TextView saveFileText;
    /**
     * Drop-down menu whose visibility is toggled by home_more and set to GONE after a menu choice
     * or a title touch.
     */
    View moreMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        findViewById(R.id.home_more).setOnClickListener(this);
        findViewById(R.id.home_menu_history).setOnClickListener(this);
        findViewById(R.id.home_menu_about).setOnClickListener(this);
        findViewById(R.id.home_save).setOnClickListener(this);
        moreMenu = findViewById(R.id.home_more_menu);

        // Touch rather than click listeners, because onTouch both swaps the icon image and
        // launches the browser itself on ACTION_UP.
        findViewById(R.id.home_app).setOnTouchListener(this);
        findViewById(R.id.home_app_text).setOnTouchListener(this);
        findViewById(R.id.home_photo).setOnTouchListener(this);
        findViewById(R.id.home_photo_text).setOnTouchListener(this);
        findViewById(R.id.home_music).setOnTouchListener(this);
        findViewById(R.id.home_music_text).setOnTouchListener(this);
        findViewById(R.id.home_video).setOnTouchListener(this);
        findViewById(R.id.home_video_text).setOnTouchListener(this);
        findViewById(R.id.home_title).setOnTouchListener(this);

        // Reuses a fragment the FragmentManager already restored, for example after recreation, so
        // that a second copy is not added to the same container.
        MainFragment fragment = (MainFragment) getFragmentManager().findFragmentById(
                R.id.main_frag);
        if (fragment == null) {
            fragment = MainFragment.newInstance();
            ActivityUtils.addFragment(getFragmentManager(), fragment, R.id.main_frag);
        }
        saveMbText = (TextView) findViewById(R.id.home_save_mb);
        saveFileText = (TextView) findViewById(R.id.home_save_file);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The totals are re-read each time the activity returns to the foreground, not only at
        // creation.
        updateSaveStats();
    }

    private void updateSaveStats() {
        int fileCount = RecordRepository.getInstance().getFileCount();
        long totalSize = RecordRepository.getInstance().getTotalSize();

        // If either the size or the count is zero, the app name and welcome text replace the
        // statistics.
        if (totalSize == 0 || fileCount == 0) {
            saveFileText.setText(R.string.app_name);
            saveMbText.setText(R.string.welcome);
            return;
        }
        // pair.first and pair.second fill the two format arguments of home_save_mb; both strings
        // pass through Html.fromHtml so that markup in the resources is rendered.
        Pair pair = Utils.formatSize(totalSize);
        String mb = String.format(getString(R.string.home_save_mb), pair.first, pair.second);
        String file = String
                .format(getString(R.string.home_save_file), fileCount);
        saveMbText.setText(Html.fromHtml(mb));
        saveFileText.setText(Html.fromHtml(file));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_more:
                if (moreMenu.getVisibility() == View.VISIBLE) {
                    moreMenu.setVisibility(View.GONE);
                } else {
                    moreMenu.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.home_menu_about:
                Intent about = new Intent(this, AboutActivity.class);
                startActivity(about);
                moreMenu.setVisibility(View.GONE);
                break;
            // The save summary and the history menu entry both open HistoryActivity.
            case R.id.home_save:
            case R.id.home_menu_history:
                Intent history = new Intent(this, HistoryActivity.class);
                startActivity(history);
                moreMenu.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Defaults to true so the view keeps receiving the gesture; if ACTION_DOWN is not
        // consumed, the later MOVE, UP and CANCEL events are not sent to this listener.
        boolean consume = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressedIcon(v);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                setNormalIcon(v);
                // The launch happens on ACTION_UP even if the finger has moved off the view;
                // ACTION_CANCEL only restores the icon and launches nothing.
                openSharedBrowser(v.getId());
                break;
            case MotionEvent.ACTION_CANCEL:
                setNormalIcon(v);
                break;
        }

        // The title only consumes the touch when it closes the open menu
        if (v.getId() == R.id.home_title) {
            if (moreMenu.getVisibility() == View.VISIBLE) {
                moreMenu.setVisibility(View.GONE);
            } else {
                // With the menu closed, the title's touch is left unconsumed, and on ACTION_DOWN
                // this also means the rest of that gesture does not come back here.
                consume = false;
            }
        }

        return consume;
    }

    /**
     * Maps each icon and its label to the same number: app 1, photo 2, music 3, video 4. Any other
     * id, such as the title, launches nothing.
     */
    private void openSharedBrowser(int id) {
        switch (id) {
            case R.id.home_app:
            case R.id.home_app_text:
                FileSharedBrowserStarter.startSharedBrowser(this, 1);
                break;
            case R.id.home_photo:
            case R.id.home_photo_text:
                FileSharedBrowserStarter.startSharedBrowser(this, 2);
                break;
            case R.id.home_music:
            case R.id.home_music_text:
                FileSharedBrowserStarter.startSharedBrowser(this, 3);
                break;
            case R.id.home_video:
            case R.id.home_video_text:
                FileSharedBrowserStarter.startSharedBrowser(this, 4);
                break;
        }
    }

    /**
     * Only the four icon ids are matched, so the ImageView cast is never applied to the label
     * TextViews or the title that share this listener.
     */
    private void setPressedIcon(View v) {
        switch (v.getId()) {
            case R.id.home_app:
                ((ImageView) v).setImageResource(R.drawable.home_icon_app_pressed);
                break;
            case R.id.home_photo:
                ((ImageView) v).setImageResource(R.drawable.home_icon_photo_pressed);
                break;
            case R.id.home_music:
                ((ImageView) v).setImageResource(R.drawable.home_icon_music_pressed);
                break;
            case R.id.home_video:
                ((ImageView) v).setImageResource(R.drawable.home_icon_video_pressed);
                break;
        }
    }

    /**
     * Mirrors setPressedIcon and has to match the same ids, otherwise an icon would stay in its
     * pressed image after release.
     */
    private void setNormalIcon(View v) {
        switch (v.getId()) {
            case R.id.home_app:
                ((ImageView) v).setImageResource(R.drawable.home_icon_app);
                break;
            case R.id.home_photo:
                ((ImageView) v).setImageResource(R.drawable.home_icon_photo);
                break;
            case R.id.home_music:
                ((ImageView) v).setImageResource(R.drawable.home_icon_music);
                break;
            case R.id.home_video:
                ((ImageView) v).setImageResource(R.drawable.home_icon_video);
                break;
        }
    }

}
