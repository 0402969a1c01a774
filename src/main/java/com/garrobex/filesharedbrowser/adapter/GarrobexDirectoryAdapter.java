/*
 * Binds a list of SimpleDirectoryInfo to RecyclerView rows and passes clicks and checkbox changes
 * to the listeners set on it. Listeners are attached once per holder in onCreateViewHolder and
 * read the holder's current adapter position when they fire, so recycled rows report the right
 * position. Each holder's binding flag separates the checkbox state set during binding from a
 * change the user makes, so only the user's change reaches OnItemCheckListener.
 */
package com.garrobex.filesharedbrowser.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrobex.component.materialfilepicker.utils.FileTypeUtils;
import com.garrobex.filesharedbrowser.domain.SimpleDirectoryInfo;
import com.belrorix.messager.R;

import java.io.File;
import java.util.List;

/**
 * Rows of one folder: icon, name and a checkbox. The info's flag is the selection that
 * FolderSharedBrowserFragment read when it listed the folder.
 */
public class GarrobexDirectoryAdapter extends RecyclerView.Adapter<GarrobexDirectoryAdapter.DirectoryViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public interface OnItemCheckListener {
        void onItemChecked(View itemView, int position, boolean checked);
    }

    private Context context;
    /**
     * The list is held, not copied; changes to it show only after the owner notifies the adapter.
     */
    private List<SimpleDirectoryInfo> items;
    private OnItemClickListener onItemClickListener;
    private OnItemCheckListener onItemCheckListener;

    public GarrobexDirectoryAdapter(Context context, List<SimpleDirectoryInfo> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemCheckListener(OnItemCheckListener onItemCheckListener) {
        this.onItemCheckListener = onItemCheckListener;
    }

    public File getFile(int position) {
        return items.get(position).getFile();
    }

    @Override
    public DirectoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.filesharedbrowser_directory_item_layout, parent, false);
        final DirectoryViewHolder holder = new DirectoryViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listeners are optional; with none set, a click or a check does nothing.
                if (onItemClickListener != null) {
                    // getAdapterPosition is read at click time, so it follows rows that moved
                    // since binding.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changes made while binding a row are not the user's.
                if (!holder.binding && onItemCheckListener != null) {
                    onItemCheckListener.onItemChecked(holder.itemView, holder.getAdapterPosition(), isChecked);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(DirectoryViewHolder holder, int position) {
        SimpleDirectoryInfo info = items.get(position);
        File file = info.getFile();
        // The icon comes from FileTypeUtils, which checks the file on disk for being a directory.
        holder.iconView.setImageResource(FileTypeUtils.getFileType(file).getIcon());
        holder.nameView.setText(file.getName());
        // Otherwise setChecked on a recycled row would fire the listener and report a state the
        // user never chose.
        holder.binding = true;
        holder.checkBox.setChecked(info.isDirectory());
        holder.binding = false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class DirectoryViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        CheckBox checkBox;
        /**
         * True only during onBindViewHolder's setChecked call.
         */
        boolean binding = false;

        DirectoryViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.item_file_icon_IV);
            nameView = (TextView) itemView.findViewById(R.id.item_file_name_TV);
            // Views are looked up once per holder and reused on every bind.
            checkBox = (CheckBox) itemView.findViewById(R.id.item_file_selected_CB);
        }
    }
}
