/*
 * Picks a file's icon type: directories come first, then the lower-case extension without its dot
 * is matched against each type's list in declaration order, falling back to DOCUMENT.
 */
package com.garrobex.component.materialfilepicker.utils;

import com.belrorix.messager.R;
import com.belrorix.utils.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Tells a file's kind from its extension (a directory is always DIRECTORY); unknown extensions
 * are documents.
 */
public class FileTypeUtils {

    public enum FileType {
        /**
         * DIRECTORY and DOCUMENT have empty lists, so extension matching never returns them.
         */
        DIRECTORY(R.drawable.ic_folder_noedge),
        DOCUMENT(R.drawable.ic_document_box_noedge),
        IMAGE(R.drawable.ic_image_box_noedge, "jpg", "jpeg", "png", "gif", "bmp", "webp"),
        AUDIO(R.drawable.ic_music_box_noedge, "mp3", "wma", "wav", "aac", "m4a", "flac", "ogg", "amr", "mid"),
        VIDEO(R.drawable.ic_video_box_noedge, "mp4", "avi", "ts", "3gp", "mkv", "mov", "wmv", "flv", "rmvb"),
        APK(R.drawable.ic_apk_box_noedge, "apk");

        private final int icon;
        private final List<String> extensions;

        FileType(int icon, String... extensions) {
            this.icon = icon;
            this.extensions = Arrays.asList(extensions);
        }

        public int getIcon() {
            return icon;
        }
    }

    public static FileType getFileType(File file) {
        if (file.isDirectory()) {
            return FileType.DIRECTORY;
        }
        // Example: "IMG.JPG" gives ".jpg", then "jpg", which matches IMAGE; a name without an
        // extension gives "" and ends as DOCUMENT.
        String extension = Utils.getExtension(file.getName()).replace(".", "");
        for (FileType type : FileType.values()) {
            if (type.extensions.contains(extension)) {
                return type;
            }
        }
        return FileType.DOCUMENT;
    }
}
