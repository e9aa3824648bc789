/*
 * Lets the user tick entries from the device address book and returns the ticks to the calling
 * activity. The caller's earlier choices arrive as a string list in the selectedContacts extra.
 * initData reads every contact and phone number into User rows, and the refresh message then shows
 * them through ContactAdapter. Tapping a row adds or removes a name=phone string in that same
 * list, and the submit button sends the list back under the same extra key with RESULT_OK.
 */
package com.daldelor.mobilecrm.util;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadListDataFragment;
import com.daldelor.raf.ui.adapter.RafBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 这是 从本地通讯录选择成员
 *
 */
public class ContactsSelectFragment extends CrmBaseTitleBarLoadListDataFragment<User>{

    /**
     * Holds one entry per phone number, not per contact, and is rebuilt from scratch on each
     * getContacts call.
     */
    private List<User> contacts;
    /**
     * Entries have the form name=phone as built by getNameAndPhone; both the incoming extra and
     * the result use this form.
     */
    private ArrayList<String> selectedContacts; //所有已经选中联系人的数据


    //在你的Activity或fragment上执行onViewCreated方法时
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        //接收Intent传递过来的值------并赋给selectedContacts
        selectedContacts = getActivity().getIntent().getStringArrayListExtra("selectedContacts");

        //如果已经选中的联系人为null，则新建立一个ArrayList<String>()
        if(selectedContacts == null) {

            selectedContacts = new ArrayList<String>();
        }
    }

    @Override
    protected void initData() {

        //获取联系人数据
        getContacts();

    	// Contacts are loaded synchronously before the refresh message is sent, so refreshView
    	// sees the finished list.
    	mHandler.sendEmptyMessage(MSG_WHAT_REFRSH_VIEW);
    }

    private void getContacts() {

        contacts = new ArrayList<User>();

        Uri uri = Uri.parse("content://com.android.contacts/contacts");//联系人Uri；

        ContentResolver resolver = getActivity().getContentResolver();

        //通过ContentResolver请求数据，获取查询的数据Cursor
        Cursor cursor = resolver.query(uri, null, null, null, null);

        while(cursor.moveToNext()) {

            String contactID = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

            String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

            // Phones are fetched per contact by matching CONTACT_ID, so a contact with two numbers
            // gives two rows and a contact with no number gives none.
            Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                                null,
                                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactID,
                                                null,
                                                null);

            while(phoneCursor.moveToNext()) {

                User account = new User();

                // DATA1 holds the number itself for phone rows.
                String phone = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));

                account.setUserName(contactName);//设置联系人name

                account.setTelphone(replaceBlank(phone));//设置联系人phone

                contacts.add(account);
            }
            // Each inner cursor is closed inside the loop, so per-contact cursors are not left
            // open.
            phoneCursor.close();
        }
        cursor.close();
    }

    //去掉号码中的空格
    private String replaceBlank(String phone) {

        // Only plain spaces are removed: 555 0100 becomes 5550100, while dashes and other
        // whitespace stay.
        return phone.replaceAll(" ", "");
    }

    @Override
    protected void refreshView() {

        //将本地联系人列表数据展现出来
        mAdapter.setList(contacts);
    }

    @Override
    protected void loadMoreData() {
    	
    }

    @Override
    protected void refreshViewMore() {
    	
    }

    @Override
    public void refreshData() {
    }

    @Override
    protected void setTitleBarTitles() {
    	
        super.setOnlyOneTitle("请选择企业成员");
    }

    @Override
    protected void setTitleBarLeftBtn() {
        super.setLeftBtnBack();
    }

    @Override
    protected void setTitleBarRightBtn() {
    	super.setRightBtnSubmit(new View.OnClickListener() {
			
    		//筛选完人员后，点击完成将以“选中人”列表作为结果返回
			@Override
			public void onClick(View v) {

                Intent resultData = new Intent();
                // The list is returned under the same key it was received with, so the caller
                // reads back its own list with the edits applied.
                resultData.putStringArrayListExtra("selectedContacts", selectedContacts);
                getActivity().setResult(getActivity().RESULT_OK, resultData);
                getActivity().finish();
			}
		});
    }

    private boolean isHasContact(User account){

        // Selection is matched by the exact name=phone text, so the same number under a different
        // display name counts as unselected.
        return selectedContacts.contains(getNameAndPhone(account));
    }

    private String getNameAndPhone(User account) {

        // Example: display name Front Desk with phone 5550100 gives Front Desk=5550100.
        return account.getUserName() + "=" + account.getTelphone();
    }

    @Override
    protected RafBaseAdapter<User> getAdapter() {

        return new ContactAdapter();
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        // There is no list-level click handler; taps are handled by each row's contactLayout
        // listener, set in getView.
        return null;
    }

    class ContactAdapter extends RafBaseAdapter<User> {

    	@Override
        public View getView(int position, View convertView, ViewGroup parent) {

    		ViewHolder holder;

    		if(convertView == null) {

    			convertView =LayoutInflater.from(getActivity()).inflate(R.layout.fragment_contacts_select_item, parent, false);

    			holder = new ViewHolder();

    			holder.selectCheckBox = (CheckBox)convertView.findViewById(R.id.isSelected);

    			holder.contactName = (TextView)convertView.findViewById(R.id.contactsName);

    			holder.contactPhone = (TextView)convertView.findViewById(R.id.contactsPhone);

    			holder.contactLayout = (LinearLayout)convertView.findViewById(R.id.contactsLayout);

    			convertView.setTag(holder);
    		} else {

    			holder = (ViewHolder) convertView.getTag();
    		}

    		// Rows are recycled, so the check state is recomputed from selectedContacts on every bind.
    		// Without this, a reused row would show a stale check.
    		final User account = list.get(position);

    		holder.selectCheckBox.setChecked(isHasContact(account));//选择
    		holder.contactName.setText(account.getUserName());//展示联系人姓名
    		holder.contactPhone.setText(account.getTelphone());//展示联系人电话

    		final ViewHolder holder1 = holder;//为解决final类型变量会出错的问题，故设置holder1数据
    		
    		// The listener is reassigned on every bind, so a recycled row toggles the contact it
    		// currently shows, not the one it was first created for.
    		holder.contactLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// The checkbox state decides the toggle; the list and the checkbox change
					// together so they stay in step.
					if(holder1.selectCheckBox.isChecked()) {//若已经被选中，点击则表明取消选中
						
                        selectedContacts.remove(getNameAndPhone(account));
						
						holder1.selectCheckBox.setChecked(false);//设置选择框为不选择
					} else {//若没有被选择，则点击表明选中

						selectedContacts.add(getNameAndPhone(account));
						
						holder1.selectCheckBox.setChecked(true);//设置选择框为选择
					}
				}
			});

    		return convertView;
    	}

    	class ViewHolder{

    		CheckBox selectCheckBox;//选择框
    		TextView contactName;//联系人姓名
    		TextView contactPhone;//联系人电话
    		LinearLayout contactLayout;//联系人布局
    	}
    }

    @Override
    protected void initDataMore() {
        
    }
}
