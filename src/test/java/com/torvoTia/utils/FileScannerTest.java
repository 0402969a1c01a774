/*
 * Calls FileScanner.scanFile on files made by DeviceContent.file and reads its effects from
 * Robolectric's shadow of the application. Started services are queued on that shadow and taken
 * one at a time by scanType. That helper checks the service is DataScannerService and returns its
 * KEY_TYPE_FILE extra. The queue must be emptied before each scan so the next entry is the
 * scanner's.
 */
package com.torvoTia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.garrobex.filesharedbrowser.DataScannerService;
import com.garrobex.filesharedbrowser.DeviceContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * A received file is handed to the media scanner and starts DataScannerService for its kind.
 */
@RunWith(RobolectricTestRunner.class)
public class FileScannerTest {

    @Test
    public void receivedFileStartsTheScanForItsKind() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        File song = DeviceContent.file("SnapMessenger/song.mp3", 10);
        File apk = DeviceContent.file("SnapMessenger/tool.apk", 10);
        // Each call removes one queued service, so the loop needs no body.
        while (shadowOf(context).getNextStartedService() != null) {
            // the services SnapApplication started
        }

        FileScanner.scanFile(context, song);
        // An mp3 gives type 4, an apk 2 and a folder 1.
        assertEquals(4, scanType(context));
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        // Only the newest broadcast is checked, so earlier ones do not matter.
        Intent scan = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
        assertEquals("file://" + song.getAbsolutePath(), scan.getData().toString());

        FileScanner.scanFile(context, apk);
        assertEquals(2, scanType(context));
        FileScanner.scanFile(context, song.getParentFile());
        assertEquals(1, scanType(context));
    }

    @Test
    public void folderThatCannotBeListedIsPassedOver() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        File dir = DeviceContent.file("SnapMessenger/locked/a.mp3", 10).getParentFile();
        while (shadowOf(context).getNextStartedService() != null) {
            // the services SnapApplication started
        }

        // Same path, but listFiles gives null; the scan must not throw and still starts type 1.
        FileScanner.scanFile(context, new File(dir.getPath()) {
            @Override
            public File[] listFiles() {
                // as for a folder without read rights, or on an I/O error
                return null;
            }
        });
        assertEquals(1, scanType(context));
    }

    private static int scanType(Application context) {
        Intent started = shadowOf(context).getNextStartedService();
        assertTrue(started.getComponent().getClassName().equals(DataScannerService.class.getName()));
        // -1 marks a missing extra and fails the comparison.
        return started.getIntExtra("KEY_TYPE_FILE", -1);
    }
}
