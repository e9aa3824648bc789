/*
 * Defines one entry of the contacts list: id, picture, title, subtitles, phone number, pinyin
 * forms and sort keys. ContactsView sorts entries by getSortKey, and it and the checked adapter
 * group and jump by getSortKeyFirst. Search matches the title, subtitle and pinyin fields. Ids are
 * compared as decimal strings.
 */
package com.daldelor.raf.ui.view.contactsview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface Contacts {
    public long getId();

    public void setId(long id);

    public Drawable getPicture();

    public void setPicture(Drawable picture);

    public String getPicUrl(Context context);

    public void setPicUrl(String picUrl);

    public String getTitle();

    public void setTitle(String title);

    public String getSubTitle();

    public void setSubTitle(String subTitle);

    public String getSortKey();

    public String getSortKeyFirst();

    public String getSutTitle2();

    public String getPhoneNumber();

    public void setPhoneNumber(String phoneNumber);

    public String getPinyin();

    public void setPinyin(String pinyin);

    public String getShortPinyin();

    public String getSubTitlePinyin();

    public String getSubTitleShortPinyin();
}
