/*
 * Shows a red badge that holds either short bold text on a rounded background or a plain coloured
 * dot. Built from a target view, it swaps the target in its parent for a BadgeContainer that holds
 * the target, and then places itself above the target as a second child. Position and margins are
 * stored in fields and turned into FrameLayout gravity and margins on each change. Built from XML,
 * it only styles itself and leaves layout to its parent. It starts hidden; setTextHiddenEmpty,
 * setRoundBadge or setBadgeView decide what it shows.
 */
package com.daldelor.raf.ui.view.badge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldelor.raf.util.DisplayUtil;

/**
 * 角标：可显示文字/数字，或显示为一个圆点。
 * 用(Context, View target)创建时，把target包进一个FrameLayout，角标按位置悬浮在target上；
 * 在布局中声明时由其父布局决定位置。
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;
	/** 左侧垂直居中，配合水平边距放在target内容之后 */
	public static final int POSITION_CENTER_VERTICAL_LEFT = 6;

	private static final int DEFAULT_BADGE_COLOR = Color.RED;
	private static final int DEFAULT_ROUND_RADIUS_DP = 4;

	private View mTarget;
	private int mBadgePosition = POSITION_TOP_RIGHT;
	private int mBadgeMarginH;
	private int mBadgeMarginV;
	private boolean mHiddenOnClick;

	/**
	 * The container wrapped around a target, so a second badge on the same target reuses it.
	 */
	private static class BadgeContainer extends FrameLayout {
		BadgeContainer(Context context) {
			super(context);
		}
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Starts GONE so nothing shows until content is set; mTarget is assigned before applyTo
	 * because applyLayoutParams returns early while mTarget is null.
	 */
	public BadgeView(Context context, View target) {
		super(context);
		init();
		mTarget = target;
		setVisibility(View.GONE);
		applyTo(target);
	}

	private void init() {
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		int paddingH = DisplayUtil.dip2px(getContext(), 5f);
		int paddingV = DisplayUtil.dip2px(getContext(), 1f);
		setPadding(paddingH, paddingV, paddingH, paddingV);
		setSingleLine(true);
		setTextBackground();
		// setOnClickListener makes the view clickable, so setClickable(false) must come after it;
		// otherwise the badge would swallow taps meant for the target until setHiddenOnClick(true)
		// is called.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mHiddenOnClick) {
					setVisibility(View.GONE);
				}
			}
		});
		setClickable(false);
	}

	/**
	 * The target must already sit in a ViewGroup. If that ViewGroup is a BadgeContainer from an
	 * earlier badge, any old BadgeView children are removed so each target keeps one badge.
	 * Otherwise the container takes the target's index and layout params, so siblings do not move.
	 */
	private void applyTo(View target) {
		ViewGroup parent = (ViewGroup) target.getParent();
		BadgeContainer container;
		if (parent instanceof BadgeContainer) {
			container = (BadgeContainer) parent;
			for (int i = container.getChildCount() - 1; i >= 0; i--) {
				if (container.getChildAt(i) instanceof BadgeView) {
					container.removeViewAt(i);
				}
			}
		} else {
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			int index = parent.indexOfChild(target);
			// The target is detached first because a view that still has a parent cannot be added
			// to the new container.
			parent.removeView(target);
			container = new BadgeContainer(getContext());
			container.addView(target);
			parent.addView(container, index, lp);
		}
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		applyLayoutParams();
	}

	/**
	 * Only a badge on a target sits in a FrameLayout; a badge from XML keeps its parent's params.
	 */
	private void applyLayoutParams() {
		if (mTarget == null || !(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
			return;
		}
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		// Clearing first keeps a previous position's margins from lingering, since POSITION_CENTER
		// sets none.
		lp.setMargins(0, 0, 0, 0);
		switch (mBadgePosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.setMargins(mBadgeMarginH, mBadgeMarginV, 0, 0);
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			lp.setMargins(mBadgeMarginH, 0, 0, mBadgeMarginV);
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			lp.setMargins(0, 0, mBadgeMarginH, mBadgeMarginV);
			break;
		case POSITION_CENTER:
			lp.gravity = Gravity.CENTER;
			break;
		case POSITION_CENTER_VERTICAL_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			lp.setMargins(mBadgeMarginH, 0, 0, 0);
			break;
		// POSITION_TOP_RIGHT and any unknown value land here; setBadgeMargin(10, 4) gives a top
		// margin of 4 px and a right margin of 10 px.
		default:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			lp.setMargins(0, mBadgeMarginV, mBadgeMarginH, 0);
			break;
		}
		setLayoutParams(lp);
	}

	public void setBadgePosition(int position) {
		mBadgePosition = position;
		applyLayoutParams();
	}

	/**
	 * Values are pixels passed straight to setMargins. Each position uses only the sides next to
	 * its corner, so with POSITION_TOP_LEFT they become the left and top margins.
	 */
	public void setBadgeMargin(int horizontal, int vertical) {
		mBadgeMarginH = horizontal;
		mBadgeMarginV = vertical;
		applyLayoutParams();
	}

	/**
	 * @param hiddenOnClick true: 点击角标后隐藏
	 */
	public void setHiddenOnClick(boolean hiddenOnClick) {
		// Clickability follows the flag so that a badge which does not hide lets taps through.
		mHiddenOnClick = hiddenOnClick;
		setClickable(hiddenOnClick);
	}

	/**
	 * 显示/隐藏圆点角标
	 */
	public void setRoundBadge(boolean show) {
		setRoundBadge(show, DEFAULT_ROUND_RADIUS_DP);
	}

	/**
	 * 显示/隐藏圆点角标
	 * @param radius 圆点半径(dp)
	 */
	public void setRoundBadge(boolean show, int radius) {
		if (!show) {
			setVisibility(View.GONE);
			return;
		}
		// With the default 4 dp radius the dot is 8 dp across. Pinning min and max width and
		// height to that size, with no padding and no text, makes the view square, so the oval
		// background draws a circle.
		int size = DisplayUtil.dip2px(getContext(), radius * 2);
		setText("");
		setPadding(0, 0, 0, 0);
		setMinWidth(size);
		setMaxWidth(size);
		setMinHeight(size);
		setMaxHeight(size);
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(DEFAULT_BADGE_COLOR);
		setBackgroundDrawable(dot);
		setVisibility(View.VISIBLE);
	}

	/**
	 * 显示文字角标，文字为空时隐藏
	 */
	public void setTextHiddenEmpty(String text) {
		if (TextUtils.isEmpty(text)) {
			setVisibility(View.GONE);
			return;
		}
		int paddingH = DisplayUtil.dip2px(getContext(), 5f);
		int paddingV = DisplayUtil.dip2px(getContext(), 1f);
		setPadding(paddingH, paddingV, paddingH, paddingV);
		// Clears the size limits left by setRoundBadge and brings back the rounded background it
		// replaced, so the badge can switch between dot and text in either order.
		setMinWidth(0);
		setMaxWidth(Integer.MAX_VALUE);
		setMinHeight(0);
		setMaxHeight(Integer.MAX_VALUE);
		setTextBackground();
		setText(text);
		setVisibility(View.VISIBLE);
	}

	/**
	 * 依据角标模式显示：文字模式显示文字(空则隐藏)，否则有新内容时显示圆点
	 * @param position 悬浮位置，0为不改变
	 */
	public void setBadgeView(BadgeItem badge, int position) {
		// A non-zero position is applied even when badge is null and the badge is then hidden.
		if (position != 0) {
			setBadgePosition(position);
		}
		if (badge == null) {
			setVisibility(View.GONE);
			return;
		}
		if (badge.isText()) {
			setTextHiddenEmpty(badge.getText());
		} else {
			setRoundBadge(badge.isExistNew());
		}
	}

	/**
	 * Rounded rectangle with an 8 dp corner radius, rebuilt on each call because setRoundBadge
	 * swaps in an oval.
	 */
	private void setTextBackground() {
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(DisplayUtil.dip2px(getContext(), 8f));
		background.setColor(DEFAULT_BADGE_COLOR);
		setBackgroundDrawable(background);
	}

}
