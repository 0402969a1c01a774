/*
 * Dialog listing every FileRecord in the FileRecordCacheUtil singleton, with a delete button on
 * each row, a clear-all button and a cancel button. Each edit updates the cache, sets dataChanged
 * and sends message 1 to the handler of the host FileSharedBrowserActivity. The title shows the
 * remaining count and total size. On dismiss, a local broadcast carries dataChanged under
 * IS_DATA_CHANGE, which PhotosSharedBrowserFragment uses to re-sync its ticks.
 */
package com.garrobex.filesharedbrowser.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvoTia.domain.FileRecord;
import com.torvoTia.utils.FileRecordCacheUtil;
import com.torvoTia.utils.FileSizeUtil;
import com.torvoTia.utils.IconCacheUtil;
import com.garrobex.component.materialfilepicker.utils.FileTypeUtils;
import com.garrobex.filesharedbrowser.FileSharedBrowserActivity;
import com.garrobex.filesharedbrowser.util.IntentUtil;
import com.garrobex.filesharedbrowser.util.MseenLog;
import com.belrorix.messager.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class SelectedDialogFragment extends DialogFragment  {

     private    DialogInterface dialogListener =null;
     private TextView titleView = null ;
     /**
      * Set by a row delete or by the clear button, and read once in onDismiss. It stays false if
      * the dialog closes untouched.
      */
     boolean       dataChanged =false ;
     /**
      * Assigned in onCreateView and read by the adapter's delete handler, so the view must be
      * created before any row is clicked.
      */
     FileRecordCacheUtil cacheUtil  =null ;
     public   void setDialogListener(DialogInterface l){
         dialogListener  = l ;
     }

     /**
      * Adapter over the list taken from the cache. It holds the dialog so its delete buttons can
      * edit the cache, refresh the title and dismiss the dialog.
      */
     static class SelectedListAdapter extends BaseAdapter {

         static class SelectedViewHolder {
            ImageView icon;
            TextView nameView;
            TextView sizeView;
            View deleteButton;
         }
         final  SelectedDialogFragment   fragment ;
         List records = null;
         private LayoutInflater inflater;
         public SelectedListAdapter(SelectedDialogFragment f,Context context,List records) {
             fragment = f ;
             this.records = records;
             inflater = LayoutInflater.from(context);
         }

         @Override
         public int getCount() {
             return records.size();
         }

         @Override
         public Object getItem(int position) {
             return (records !=null && position<records.size())?records.get(position):null;
         }

         @Override
         public long getItemId(int position) {
             return position;
         }

         @Override
         public View getView(final int position, View convertView, ViewGroup parent) {
             SelectedViewHolder holder;
             // A recycled row is reused only when it carries a holder tag; otherwise a new row is
             // inflated and tagged.
             if (convertView != null && convertView.getTag() != null) {
                    holder = (SelectedViewHolder) convertView.getTag();
              } else {
                    holder = new SelectedViewHolder();
                    convertView = inflater.inflate(R.layout.filesharedbrowser_selected_item_layout1, null);
                    holder.icon = (ImageView)convertView.findViewById(R.id.fsb_selected_icon);
                    holder.nameView = (TextView) convertView.findViewById(R.id.fsb_selected_name);
                    holder.sizeView = (TextView) convertView.findViewById(R.id.fsb_selected_size);
                 holder.deleteButton = convertView.findViewById(R.id.fsb_selected_delete);
                 convertView.setTag(holder);
            }

             final FileRecord fileRecord = (FileRecord) records.get(position);
             // The document icon stays for any type the switch does not list. OTHER takes its icon
             // from FileTypeUtils, looked up for the file itself.
             int iconRes = R.drawable.ic_document_box;
             File cacheIconFile = IconCacheUtil.getCacheFile(fileRecord.getPath())  ;
             MseenLog.log(SelectedDialogFragment.class,"-ErrorType: "+iconRes + " fileRecord.type:" +fileRecord.type);
             switch (fileRecord.type) {
                 case APP:
                     iconRes = R.drawable.ic_apk_box;
                     break;
                 case PHOTOS:
                     iconRes = R.drawable.ic_image_box;
                     break;
                 case VIDEO:
                     iconRes = R.drawable.ic_video_box;
                     break;
                 case MUSIC:
                     iconRes = R.drawable.ic_music_box;
                     break;
                 case OTHER: {
                     File   file = new File( fileRecord.getPath());
                     iconRes = FileTypeUtils.getFileType(file).getIcon();
                 }
                 break  ;
             }
             MseenLog.log(SelectedDialogFragment.class,"+ErrorType: "+iconRes + " fileRecord.type:" +fileRecord.type);
             // A cached icon file for the path is preferred, with the type icon as placeholder
             // until it loads; otherwise the type icon is drawn directly. fit() scales the image
             // to the ImageView's size.
             if ( cacheIconFile!= null ) {
                 Picasso.with(fragment.getActivity()).load(cacheIconFile).placeholder(iconRes).fit().into(holder.icon);
             }else{
                 Picasso.with(fragment.getActivity()).load(iconRes).fit().into(holder.icon);
             }

            if (fileRecord.getName() != null) {
                  holder.nameView.setText( fileRecord.getName());
            }

            if (  fileRecord.getPath() != null ) {
                holder.sizeView.setText(fileRecord.getSizeText() );
            }
            // position is captured when the row is bound. notifyDataSetChanged rebinds the rows,
            // so each button gets a fresh listener with its current index.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The order matters: the change is flagged, the row dropped and the record
                    // removed before the redraw. The title is refreshed afterwards, so count and
                    // size match what is left.
                    fragment.dataChanged = true ;
                    records.remove( position);
                    fragment.cacheUtil.removeRecord(fileRecord.getPath());
                    FileRecordCacheUtil.getInstance().removeRecord(fileRecord.getPath());
                    notifyDataSetChanged();
                    Log.d("fsbrowser","updateTitle::getAllFileRecordsSize: " +fragment.cacheUtil.getTotalSize() );
                    fragment.updateTitle(fragment.cacheUtil.getCount(), FileSizeUtil.toHumanSize(fragment.cacheUtil.getTotalSize()).toString());
                    // Removing the last row closes the dialog, which leads to onDismiss and its
                    // broadcast.
                    if ( getCount() == 0) {

                        fragment.dismiss();
                        
                    }
                    ((FileSharedBrowserActivity) fragment.getActivity()).handler.sendEmptyMessage(1);
                    
                }
            });
              return convertView;
        }
    }


    /**
     * titleView must already be set, which onCreateView does before its own call. The format
     * string receives the count as a string and a size that is already human-formatted.
     */
    final  void updateTitle(int count, String size) {
        Log.d("fsbrowser","updateTitle::: "+count+" "+size);
        titleView.setText( String.format( getResources().getString(R.string.selected_list_title), ""+count, size ));
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        // getAllRecords is read once here. The adapter works on this list for the dialog's
        // lifetime, and each delete removes the entry both from this list and from the cache.
        cacheUtil  = FileRecordCacheUtil.getInstance();
        final List  selectedList = cacheUtil.getAllRecords();
        // container is passed without attachToRoot, so the layout is attached to it whenever
        // container is non-null.
        View contentView = inflater.inflate(R.layout.filesharedbrowser_selected_layout,container);
        // getDialog() is used, so this fragment must be shown as a dialog. Its window gets a
        // transparent background, full width and wrap-content height.
        Window  window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentView.findViewById(R.id.fsb_files_selected_clear_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears every record, then sends message 1 and dismisses, so the broadcast from
                // onDismiss reports a change.
                cacheUtil.clearRecords();
                dataChanged =true ;
                ((FileSharedBrowserActivity) getActivity()).handler.sendEmptyMessage(1);
                dismiss();


            }
        });

        contentView.findViewById(R.id.fsb_files_selected_cancle_Btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleView = (TextView)  contentView.findViewById(R.id.fsb_files_selected_title_TV);
        ListView dragSortListView = (ListView)contentView.findViewById(R.id.fsb_selected_ExpLV);
        SelectedListAdapter adapter =new SelectedListAdapter(this,getActivity(),selectedList);
        dragSortListView.setAdapter(adapter);
        Log.d("fsbrowser","updateTitle::getAllFileRecordsSize: " +cacheUtil.getTotalSize() );
        updateTitle(cacheUtil.getCount(),FileSizeUtil.toHumanSize(cacheUtil.getTotalSize()).toString());

        return  contentView ;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        return dialog;
    }

    /**
     * Runs however the dialog closes, so the broadcast is sent every time, carrying false when
     * nothing changed.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        sendDataChangeBroadcast(dataChanged);
    }

    /**
     * The extra key IS_DATA_CHANGE must match what PhotosSharedBrowserFragment reads.
     * LocalBroadcastManager delivers only within this app's process.
     */
    private void  sendDataChangeBroadcast(boolean dataChanged) {
        Intent intent = IntentUtil.dataChangeIntent() ;
        intent.putExtra("IS_DATA_CHANGE",dataChanged);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

    }



}
