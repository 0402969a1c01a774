/*
 * Shows the test_views_scollview_file_tree layout and nothing else; it holds no state and handles
 * no input.
 */
package com.garrobex.filesharedbrowser.views;

import android.app.Activity;
import android.os.Bundle;

import com.belrorix.messager.R;

/**
 * 测试视图的类
 */

public class TestViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_views_scollview_file_tree);
    }
}
