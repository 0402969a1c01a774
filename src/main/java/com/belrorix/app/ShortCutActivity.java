/*
 * Calls setup from onCreate. Setup does nothing here, so subclasses put their start-up work in it.
 */
package com.belrorix.app;

import android.app.Activity;
import android.os.Bundle;

public class ShortCutActivity extends Activity {

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setup();
    }

    public void setup() {
    }
}
