/*
 * Adds the fragment to the container with id layoutId in a new fragment transaction and commits
 * it.
 */
package com.belrorix.utils;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

public class ActivityUtils {

    public static void addFragment(FragmentManager manager, Fragment fragment, int layoutId) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(layoutId, fragment);
        transaction.commit();
    }
}
