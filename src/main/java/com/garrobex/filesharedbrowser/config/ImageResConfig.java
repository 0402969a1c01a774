/*
 * Two drawable resource ids held as static constants, one for each check state.
 */
package com.garrobex.filesharedbrowser.config;

import com.belrorix.messager.R;

/**
 * The unchecked and checked icons of the selectable image views.
 */
public class ImageResConfig {
    public static final int uncheckedIcon = R.drawable.check_false;
    public static final int checkedIcon = R.drawable.check_true_highlight;
}
