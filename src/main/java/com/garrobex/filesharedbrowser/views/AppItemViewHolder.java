/*
 * Holds the views of one RecyclerView row, looked up once by id so binding code can reuse them. It
 * covers both app-item views and group-header views; any id absent from the inflated layout leaves
 * its field null, so binders must use the fields that match the layout the holder was built from.
 */
package com.garrobex.filesharedbrowser.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorix.messager.R;

/** 
 * RecyclerView中的item对应的ViewHolder 
 */  
public class AppItemViewHolder extends RecyclerView.ViewHolder {
    /** 
     * item中的各个组件 
     */  
    public View itemLayout=null;
    public ImageView iconView=null; 
    public ImageView checkIconView=null; 
    public TextView titleView=null;  
    public TextView sizeView=null;

    /**
     * These group header fields stay null in app-item rows, which lack these ids.
     */
    public TextView groupNameView=null;
    public TextView childCountView=null;

  
    public AppItemViewHolder(View itemView) {
        super(itemView);  

        iconView=(ImageView) itemView.findViewById(R.id.app_item_icon_IV);
        checkIconView=(ImageView) itemView.findViewById(R.id.app_item_icon_check_IV);
        titleView=(TextView) itemView.findViewById(R.id.app_item_title_TV);
        sizeView=(TextView) itemView.findViewById(R.id.app_item_size_TV);
        itemLayout=itemView.findViewById(R.id.app_item_layout);

        groupNameView=(TextView)itemView.findViewById(R.id.item_fragment_group_groupName_TV);
        childCountView=(TextView)itemView.findViewById(R.id.item_fragment_group_childCount_TV);
    }  
  
  
  
}
