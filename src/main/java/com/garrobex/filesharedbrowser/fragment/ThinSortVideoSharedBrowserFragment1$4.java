package com.garrobex.filesharedbrowser.fragment;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.torvoTia.domain.FileRecord;
import com.torvoTia.utils.FileRecordCacheUtil;
import com.torvoTia.utils.IconCacheUtil;
import com.garrobex.filesharedbrowser.domain.SimpleVideoInfo;
import com.belrorix.messager.R;

class ThinSortVideoSharedBrowserFragment1$4
        implements AdapterView.OnItemClickListener {
    final ThinSortVideoSharedBrowserFragment1 fragment;

    ThinSortVideoSharedBrowserFragment1$4(ThinSortVideoSharedBrowserFragment1 fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l) {
        Log.d("garrobex", "I am clicked!!!");
        // The checkbox is toggled first and its new state is then copied into the item, so the
        // view and isMediaCheck agree.
        CheckBox checkbox = (CheckBox) view
                .findViewById(R.id.video_fragment_childitem_CB);
        checkbox.setChecked(!checkbox.isChecked());
        SimpleVideoInfo simplevideoinfo = (SimpleVideoInfo) fragment.videoList
                .get(i);
        if (simplevideoinfo != null) {
            simplevideoinfo.isMediaCheck = checkbox.isChecked();
            // The thumbnail is cached only when the item is being checked, and only if it has one.
            if (simplevideoinfo.isMediaCheck && simplevideoinfo.getThumbnailPath() != null)
                IconCacheUtil.copyToCache(simplevideoinfo.getResFilePath(),
                        simplevideoinfo.getThumbnailPath());
            // Checked items are added as video FileRecords keyed by path. Unchecked ones are
            // removed by that same path.
            if (simplevideoinfo.isMediaCheck) {
                FileRecord fileRecord = new FileRecord(FileRecord.FILE_TYPE.VIDEO, simplevideoinfo.getResFilePath());

                fileRecord.setName(simplevideoinfo.getResFileName());
                fileRecord.setSize(simplevideoinfo.getResFileSize());
                FileRecordCacheUtil.getInstance().addRecord(fileRecord);

            } else {
                FileRecordCacheUtil.getInstance().removeRecord(simplevideoinfo.getResFilePath());
            }
        }
        // Message 1 is sent on every click, even when the item is null.
        fragment.handler.sendEmptyMessage(1);
    }

}
