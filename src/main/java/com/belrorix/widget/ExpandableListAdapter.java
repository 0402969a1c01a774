/*
 * Backs a two-level list of transfer history: each group is a DbRecord, sorted newest first, and
 * each child is one of that record's DbFile entries. Group rows show the sender and receiver
 * names, an icon chosen by whether this device sent the record, and a summary of file count, total
 * size and date. Tapping the delete view opens a menu that either removes the files from disk or
 * removes the record from the repository and reloads the list. Child rows show a file icon, name
 * and size, and open the file through an intent when tapped.
 */
package com.belrorix.widget;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvoTia.utils.IconCacheUtil;
import com.belrorix.messager.R;
import com.belrorix.repository.RecordRepository;
import com.belrorix.repository.db.DbFile;
import com.belrorix.repository.db.DbRecord;
import com.belrorix.utils.Utils;
import com.squareup.picasso.Picasso;
import org.apache.commons.io.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Holds DbRecord elements. The constructor sorts the caller's list in place, and a history
     * deletion swaps in a fresh list from the repository.
     */
    List records;
    RecordRepository repository;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    /**
     * Newest date first; records without a date after those with one.
     */
    Comparator dateComparator = new Comparator() {
		@Override
		public int compare(Object lhs, Object rhs) {
			return compareByDate((DbRecord) lhs, (DbRecord) rhs);
		}
		
    	public int compareByDate(DbRecord r1, DbRecord r2) {
    	    if (r1.getDate() != null && r2.getDate() != null) {
    	        return r2.getDate().compareTo(r1.getDate());//date desc
    	    }
    	    // When at least one date is missing, a dateless record counts as greater and so sorts
    	    // later. r1 dateless and r2 dated gives 1 - 0 = 1, the reverse gives -1, and two
    	    // dateless records tie at 0.
    	    return (r1.getDate() == null ? 1 : 0) - (r2.getDate() == null ? 1 : 0);
    	}
    };

    public ExpandableListAdapter(Context context, List records, RecordRepository repository) {
        this.context = context;
        this.records = records;
        this.repository = repository;
        
        // The list must be non-null; empty and single-element lists are left as given.
        if (this.records.size() > 1) {
        	Collections.sort(this.records, dateComparator);
        }
    }

    @Override
    public int getGroupCount() {
        return records.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // getFiles must not return null, as its size is read directly.
        return ((DbRecord) records.get(groupPosition)).getFiles().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return records.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ((DbRecord) records.get(groupPosition)).getFiles().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false: after a reload the
        // same id can name a different record.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        // A recycled row is rebound in full below, so every field it shows is overwritten rather
        // than kept from its previous record.
        if (view == null) {
            view = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.history_record, null);
        }
        ImageView senderIcon = (ImageView) view.findViewById(R.id.record_sender_icon);
        TextView senderName = (TextView) view.findViewById(R.id.record_sender_name);
        TextView receiverName = (TextView) view.findViewById(R.id.record_receiver_name);
        TextView fileInfo = (TextView) view.findViewById(R.id.record_file_info);
        TextView delete = (TextView) view.findViewById(R.id.record_delete);

        final DbRecord record = (DbRecord) this.getGroup(groupPosition);
        senderName.setText(record.getServer());
        receiverName.setText(record.getClient());
        // getServer() must not be null here. A record whose sender is this device's model gets
        // icon 0 and a blue sender name, and any other record gets icon 1 and a blue receiver
        // name; the other name takes the theme's primary text color back from a reused row.
        if (record.getServer().equals(Build.MODEL)) {
            senderIcon.setImageResource(R.drawable.common_user_icon_0);
            senderName.setTextColor(0xff3191e9);
            receiverName.setTextColor(0xde000000);
        } else {
            senderIcon.setImageResource(R.drawable.common_user_icon_1);
            senderName.setTextColor(0xde000000);
            receiverName.setTextColor(0xff3191e9);
        }
        fileInfo.setText(getRecordSummary(record));

        // The layout may lack the delete view, in which case the row offers no menu.
        if (delete != null) {
            delete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    showRecordMenu(view, record);
                }
            });
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View view, ViewGroup parent) {
        if (view == null) {
            view = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.history_record_item, null);
        }
        final DbFile child = (DbFile) this.getChild(groupPosition, childPosition);
        ImageView iconView = (ImageView) view.findViewById(R.id.file_item_icon);
        // The icon choice looks at files on disk, so it reflects deletions each time the row is
        // rebound.
        setFileIcon(child, iconView);

        TextView nameView = (TextView) view.findViewById(R.id.file_item_name);
        nameView.setText(child.getName());
        // Names of files that Utils.isFileAvailable rejects are drawn grey, the others in the
        // theme's primary text color.
        if (!Utils.isFileAvailable(child.getName())) {
            nameView.setTextColor(0xff999999);
        } else {
            nameView.setTextColor(0xde000000);
        }

        TextView sizeView = (TextView) view.findViewById(R.id.file_item_size);
        sizeView.setText(Utils.formatFileSize(child.getSize()));

        final ImageView completedIcon = (ImageView) view
                .findViewById(R.id.transfer_file_completed);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The icon is made visible below on every bind, so any bound row opens its file.
                if (completedIcon.getVisibility() == View.VISIBLE) {
                    openFile(child);
                }
            }
        });
        // Visibility is set after the listener is attached; the listener reads it only when the
        // row is tapped.
        completedIcon.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private void showRecordMenu(View view, final DbRecord record) {
        // The item index is what the click handler receives as which: 0 deletes files, 1 deletes
        // the history entry.
        String[] items = new String[] { "Delete file", "Delete History" };
        AlertDialog dialog = new AlertDialog.Builder(context).setItems(
                items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // Only the files go; the record and its row stay as they are.
                            for (DbFile f : (List<DbFile>) record.getFiles()) {
                                // A received folder goes with its contents.
                                FileUtils.deleteQuietly(new File(f.getPath()));
                            }
                            // Redrawing reruns the icon and name-color checks, so deleted files
                            // show up through isFileAvailable and the on-disk directory check.
                            ExpandableListAdapter.this.notifyDataSetChanged() ;
                        } else if (which == 1) {
                            // Subtracts this record's count and size from the repository totals
                            // while its files are still listed. Files on disk are left alone.
                            deleteRecord(record);
                            repository.deleteRecord(record);
                            // The reloaded list is sorted again so the newest-first order holds
                            // for it too.
                            records = repository.loadRecords();
                            if (records.size() > 1) {
                            	Collections.sort(records, dateComparator);
                            }
                            ExpandableListAdapter.this.notifyDataSetChanged(); 
                        }
                    }
                }).create();
        // The title feature is requested before show, since features can't be changed once content
        // exists.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Tries the stored path first, then a file of the same name from Utils.getFileByName. If
     * neither exists, the tap does nothing and shows no message. Only a missing handler app leads
     * to the toast.
     */
    private void openFile(DbFile f) {
        try {
            File pathFile = new File(f.getPath());
            if (pathFile.exists()) {
                context.startActivity(Utils.getOpenFileIntent(pathFile));
            } else {
                File targetFile = Utils.getFileByName(f.getName());
                if (targetFile.exists()) {
                    context.startActivity(Utils.getOpenFileIntent(targetFile));
                }
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No application to open " + f.getName(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void setFileIcon(DbFile f, ImageView iconView) {
        File cacheFile = IconCacheUtil.getCacheFile(f.getPath());
        int iconResId = getFileIconRes(f.getName(), f.getPath());
        // Picasso loads a cached thumbnail, scales it to the view with fit(), and swaps in the
        // type icon if loading fails. Without a cache file, the type icon is set directly.
        if (cacheFile != null && cacheFile.exists()) {
            Picasso.with(context).load(cacheFile).error(iconResId).fit()
                    .into(iconView);
        } else {
            iconView.setImageResource(iconResId);;
        }
    }

    private int getFileIconRes(String name, String path) {
        int iconResId = 0;
        // The checks run in order: the .apk extension first, then the MIME type by substring, so
        // audio/mpeg picks the music icon. Only after that does the disk decide between folder and
        // document. getMimeType must not return null.
        if (".apk".equals(Utils.getExtension(name))) {
            iconResId = R.drawable.ic_apk_box_noedge;
        } else {
            String mimetype = Utils.getMimeType(name);
            if (mimetype.contains("audio")) {
                iconResId = R.drawable.ic_music_box_noedge;
            } else if (mimetype.contains("image")) {
                iconResId = R.drawable.ic_image_box_noedge;
            } else if (mimetype.contains("video")) {
                iconResId = R.drawable.ic_video_box_noedge;
            } else {
                File f = new File(path);
                if (f.exists() && f.isDirectory()) {
                    iconResId = R.drawable.ic_folder_noedge;
                } else {
                    iconResId = R.drawable.ic_document_box_noedge;
                }
            }
        }
        return iconResId;
    }

    /**
     * Negative amounts take this record's file count and summed size off the repository's running
     * totals; nothing is deleted here.
     */
    private void deleteRecord(DbRecord r) {
        int fileCount = r.getFiles().size();
        long totalSize = getTotalSize(r);
        RecordRepository.getInstance().addFileCount(-fileCount);
        RecordRepository.getInstance().addTotalSize(-totalSize);
    }

    private String getRecordSummary(DbRecord record) {
        long totalSize = getTotalSize(record);
        int fileCount = record.getFiles().size();
        // Zero and one both use the singular, so an empty record reads as 0 file followed by the
        // size in MB.
        String f = fileCount <= 1 ? "file" : "files";
        String summary = String.format("%d %s %sMB", fileCount, f,
                Utils.formatSize(totalSize, "MB"));
        if (record.getDate() != null) {
            // Records without a date show only the count and size.
            summary = summary + " " + dateFormat.format(record.getDate())  ;
        }
        return summary;
    }

    private long getTotalSize(DbRecord record) {
        long totalSize = 0 ;
        // The sum is kept as a long so large totals across many files don't overflow an int.
        for(DbFile f : (List<DbFile>) record.getFiles()) {
            totalSize += f.getSize();
        }
        return totalSize ;
    }
}
