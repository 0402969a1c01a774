/*
 * Classifies a file name by its last extension, using a fixed table of lower-case suffixes, and
 * gives OTHER for anything not in the table. Matching is case-sensitive, so "photo.JPG" gives
 * OTHER while "photo.jpg" gives PHOTOS.
 */
package com.garrobex.filesharedbrowser.util;

import com.torvoTia.domain.FileRecord.FILE_TYPE;

import java.util.HashMap;

public class SuffixUtil {
    private static final HashMap<String , FILE_TYPE> suffixTypeMap = new HashMap<String, FILE_TYPE>(20);
    static {
        suffixTypeMap.put(".jpg", FILE_TYPE.PHOTOS);
        suffixTypeMap.put(".png", FILE_TYPE.PHOTOS);
        suffixTypeMap.put(".gif", FILE_TYPE.PHOTOS);
        suffixTypeMap.put(".bmp", FILE_TYPE.PHOTOS);
        suffixTypeMap.put(".txt", FILE_TYPE.DOC);
        suffixTypeMap.put(".doc", FILE_TYPE.DOC);
        suffixTypeMap.put(".wma", FILE_TYPE.MUSIC);
        suffixTypeMap.put(".mp3", FILE_TYPE.MUSIC);
        suffixTypeMap.put(".mp4", FILE_TYPE.VIDEO);
        suffixTypeMap.put(".avi", FILE_TYPE.VIDEO);
        suffixTypeMap.put(".ts", FILE_TYPE.VIDEO);
        suffixTypeMap.put(".apk", FILE_TYPE.APP);
    }

    private static String getSuffix(String name) {
        // Only the text from the last dot is used, so "a.tar.mp3" gives ".mp3" and MUSIC.
        int index = name.lastIndexOf(".");
        String suffix = "";
        if (index == -1) {
            suffix = "";
        } else {
            suffix = name.substring(index);
            // Any suffix not in the table becomes ".unkown", which is not a key, so getFileType
            // falls back to OTHER. A name with no dot likewise gets a suffix the table lacks.
            if (!suffixTypeMap.containsKey(suffix)) {
                suffix = ".unkown";
            }
        }

        return suffix;
    }

    public static FILE_TYPE getFileType(String name) {
        String suffix = getSuffix(name);
        FILE_TYPE file_type = suffixTypeMap.get(suffix);
        if (file_type == null) {
            file_type = FILE_TYPE.OTHER;
        }
        return file_type;
    }

}
