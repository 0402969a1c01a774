/*
 * Shows the about screen. It has a title bar whose back arrow closes the activity, and the
 * installed package's version name, read from the package manager.
 */
package com.belrorix.app;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belrorix.messager.R;

/**
 * The app's name and version under the title bar.
 */
public class AboutActivity extends AnalyticsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        TextView title = (TextView) findViewById(R.id.app_titlebar_text);
        title.setText(R.string.about);
        // Back just finishes this activity and returns to whatever started it.
        findViewById(R.id.app_titlebar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView version = (TextView) findViewById(R.id.about_version);
        // The activity looks up its own package; if that lookup fails, the version view keeps its
        // layout text.
        try {
            version.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }
}
