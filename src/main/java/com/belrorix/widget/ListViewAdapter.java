/*
 * Backs a flat list where each row is one DbRecord, sorted newest first, with every file of the
 * record drawn inside the row as its own sub-view between spacers. getView builds each row from
 * scratch, fills it through addFileViews, and sets the names, icon and summary. Each file sub-view
 * is kept in viewsByPath under its path so callers can reach it later through getViewByPath. File
 * views open their file only while their completed icon is visible.
 */
package com.belrorix.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvoTia.utils.IconCacheUtil;
import com.belrorix.messager.R;
import com.belrorix.repository.db.DbFile;
import com.belrorix.repository.db.DbRecord;
import com.belrorix.repository.db.dao.DbRecordDao;
import com.belrorix.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ListViewAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * The constructor sorts the caller's list in place.
     */
    private List records;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Entries are only added or replaced, never removed, so each path maps to the file view from
     * its row's latest bind.
     */
    private HashMap viewsByPath = new HashMap<String, View>();

    /**
     * Attached as the row's tag; getView fills a new one for every row it inflates.
     */
    class ViewHolder {
        ImageView icon;
        TextView senderName;
        TextView receiverName;
        TextView fileInfo;
        LinearLayout fileList;
    }

    /**
     * Newest date first, and records with no date after those with one.
     */
    private Comparator comparator = new Comparator() {
        public int compare(Object left, Object right) {
            return compareByDate((DbRecord) left, (DbRecord) right);
        }

        public int compareByDate(DbRecord r1, DbRecord r2) {
            if (r1.getDate() != null && r2.getDate() != null) {
                return r2.getDate().compareTo(r1.getDate());
            }
            return (r1.getDate() == null ? 1 : 0) - (r2.getDate() == null ? 1 : 0);
        }
    };


    public ListViewAdapter(Context context, List records, DbRecordDao recordDao) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.records = records;
        // The list must be non-null; lists of zero or one record are left as given.
        if (this.records.size() > 1) {
            Collections.sort(this.records, comparator);
        }
    }

    public int getCount() {
        return records.size();
    }

    public Object getItem(int position) {
        // Returns null for every position; records are read from the list by index in getView.
        return null;
    }

    public long getItemId(int position) {
        return 0L;
    }

    public View getView(final int index, View view, ViewGroup viewgroup) {
        DbRecord record = (DbRecord) records.get(index);
        // a fresh view is inflated every time; the recycled view is not reused
        view = this.inflater.inflate(R.layout.transfer_record, null);
        final ViewHolder holder = new ViewHolder();
        holder.icon = (ImageView) view.findViewById(R.id.record_sender_icon);
        holder.senderName = (TextView) view.findViewById(R.id.record_sender_name);
        holder.receiverName = (TextView) view.findViewById(R.id.record_receiver_name);
        holder.fileInfo = (TextView) view.findViewById(R.id.record_file_info);
        holder.fileList = (LinearLayout) view.findViewById(R.id.record_file_list);
        // The file list starts empty because the row was just inflated; filling a recycled row
        // would append its files again.
        addFileViews(holder.fileList, record);
        view.setTag(holder);
        holder.senderName.setText(record.getServer());
        holder.receiverName.setText(record.getClient());
        // Only one name is colored; the other keeps the layout's color, which holds because the
        // row is new.
        if (record.getServer().equals(Build.MODEL)) {
            holder.icon.setImageResource(R.drawable.common_user_icon_0);
            holder.senderName.setTextColor(0xff3191e9);
        } else {
            holder.icon.setImageResource(R.drawable.common_user_icon_1);
            holder.receiverName.setTextColor(0xff3191e9);
        }
        holder.fileInfo.setText(buildSummary(record));
        return view;
    }

    /**
     * Each file adds a spacer and then its view, and one spacer closes the list. Two files give
     * spacer, file, spacer, file, spacer, five children in all. A record with no files gets just
     * the one spacer.
     */
    private LinearLayout addFileViews(LinearLayout layout, DbRecord record) {
        for (final DbFile file : (List<DbFile>) record.getFiles()) {
            TextView spaceView = new TextView(this.context);
            // setHeight takes pixels, so the gap does not scale with screen density.
            spaceView.setHeight(10);
            layout.addView(spaceView);
            View fileView = this.inflater.inflate(R.layout.transfer_record_file, null);
            ImageView iconView = (ImageView) fileView.findViewById(R.id.file_item_icon);
            setFileIcon(file, iconView);
            TextView nameView = (TextView) fileView.findViewById(R.id.file_item_name);
            nameView.setText(file.getName());
            TextView fileSizeView = (TextView) fileView.findViewById(R.id.file_item_size);
            fileSizeView.setText(Utils.formatFileSize(file.getSize()));
            final ImageView completedIcon = (ImageView) fileView.findViewById(R.id.transfer_file_completed);
            fileView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // This adapter never changes the icon's visibility, so it comes from the
                    // layout or from code holding the view through getViewByPath.
                    if (completedIcon.getVisibility() == View.VISIBLE) {
                        openFile(file);
                    }
                }

            });
            layout.addView(fileView);
            // Two files with the same path share one entry, and the later view wins.
            viewsByPath.put(file.getPath(), fileView);
        }
        TextView spaceView = new TextView(this.context);
        spaceView.setHeight(10);
        layout.addView(spaceView);
        return layout;
    }

    public View getViewByPath(String path) {
        // Returns null for a path that no bound row has shown.
        return (View) viewsByPath.get(path);
    }

    public void setFileIcon(DbFile f, ImageView iconView) {
        // Uses the cached thumbnail through Picasso, falling back to the type icon if it fails to
        // load or no cache file exists.
        File cacheFile = IconCacheUtil.getCacheFile(f.getPath());
        int iconResId = getFileIconRes(f.getName(), f.getPath());
        if (cacheFile != null && cacheFile.exists()) {
            Picasso.with(context)
                    .load(cacheFile)
                    .error(iconResId).fit()
                    .into(iconView);
        } else {
            iconView.setImageResource(iconResId);
        }
    }

    private int getFileIconRes(String name, String path) {
        int iconResId = 0;
        // The .apk extension is checked before the MIME type, whose substring picks audio, image
        // or video; otherwise the disk decides between folder and document.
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

    private void openFile(DbFile f) {
        try {
            // If the stored path is gone, a same-name file from Utils.getFileByName is tried; when
            // neither exists, nothing happens.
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

    private String buildSummary(DbRecord record) {
        long totalSize = getTotalSize(record);
        int fileCount = record.getFiles().size();
        // Gives, for example, 3 files, total followed by the size in MB, and then the date when
        // one is set. A count of 0 or 1 uses file.
        String f = fileCount <= 1 ? "file" : "files";
        String summary = String.format("%d %s, total %sMB", fileCount, f,
                Utils.formatSize(totalSize, "MB"));
        if (record.getDate() != null) {
            summary = summary + " " + dateFormat.format(record.getDate());
        }
        return summary;
    }

    private long getTotalSize(DbRecord record) {
        long totalSize = 0;
        for (DbFile f : (List<DbFile>) record.getFiles()) {
            totalSize += f.getSize();
        }
        return totalSize;
    }

}
