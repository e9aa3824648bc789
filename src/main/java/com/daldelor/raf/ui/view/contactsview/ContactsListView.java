/*
 * Pull-to-refresh list that accepts the contacts adapter interface and can jump straight to a row
 * of its inner ListView.
 */
package com.daldelor.raf.ui.view.contactsview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ContactsListView extends PullToRefreshListView {
    private ListView mListView;

    public ContactsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelection(int position) {
        // Fetches the inner refreshable ListView once and reuses it on later calls.
        if (mListView == null) {
            mListView = getRefreshableView();
        }
        mListView.setSelection(position);
    }

    public void setAdapter(ContactsViewAdapterMethod adapter) {
        // The adapter must also extend BaseAdapter, or this cast throws ClassCastException.
        super.setAdapter((BaseAdapter) adapter);
    }
}
