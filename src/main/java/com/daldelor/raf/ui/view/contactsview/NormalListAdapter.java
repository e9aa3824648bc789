/*
 * Feeds a contacts list in which each row is an ItemsViewPager with three pages: left, middle and
 * right, and only the middle page shows the contact. getView inflates the outer row and its three
 * pages once per recycled row and keeps the pages as the row's tag. On every bind it fills the
 * middle page with the title, subtitles and picture, and shows a letter header only where the sort
 * key differs from the row above. Swiping to a side page calls the matching drag listener, then
 * the pager snaps back to the middle page. setContactsList and setIsNoPicture refresh the list
 * through notifyDataSetChanged.
 */
package com.daldelor.raf.ui.view.contactsview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldelor.raf.R;
import com.daldelor.raf.ui.view.imageview.RafNetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class NormalListAdapter extends BaseAdapter implements
		ContactsViewAdapterMethod {

	/**
	 * Called with the tapped middle page and its contact; while null, taps are ignored.
	 */
	private ContactsView.CallBackInterface mOnClickListener;

	/**
	 * Fired when a row's pager lands on page 2, the right page; together with mDragToRightListener
	 * it decides whether the pager can be swiped at all.
	 */
	private ContactsView.CallBackInterface mDragToLeftListener;

	/**
	 * Fired when a row's pager lands on page 0, the left page.
	 */
	private ContactsView.CallBackInterface mDragToRightListener;

	// 是否默认不加载图片
	private boolean isNoPicture = false;

	/**
	 * Resource id shown while a contact's picture loads. It is read in getView, and
	 * setDefaultImageSource does not notify, so a change reaches only rows bound afterwards.
	 */
	private int mDefaultImageSource;

	@Override
	public void setIsSingleInMultiple(boolean isSingleInMultiple) {

	}

	/**
	 * Starts with an empty list, so getCount returns 0 rather than failing before setContactsList
	 * is called.
	 */
	public NormalListAdapter(Context context) {
		mContext = context;
		mShowContacts = new ArrayList<Contacts>();
	}

	/**
	 * Keeps the caller's list itself, so the caller's later edits show up after
	 * notifyDataSetChanged, unlike setContactsList, which copies.
	 */
	public NormalListAdapter(Context context, List<Contacts> contacts) {
		mContext = context;
		mShowContacts = contacts;
	}

	@Override
	public void setContactsList(List<Contacts> contacts) {
		// Copies into a fresh list, so the caller can change its own list without affecting the
		// rows shown.
		mShowContacts = new ArrayList<Contacts>();
		mShowContacts.addAll(contacts);
		notifyDataSetChanged();
	}

	@Override
	public void setIsNoPicture(boolean isNoPicture) {
		this.isNoPicture = isNoPicture;
		notifyDataSetChanged();
	}

	public void setOnClickListener(ContactsView.CallBackInterface onClickListener) {
		mOnClickListener = onClickListener;
	}

	public void setDragToLeftListener(ContactsView.CallBackInterface dragToLeftListener) {
		mDragToLeftListener = dragToLeftListener;
	}

	public void setDragToRightListener(ContactsView.CallBackInterface dragToRightListener) {
		mDragToRightListener = dragToRightListener;
	}

	@Override
	public void setDefaultImageSource(int source) {
		this.mDefaultImageSource = source;
	}

	@Override
	public ArrayList<String> getSelectContacts() {
		return null;
	}

	@Override
	public void setIsMultipleSelect(boolean isMulSelect) {

	}

	@Override
	public void setSeletedIdList(List<String> idList) {

	}

	@Override
	public void setSeletedNameList(List<String> nameList) {

	}

	@Override
	public ArrayList<String> getSelectNameList() {
		return null;
	}

	private Context mContext;

	/**
	 * Backing rows: positions index straight into this list, and getView also reads position - 1
	 * to compare sort keys.
	 */
	private List<Contacts> mShowContacts;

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
		// Ids are positions, so they change whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Contacts contact = mShowContacts.get(position);
		// Inflation happens only for a new row. The pages are stored as the row tag in the order
		// left, middle, right, and both the index 1 lookup and the page-change switch below depend
		// on that order.
		if (convertView == null) {
			List<View> itemViewPager = new ArrayList<View>();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.view_contacts_list_item,
					parent, false);
			View left = inflater.inflate(R.layout.view_contacts_list_item_left,
					parent, false);
			itemViewPager.add(left);

			View middle = inflater.inflate(
					R.layout.view_contacts_list_item_middle, parent, false);

			itemViewPager.add(middle);

			View right = inflater.inflate(
					R.layout.view_contacts_list_item_right, parent, false);
			itemViewPager.add(right);

			convertView.setTag(itemViewPager);
		}

		View v = null;
		List<View> itemViewPager = (List<View>) convertView.getTag();
		if (itemViewPager == null) {
			convertView = null;
		} else {
			// Index 1 is the middle page, the only page bound to the contact.
			View middle = itemViewPager.get(1);
			TextView titleTextView = (TextView) middle
					.findViewById(R.id.title);
			titleTextView.setText(contact.getTitle());

			TextView subTitleTextView = (TextView) middle
					.findViewById(R.id.subTitle);

			TextView subTitleTextView2 = (TextView) middle
					.findViewById(R.id.subTitle2);

			subTitleTextView.setText(contact.getSubTitle());

			RafNetworkImageView picture = (RafNetworkImageView) middle
					.findViewById(R.id.contactsPic);

			// With pictures off, the image view is GONE and the text takes its space. With
			// pictures on, the default resource is set before the URL so that it shows until the
			// image arrives.
			if (!isNoPicture) {
				picture.setVisibility(View.VISIBLE);
				picture.setDefaultImageResId(mDefaultImageSource);
				picture.setImageUrl(contact.getPicUrl(mContext));
			} else {
				picture.setVisibility(View.GONE);
			}

			// A null or empty second subtitle hides its view, so a recycled row never keeps a
			// previous contact's text.
			if (TextUtils.isEmpty(contact.getSutTitle2())) {
				subTitleTextView2.setVisibility(View.GONE);
			} else {
				subTitleTextView2.setVisibility(View.VISIBLE);
				subTitleTextView2.setText(contact.getSutTitle2());
			}

			v = middle;
			// A new listener is set on every bind so that it captures this position's contact, not
			// the one the recycled row showed before.
			middle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mOnClickListener != null) {
						mOnClickListener.todo(view, contact);
					}
				}
			});

			TextView letterTag = (TextView) convertView
					.findViewById(R.id.pbItemLetterTag);
			// A null or empty sort key counts as an empty string, so neighbouring rows without
			// keys share one blank header.
			String firstLetter = "";
			String sortKey = contact.getSortKeyFirst();
			if (!TextUtils.isEmpty(sortKey)) {
				firstLetter = sortKey;
			}

			// The header shows at row 0 and wherever the key differs from the row above. With keys
			// A, A, B, headers show on rows 0 and 2 only.
			if (position == 0) {
				letterTag.setVisibility(View.VISIBLE);
				letterTag.setText(firstLetter);
			} else {
				Contacts contactPre = mShowContacts.get(position - 1);
				String sortKeyPre = contactPre != null ? contactPre
						.getSortKeyFirst() : null;
				String firstLetterPre = TextUtils.isEmpty(sortKeyPre) ? "" : sortKeyPre;
				if (firstLetter != null && firstLetter.equals(firstLetterPre)) {
					letterTag.setVisibility(View.GONE);
				} else {
					letterTag.setVisibility(View.VISIBLE);
					letterTag.setText(firstLetter);
				}
			}

			final ItemsViewPager vp = (ItemsViewPager) convertView
					.findViewById(R.id.tabcontentVp);
			vp.setDisplayView(v);

			// A new TabAdapter over the same three views is set on each bind; TabAdapter detaches
			// each view from any old parent before adding it.
			vp.setAdapter(new TabAdapter(itemViewPager));

			// Swiping is enabled only when at least one drag listener is set.
			vp.setEnabled(mDragToRightListener != null
					|| mDragToLeftListener != null);

			vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// Page 0 is the left page and page 2 the right. After either listener runs,
					// the pager returns to page 1, so a side page shows only during the swipe.
					switch (position) {
					case 0:
						if (mDragToRightListener != null) {
							mDragToRightListener.todo(vp, contact);
						}
						vp.setCurrentItem(1);
						break;

					case 2:
						if (mDragToLeftListener != null) {
							mDragToLeftListener.todo(vp, contact);
						}
						vp.setCurrentItem(1);
						break;
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}

			});
			// Starts each bound row on the middle page, whatever page the recycled row was left
			// on.
			vp.setCurrentItem(1);
		}

		return convertView;
	}

	/**
	 * Pages through a fixed list of views that are already inflated; it inflates nothing itself.
	 */
	class TabAdapter extends PagerAdapter {
		private List<View> views;

		public TabAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// An Android view can have only one parent, and addView throws if the child already
			// has one. So the view is first removed from any earlier container, such as the pager
			// of a previous bind.
			ViewGroup p = (ViewGroup) views.get(position).getParent();
			if (p != null) {
				p.removeView(views.get(position));
			}

			((ViewPager) container).addView(views.get(position));

			return views.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by the view itself, which is what instantiateItem returns.
			return view == object;
		}
	}

}
