/*
 * Shows the device's images in a grid, lets the user tick them for sharing, and keeps each tick in
 * the FileRecordCacheUtil singleton as a FileRecord keyed by path. onCreateView either asks for
 * storage permission or sets up Universal Image Loader, then builds the grid and adapter.
 * onViewCreated starts loader 0, and its result reaches handleLoadedImages, which marks beans
 * whose paths are already cached and hands the list to the adapter. selectImage and deselectImage
 * write the cache and send message 1 to the inherited handler. A broadcast with IS_DATA_CHANGE
 * true makes refreshSelectionState re-read the cache.
 */
package com.garrobex.filesharedbrowser.fragment;

import android.Manifest;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.torvoTia.domain.FileRecord;
import com.torvoTia.domain.FileRecord.FILE_TYPE;
import com.torvoTia.utils.FileRecordCacheUtil;
import com.garrobex.filesharedbrowser.photos.adapter.ImageGridAdapter;
import com.garrobex.filesharedbrowser.photos.adapter.ViewHolder;
import com.garrobex.filesharedbrowser.photos.content.ImagesLoader;
import com.garrobex.filesharedbrowser.photos.model.ImageBean;
import com.garrobex.filesharedbrowser.photos.utils.DisplayUtils;
import com.garrobex.filesharedbrowser.photos.widget.HeaderGridView;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.belrorix.messager.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PhotosSharedBrowserFragment extends BaseFileSharedBrowserFragment implements LoaderManager.LoaderCallbacks,AdapterView.OnItemClickListener ,ViewImageListener  {

    /**
     * Counts selections made through this fragment since it was created. It is not read from the
     * cache, so items selected elsewhere are not counted. selectImage refuses a new pick once it
     * reaches maxCount.
     */
    private int selectedCount =0 ;
    /**
     * Private and never reassigned, so the limit stays at Integer.MAX_VALUE.
     */
    private int maxCount =Integer.MAX_VALUE ;
    private HeaderGridView gridView = null;
    private   View overlayLayout = null ;
    private ImageGridAdapter imageAdapter = null;
    private DisplayImageOptions displayOptions = null;
    private ArrayList<ImageBean> images = null ;
    /**
     * Passed to requestPermissions, while onRequestPermissionsResult handles only code 1, so the
     * two must stay equal.
     */
    final int requestCode = 1 ;
    /**
     * Receives onImageChosen on each grid tap. onCreateView sets it to this fragment, whose
     * handler is empty.
     */
    private ViewImageListener itemListener = null ;
    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        // The loader delivers a raw Object, which is cast unchecked to the ArrayList of ImageBean
        // that ImagesLoader is expected to return.
        handleLoadedImages( loader,(ArrayList<ImageBean>) data);

    }


    /**
     * Stores the options and passes them on when the adapter already exists. This matters on the
     * permission path, where initImageLoader runs after onCreateView has built the adapter with
     * null options.
     */
    private void setDisplayOptions(DisplayImageOptions displayOptions)
    {
        this.displayOptions = displayOptions;
        if ( imageAdapter != null ) imageAdapter.setDisplayOptions(displayOptions);
    }


    public void setImages(ArrayList<ImageBean> mImages)
    {
        // The list is replaced when none is held, when the new one is null, or when the two hash
        // codes differ. ArrayList hash codes come from the elements, so a different list whose
        // elements hash the same is ignored.
        if ( images == null ||mImages==null ||  images.hashCode()!=mImages.hashCode() ) {
            if ( images != null ) {
                // The outgoing list is emptied before its reference is dropped.
                images.clear();
                images = null ;
            }
            images = mImages;
            if ( imageAdapter != null ) {
                Log.d("fsbrowser", "onLoad mImages:" + images.size());
                imageAdapter.setImages(images);
            }
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 1: {

                // An empty grantResults array, as from a cancelled request, is handled as a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(getActivity(),"permission ok",Toast.LENGTH_SHORT).show();

                    // Runs the loader set-up that onCreateView skipped while the permission was
                    // missing, and loads the images again, as the first load ran without it.
                    initImageLoader() ;
                    getActivity().getLoaderManager().restartLoader(0, null, this);
                } else {
                    Toast.makeText(getActivity(),"permission fail",Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        Log.d("fsbrowser", "onCreateView");
        // Without the permission it is requested, also after an earlier denial, and the image
        // loader is set up once it is granted.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    requestCode);
        } else {
            initImageLoader();
        }

        View contentViewGroup = inflater.inflate(R.layout.filesharedbrowser_images_center_layout,null);
        gridView               = (HeaderGridView)contentViewGroup.findViewById(R.id.fragment_photos_gridGallery);
        overlayLayout          =   contentViewGroup.findViewById(R.id.over_fragment_layout);
        overlayLayout.setVisibility(View.GONE);
        // The column count is the usable width divided by a 116dp cell, and integer division drops
        // the remainder. For example, if dpToPx gives 18 and 348 on a 1080px-wide screen,
        // (1080-18)/348 = 3 columns.
        int sideWidth = (getResources().getDisplayMetrics().widthPixels-DisplayUtils.dpToPx(6, getActivity()))/ DisplayUtils.dpToPx(116, getActivity());
        gridView.setNumColumns(sideWidth);
        gridView.setVerticalScrollBarEnabled(false);
        View headView = new View(getActivity());
        headView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(82, getActivity())));
        gridView.addHeaderView(headView, null, false);
        // displayOptions is still null here when the permission was missing. The permission
        // callback supplies them later through setDisplayOptions.
        imageAdapter = new ImageGridAdapter(getActivity(), displayOptions);
        itemListener = this ;

        imageAdapter.setChoseImageListener(itemListener);

        // images may already hold an earlier load when the view is rebuilt, and is null before the
        // first load.
        imageAdapter.setImages(images);
        // Pauses image loading while the grid scrolls and while it flings, so decoding does not
        // compete with scrolling.
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
        gridView.setOnScrollListener(listener);
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(imageAdapter);
        setItemListener(this);
        return  contentViewGroup;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // Uses the activity's LoaderManager with id 0, and the result arrives in onLoadFinished.
        getActivity().getLoaderManager().initLoader(0, null, this);
        hideProgressBar();
    }

    /**
     * Re-derives each bean's selected flag from the cache by path and redraws the grid. Nothing
     * happens until a list has loaded.
     */
    final  void  refreshSelectionState(){

        if ( images != null ) {
            for (ImageBean bean : images) {
                if (FileRecordCacheUtil.getInstance().containsRecord(bean.getPath())) {
                    bean.setSelected(true);
                } else {
                    bean.setSelected(false);
                }
            }
            if (imageAdapter != null) imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart()
    {

        // The receiver refreshes only when IS_DATA_CHANGE is true, which SelectedDialogFragment
        // sets after a delete or a clear. A false or missing extra is ignored.
        super.setReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getBooleanExtra("IS_DATA_CHANGE",false)) {
                    refreshSelectionState();
                }

            }
        });
        super.onStart();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // By default itemListener is this fragment, whose onImageChosen does nothing.
        if ( itemListener != null ) itemListener.onImageChosen(position);
        // A tap anywhere on a cell becomes a click on its checkbox, found through the ViewHolder
        // tag or, for untagged views, by id. Cell taps and checkbox taps therefore take the same
        // path.
        ViewHolder viewHolder =(ViewHolder)view.getTag();
        if ( viewHolder == null ) {
            View    cb =  view.findViewById(R.id.cb_select_tag);
            cb.performClick();
        }else{
            viewHolder.checkBox.performClick();
        }

    }
    public  void setItemListener( ViewImageListener l) {itemListener = l;}

    @Override
    public void onImageChosen(int position) {

    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public boolean selectImage(ImageBean image) {

        boolean ret =false ;
        if ( selectedCount >= maxCount ) {
            Toast.makeText(getActivity(),R.string.arrive_limit_count,Toast.LENGTH_SHORT).show();
        }else{
            image.setSelected(true);
            selectedCount++;
            // The record is keyed by path. Size and name are filled only when the file exists, so
            // a missing file is still cached without them.
            FileRecord record = new FileRecord( FILE_TYPE.PHOTOS, image.getPath()) ;
            File file = new File(image.getPath());
            if ( file.exists()) {
                record.setSize(file.length()) ;
                record.setName(file.getName());
            }
            FileRecordCacheUtil.getInstance().addRecord(record);
            // Message 1 goes to the handler inherited from the base fragment.
            // SelectedDialogFragment sends the same message to the activity's handler after its
            // own edits.
            handler.sendEmptyMessage(1);
            ret = true ;
        }

        return ret ;

    }

    @Override
    public boolean deselectImage(ImageBean image) {
        // Undoes what selectImage did: clears the flag, decrements the counter, removes the cached
        // record keyed by path, and sends message 1.
        image.setSelected(false);
        selectedCount --;
        FileRecordCacheUtil.getInstance().removeRecord(image.getPath());
        handler.sendEmptyMessage(1);
        return  true ;
    }

    private  void  initImageLoader() {
        Log.d("fsbrowser", "initImageLoader... ");
        // Options are built once and reused, so a second call after the permission grant keeps the
        // same object. RGB_565 uses two bytes per pixel instead of four.
        if (displayOptions == null) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.showImageOnLoading(R.drawable.default_photo);
            builder.showImageOnFail(R.drawable.default_photo);
            builder.considerExifParams(true);
            builder.bitmapConfig(Bitmap.Config.RGB_565);
            builder.imageScaleType(ImageScaleType.EXACTLY);
            builder.displayer(new FadeInBitmapDisplayer(300));// 淡入0.3秒钟
            displayOptions = builder.build();
        }

        // The global ImageLoader configuration is built only when
        // ImageLoader.getInstance().isInited() is false; otherwise the existing setup is kept.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getActivity().getApplication());
            // Sized to hold three screen-sized bitmaps; see calcMemoryCacheSize.
            builder.memoryCacheSize(calcMemoryCacheSize());
            File cacheDir;
            try {
                // The disk cache lives in an images folder under the app's external cache
                // directory.
                cacheDir = new File(getActivity().getExternalCacheDir() + File.separator + "images");
                Log.d("fsbrowser", "cacheDir:" + cacheDir.getPath());
                // 500*1024*1024 = 524,288,000 bytes, which still fits in int before it is widened
                // to long.
                final long cacheSize = 500 * 1024 * 1024 ;
                builder.diskCache(new LruDiscCache(cacheDir, DefaultConfigurationFactory.createFileNameGenerator(), cacheSize ));
            } catch (IOException e) {
                e.printStackTrace();
            }
            ImageLoader.getInstance().init(builder.build());
        }

        setDisplayOptions(displayOptions);

    }
    /**
     * Returns the bytes for three full-screen bitmaps at four bytes per pixel. For a 1080x1920
     * screen, 1080*1920*4*3 = 24,883,200 bytes, about 23.7 MiB. The int product overflows only
     * beyond about 179 million pixels.
     */
    private int calcMemoryCacheSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        return widthPixels * heightPixels * 4 * 3;
    }
    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        System.out.print("onCreateLoader");
        ImagesLoader imagesLoader =  new ImagesLoader(getActivity());
        return imagesLoader;
    }

    /**
     * A null or empty result reveals the overlay that onCreateView hid and keeps the current list.
     * Otherwise each bean's flag is set from the cache before the list reaches the adapter, so
     * ticks from earlier visits show at once.
     */
    public void handleLoadedImages(Loader loader, ArrayList<ImageBean> data){
        if ( data != null && data.size() > 0 ) {
            for (ImageBean bean : data ) {
                if (FileRecordCacheUtil.getInstance().containsRecord(bean.getPath())) {
                    bean.setSelected(true);
                } else {
                    bean.setSelected(false);
                }
            }
            Log.d("fsbrowser","onLoadFinished"+imageAdapter.getCount()+" "+data.size() );
            setImages(data);
        } else {
            overlayLayout.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onLoaderReset(Loader loader) {
        Log.d("fsbrowser","onLoaderReset");
    }


    
}
