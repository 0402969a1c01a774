/*
 * Shows the image list in a HeaderGridView with as many fixed-width columns as fit the screen,
 * under an empty spacer header. The adapter is built when the view is created, from the display
 * options, image list and ViewImageListener the fragment holds at that moment. Taps on cells reach
 * that listener as onViewImage with the clicked position.
 */
package com.garrobex.filesharedbrowser.photos.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garrobex.filesharedbrowser.photos.adapter.ImageGridAdapter;
import com.garrobex.filesharedbrowser.photos.utils.DisplayUtils;
import com.garrobex.filesharedbrowser.photos.widget.HeaderGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.belrorix.messager.R;

import java.util.ArrayList;

public class ImageGridFragment extends Fragment implements AdapterView.OnItemClickListener{

    private HeaderGridView gridView = null;

    private ImageGridAdapter adapter = null;

    private DisplayImageOptions displayOptions = null;

    private ArrayList images = null;

    private ViewImageListener viewImageListener = null;

    public ImageGridFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.test_filesharedbrowser_images_layout, null);

        gridView = (HeaderGridView) view.findViewById(R.id.gridGallery);

        int widthPadding = DisplayUtils.dpToPx(6.0f, this.getActivity());
        int childWidth = DisplayUtils.dpToPx(116.0f, this.getActivity());
        // Integer division rounds the column count down: with 18 px padding and 348 px cells on a
        // 1080 px wide screen, (1080 - 18) / 348 gives 3.
        int columns = (getResources().getDisplayMetrics().widthPixels - widthPadding) / childWidth;
        gridView.setNumColumns(columns);

        gridView.setVerticalScrollBarEnabled(false);

        View headerView = new View(getActivity());

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                DisplayUtils.dpToPx(82.0f, this.getActivity()));
        headerView.setLayoutParams(params);
        // The spacer header cannot be selected and leaves an empty 82 dp band above the first row.
        gridView.addHeaderView(headerView, null, false);

        adapter = new ImageGridAdapter(getActivity(),
                displayOptions);
        // The same listener handles check-icon selection in the adapter and the item taps below.
        adapter.setChoseImageListener(viewImageListener);

        adapter.setImages(images);

        // Image loading is paused while the grid scrolls or flings and resumes when it stops.
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
        gridView.setOnScrollListener(listener);
        gridView.setOnItemClickListener(this);

        gridView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if(viewImageListener != null) {
            viewImageListener.onViewImage(i);
        }
    }
}
