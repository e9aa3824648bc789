/*
 * Shows a caller-supplied list of TimeLineContent in a pull-to-refresh list, one
 * view_timeline_item row per entry, through the inner TimeLineAdapter. getView fills the avatar,
 * name, time and text. It then passes the row to bindImages, bindRefrence, bindLocation and
 * bindDiscusses, and each of these hides its part when the entry has nothing for it. Rows can come
 * back as a reused convertView, so each step resets visibility and rebuilds or rebinds its views
 * every time. Taps on a row, an image, the reference block and a comment go to four separately set
 * listeners, any of which may be null. The list is stored, not copied, so callers must call
 * notifyDataSetChanged after changing it.
 */
package com.daldelor.raf.ui.view.timeline;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelor.raf.R;
import com.daldelor.raf.ui.adapter.ViewHolder;
import com.daldelor.raf.ui.listener.IClickListener;
import com.daldelor.raf.ui.view.imageview.FramedNetworkImageView;
import com.daldelor.raf.ui.view.imageview.RafNetworkImageView;
import com.daldelor.raf.ui.view.listview.RafPullToRefreshListView;
import com.daldelor.raf.ui.view.map.LocationPoint;
import com.daldelor.raf.util.DisplayUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 时间轴列表(下拉刷新)：每条显示头像、名称、时间、内容、图片、关联对象、位置和评论
 *
 */
public class TimeLine extends RafPullToRefreshListView {

	/**
	 * Images are laid out in rows of this size; seven images give rows of 3, 3 and 1.
	 */
	private static final int IMAGES_PER_ROW = 3;

	/**
	 * position: 条目点击为条目序号，图片点击为图片序号
	 */
	public interface onItemClickListener {
		void OnItemClickListener(TimeLineContent content, View view, int position);
	}

	/**
	 * position: 评论在getContentDiscusses()中的序号
	 */
	public interface OnContentDiscussClickListener {
		void onContentDiscussClickListener(TimeLineContent content, View view, int position);
	}

	/**
	 * Null until setTimeLineContents is called; getCount treats null as an empty list.
	 */
	private List<TimeLineContent> mContents;
	private TimeLineAdapter mAdapter;
	private DateFormat mFormat;
	private onItemClickListener mOnItemClickListener;
	/**
	 * Reuses the row interface, but here position is the image's index within getImageUrls.
	 */
	private onItemClickListener mOnClickItemImageListener;
	/**
	 * Reuses the row interface; position is the entry's adapter position.
	 */
	private onItemClickListener mOnClickItemRefrenceListener;
	private OnContentDiscussClickListener mOnContentDiscussClickListener;

	public TimeLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Turns millisecond timestamps into minute-precision text in the default time zone.
		mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		mAdapter = new TimeLineAdapter();
		setAdapter(mAdapter);
		getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView positions include header views, so the header count is subtracted. With
				// one header, tapping position 3 reports entry 2. The range check drops taps on
				// headers or footers.
				int index = position - getRefreshableView().getHeaderViewsCount();
				if (mOnItemClickListener != null && index >= 0 && index < mAdapter.getCount()) {
					mOnItemClickListener.OnItemClickListener(mContents.get(index), view, index);
				}
			}
		});
	}

	public void setTimeLineContents(List<TimeLineContent> contents) {
		mContents = contents;
		mAdapter.notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Forwards to the inner ListView, so position counts header views too.
	 */
	public void setSelection(int position) {
		getRefreshableView().setSelection(position);
	}

	public void setOnItemClickListener(onItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setOnClickItemImageListener(onItemClickListener listener) {
		mOnClickItemImageListener = listener;
	}

	public void setOnClickItemRefrenceListener(onItemClickListener listener) {
		mOnClickItemRefrenceListener = listener;
	}

	public void setOnContentDiscussClickListener(OnContentDiscussClickListener listener) {
		mOnContentDiscussClickListener = listener;
	}

	class TimeLineAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mContents == null ? 0 : mContents.size();
		}

		@Override
		public Object getItem(int position) {
			return mContents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// convertView may be a row that last showed another entry, so every field below is set
			// again rather than only when it changes.
			ViewHolder holder = ViewHolder.get(getContext(), convertView, parent, R.layout.view_timeline_item, position);
			final TimeLineContent content = mContents.get(position);

			FramedNetworkImageView userPic = holder.getView(R.id.timelineUserPic);
			userPic.setDefaultImageResId(R.drawable.view_timeline_default_head);
			userPic.setImageUrl(content.getUserPicUrl(getContext()));
			userPic.setOnClickListener(content.getUserPicOnClickListener());
			// setOnClickListener(null) would leave a reused avatar clickable, so clickability is
			// set from whether this entry has a listener.
			userPic.setClickable(content.getUserPicOnClickListener() != null);

			TextView userName = holder.getView(R.id.timelineUserName);
			userName.setText(content.getUserName());
			TextView time = holder.getView(R.id.timelineTime);
			// A null time shows empty text; a non-null one is read as milliseconds since the
			// epoch.
			time.setText(content.getTime() == null ? "" : mFormat.format(new Date(content.getTime())));
			TextView text = holder.getView(R.id.timelineContent);
			text.setText(content.getContent());
			// Hidden for both null and empty text.
			text.setVisibility(TextUtils.isEmpty(content.getContent()) ? View.GONE : View.VISIBLE);

			bindImages((LinearLayout) holder.getView(R.id.timelineImages), content);
			bindRefrence(holder, content, position);
			bindLocation((TextView) holder.getView(R.id.timelineLocation), content);
			bindDiscusses((LinearLayout) holder.getView(R.id.timelineDiscusses), content);
			return holder.getConvertView();
		}

		private void bindImages(LinearLayout imagesLayout, final TimeLineContent content) {
			// Cleared first so a reused row does not keep the previous entry's thumbnails.
			imagesLayout.removeAllViews();
			List<String> urls = content.getImageUrls(getContext());
			if (urls == null || urls.isEmpty()) {
				imagesLayout.setVisibility(View.GONE);
				return;
			}
			imagesLayout.setVisibility(View.VISIBLE);
			// Each thumbnail is a 70dp square with a 4dp top and right margin.
			int size = DisplayUtil.dip2px(getContext(), 70f);
			int margin = DisplayUtil.dip2px(getContext(), 4f);
			LinearLayout row = null;
			for (int i = 0; i < urls.size(); i++) {
				// New rows start at i = 0, 3, 6…; since i = 0 always creates one, row is never
				// null when addView runs.
				if (i % IMAGES_PER_ROW == 0) {
					row = new LinearLayout(getContext());
					imagesLayout.addView(row);
				}
				RafNetworkImageView image = new RafNetworkImageView(getContext());
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setDefaultImageResId(R.drawable.view_image_default);
				image.setImageUrl(urls.get(i));
				// The loop index is copied into a final local so each listener reports its own
				// image.
				final int index = i;
				image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnClickItemImageListener != null) {
							mOnClickItemImageListener.OnItemClickListener(content, v, index);
						}
					}
				});
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
				lp.setMargins(0, margin, margin, 0);
				row.addView(image, lp);
			}
		}

		private void bindRefrence(ViewHolder holder, final TimeLineContent content, final int position) {
			View refrence = holder.getView(R.id.timelineRefrence);
			// The whole block is shown only when the name is non-empty; an icon resource of 0
			// means no icon.
			if (TextUtils.isEmpty(content.getRefrenceName())) {
				refrence.setVisibility(View.GONE);
				return;
			}
			refrence.setVisibility(View.VISIBLE);
			ImageView icon = holder.getView(R.id.timelineRefrenceIcon);
			if (content.getRefrenceTypeIconResource() != 0) {
				icon.setVisibility(View.VISIBLE);
				icon.setImageResource(content.getRefrenceTypeIconResource());
			} else {
				icon.setVisibility(View.GONE);
			}
			TextView name = holder.getView(R.id.timelineRefrenceName);
			name.setText(content.getRefrenceName());
			refrence.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnClickItemRefrenceListener != null) {
						// Reports the adapter position, already free of header offsets.
						mOnClickItemRefrenceListener.OnItemClickListener(content, v, position);
					}
				}
			});
		}

		private void bindLocation(TextView location, final TimeLineContent content) {
			final LocationPoint point = content.getLocationPoint();
			String text = null;
			if (point != null) {
				// The title is preferred and the subtitle is the fallback; the view is hidden when
				// there is no point or both are empty.
				text = TextUtils.isEmpty(point.getTitle()) ? point.getSubtitle() : point.getTitle();
			}
			if (TextUtils.isEmpty(text)) {
				location.setVisibility(View.GONE);
				return;
			}
			location.setVisibility(View.VISIBLE);
			location.setText(text);
			// The icon goes on the left; a resource of 0 draws none.
			location.setCompoundDrawablesWithIntrinsicBounds(content.getLocationIconResource(), 0, 0, 0);
			location.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The handler is read at tap time, so one the entry returns after binding is
					// still used.
					IClickListener listener = content.getLocationPointClickListener();
					if (listener != null) {
						listener.onClick(point);
					}
				}
			});
		}

		private void bindDiscusses(LinearLayout discussesLayout, final TimeLineContent content) {
			discussesLayout.removeAllViews();
			List<? extends TimeLineContentDiscuss> discusses = content.getContentDiscusses();
			if (discusses == null || discusses.isEmpty()) {
				discussesLayout.setVisibility(View.GONE);
				return;
			}
			discussesLayout.setVisibility(View.VISIBLE);
			int padding = DisplayUtil.dip2px(getContext(), 3f);
			for (int i = 0; i < discusses.size(); i++) {
				TextView discuss = new TextView(getContext());
				discuss.setPadding(padding, padding, padding, padding);
				// Each comment's text is parsed as HTML; index is its position in
				// getContentDiscusses.
				discuss.setText(Html.fromHtml(discusses.get(i).getReplyContent()));
				final int index = i;
				discuss.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnContentDiscussClickListener != null) {
							mOnContentDiscussClickListener.onContentDiscussClickListener(content, v, index);
						}
					}
				});
				discussesLayout.addView(discuss);
			}
		}

	}

}
