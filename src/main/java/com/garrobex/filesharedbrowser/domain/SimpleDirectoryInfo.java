/*
 * Pairs a File with a directory flag for listings of non-media items.
 */
package com.garrobex.filesharedbrowser.domain;

import java.io.File;

/**
 * 非媒体数据包装
 * 
 */
public class SimpleDirectoryInfo
{
    private File file;
    private boolean isDirectory;
    
    public File getFile()
    {
        return file;
    }
    
    public boolean isDirectory()
    {
        return isDirectory;
    }
    
    /**
     * The flag is stored exactly as passed and is not checked against the file.
     */
    public SimpleDirectoryInfo(File file,boolean isDirectory){
        this.file = file;
        this.isDirectory = isDirectory;
    }
}
