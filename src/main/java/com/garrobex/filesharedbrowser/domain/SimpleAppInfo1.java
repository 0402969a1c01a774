/*
 * Media entry for an app, drawn from a Drawable that callers assign to the public icon field after
 * construction. It leaves sortLetters unset.
 */
package com.garrobex.filesharedbrowser.domain;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.belrorix.messager.R;

public class SimpleAppInfo1 extends BaseMediaInfo
{
    public Drawable icon = null;

    public SimpleAppInfo1(String resFileName, String resFilePath)
    {
        super(resFileName, resFilePath);
    }

    @Override
    public void loadImage(ImageView image)
    {
        if( icon != null )
        {
            image.setImageDrawable(this.icon);
        }else
        {
            // With no icon assigned, the view gets the default music box drawable.
            image.setImageResource(R.drawable.ic_music_box);
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
