/*
 * Video entry with a subtitle path and a thumbnail path. The constructor builds the same
 * one-letter sort key as SimpleMusicInfo. loadImage shows the file that IconCacheUtil returns for
 * this video's path, or the default video icon.
 */
package com.garrobex.filesharedbrowser.domain;

import android.widget.ImageView;

import com.torvoTia.utils.IconCacheUtil;
import com.garrobex.filesharedbrowser.util.CharacterParser;
import com.belrorix.messager.R;
import com.squareup.picasso.Picasso;

import java.io.File;

public class SimpleVideoInfo extends BaseMediaInfo
{
    public String subtitlePath = null;
    /**
     * Only getThumbnailPath and setThumbnailPath read and write this field. loadImage never uses
     * it, and it is separate from the inherited thumbnailPath.
     */
    private String videoThumbnailPath = null;

    public SimpleVideoInfo(String resFileName, String resFilePath)
    {
        super(resFileName, resFilePath);
        resFileSize = new File(resFilePath).length();
        String sortString = CharacterParser.getInstance().getSpelling(resFileName).substring(0, 1).toUpperCase();
        // A spelling that starts with anything but a Latin letter, such as a digit or symbol, gets
        // '#', which the comparators place last.
        if (sortString.matches("[A-Z]")) {
            sortLetters = sortString.toUpperCase();
        } else {
            sortLetters = "#";
        }
    }

    public String getThumbnailPath()
    {
        return videoThumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath)
    {
        this.videoThumbnailPath = thumbnailPath;
    }

    @Override
    public void loadImage(ImageView image)
    {
        File file = IconCacheUtil.getCacheFile(resFilePath);
        if( file != null )
        {
            Picasso.with(image.getContext()).load(file)
            .error(R.drawable.ic_video_box).fit().into(image);
        }else
        {
            // A null cache file shows the video icon directly, without Picasso.
            image.setImageResource(R.drawable.ic_video_box);
        }
    }
}
