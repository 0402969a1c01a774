/*
 * Common base for media entries: it holds a file's display name, path and byte size, plus sort
 * letters, a thumbnail path, keywords and a checked flag, and leaves loadImage to subclasses. The
 * size is read from disk once, in the constructor. The comparators order entries by sortLetters,
 * and this class never sets that field.
 */
package com.garrobex.filesharedbrowser.domain;

import com.garrobex.filesharedbrowser.torvotia.ImageLoadInterface;

import java.io.File;

public abstract class BaseMediaInfo implements ImageLoadInterface
{
    protected String sortLetters;//排序字母
    protected String resFileName = null;
    public String  thumbnailPath = null;//缩略图路径
    protected String resFilePath = null;
    protected long resFileSize = 0;
    public String  keyWords = null;
    public boolean isMediaCheck = false;

    public String getSortLetters()
    {
        return sortLetters;
    }

    public BaseMediaInfo(String resFileName, String resFilePath)
    {
        this.resFileName = resFileName;
        this.resFilePath = resFilePath;
        // File.length() gives 0 for a missing or unreadable path, so a bad path yields size 0
        // instead of an error. The value is not refreshed later.
        this.resFileSize = new File(this.resFilePath).length();
    }

    public String getResFileName()
    {
        return resFileName;
    }

    public String getResFilePath()
    {
        return resFilePath;
    }

    public long getResFileSize()
    {
        return resFileSize;
    }

    @Override
    public String toString()
    {
        return "BaseMediaInfo{" +
                "sortLetters='" + sortLetters + '\'' +
                ", resFileName='" + resFileName + '\'' +
                ", resFilePath='" + resFilePath + '\'' +
                ", resFileSize=" + resFileSize +
                ", keyWords='" + keyWords + '\'' +
                ", isMediaCheck=" + isMediaCheck +
                '}';
    }
}
