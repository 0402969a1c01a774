/*
 * EditText with a clear icon in its right compound drawable. The icon is the right drawable set in
 * XML, or a fallback resource when none is set. It shows only while the field has focus and
 * non-empty text, and lifting a touch within the icon's horizontal span empties the text. A static
 * helper also builds a horizontal shake animation.
 */
package com.garrobex.filesharedbrowser.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.belrorix.messager.R;

public class ClearEditText extends EditText implements
        View.OnFocusChangeListener, TextWatcher {

    /**
     * 删除按钮的引用
     */
    private Drawable clearDrawable = null;

    /**
     * 构造函数
     */
    public ClearEditText(Context context) {

        // Chains to the three-argument constructor with editTextStyle so that default EditText
        // styling still applies.
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {

        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        // Index 2 is the right drawable, in left, top, right, bottom order.
        clearDrawable = getCompoundDrawables()[2];
        if ( clearDrawable == null ) {
            clearDrawable = getResources().getDrawable(R.drawable.emotionstore_progresscancelbtn);
        }
        // setCompoundDrawables uses the drawable's own bounds, so without this the icon would have
        // no size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    /**
     * 因为我们不能直接给EditText设置点击事件，所以我们用记住我们按下的位置来模拟点击事件 当我们按下的位置在 EditText的宽度 - 图标到控件右边的间距 -
     * 图标的宽度和 EditText的宽度 - 图标到控件右边的间距之间我们就算点击了图标，竖直方向就没有考虑
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Reads the drawable currently shown, so taps do nothing while the icon is hidden.
        if ( getCompoundDrawables()[2] != null ) {

            if ( event.getAction() == MotionEvent.ACTION_UP ) {
                // Only the x position is checked. With width 400, right padding 20 and an icon 40
                // wide, a release at any x between 340 and 380 clears the text.
                boolean touchable =
                        event.getX() > (getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()) && (
                                event.getX()
                                < (getWidth() - getPaddingRight()));

                if ( touchable ) {
                    this.setText("");
                }
            }
        }

        // The event still reaches EditText, so cursor placement and focus keep working after a
        // clear.
        return super.onTouchEvent(event);
    }



    //当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if ( hasFocus ) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    /**
     * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
     */
    protected void setClearIconVisible(boolean visible) {

        Drawable right = visible ? clearDrawable : null;
        // Only the right slot changes; the left, top and bottom drawables are passed back
        // unchanged.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    /**
     * 当输入结束后判断editText是否为空控制右边图标的显示和隐藏
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {

        // Shows the icon while the field is focused and its text non-empty, as onFocusChange does.
        setClearIconVisible(hasFocus() && s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 设置晃动动画
     */
    public void setShakeAnimation() {

        this.setAnimation(createShakeAnimation(5));
    }

    /**
     * 晃动动画
     *
     * @param counts1 ：1秒钟晃动多少下
     */
    public static Animation createShakeAnimation(int counts1) {

        // CycleInterpolator swings the 10 px offset back and forth, from -10 to +10 px, counts1
        // times within 1000 ms; setShakeAnimation uses 5 swings.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        CycleInterpolator interpolator1 = new CycleInterpolator(counts1);
        translateAnimation.setInterpolator(interpolator1);
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

}
