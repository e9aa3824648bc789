/*
 * Base for form rows whose value lives in an EditText, with an optional title view and a trailing
 * arrow image that subclasses create and lay out. It keeps mItem and the text field in step,
 * applies content styling, and offers setup helpers for select, date-picker, clickable call,
 * editable and read-only rows. Select and date rows open a choice dialog or a DatePickerDialog and
 * write the result back through setValue. Editable rows get their input type or key listener from
 * the item's key. Subclasses must assign mValueTextView and mMoreImg before calling any of these
 * helpers.
 */
package com.daldelor.raf.ui.view.form;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import com.daldelor.raf.ui.listener.ClickableSpan;
import com.daldelor.raf.util.AlertDialogUtil;
import com.daldelor.raf.util.DateUtil;
import com.daldelor.raf.util.DrawableUtil;
import com.daldelor.raf.util.EditTextUtil;
import com.daldelor.raf.util.TextViewUtils;
import com.daldelor.raf.util.ToastUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 类描述：文本样式
 */
public abstract class DetailItemTextView extends DetailItemView {

    public static final String TYPE_STYLE = "DetailItemTextView";

    protected EditText mValueTextView;
    protected View mTitleView;
    protected ImageView mMoreImg;

    public DetailItemTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DetailItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailItemTextView(Context context) {
        super(context);
    }

    @Override
    public String getValue() {
        // Reads the text field, not the stored item, so edits the user typed are copied into mItem
        // each time a value is asked for.
        mItem.setValue(mValueTextView.getText().toString());
        return mItem.getValue();
    }

    @Override
    public void setValue(String value) {
        mItem.setValue(value);
        mValueTextView.setText(value);
    }

    /**
     * @描述：初始化内容样式
     * @param padding
     * @param paddingLeft
     * @param paddingTop
     * @param paddingRight
     * @param paddingBottom
     * @param gravity
     * @param background
     * @param textAppearance
     */
    protected void initContentView(int padding, int paddingLeft, int paddingTop, int paddingRight,
            int paddingBottom,
            int gravity,
            Drawable background,
            int textAppearance) {
        // A non-zero padding sets all four sides to it; 0 means the per-side values are used
        // instead.
        if (padding != 0) {
            mValueTextView.setPadding(padding, padding, padding, padding);
        } else {
            mValueTextView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
        mValueTextView.setGravity(gravity);
        DrawableUtil.setBackground(background, mValueTextView);
        mValueTextView.setTextAppearance(mContext, textAppearance);
    }

    /**
     * @描述：初始化控件样式为item为"多选"，或"select"的情况
     * @param clickListener
     */
    protected void initTypeSelect(OnClickListener clickListener) {
        // The field is made non-focusable so a tap does not raise the keyboard, and the same
        // listener goes on both the row and the field so a tap on either one opens the choice.
        mMoreImg.setVisibility(View.VISIBLE);
        mValueTextView.setFocusable(false);
        DrawableUtil.setBackground(clickBackground, this);
        setOnClickListener(clickListener);
        mValueTextView.setOnClickListener(clickListener);
    }

    protected void initTypeCall(ClickableSpan clickableSpan) {
        mMoreImg.setVisibility(View.GONE);
        mValueTextView.setFocusable(false);
        DrawableUtil.setBackground(clickBackground, this);
        // 设置可点击
        if (!TextUtils.isEmpty(mItem.getValue())) {
            TextViewUtils.setTextClickable(mValueTextView, clickableSpan);
        }
    }

    /**
     * @描述：初始化控件样式为item为"多选"，或"select"的情况
     */
    protected void initTypeSelect() {
        initTypeSelect(new SelectOnClickListener());
    }

    protected void initTypeDatePicker() {
        initTypeSelect(new DatePickerOnCliciListener());
    }

    /**
     * @描述：初始化控件样式为item为"输入"，或"edit"的情况
     */
    protected void initTypeEdit() {
        mMoreImg.setVisibility(View.GONE);
        // Key-based input rules are applied only for editable rows.
        mValueTextView.setFocusable(true);
        initWithKeyType(mItem.getKey());
    }

    /**
     * @描述：初始化控件样式为item为不可编辑的情况
     */
    protected void initTypeContent() {
        mMoreImg.setVisibility(View.GONE);
        mValueTextView.setFocusable(false);
    }

    /**
     * 类描述：选择
     */
    public class SelectOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            final String[] selectItems = mItem.getSelectItems();
            // With no items there is no dialog, just a toast; the item's own toast text, when
            // non-empty, replaces the default message.
            if (selectItems == null || selectItems.length < 1) {
                String tip = "无可选择项";
                if (!TextUtils.isEmpty(mItem.getToastString())) {
                    tip = mItem.getToastString();
                }
                ToastUtil.msgShow(getContext(), tip, android.widget.Toast.LENGTH_SHORT);
                return;
            }
            AlertDialogUtil dialog = new AlertDialogUtil(getContext());
            dialog.showDialog("请选择", selectItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Guards the index, and nothing happens when the same text is picked again.
                    // For example, with items {A, B} and value A, picking index 1 sets B and calls
                    // back with 1, while picking index 0 does nothing.
                    if (selectItems.length > which) {
                        String oldStr = getValue();
                        String newStr = selectItems[which];
                        if (!oldStr.equals(newStr)) {
                            setValue(selectItems[which]);
                            if (mItem.getCallbackListener() != null) {
                                mItem.getCallbackListener().callback(which);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 类描述：选择日期
     */
    public class DatePickerOnCliciListener implements OnClickListener {
        @Override
        public void onClick(View arg0) {
            DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker arg0, int xYear, int xMonthOfYear, int xDay) {
                    // DatePicker months start at 0, so index 2 (March) is passed as 3.
                    dateStr = DateUtil.dateToString(xYear, xMonthOfYear + 1, xDay);
                    setValue(dateStr);
                }
            };
            // The dialog opens on the date already in the field; if it does not parse as
            // yyyy-MM-dd, the calendar keeps the current date. Calendar.MONTH is also zero-based,
            // so it is passed unchanged.
            Date date = DateUtil.strToDate(mValueTextView.getText().toString(), "yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            if (date != null) {
                calendar.setTime(date);
            }
            Dialog dialog = new DatePickerDialog(getContext(),
                    dateListener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        }
    }

    /**
     * Holds only the last picked date string; the displayed and stored value are set through
     * setValue.
     */
    private String dateStr;

    protected void initWithKeyType(String keyType) {

        // An empty or null key keeps the field's default input handling, with no filtering.
        if (TextUtils.isEmpty(keyType)) {
            return;
        }

        switch (keyType) {
            case "phone":
            case "telephone": {
                // Accepts only digits, minus and plus and asks for the phone keyboard; these key
                // types do not get the noEmojEdit call.
                mValueTextView.setKeyListener(new DigitsKeyListener() {
                    @Override
                    protected char[] getAcceptedChars() {
                        char[] numberChars =
                                { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '-', '+' };
                        return numberChars;
                    }

                    @Override
                    public int getInputType() {
                        return InputType.TYPE_CLASS_PHONE;
                    }
                });
                break;
            }
            case "amount":
            case "price": {
                // Integer keyboard with input capped at 9 characters.
                mValueTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
                mValueTextView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });
                break;
            }
            case "authcode": {
                // Digits only, with the number keyboard.
                mValueTextView.setKeyListener(new DigitsKeyListener() {
                    @Override
                    protected char[] getAcceptedChars() {
                        char[] numberChars = {
                                '1', '2', '3', '4', '5', '6', '7', '8', '9', '0'
                        };
                        return numberChars;
                    }

                    @Override
                    public int getInputType() {
                        return InputType.TYPE_CLASS_NUMBER;
                    }
                });
                break;
            }
            case "password":
            case "passwordnew":
            case "passwordnew2": {
                // Text class with the password variation, so the typed characters are hidden.
                mValueTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            }
            case "qq": {
                mValueTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            }
            case "wx": {
                // Uses the email-address keyboard and also passes the field through
                // EditTextUtil.noEmojEdit.
                mValueTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                EditTextUtil.noEmojEdit(mContext, mValueTextView, null, false);
                break;
            }
            default: {
                // Any other non-empty key only gets the noEmojEdit call.
                EditTextUtil.noEmojEdit(mContext, mValueTextView, null, false);
                break;
            }
        }
    }

}
