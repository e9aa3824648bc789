/*
 * Defines the operations ContactsView calls on its list adapter: data, selection mode, preset
 * selection, picture settings and callbacks. ContactsListView casts implementations to
 * BaseAdapter, so each one must also extend it.
 */
package com.daldelor.raf.ui.view.contactsview;

import java.util.ArrayList;
import java.util.List;

public interface ContactsViewAdapterMethod {
    public void setContactsList(List<Contacts> contacts);

    public void setIsMultipleSelect(boolean isMultipleSelect);

    public void setSeletedIdList(List<String> idlist);

    public ArrayList<String> getSelectContacts();

    public void setSeletedNameList(List<String> idlist);

    public ArrayList<String> getSelectNameList();

    public void setDefaultImageSource(int mDefaultImageSource);

    public void setOnClickListener(ContactsView.CallBackInterface listener);

    public void setDragToRightListener(ContactsView.CallBackInterface listener);

    public void setDragToLeftListener(ContactsView.CallBackInterface listener);

    public void setIsNoPicture(boolean isNoPicture);

    public void setIsSingleInMultiple(boolean isSingleInMultiple);
}
