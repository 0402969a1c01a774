/*
 * Walks a list of file records. For each record whose path has a cached icon file, it loads that
 * file as a thumbnail and sets it as the record's label, and records without a cache file are left
 * as they were.
 */
package com.belrorix.ap;

import com.torvoTia.domain.FileRecord;
import com.torvoTia.utils.IconCacheUtil;
import com.belrorix.utils.Utils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class ThumbnailRunnable implements Runnable {

    List records;

    ThumbnailRunnable(List records) {
        this.records = records;
    }

    @Override
    public void run() {
        Iterator iterator = records.iterator();
        while(iterator.hasNext()) {
            FileRecord record = (FileRecord) iterator.next();
            File thumbFile = IconCacheUtil.getCacheFile(record.getPath());
            if (thumbFile != null) {
                record.setLabel(Utils.loadThumbnail(thumbFile));
            }
        }
    }

}
