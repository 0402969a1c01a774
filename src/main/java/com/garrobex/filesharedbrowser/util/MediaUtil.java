/*
 * Reads external videos and audio from MediaStore and wraps each kind in one group named by a
 * default title string. A group is null when the query gives no cursor or no rows. Video
 * thumbnails come from IconCacheUtil's cache or are created and saved there. Album art for music
 * is looked up per track with a second query on the albums table.
 */
package com.garrobex.filesharedbrowser.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.torvoTia.utils.IconCacheUtil;
import com.garrobex.filesharedbrowser.dao.domain.FileMusic;
import com.garrobex.filesharedbrowser.dao.domain.FileMusicGroup;
import com.garrobex.filesharedbrowser.dao.domain.FileVideo;
import com.garrobex.filesharedbrowser.dao.domain.FileVideoGroup;
import com.belrorix.messager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaUtil {

    public static FileVideoGroup loadVideoGroup(Context context) {
        FileVideoGroup videoGroup = null;
        // Queries all columns of every external video row, unsorted; the cursor is closed after
        // the loop whether or not it had rows.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        if (cursor!=null && cursor.getCount()>0){
            videoGroup = new FileVideoGroup();
            videoGroup.setName(context.getString(R.string.filebrowser_videopage_default_group_title));
            List videos = new ArrayList(cursor.getCount());
            cursor.moveToFirst();
            // The loop starts at the first row and advances once per pass until it is after the
            // last row.
            while(cursor.isAfterLast()==false){
                FileVideo video = new FileVideo();
                video.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE)));
                String videoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                video.setPath(videoPath);
                video.setDisplayName(cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.ARTIST)));
                video.setDuration(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION)));
                video.setThumbnail(cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.ALBUM)));
                video.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE)));
                File cacheFile = IconCacheUtil.getCacheFile(videoPath);
                // When no cache file is known, a micro-kind frame is taken from the video and
                // saved through IconCacheUtil, and the returned path is stored on the video. A
                // known cache file's path is stored only if that file exists; if no frame can be
                // made or the file is missing, the field stays unset.
                if (cacheFile == null) {
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
                    if (bitmap != null) {
                        String path = IconCacheUtil.saveBitmap(videoPath, bitmap);
                        video.setMimeType(path);
                    }
                } else {
                    String cachePath = cacheFile.getAbsolutePath();
                    if (cacheFile.exists()) {
                        video.setMimeType(cachePath);
                    }
                }

                videos.add(video);
                cursor.moveToNext();
            }
            videoGroup.setVideos(videos);
        }
        if (cursor != null) cursor.close();

        return videoGroup;
    }

    public static FileMusicGroup loadMusicGroup(Context context) {
        FileMusicGroup musicGroup = null;

        // Queries all columns of every external audio row, with the same null and empty rules as
        // the video query.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        if (cursor!=null && cursor.getCount()>0){
            musicGroup = new FileMusicGroup();
            musicGroup.setName(context.getString(R.string.filebrowser_musicpage_default_group_title));
            List musics = new ArrayList(cursor.getCount());
            cursor.moveToFirst();
            while(cursor.isAfterLast()==false){
                FileMusic music = new FileMusic();
                music.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                music.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                music.setAlbum(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                music.setDuration(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                music.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));

                String album_key = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_KEY));
                // One extra query per track finds the album rows that share its album key. Only
                // the first row's art path is used.
                Cursor thumbCursor = context.getContentResolver()
                        .query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null,
                                MediaStore.Audio.Albums.ALBUM_KEY + " = ?",
                                new String[] { album_key }, null);
                if (thumbCursor != null && thumbCursor.getCount() > 0) {
                    thumbCursor.moveToFirst();
                    String imgPath = thumbCursor
                            .getString(thumbCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                    // A null or empty art path leaves the track's file name unset. The inner
                    // cursor is closed on every pass, so none stay open across tracks.
                    if (imgPath != null && !"".equals(imgPath)){
                        music.setFileName(imgPath);
                    }
                }
                if (thumbCursor != null) thumbCursor.close();
                musics.add(music);
                cursor.moveToNext();
            }
            musicGroup.setMusics(musics);
        }
        if (cursor != null) cursor.close();

        return musicGroup;
    }
}
