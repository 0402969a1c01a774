/*
 * Lists one directory's entries, filtered by visibility and an optional name pattern, and sorts
 * them with FileComparator. Directories skip the pattern unless isDirectoryPattern is true, in
 * which case they are matched like files.
 */
package com.garrobex.component.materialfilepicker.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件工具类
 */
public class FileUtils {
    /**
     * 获取path目录下所有文移
     *
     * @param path
     * @param filter
     */
    public static List listFiles(final String path, Pattern filter,
                                 boolean isDirectoryPattern, boolean isShowHiddenFile) {
        File root = new File(path);
        final List files = new ArrayList();
        File[] filesAll = root.listFiles();
        // File.listFiles returns null when the path is not a readable directory, so a missing path
        // yields an empty list rather than an exception.
        if (filesAll == null || filesAll.length <= 0) {
            return files;
        }

        for (File file : filesAll) {
            // Add the directories
            if (file.isDirectory() && !isDirectoryPattern) {
                // Hidden directories are kept only when isShowHiddenFile is true.
                if (!file.isHidden() || (file.isHidden() && isShowHiddenFile)) {
                    files.add(file);
                }
            } else {
                // Matching uses matches(), so the pattern must cover the whole name, not just part
                // of it.
                if (filter != null) {
                    Matcher matcher = filter.matcher(file.getName());
                    if (matcher.matches()) {
                        // Add the matched files
                        if (!file.isHidden() || (file.isHidden() && isShowHiddenFile)) {
                            files.add(file);
                        }
                    }
                } else {
                    // Without a filter, each non-directory entry is added with no hidden-file
                    // check.
                    files.add(file);
                }

            }
        }

        // The list is sorted with directories first, then case-insensitively by name.
        Collections.sort(files, new FileComparator());
        return files;
    }
}
