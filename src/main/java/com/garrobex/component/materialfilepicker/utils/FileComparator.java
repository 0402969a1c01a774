/*
 * Orders File objects with directories before files, and by case-insensitive name within the same
 * kind.
 */
package com.garrobex.component.materialfilepicker.utils;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator
{
    @Override
    public int compare(Object object, Object t1)
    {
        // Both arguments are cast to File, so any other element type throws ClassCastException.
        return compareFiles((File) object, (File) t1);
    }

    public int compareFiles(File f1, File f2)
    {
        // Only the same reference returns 0 here; two directories, two files, or entries that are
        // neither fall through to the name comparison.
        if (f1 == f2)
        {
            return 0;
        } else if (f1.isDirectory() && f2.isFile())
        {
            // Directories go first
            return -1;
        } else if (f1.isFile() && f2.isDirectory())
        {
            // Files go after directories
            return 1;
        } else
        {
            // Alphabetically by name
            return f1.getName().compareToIgnoreCase(f2.getName());
        }
    }

}
