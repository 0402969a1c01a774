/*
 * Fills in the size and contents of folder records. run() walks each record's path recursively,
 * sums the lengths of the readable files it finds, and stores their paths relative to that folder
 * as sub-items. An entry whose name starts with a dot, that is hidden or that cannot be read is
 * skipped, along with everything beneath it.
 */
package com.belrorix.utils;

import com.torvoTia.domain.FileRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DirWalker implements Runnable {
    private final List files;

    public DirWalker(List files) {
        this.files = files;
    }

    @Override
    public void run() {
        for (FileRecord record : (List<FileRecord>) files) {
            File dir = new File(record.getPath());
            // A path ending in "/." is walked as its folder, whose name does not start with a dot.
            if (dir.getName().equals(".")) dir = dir.getAbsoluteFile().getParentFile();
            List fileList = new ArrayList();
            collectFiles(fileList, dir);

            // size
            record.setSize(sumFileSizes(fileList));
            // subItems
            record.setSubItems(toRelativePaths(fileList, dir));
        }
    }

    private long sumFileSizes(List files) {
        long sum = 0;
        for (File file : (List<File>) files) sum += file.length();
        return sum;
    }

    private List toRelativePaths(List files, File dir) {
        List list = new ArrayList();

        String path = dir.getAbsolutePath();
        // For /sdcard/Music the prefix becomes /sdcard/Music/, so /sdcard/Music/a/b.mp3 is stored
        // as a/b.mp3. replace removes every occurrence of the prefix, not only the leading one.
        if (path.endsWith("/.")) path = path.substring(0, path.length() - 2);
        if (!path.endsWith("/")) path = path + "/";
        for (File file : (List<File>) files)
            list.add(file.getAbsolutePath().replace(path, ""));
        return list;
    }

    private void collectFiles(List files, File dir) {
        // The starting folder is checked too, so a hidden or unreadable root gives size 0 and no
        // sub-items.
        if (isSkipped(dir)) return;

        if (dir.isFile())
            files.add(dir);
        else {
            // A folder that cannot be listed adds nothing.
            File[] items = dir.listFiles();
            if (items == null) return;
            for (File item : items) {
                if (isSkipped(item)) continue;

                if (item.isDirectory())
                    collectFiles(files, item);
                else if (item.canRead())
                    files.add(item);
            }
        }
    }

    private boolean isSkipped(File file) {
        return file.getName().startsWith(".") || file.isHidden() || !file.canRead();
    }
}
