package com.garrobex.filesharedbrowser.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garrobex.filesharedbrowser.config.ImageResConfig;

/**
 * 自定义 ImageView，可以根据要求变化图标形态
 */

public class CheckImageView extends ImageView {

    public CheckImageView(Context context) {

        super(context);
    }

    public CheckImageView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public CheckImageView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
    }

    /**
     * Only swaps the drawable: checked shows checkedIcon and unchecked shows uncheckedIcon. No
     * checked state is stored, so callers track it themselves.
     */
    public void setCheck(boolean isCheck) {

        if ( isCheck ) {
            this.setImageResource(ImageResConfig.checkedIcon);
        } else {
            this.setImageResource(ImageResConfig.uncheckedIcon);
        }
    }
}
