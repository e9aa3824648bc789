/*
 * Lays out a single-line form row: a title, a stretching text field and a trailing arrow image,
 * all created here instead of by the parent. The styling step reads those fields, and
 * initViewsContent uses the item's type to pick select, date-picker, edit or read-only behaviour
 * from the parent, set a matching hint, and then fill in the value. Unlike the parent, setValue
 * only changes the text, and getValue copies the text back into the item.
 */
package com.daldelor.raf.ui.view.form;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldelor.raf.util.DrawableUtil;

/**
 * 类描述：一行样式(标题和内容)
 */
public class DetailItemOneLineView extends DetailItemTextView {

    protected TextView titleView;

    public static final String TYPE_STYLE = "DetailItemOneLineView";

    public DetailItemOneLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DetailItemOneLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailItemOneLineView(Context context) {
        super(context);
    }

    @SuppressLint("RtlHardcoded")
    @Override
    protected void initSubViews() {
        setOrientation(HORIZONTAL);
        // Assigns the parent's protected fields so the parent's initType* helpers and listeners
        // work on these views; titleView is the same object typed as TextView.
        mValueTextView = new EditText(mContext);
        mMoreImg = new ImageView(mContext);
        mTitleView = new TextView(mContext);
        titleView = (TextView) mTitleView;
        LayoutParams tLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(titleView, tLayoutParams);
        // A width of 0 with weight 1 gives the value field all space left after the title and the
        // arrow.
        LayoutParams vLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        vLayoutParams.weight = 1.0f;
        addView(mValueTextView, vLayoutParams);
        LayoutParams mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        mLayoutParams.gravity = Gravity.RIGHT;
        mMoreImg.setScaleType(ImageView.ScaleType.CENTER);
        addView(mMoreImg, mLayoutParams);

    }

    @Override
    protected void initSubViewsAttruibutes() {
        // 标题
        if (titlePadding != 0) {
            titleView.setPadding(titlePadding, titlePadding, titlePadding, titlePadding);
        } else {
            titleView.setPadding(titlePaddingLeft, titlePaddingTop, titlePaddingRight, titlePaddingBottom);
        }
        titleView.setGravity(titleAlign);
        DrawableUtil.setBackground(titleBackground, mTitleView);
        titleView.setTextAppearance(mContext, titleTextAppearance);
        // 内容
        initContentView(contentPadding, contentPaddingLeft, contentPaddingTop,
                contentPaddingRight, contentPaddingBottom,
                contentAlign, contentBackground, contentTextAppearance);
        // 更多
        mMoreImg.setPadding(moretipPaddingHorizontal, 0, moretipPaddingHorizontal, 0);
        mMoreImg.setImageDrawable(moretipSrc);

        // 设置点击背景
        DrawableUtil.setBackground(clickBackground, this);
    }

    @Override
    protected void initViewsContent() {
        if (mItem == null) {
            return;
        }
        titleView.setText(mItem.getTitle());
        String type = mItem.getType();

        // For the picker types the right padding is removed so the text ends next to the visible
        // arrow; edit and read-only types keep the configured padding.
        if ("select".equals(type)) {
            initTypeSelect();
            mValueTextView.setPadding(mValueTextView.getPaddingLeft(), mValueTextView.getPaddingTop(), 0,
                    mValueTextView.getPaddingBottom());
            mValueTextView.setHint("请选择");
        } else if ("datapicker".equals(type)) {
            initTypeDatePicker();
            mValueTextView.setPadding(mValueTextView.getPaddingLeft(), mValueTextView.getPaddingTop(), 0,
                    mValueTextView.getPaddingBottom());
            mValueTextView.setHint("请选择");
        } else if ("edit".equals(type)) {
            initTypeEdit();
            mValueTextView.setHint("请输入");
        } else {
            initTypeContent();
            mValueTextView.setHint("暂无内容");
        }
        // Runs after the type setup so the value goes into a field that is already focusable or
        // not.
        setValue(mItem.getValue());

    }

    @Override
    public String getValue() {
        mItem.setValue(mValueTextView.getText().toString());
        return mItem.getValue();
    }

    @Override
    public void setValue(String value) {
        // Leaves mItem untouched; the item only gets the text when getValue is next called.
        mValueTextView.setText(value);
    }
}
