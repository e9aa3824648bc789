/*
 * Lets the user edit the text of their SMS business card, kept in the "app_cache" preferences
 * under "currentSmsCodeContent". The stored text is loaded into the edit box when shown and
 * written back as typed when saved.
 */
package com.daldelor.mobilecrm.ui.newhome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarSaveDataFragment;
import com.daldelor.raf.util.SharedPreferencesUtil;

import roboguice.inject.InjectView;

/**
 * 短信电子名片编辑
 */

public class PersonalEcardSmsEditFragment extends CrmBaseTitleBarSaveDataFragment {

    @InjectView(R.id.smsContentEditText)
    private EditText mSmsContentEditText;

    private String strContent;
    private String strContentEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_more_ecode_sms_edit, container, false);
    }

    @Override
    protected void initData()
    {
        // Reads the same preference key that saveData writes, so a saved edit appears the next
        // time this screen opens.
        strContent = SharedPreferencesUtil.getSharePreStr(getActivity(), "app_cache", "currentSmsCodeContent");
    }

    @Override
    protected void refreshView()
    {
        mSmsContentEditText.setText(strContent);
    }

    @Override
    protected void saveData()
    {
        SharedPreferencesUtil.putSharePre(getActivity(), "app_cache", "currentSmsCodeContent", strContentEdit);
        saveDataFinished();
    }

    @Override
    protected void getDataFromView()
    {
        // Taken exactly as typed, without trimming.
        strContentEdit = mSmsContentEditText.getText().toString();
    }

    @Override
    protected boolean validate()
    {
        // Any text is accepted, including an empty one, which then replaces the stored text.
        return true;
    }

    @Override
    protected void setTitleBarTitles()
    {
        super.setOnlyOneTitle("短信名片编辑");
    }

    @Override
    protected void setTitleBarLeftBtn()
    {
        setLeftBtnCancel();
    }

    @Override
    public void refreshData()
    {
    }

}
