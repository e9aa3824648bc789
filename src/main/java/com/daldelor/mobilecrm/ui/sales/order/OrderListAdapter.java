/*
 * Builds one row for each order in the in-progress and history lists. Each row shows the order
 * title, a status label for two status codes, the customer name, the amount with a "元" suffix, and
 * an optional manager line. Rows are recycled through a ViewHolder stored in the view's tag. A
 * missing customer name is looked up in the local cache and written back onto the Order.
 */
package com.daldelor.mobilecrm.ui.sales.order;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.dao.CacheDaoHelper;
import com.daldelor.mobilecrm.model.customer.Customer;
import com.daldelor.mobilecrm.model.order.Order;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.raf.ui.adapter.RafBaseAdapter;
import com.daldelor.raf.util.DecimalUtil;

import java.sql.SQLException;

/**
 * Rows come from the inherited list field that setList fills.
 */
public class OrderListAdapter extends RafBaseAdapter<Order> {

	private Context mContext;
	private User userAccount;

	private CacheDaoHelper cacheDaoHelper;

	public OrderListAdapter(Context context, User userAccount,
			CacheDaoHelper cacheDaoHelper) {
		mContext = context;
		this.userAccount = userAccount;
		this.cacheDaoHelper = cacheDaoHelper;
	}

	/**
	 * Caches the row's TextViews so recycled views skip findViewById.
	 */
	class ViewHolder {
		public TextView contractName;
		public TextView contractStatusTextView;
		public TextView contractCustomerName;
		public TextView contractReceivedAndContractAmount;
		public TextView contractManagerName;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Reads the inherited list field directly, so position must be within its bounds.
		final Order contract = list.get(position);
		ViewHolder holder = null;

		// A new row is inflated only when there is no view to recycle; otherwise the holder comes
		// back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_sales_contract_doing_finished_item,
					parent, false);

			holder.contractName = (TextView) convertView
					.findViewById(R.id.contractName);
			holder.contractStatusTextView = (TextView) convertView
					.findViewById(R.id.contractStatusTextView);
			holder.contractCustomerName = (TextView) convertView
					.findViewById(R.id.contractCustomerName);
			holder.contractReceivedAndContractAmount = (TextView) convertView
					.findViewById(R.id.contractReceivedAndContractAmount);
			holder.contractManagerName = (TextView) convertView
					.findViewById(R.id.contractManagerName);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (contract != null) {
			holder.contractName.setText(contract.getTitle());

			// Hidden first, so a recycled row does not keep a previous order's label. Status 2
			// shows "已完成", status 3 shows "已终止", and any other value leaves the label hidden.
			holder.contractStatusTextView.setVisibility(View.GONE);
			if (contract.getOrderStatus() == 2) {
				holder.contractStatusTextView.setVisibility(View.VISIBLE);
				holder.contractStatusTextView.setText("已完成");
			} else if (contract.getOrderStatus() == 3) {
				holder.contractStatusTextView.setVisibility(View.VISIBLE);
				holder.contractStatusTextView.setText("已终止");
			}

			// Looks up the customer by id only when the order has no name. The found name is
			// stored on the Order, so later binds of the same order skip the query. On a
			// SQLException or a missing customer the name stays empty.
			if (TextUtils.isEmpty(contract.getCustomerName())) {
				try {
					Customer customer = cacheDaoHelper.getCustomerById(contract
							.getCustomerId());
					if (customer != null) {
						contract.setCustomerName(customer.getName());
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			holder.contractCustomerName.setText(contract.getCustomerName());

			holder.contractReceivedAndContractAmount.setText(DecimalUtil
					.formatNumber(contract.getAmount()) + "元");

			// Users whose role code is "role_saler" never see the manager line. For other roles
			// the line appears only when the order has a manager name.
			if ("role_saler".equals(userAccount.getRoleCode())) {
				holder.contractManagerName.setVisibility(View.GONE);
			} else {
				if (TextUtils.isEmpty(contract.getManagerName())) {
					holder.contractManagerName.setVisibility(View.GONE);
				} else {
					holder.contractManagerName.setVisibility(View.VISIBLE);
					holder.contractManagerName.setText("跟进人："
							+ contract.getManagerName());
				}
			}
		}

		return convertView;
	}

}
