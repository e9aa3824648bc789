/*
 * Compound view that shows a sorted, searchable contact list with pull-to-refresh, a letter bar
 * and a search box, in plain or multiple-select mode. Contacts passed to setContacts are sorted by
 * sort key and kept as the full list. Typing filters that list into the adapter, and clearing the
 * text restores it. The adapter is reached only through ContactsViewAdapterMethod and is replaced
 * whenever multiple-select mode is set. Click callbacks record the first visible row, which is
 * scrolled back to after the next setContacts.
 */
package com.daldelor.raf.ui.view.contactsview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldelor.raf.R;
import com.daldelor.raf.ui.view.progress.IProgress;
import com.daldelor.raf.util.PhoneUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactsView extends LinearLayout implements IProgress {
    public static final int ON_DRAG_TO_RIGHT = 0;
    public static final int ON_DRAG_TO_MIDDLE = 1;
    public static final int ON_DRAG_TO_LEFT = 2;
    private Context context;
    private ContactsListView mContactsView;
    private ContactsViewAdapterMethod mContactsViewAdapter;
    private AlphabetScrollBar mAlphabetScrollBar;
    private TextView mLetterNotice;
    private TypedArray ta;
    private boolean isMultipleSelect;
    private int mDefaultUserPic;// 默认图片
    /**
     * First visible row saved when a click callback runs, restored by setContacts if it is still
     * inside the new list.
     */
    private int currentPosition = 0;

    private List<Contacts> mContacts;
    private EditText mSearchEdit;
    private TextView mNotice;

    /**
     * Without attributes, multiple-select is off and the default picture resource is 0.
     */
    public ContactsView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ContactsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The attributes must be read before initView, because initView picks the adapter class
        // from isMultipleSelect.
        ta = context.obtainStyledAttributes(attrs, R.styleable.ContactsView);
        mDefaultUserPic = ta.getResourceId(R.styleable.ContactsView_default_user_pic,
                R.drawable.view_image_default);// 默认图片
        isMultipleSelect = ta.getBoolean(R.styleable.ContactsView_is_multiple_select, false);
        ta.recycle();
        initView();
    }

    public void setDefaultImageResource(int resourceId) {
        this.mDefaultUserPic = resourceId;
        // Forwards to the adapter that is current now; an adapter created later by setIsMulSelect
        // gets mDefaultUserPic there.
        mContactsViewAdapter.setDefaultImageSource(mDefaultUserPic);
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_contacts, this, true);
        mContactsView = (ContactsListView) findViewById(R.id.pbListview);
        mContacts = new ArrayList<Contacts>();
        // A CheckedListAdapter is used for multiple-select, a NormalListAdapter otherwise.
        if (isMultipleSelect) {
            mContactsViewAdapter = new CheckedListAdapter(context);
        } else {
            mContactsViewAdapter = new NormalListAdapter(context);
        }
        mContactsViewAdapter.setIsMultipleSelect(isMultipleSelect);
        mContactsViewAdapter.setDefaultImageSource(mDefaultUserPic);
        mContactsView.setAdapter(mContactsViewAdapter);
        mAlphabetScrollBar = (AlphabetScrollBar) findViewById(R.id.alphabetscrollbar);
        mAlphabetScrollBar.setOnTouchBarListener(new AlphabetScrollBar.OnTouchBarListener() {
            @Override
            public void onTouch(String letter) {
                // Linear scan of the full list for the first contact whose first sort key equals
                // the letter, ignoring case. Example: with keys A, B, C, touching "c" selects
                // index 2. When no key matches, the list does not move. The bar is hidden while a
                // search is shown.
                int counts = mContacts.size();
                String sortKeyFirst;
                for (int i = 0; i < counts; i++) {
                    sortKeyFirst = mContacts.get(i).getSortKeyFirst();
                    if (!TextUtils.isEmpty(sortKeyFirst) && sortKeyFirst.compareToIgnoreCase(letter) == 0) {
                        mContactsView.setSelection(i);
                        break;
                    }
                }
            }
        });
        mLetterNotice = (TextView) findViewById(R.id.pbLetterNotice);
        mAlphabetScrollBar.setTextView(mLetterNotice);

        mNotice = (TextView) findViewById(R.id.pbNocontactsNotice);
        mSearchEdit = (EditText) findViewById(R.id.pbSearchEdit);
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setContacts clears the text, which also lands here and pushes the old full list
                // to the adapter before the new one is set.
                String searchContent = mSearchEdit.getText().toString();
                if (TextUtils.isEmpty(searchContent)) {
                    mAlphabetScrollBar.setVisibility(View.VISIBLE);
                    mContactsViewAdapter.setContactsList(mContacts);
                    mNotice.setVisibility(View.GONE);
                } else {
                    search(searchContent);
                    mAlphabetScrollBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * @param isMulSelect the isMultipleSelect to set
     */
    public void setIsMulSelect(boolean isMulSelect) {
        this.setIsMulSelect(isMulSelect, null);
    }

    public void setIsNoPicture(boolean isNoPicture) {
        this.mContactsViewAdapter.setIsNoPicture(isNoPicture);
    }

    public void setIsMulSelect(boolean isMulSelect, List<String> selectIds) {
        this.setIsMulSelect(isMulSelect, selectIds, null);
    }

    /**
     * Builds a fresh adapter on every call. Settings such as no-picture, single-in-multiple and
     * listeners made on the previous adapter are not copied to the new one. Null or empty id and
     * name lists leave the selection empty.
     */
    public void setIsMulSelect(boolean isMulSelect, List<String> selectIds, List<String> selectNames) {
        this.isMultipleSelect = isMulSelect;
        if (isMultipleSelect) {
            mContactsViewAdapter = new CheckedListAdapter(context);
            mContactsViewAdapter.setSeletedIdList(selectIds);
            mContactsViewAdapter.setSeletedNameList(selectNames);
        } else {
            mContactsViewAdapter = new NormalListAdapter(context);
        }
        mContactsViewAdapter.setIsMultipleSelect(isMultipleSelect);
        mContactsViewAdapter.setDefaultImageSource(mDefaultUserPic);
        mContactsViewAdapter.setContactsList(mContacts);
        mContactsView.setAdapter(mContactsViewAdapter);
    }

    public void setIsSingleInMultiple(boolean isSingleInMultiple) {
        mContactsViewAdapter.setIsSingleInMultiple(isSingleInMultiple);
    }

    /**
     * @return 返回一个选中ArrayList<String>
     */
    public ArrayList<String> getSelectContactsId() {
        // Returns null outside multiple-select mode; otherwise returns the adapter's live id list.
        if (!isMultipleSelect) {
            return null;
        }
        return mContactsViewAdapter.getSelectContacts();
    }

    /**
     * @return 返回一个选中ArrayList<String>
     */
    public ArrayList<String> getSelectContactsName() {
        if (!isMultipleSelect) {
            return null;
        }
        return mContactsViewAdapter.getSelectNameList();

    }

    public void setContacts(List<Contacts> mContacts) {
        // Clearing the search first makes the view show the full list again.
        mSearchEdit.setText("");
        if (mContacts == null || mContacts.isEmpty()) {
            mNotice.setText("暂无内容");
            mNotice.setVisibility(View.VISIBLE);
        } else {
            mNotice.setVisibility(View.GONE);
        }
        if (mContacts == null) {
            // A null input is replaced by an empty list, so the adapter and the letter bar never
            // see null.
            mContacts = new ArrayList<Contacts>();
        }
        // Sorts the caller's list in place and keeps that same list as the full list.
        Collections.sort(mContacts, new ComparatorPY()); // 按照姓名首字母排序
        this.mContacts = mContacts;
        mContactsViewAdapter.setContactsList(mContacts);

        if (mContacts != null && currentPosition < mContacts.size()) {
            // Posted so the selection is applied after the list has taken in the new data.
            mContactsView.post(new Runnable() {
                @Override
                public void run() {
                    mContactsView.getRefreshableView().setSelection(currentPosition);

                }
            });
        }
    }

    public void setOnDragToRightListener(CallBackInterface listener) {
        mContactsViewAdapter.setDragToRightListener(listener);
    }

    public void setOnDragToLeftListener(CallBackInterface listener) {
        mContactsViewAdapter.setDragToLeftListener(listener);
    }

    public void setOnClickListener(final CallBackInterface listener) {
        // The wrapper saves the first visible row before calling the given listener, so the next
        // setContacts can scroll back there.
        mContactsViewAdapter.setOnClickListener(new CallBackInterface() {

            @Override
            public void todo(View v, Contacts o) {
                currentPosition = mContactsView.getRefreshableView()
                        .getFirstVisiblePosition();
                listener.todo(v, o);
            }
        });
    }

    public void setOnRefreshListener(final PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener) {
        mContactsView.setOnRefreshListener(onRefreshListener);

    }

    @Override
    public void showProgress() {
        mContactsView.setRefreshing();
    }

    @Override
    public void hideProgress() {
        mContactsView.onRefreshComplete();
    }

    public void setOnPullEventListener(final PullToRefreshBase.OnPullEventListener<ListView> onPullEventListener) {
        mContactsView.setOnPullEventListener(onPullEventListener);
    }

    private void search(String searchContent) {
        // Filters the full list rather than the list currently shown, so each keystroke starts
        // over from every contact.
        List<Contacts> resultContacts = new ArrayList<Contacts>();
        for (Contacts contact : mContacts) {
            if (isContains(contact, searchContent)) {
                resultContacts.add(contact);
            }
        }
        if (resultContacts.isEmpty()) {
            mNotice.setText("暂无匹配内容");
            mNotice.setVisibility(View.VISIBLE);
        } else {
            mNotice.setVisibility(View.GONE);
        }
        Collections.sort(resultContacts, new ComparatorPY()); // 按照姓名首字母排序
        mContactsViewAdapter.setContactsList(resultContacts);
    }

    /**
     * 确定当前的联系人是否含有当前的搜索内容
     */
    private boolean isContains(Contacts contacts, String searchContent) {
        // Case-sensitive substring match on seven fields, e.g. "Li" does not match "li"; null
        // fields are skipped rather than matched.
        return (contacts.getTitle() != null && contacts.getTitle().contains(searchContent))
                || (contacts.getSubTitle() != null && contacts.getSubTitle().contains(searchContent))
                || (contacts.getSutTitle2() != null && contacts.getSutTitle2().contains(searchContent))
                || (contacts.getPinyin() != null && contacts.getPinyin().contains(searchContent))
                || (contacts.getShortPinyin() != null && contacts.getShortPinyin().contains(searchContent))
                || (contacts.getSubTitlePinyin() != null && contacts.getSubTitlePinyin()
                        .contains(searchContent))
                || (contacts.getSubTitleShortPinyin() != null && contacts.getSubTitleShortPinyin().contains(
                        searchContent));
    }

    /**
     * 拨号动作
     * 
     */
    public class DialCallBack implements CallBackInterface {

        @Override
        public void todo(View v, Contacts o) {
            // Saves the scroll position first, then dials the contact's phone number.
            currentPosition = mContactsView.getRefreshableView()
                    .getFirstVisiblePosition();
            PhoneUtils.dialPhone(getContext(), o.getPhoneNumber());
        }
    }

    /**
     * 发短信动作
     * 
     */
    public class SmsCallBack implements CallBackInterface {

        @Override
        public void todo(View v, Contacts o) {
            // Saves the scroll position first, then opens a message to the contact's phone number.
            currentPosition = mContactsView.getRefreshableView()
                    .getFirstVisiblePosition();
            PhoneUtils.smsPhone(getContext(), o.getPhoneNumber());
        }
    }

    @Override
    public int getProgressCount() {
        // Reports a fixed count of 0.
        return 0;
    }

    @Override
    public void stopProgress() {
        // Same effect as hideProgress: ends the refresh indicator.
        mContactsView.onRefreshComplete();
    }

    @Override
    public boolean isShowing() {
        return mContactsView.isRefreshing();
    }

    class ComparatorPY implements Comparator<Contacts> {
        @Override
        public int compare(Contacts object1, Contacts object2) {
            // Either key null makes the pair compare equal. If either key is "#", the result is
            // negated, so "#" sorts after letters: "#" against "A" compares negative, then becomes
            // positive.
            String left = object1.getSortKey();
            String right = object2.getSortKey();
            if (left == null || right == null)
                return 0;
            if ("#".equals(left) || "#".equals(right)) {
                return left.compareToIgnoreCase(right) * -1;
            } else {
                return left.compareToIgnoreCase(right);
            }
        }
    }

    /**
     * Invoked with the clicked view and its contact.
     */
    public static interface CallBackInterface {
        public void todo(View v, Contacts o);
    }

}
