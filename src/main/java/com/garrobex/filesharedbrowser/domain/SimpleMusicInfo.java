/*
 * Music entry with an optional artist and a cover image path. The constructor derives a one-letter
 * sort key from the spelling of the name, which the comparators use. loadImage shows the cover
 * through Picasso, or the default music icon.
 */
package com.garrobex.filesharedbrowser.domain;

import android.widget.ImageView;

import com.garrobex.filesharedbrowser.util.CharacterParser;
import com.belrorix.messager.R;
import com.squareup.picasso.Picasso;

import java.io.File;

public class SimpleMusicInfo  extends BaseMediaInfo{
    private String artist = null;
    private String coverPath = null;

    public SimpleMusicInfo(String resFileName, String resFilePath)
    {
        super(resFileName, resFilePath);
        resFileSize = new File(resFilePath).length();
        // Takes the first character of the spelling that CharacterParser returns and uppercases
        // it. substring(0, 1) requires that spelling to be non-empty.
        String sortString = CharacterParser.getInstance().getSpelling(resFileName).substring(0, 1).toUpperCase();
        // Only a single Latin letter is kept. A spelling starting with 'm' gives 'M', and one
        // starting with a digit gives '#'.
        if (sortString.matches("[A-Z]")) {
            sortLetters = sortString.toUpperCase();
        } else {
            sortLetters = "#";
        }
    }

    public String getArtist()
    {
        return artist;
    }

    public void setArtist(String artist)
    {
        this.artist = artist;
    }

    public String getCoverPath()
    {
        return coverPath;
    }

    public void setCoverPath(String coverPath)
    {
        this.coverPath = coverPath;
    }

    @Override
    public void loadImage(ImageView image)
    {
        // With no coverPath a reused view drops its pending load and shows the default icon.
        if( coverPath != null )
        {
            File file = new File(coverPath);
            if( file != null && file.exists() )
            {
                // fit() scales the image to the view's size, and a failed load falls back to the
                // music icon.
                Picasso.with(image.getContext()).load(file)
                        .error(R.drawable.ic_music_box).fit().into(image);
            }else
            {
                // A cover path whose file no longer exists shows the default icon.
                image.setImageResource(R.drawable.ic_music_box);
            }
        }else
        {
            Picasso.with(image.getContext()).cancelRequest(image);
            image.setImageResource(R.drawable.ic_music_box);
        }
    }
}
