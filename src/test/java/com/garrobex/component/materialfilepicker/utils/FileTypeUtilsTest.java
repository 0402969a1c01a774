/*
 * Checks FileTypeUtils.getFileType on real and non-existent paths. Only the temporary folder
 * exists on disk, so the other cases show that the type comes from the name alone.
 */
package com.garrobex.component.materialfilepicker.utils;

import static org.junit.Assert.assertEquals;

import com.garrobex.component.materialfilepicker.utils.FileTypeUtils.FileType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

/**
 * A folder is a directory whatever its name; files go by their last extension, in any case; no or
 * unknown extension is a document.
 */
public class FileTypeUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void kindsFollowTheExtension() throws Exception {
        // The folder is named photos.jpg yet is reported as a directory, so the directory check
        // comes before the extension.
        assertEquals(FileType.DIRECTORY, FileTypeUtils.getFileType(folder.newFolder("photos.jpg")));
        assertEquals(FileType.IMAGE, FileTypeUtils.getFileType(new File("a/Beach.JPG")));
        assertEquals(FileType.AUDIO, FileTypeUtils.getFileType(new File("song.mp3")));
        assertEquals(FileType.VIDEO, FileTypeUtils.getFileType(new File("clip.final.mp4")));
        assertEquals(FileType.APK, FileTypeUtils.getFileType(new File("game.apk")));
        assertEquals(FileType.DOCUMENT, FileTypeUtils.getFileType(new File("notes.txt")));
        // A bare "mp3" has no dot, so it is not audio; backup.mp3.gz is judged by gz, and
        // "README." has an empty extension.
        assertEquals(FileType.DOCUMENT, FileTypeUtils.getFileType(new File("mp3")));
        assertEquals(FileType.DOCUMENT, FileTypeUtils.getFileType(new File("backup.mp3.gz")));
        assertEquals(FileType.DOCUMENT, FileTypeUtils.getFileType(new File("README.")));
    }

}
