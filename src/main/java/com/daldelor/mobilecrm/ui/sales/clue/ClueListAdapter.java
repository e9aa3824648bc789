/*
 * Turns a list of Clue objects into rows of the item_sales_clue layout for a list view. setItems
 * copies the given list and tells the view to redraw. getView reuses rows through a holder kept in
 * each row's tag, and fills in each row's contact status and creation time.
 */
package com.daldelor.mobilecrm.ui.sales.clue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.clue.Clue;
import com.daldelor.raf.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

class ClueListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Clue> listSalesclue;

	public ClueListAdapter(Context context) {
		mContext = context;
		listSalesclue = new ArrayList<Clue>();
	}

	public class SalesViewholder {
		private ImageView mSalesImage;
		private TextView mSalesTitleTextView;
		private TextView mSalesStatusTextView;
		private TextView mSalesTimeTextView;
	}

	public int getCount() {

		return listSalesclue.size();
	}

	@Override
	public Object getItem(int position) {

		return listSalesclue.get(position);
	}

	@Override
	public long getItemId(int position) {
		return listSalesclue.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SalesViewholder mSalesView = null;
		// Only a new row is inflated and has its child views looked up. A recycled row already
		// carries its holder in its tag.
		if (convertView == null) {
			mSalesView = new SalesViewholder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_sales_clue, parent, false);
			mSalesView.mSalesImage = (ImageView) convertView
					.findViewById(R.id.salesImageView);
			mSalesView.mSalesTitleTextView = (TextView) convertView
					.findViewById(R.id.salesTitleTextView);
			mSalesView.mSalesStatusTextView = (TextView) convertView
					.findViewById(R.id.salesStatusTextView);
			mSalesView.mSalesTimeTextView = (TextView) convertView
					.findViewById(R.id.salesTimeTextView);
			convertView.setTag(mSalesView);
		} else {
			mSalesView = (SalesViewholder) convertView.getTag();
		}
		if (listSalesclue != null) {
			// A contacted value of exactly 1 selects the first status label. Any other value,
			// including 0 or negative ones, selects the second.
			if (listSalesclue.get(position).getContacted() == 1) {
				mSalesView.mSalesStatusTextView.setText("成功");
			} else {
				mSalesView.mSalesStatusTextView.setText("未联系");
			}
			String Time = DateUtil.dateToString(listSalesclue.get(position).getCreateTime());
			mSalesView.mSalesTimeTextView.setText(Time);
		}
		return convertView;
	}

	public void setItems(List<Clue> listSales) {
		// A fresh list is built and filled, so later changes to the caller's list do not reach the
		// adapter. listSales must not be null, because ArrayList.addAll throws on a null
		// collection.
		listSalesclue = new ArrayList<Clue>();
		listSalesclue.addAll(listSales);
		this.notifyDataSetChanged();
	}

}
