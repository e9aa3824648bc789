/*
 * Builds a title bar from view_multiple_title_bar and expects calls in order. First comes
 * addTitles or setImageAndName, both of which reset the bar by hiding the title, left and right
 * buttons, menu and message center. After that come the button, menu and message-center setters.
 * One title becomes plain text that can have a click handler and a drop-down menu. Several titles
 * become joined segments whose selected state drives their colors. The right button and the single
 * title open menus through showMenu, a TransparentListDialog offset by the bar's height. reset
 * never touches the progress spinner, so it stays as it was across title changes.
 */
package com.daldelor.raf.ui.view.titlebar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldelor.raf.R;
import com.daldelor.raf.ui.view.badge.BadgeView;
import com.daldelor.raf.ui.view.common.MenuItem;
import com.daldelor.raf.ui.view.dialog.list.TransparentListDialog;
import com.daldelor.raf.ui.view.imageview.FramedNetworkImageView;
import com.daldelor.raf.ui.view.listview.RoundListView;
import com.daldelor.raf.util.DisplayUtil;

import java.util.List;

/**
 * 多标题栏(用作ActionBar的自定义View)：
 * 左边为按钮(图标/文字)或头像加名称；中间为一个标题(可带图标、点击事件或下拉菜单)，
 * 或多个可切换的分段标题(依次为subLeftTitle、subMiddleTitle、subRightTitle)；
 * 右边为加载进度、消息中心(带角标)和按钮(无点击事件时弹出菜单)。
 * 设置标题(addTitles/setImageAndName)会清空左右按钮、菜单和消息中心，之后需重新设置。
 */
public class MultipleTitleBar extends RelativeLayout {

	/**
	 * Text color of the selected segment. Unselected segments have white text, and the selected
	 * one gets a white fill, so the colors swap on selection.
	 */
	private static final int SELECTED_TITLE_COLOR = 0xFF2B7CD3;

	private TextView mLeftButton;
	private LinearLayout mUserLayout;
	private FramedNetworkImageView mUserPic;
	private TextView mUserName;
	private TextView mTitleText;
	private LinearLayout mSubTitles;
	private ProgressBar mProgress;
	private ImageView mMessageCenter;
	private BadgeView mMessageBadge;
	private TextView mRightButton;

	/**
	 * The right button uses this listener when set and falls back to mMenuItems only when it is
	 * null; reset clears both.
	 */
	private View.OnClickListener mRightListener;
	private List<MenuItem> mMenuItems;

	public MultipleTitleBar(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_multiple_title_bar, this, true);
		mLeftButton = (TextView) findViewById(R.id.titleBarLeftButton);
		mUserLayout = (LinearLayout) findViewById(R.id.titleBarUser);
		mUserPic = (FramedNetworkImageView) findViewById(R.id.titleBarUserPic);
		mUserName = (TextView) findViewById(R.id.titleBarUserName);
		mTitleText = (TextView) findViewById(R.id.titleBarTitle);
		mSubTitles = (LinearLayout) findViewById(R.id.titleBarSubTitles);
		mProgress = (ProgressBar) findViewById(R.id.titleBarProgress);
		mMessageCenter = (ImageView) findViewById(R.id.titleBarMessageCenter);
		mRightButton = (TextView) findViewById(R.id.titleBarRightButton);
		mMessageBadge = new BadgeView(context, mMessageCenter);
		mMessageBadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		// The listener wins over the menu; with neither set, or an empty menu, a tap does nothing.
		mRightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRightListener != null) {
					mRightListener.onClick(v);
				} else if (mMenuItems != null && !mMenuItems.isEmpty()) {
					showMenu(mMenuItems, Gravity.TOP | Gravity.RIGHT);
				}
			}
		});
	}

	// *********************************************************
	// 标题
	// *********************************************************

	/**
	 * 设置标题：一个时显示为普通标题，多个时显示为可切换的分段标题(默认选中第一个)
	 */
	public void addTitles(List<Title> titles) {
		// An empty list skips the single-title branch and shows an empty segment area with nothing
		// selected.
		reset();
		if (titles.size() == 1) {
			showSingleTitle(titles.get(0));
			return;
		}
		mSubTitles.setVisibility(VISIBLE);
		int count = titles.size();
		int border = DisplayUtil.dip2px(getContext(), 1f);
		int paddingH = DisplayUtil.dip2px(getContext(), 12f);
		int paddingV = DisplayUtil.dip2px(getContext(), 4f);
		for (int i = 0; i < count; i++) {
			final Title title = titles.get(i);
			TextView subTitle = new TextView(getContext());
			// The first segment gets subLeftTitle and the last subRightTitle; all between share
			// subMiddleTitle. With four titles, two views carry the same id, and two titles use
			// only left and right.
			if (i == 0) {
				subTitle.setId(R.id.subLeftTitle);
			} else if (i == count - 1) {
				subTitle.setId(R.id.subRightTitle);
			} else {
				subTitle.setId(R.id.subMiddleTitle);
			}
			subTitle.setText(title.getTitleName());
			subTitle.setSingleLine(true);
			subTitle.setGravity(Gravity.CENTER);
			subTitle.setPadding(paddingH, paddingV, paddingH, paddingV);
			// Driven by the selected state, which selectSubTitle sets, not by focus or press.
			subTitle.setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_selected }, {} },
					new int[] { SELECTED_TITLE_COLOR, Color.WHITE }));
			subTitle.setBackgroundDrawable(createSubTitleBackground(i == 0, i == count - 1, border));
			subTitle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Selection changes before the title's own listener runs, so that listener
					// already sees the new state.
					selectSubTitle(v);
					if (title.getOnClickListener() != null) {
						title.getOnClickListener().onClick(v);
					}
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// Neighbouring borders overlap so the line between two titles is one border wide.
			lp.leftMargin = i == 0 ? 0 : -border;
			mSubTitles.addView(subTitle, lp);
		}
		// The first segment starts selected without its click listener being called.
		selectSubTitle(mSubTitles.getChildAt(0));
	}

	/**
	 * 选中名称为titleName的分段标题(不触发其点击事件)
	 */
	public void setSelectTitle(String titleName) {
		for (int i = 0; i < mSubTitles.getChildCount(); i++) {
			TextView subTitle = (TextView) mSubTitles.getChildAt(i);
			// Matches by shown text and stops at the first match; no match leaves the selection as
			// it was.
			if (subTitle.getText().toString().equals(titleName)) {
				selectSubTitle(subTitle);
				break;
			}
		}
	}

	/**
	 * 修改标题文字
	 * @param gravity 文字的对齐方式
	 */
	public void setTitleText(String text, int gravity) {
		// Does not call reset, so the title's click handler and right-hand icon stay as they were.
		mTitleText.setVisibility(VISIBLE);
		mTitleText.setText(text);
		// Vertical centering is always added, so the caller picks only the horizontal part;
		// Gravity.LEFT becomes LEFT|CENTER_VERTICAL.
		mTitleText.setGravity(gravity | Gravity.CENTER_VERTICAL);
	}

	/**
	 * 左边显示头像和名称(首页)，不显示标题
	 */
	public void setImageAndName(String imageUrl, String name, View.OnClickListener onClickListener) {
		reset();
		mUserLayout.setVisibility(VISIBLE);
		mUserPic.setDefaultImageResId(R.drawable.view_image_default);
		mUserPic.setImageUrl(imageUrl);
		mUserName.setText(name);
		mUserLayout.setOnClickListener(onClickListener);
	}

	private void showSingleTitle(final Title title) {
		mTitleText.setVisibility(VISIBLE);
		mTitleText.setText(title.getTitleName());
		mTitleText.setGravity(Gravity.CENTER);
		// The icon sits to the right of the text; a resource of 0 draws none.
		mTitleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, title.getImageResouse(), 0);
		mTitleText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs first and the menu opens after it, so both happen when both
				// are set.
				if (title.getOnClickListener() != null) {
					title.getOnClickListener().onClick(v);
				}
				if (title.getItems() != null && !title.getItems().isEmpty()) {
					showMenu(title.getItems(), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				}
			}
		});
	}

	private void selectSubTitle(View selected) {
		for (int i = 0; i < mSubTitles.getChildCount(); i++) {
			View subTitle = mSubTitles.getChildAt(i);
			// Leaves exactly the given view selected; null, or a view not in the group, clears all
			// selection.
			subTitle.setSelected(subTitle == selected);
		}
	}

	private StateListDrawable createSubTitleBackground(boolean first, boolean last, int border) {
		float r = DisplayUtil.dip2px(getContext(), 4f);
		float left = first ? r : 0;
		float right = last ? r : 0;
		// Pairs run top-left, top-right, bottom-right, bottom-left; the first segment rounds only
		// its left corners, the last only its right, and middle ones stay square.
		float[] radii = new float[] { left, left, right, right, right, right, left, left };
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_selected }, createShape(radii, Color.WHITE, border));
		background.addState(new int[] {}, createShape(radii, Color.TRANSPARENT, border));
		return background;
	}

	private GradientDrawable createShape(float[] radii, int fillColor, int border) {
		GradientDrawable shape = new GradientDrawable();
		shape.setCornerRadii(radii);
		shape.setColor(fillColor);
		// White stroke in both states; with the white selected fill, the selected segment reads as
		// a solid block.
		shape.setStroke(border, Color.WHITE);
		return shape;
	}

	/**
	 * Hides everything a fragment sets up, so the next fragment's title bar starts empty.
	 */
	private void reset() {
		mLeftButton.setVisibility(GONE);
		mUserLayout.setVisibility(GONE);
		mTitleText.setVisibility(GONE);
		mTitleText.setOnClickListener(null);
		// setOnClickListener(null) does not clear clickability, so it is turned off explicitly.
		mTitleText.setClickable(false);
		mSubTitles.removeAllViews();
		mSubTitles.setVisibility(GONE);
		mRightButton.setVisibility(GONE);
		mRightListener = null;
		mMenuItems = null;
		mMessageCenter.setVisibility(GONE);
		mMessageBadge.setVisibility(GONE);
	}

	// *********************************************************
	// 左边按钮
	// *********************************************************

	public void setLeftButton(int iconResId, String text, View.OnClickListener onClickListener) {
		// Only one left item shows at a time; an icon of 0 means text only, and null text means
		// icon only.
		mUserLayout.setVisibility(GONE);
		mLeftButton.setVisibility(VISIBLE);
		mLeftButton.setText(text);
		mLeftButton.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
		mLeftButton.setOnClickListener(onClickListener);
	}

	public void setLeftButton(String text, View.OnClickListener onClickListener) {
		setLeftButton(0, text, onClickListener);
	}

	public void setLeftButton(int iconResId, View.OnClickListener onClickListener) {
		setLeftButton(iconResId, null, onClickListener);
	}

	// *********************************************************
	// 右边按钮
	// *********************************************************

	/**
	 * @param onClickListener 为null时点击按钮弹出setMenuItems设置的菜单
	 */
	public void setRightButton(String text, View.OnClickListener onClickListener) {
		showRightButton(0, text, onClickListener);
	}

	/**
	 * @param onClickListener 为null时点击按钮弹出setMenuItems设置的菜单
	 */
	public void setRightButton(int iconResId, View.OnClickListener onClickListener) {
		showRightButton(iconResId, null, onClickListener);
	}

	/**
	 * The listener is only stored; the constructor's click handler reads it on each tap. This does
	 * not clear mMenuItems.
	 */
	private void showRightButton(int iconResId, String text, View.OnClickListener onClickListener) {
		mRightButton.setVisibility(VISIBLE);
		mRightButton.setText(text);
		mRightButton.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
		mRightListener = onClickListener;
	}

	/**
	 * 设置右边按钮的下拉菜单
	 */
	public void setMenuItems(List<MenuItem> menuItems) {
		// Used only while the right listener is null; reset clears it, so set it after addTitles
		// or setImageAndName.
		mMenuItems = menuItems;
	}

	private void showMenu(final List<MenuItem> items, int gravity) {
		RoundListView listView = new RoundListView(getContext());
		// The bar height in pixels divided by density, truncated: 144 px at density 3 gives 48.
		int y = (int) (getHeight() / getResources().getDisplayMetrics().density);
		final TransparentListDialog dialog = new TransparentListDialog(getContext(), listView,
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar, 0, y, gravity, 0);
		dialog.setItems(items);
		dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog closes before the item's listener runs; position indexes items in the
				// order given to setItems.
				dialog.dismiss();
				MenuItem item = items.get(position);
				if (item.getOnClickListener() != null) {
					item.getOnClickListener().onClick(view);
				}
			}
		});
		dialog.show();
	}

	// *********************************************************
	// 消息中心
	// *********************************************************

	/**
	 * @param show 是否显示消息中心按钮(角标默认不显示，由showMessageCenterBadgeView显示)
	 */
	public void setMessageCenter(int iconResId, View.OnClickListener onClickListener, boolean show) {
		// The badge is hidden on every call, so showMessageCenterBadgeView must come after this.
		mMessageCenter.setImageResource(iconResId);
		mMessageCenter.setOnClickListener(onClickListener);
		mMessageCenter.setVisibility(show ? VISIBLE : GONE);
		mMessageBadge.setVisibility(GONE);
	}

	public void showMessageCenterBadgeView() {
		mMessageBadge.setRoundBadge(true);
	}

	// *********************************************************
	// 加载进度
	// *********************************************************

	public boolean isShownTitleProgress() {
		// reset leaves the spinner alone, so this reflects only the show and hide calls below.
		return mProgress.getVisibility() == VISIBLE;
	}

	public void showTitleProgress() {
		mProgress.setVisibility(VISIBLE);
	}

	public void hideTitleProgress() {
		mProgress.setVisibility(GONE);
	}

}
