/*
 * Renders contacts as rows with a checkbox, picture, title, subtitle and a letter header, and
 * keeps track of which contacts are checked. The selection is held in two parallel lists: ids
 * stored as decimal strings, and titles. The lists are preset by setSeletedIdList and
 * setSeletedNameList and updated by the click handlers built in getView. Each bind reads the id
 * list through isChecked. Display setters redraw through notifyDataSetChanged, and clicks call the
 * registered callback before the selection changes.
 */
package com.daldelor.raf.ui.view.contactsview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daldelor.raf.R;
import com.daldelor.raf.ui.view.imageview.RafNetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class CheckedListAdapter extends BaseAdapter implements ContactsViewAdapterMethod {
    private List<Contacts> mShowContacts;
    /**
     * Ids are stored as String.valueOf of the long id, the same form isChecked and the click
     * handlers use, so a preset list must use that form for rows to show as checked.
     */
    private ArrayList<String> mSelectedContactsList;// 存放要传出的id
    /**
     * Titles of checked contacts, added and removed alongside the id list by the click handlers.
     */
    private ArrayList<String> mSelectedNameList;
    private Context mContext;
    private boolean isMultipleSelect;
    /**
     * Only has an effect while multiple-select is on; a click then clears both lists first, so at
     * most one contact stays selected.
     */
    private boolean isSingleInMultiple = false;
    private boolean isNoPicture = false;
    private int mDefaultImageSource;

    private ContactsView.CallBackInterface mOnClickListener;

    /**
     * Starts with empty contacts and an empty selection; multiple-select stays off and the image
     * resource stays 0 until the setters are called.
     */
    public CheckedListAdapter(Context context) {
        this.mContext = context;
        initView();
    }

    /**
     * Keeps the given contacts list itself rather than a copy, so later changes to it show on the
     * next redraw; the selection starts empty.
     */
    public CheckedListAdapter(Context context,
                                     List<Contacts> contacts, boolean isMulSelect, int defaultImageSource) {
        this.mContext = context;
        this.mShowContacts = contacts;
        this.isMultipleSelect = isMulSelect;
        this.mDefaultImageSource = defaultImageSource;

        mSelectedContactsList = new ArrayList<String>();
        mSelectedNameList = new ArrayList<String>();
    }

    private void initView() {
        this.mShowContacts = new ArrayList<Contacts>();
        mSelectedContactsList = new ArrayList<String>();
        mSelectedNameList = new ArrayList<String>();
    }

    @Override
    public void setContactsList(List<Contacts> contacts) {
        // Copies into a new list, so later changes to the caller's list do not reach the adapter
        // until the next call.
        this.mShowContacts = new ArrayList<Contacts>();
        mShowContacts.addAll(contacts);
        notifyDataSetChanged();
    }

    @Override
    public void setIsMultipleSelect(boolean isMulSelect) {
        this.isMultipleSelect = isMulSelect;
        notifyDataSetChanged();
    }

    @Override
    public void setIsSingleInMultiple(boolean isSingleInMultiple) {
        this.isSingleInMultiple = isSingleInMultiple;
        notifyDataSetChanged();
    }

    @Override
    public void setIsNoPicture(boolean isNoPicture) {
        this.isNoPicture = isNoPicture;
        notifyDataSetChanged();
    }

    @Override
    public void setSeletedIdList(List<String> idList) {
        // Null or empty input leaves the current selection unchanged. Otherwise the old list is
        // emptied and a copy of the passed list becomes the selection.
        if (idList != null && !idList.isEmpty()) {
            ArrayList<String> ids = new ArrayList<String>(idList);
            mSelectedContactsList.clear();
            mSelectedContactsList = ids;
            notifyDataSetChanged();
        }
    }

    @Override
    public ArrayList<String> getSelectContacts() {
        // Returns the live list, not a copy, so changes made by the caller alter which rows show
        // as checked.
        return mSelectedContactsList;
    }

    @Override
    public void setSeletedNameList(List<String> nameList) {
        // Follows the same null and empty rule as the id list; the two lists are set separately.
        if (nameList != null && !nameList.isEmpty()) {
            ArrayList<String> names = new ArrayList<String>(nameList);
            mSelectedNameList.clear();
            mSelectedNameList = names;
            notifyDataSetChanged();
        }
    }

    @Override
    public ArrayList<String> getSelectNameList() {
        return mSelectedNameList;
    }

    private boolean isChecked(Contacts c) {
        // The null and empty checks short-circuit before contains; the long id is turned into its
        // decimal string, e.g. 42 becomes "42", to match the stored ids.
        return mSelectedContactsList != null && !mSelectedContactsList.isEmpty()
                && mSelectedContactsList.contains(String.valueOf(c.getId()));
    }

    @Override
    public void setDefaultImageSource(int mDefaultImageSource) {
        this.mDefaultImageSource = mDefaultImageSource;
        notifyDataSetChanged();
    }

    @Override
    public void setOnClickListener(ContactsView.CallBackInterface listener) {
        this.mOnClickListener = listener;
    }

    @Override
    public void setDragToRightListener(ContactsView.CallBackInterface listener) {

    }

    @Override
    public void setDragToLeftListener(ContactsView.CallBackInterface listener) {

    }

    @Override
    public int getCount() {
        return mShowContacts.size();
    }

    @Override
    public Object getItem(int position) {
        return mShowContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an id refers to a row slot, not to a contact, and
        // changes when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final Contacts contacts = mShowContacts.get(position);
        if (convertView == null) {
            // Row views are recycled, so each piece of row state has to be set again on every
            // bind.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_contacts_mul_select_list_item,
                    parent, false);
        }
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
        TextView customerName = (TextView) convertView.findViewById(R.id.title);
        TextView customerMainLinkMan = (TextView) convertView.findViewById(R.id.subTitle);

        // The checked state comes from the id list, not from whatever the recycled checkbox last
        // held.
        checkBox.setChecked(isChecked(contacts));
        if (isMultipleSelect) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        RafNetworkImageView contactsPic = (RafNetworkImageView) convertView.findViewById(R.id.contactsPic);
        if (!isNoPicture) {
            contactsPic.setVisibility(View.VISIBLE);
            contactsPic.setDefaultImageResId(mDefaultImageSource);
            contactsPic.setImageUrl(contacts.getPicUrl(mContext));
        } else {
            contactsPic.setVisibility(View.GONE);
        }
        customerName.setText(contacts.getTitle());
        customerMainLinkMan.setText(contacts.getSubTitle());
        TextView letterTag = (TextView) convertView.findViewById(R.id.pbItemLetterTag);
        String firstLetter = "";
        String sortKey = contacts.getSortKeyFirst();
        if (!TextUtils.isEmpty(sortKey)) {
            firstLetter = sortKey;
        }
        // 仅在分组的第一项显示首字母
        if (position == 0) {
            letterTag.setVisibility(View.VISIBLE);
            letterTag.setText(firstLetter);
        } else {
            String sortKeyPre;
            // When the previous item is null, the tag's visibility and text are left as they were
            // on the recycled view.
            if (mShowContacts.get(position - 1) != null) {
                sortKeyPre = mShowContacts.get(position - 1).getSortKeyFirst();
                if (!TextUtils.isEmpty(sortKeyPre)) {
                    String firstLetterPre = sortKeyPre;
                    // Example: a previous key of "A" and a current key of "A" hide the tag; a
                    // previous "A" and a current "B" show "B".
                    if (firstLetter.equals(firstLetterPre)) {
                        letterTag.setVisibility(View.GONE);
                    } else {
                        letterTag.setVisibility(View.VISIBLE);
                        letterTag.setText(firstLetter);
                    }
                } else {
                    // When the previous row has no key, the tag shows only if this row has one.
                    letterTag.setVisibility(TextUtils.isEmpty(firstLetter) ? View.GONE : View.VISIBLE);
                    letterTag.setText(firstLetter);
                }
            }
        }
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the selection changes, so it sees the lists as they
                // were before this click.
                if (mOnClickListener != null) {
                    mOnClickListener.todo(v, contacts);
                }
                if (isMultipleSelect) {
                    // In single-in-multiple mode the id and name lists are cleared first, so after
                    // a check they hold only this contact.
                    if (isSingleInMultiple) {
                        mSelectedContactsList.clear();
                        mSelectedNameList.clear();
                    }
                    // The checkbox has already toggled itself by the time onClick runs, so this is
                    // the new state: checked means add, unchecked means remove.
                    boolean isChecked = checkBox.isChecked();
                    if (isChecked) {
                        mSelectedContactsList.add(String.valueOf(contacts.getId()));
                        mSelectedNameList.add(contacts.getTitle());
                    } else {
                        mSelectedContactsList.remove(String.valueOf(contacts.getId()));
                        mSelectedNameList.remove(contacts.getTitle());
                    }
                    if (isSingleInMultiple) {
                        // Redraws so that other rows, whose ids were just cleared, lose their
                        // check marks.
                        notifyDataSetChanged();
                    }
                }
            }
        });
        // Tapping the row body toggles by hand. The box still holds its old state here, so the add
        // and remove branches are swapped compared with the checkbox handler, and the box is
        // flipped afterward.
        convertView.findViewById(R.id.contenBody).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.todo(v, contacts);
                }
                if (isMultipleSelect) {
                    if (isSingleInMultiple) {
                        mSelectedContactsList.clear();
                        mSelectedNameList.clear();
                    }
                    boolean isChecked = checkBox.isChecked();
                    if (isChecked) {
                        mSelectedContactsList.remove(String.valueOf(contacts.getId()));
                        mSelectedNameList.remove(contacts.getTitle());
                    } else {
                        mSelectedContactsList.add(String.valueOf(contacts.getId()));
                        mSelectedNameList.add(contacts.getTitle());
                    }
                    checkBox.setChecked(!isChecked);
                    if (isSingleInMultiple) {
                        notifyDataSetChanged();
                    }
                }
            }
        });
        return convertView;
    }
}
