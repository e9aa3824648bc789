/*
 * Makes all or part of a TextView's text tappable. It wraps the text in a SpannableString that
 * carries the caller's ClickableSpan, sets the link color and turns on link movement. The shorter
 * overloads pass defaults down to the five-argument form: end -1 means "to the end of the text",
 * and colorId -1 means "use the view_click_link_color state list".
 */
package com.daldelor.raf.util;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

import com.daldelor.raf.R;
import com.daldelor.raf.ui.listener.ClickableSpan;

/**
 * 设置TextView部分点击效果
 *
 */
public class TextViewUtils {
    /**
     * <p>设置整个文本都可以点击<br>
     *
     * @param tvText    textview实例
     * @param clickListener 自定义的点击响应事件
     */
    public static void setTextClickable(TextView tvText, ClickableSpan clickListener) {
        // For the text "Terms", start 0 and end -1 give a span covering 0..5.
        setTextClickable(tvText, 0, -1, clickListener);
    }

    /**
     * <p>设置textview部分内容可点击效果<br>
     *
     * @param tvText    textview实例
     * @param start     文本起始位置
     * @param end       文本截止位置
     * @param clickListener 自定义的点击响应事件
     */
    public static void setTextClickable(TextView tvText, int start, int end, ClickableSpan clickListener) {
        // A colorId of -1 makes the five-argument form use the state-list color.
        setTextClickable(tvText, start, end, -1, clickListener);
    }

    /**
     * <p>设置textview部分内容可点击效果<br>
     * <p>可点击部分默认为下划线，及默认的超链接样式
     *
     * @param textview    textview实例
     * @param start     文本起始位置
     * @param end       文本截止位置
     * @param colorId   可点击部分显示的颜色ID，-1为下划线样式
     * @param clickListener 自定义的点击响应事件
     */
    public static void setTextClickable(TextView textview, int start, int end, int colorId, ClickableSpan clickListener) {
        if (textview != null) {
            // toString drops any spans already on the text, so they are lost when setText runs.
            String textcontent = textview.getText().toString();
            if (!TextUtils.isEmpty(textcontent)) {
                // The -1 sentinel is resolved against the actual length, so callers need not know
                // it.
                if (end == -1) {
                    end = textcontent.length();
                }
                SpannableString spantext = new SpannableString(textcontent);
                // With EXCLUSIVE_EXCLUSIVE, text inserted right at start or end is not added to
                // the span.
                spantext.setSpan(clickListener, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                Resources resources = (textview.getContext()).getResources();
                if (colorId != -1) {
                    // Here colorId must be a color resource id, because it is resolved through
                    // getColor.
                    textview.setLinkTextColor(resources.getColor(colorId));
                } else {
                    // The fully transparent background span keeps the tapped range from showing a
                    // colored highlight.
                    spantext.setSpan(new BackgroundColorSpan(0x00000000), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ColorStateList textcolor = resources.getColorStateList(R.drawable.view_click_link_color);
                    textview.setLinkTextColor(textcolor);
                }
                // ClickableSpan gets no taps unless the view uses LinkMovementMethod.
                textview.setMovementMethod(LinkMovementMethod.getInstance());
                // Resource id 0 clears the view's background.
                textview.setBackgroundResource(0);
                textview.setText(spantext);
            }
        }
    }
}
