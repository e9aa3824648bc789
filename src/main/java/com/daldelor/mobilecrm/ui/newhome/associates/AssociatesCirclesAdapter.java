/*
 * Builds each row of a feed of colleague posts. Every row gets an avatar, name, friendly time,
 * optional location and delete, comment and praise buttons, then an image area or a link area
 * chosen by the post's media type, then a block of praising users' names and comment or reply
 * rows. getView always calls setContent first, then setMsgImage for media type 0 or setMsgLink for
 * type 1; for any other type neither runs. Every action (open profile, delete, comment, praise,
 * view photos) and every user-by-id lookup goes back to the owning AssociatesCirclesFragment,
 * usually with the row position. The user given to the constructor decides who may delete a post
 * and whether tapping a comment removes it or replies to it.
 */
package com.daldelor.mobilecrm.ui.newhome.associates;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.colleague.Colleague;
import com.daldelor.mobilecrm.model.colleague.ColleagueDiscuss;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.ui.newhome.PersonalInfomationFragemnt;
import com.daldelor.mobilecrm.ui.view.MaxHeightGridView;
import com.daldelor.mobilecrm.ui.view.comment.RafNetworkGridImageView;
import com.daldelor.mobilecrm.util.showphoto.ShowPhotosPagerFragmentActivity;
import com.daldelor.raf.ui.adapter.RafBaseAdapter;
import com.daldelor.raf.ui.adapter.ViewHolder;
import com.daldelor.raf.ui.view.imageview.FramedNetworkImageView;
import com.daldelor.raf.util.DateUtil;
import com.daldelor.raf.util.DisplayUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.NetworkImageViewUtil;
import com.daldelor.raf.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 伙伴圈
 * 
 */
public class AssociatesCirclesAdapter extends RafBaseAdapter<Colleague>{
	/**
	 * Its id is compared with the post author's id to show the delete button, and with a
	 * discussant's id to decide between removing a comment and replying to it.
	 */
	private User user;
	private Context context;
	private AssociatesCirclesFragment fragment;
	/**
	 * Color given to every praising user's name in loadDiscusses.
	 */
	private int usernameColor;

	private int itemWidth;
	/**
	 * Replaced on each initInfoImages call, so it holds only the adapter of the grid bound most
	 * recently.
	 */
	private ImageGridViewAdapter gridAdapter;

	public AssociatesCirclesAdapter(AssociatesCirclesFragment fragment,
			User user) {
		this.fragment = fragment;
		this.context = fragment.getActivity();
		this.user = user;
		// Width of one grid cell: screen width minus 99dp, split three ways. For example, at
		// density 3 on a 1080px-wide screen, 99dp is 297px, so (1080 - 297) / 3 = 261px.
		itemWidth = (DisplayUtil.getWindowPoint(context).x - DisplayUtil
				.dip2px(context, 33 * 3)) / 3;
		usernameColor = context.getResources().getColor(R.color.associates_username);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(context, convertView, parent,
				R.layout.fragment_associates_circle_list_item, position);
		Colleague msg=(Colleague) getItem(position);
		if (msg!=null) {
			// Any exception while binding is logged and the partly filled row is still returned,
			// so one bad item does not stop the list from drawing.
			try {
				setContent(viewHolder, position, msg);
				switch (msg.getMediaType()) {
				case 0:
					setMsgImage(viewHolder, position, msg);
					break;
				case 1:
					setMsgLink(viewHolder, position, msg);
					break;
				}
			} catch (Exception e) {
				LogUtil.e("DATA", "数据异常", e);
			}
		}
		return viewHolder.getConvertView();
	}
 
	private void setContent(ViewHolder viewHolder, final int position, final Colleague msg ) throws Exception{
		FramedNetworkImageView headImg = (FramedNetworkImageView) viewHolder
				.getView(R.id.user_pic);
		// The author is looked up through the fragment; a null result throws here, and getView
		// catches it, leaving the rest of the row unbound.
		final User u = fragment.getUser(msg.getUserId());
		headImg.setImageUrl(u.getPhotoSrc(context),
				NetworkImageViewUtil.getImageLoader(context));
		LinearLayout titleLayout = (LinearLayout) viewHolder
				.getView(R.id.title_layout);
		titleLayout.setVisibility(View.VISIBLE);

		final TextView userName = (TextView) viewHolder.getView(R.id.name);
		userName.setText(msg.getUserName());
		OnClickListener clickListener= new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A user id of 0 opens no profile.
				if (u.getId()!=0) {
					Map<String,Serializable> params=new HashMap<String,Serializable>();
					params.put("currentpersonal", u.getId());
					fragment.gotoFragmentInFragmentContainerActivity(PersonalInfomationFragemnt.class.getName(),params);
				}
			}
		};
		
		headImg.setOnClickListener(clickListener);
		
		userName.setOnClickListener(clickListener);

		// 时间
		TextView shareTime = (TextView) viewHolder.getView(R.id.share_time);
		// The input time is in seconds; the L suffix makes the multiplication long, so a value
		// such as 1,700,000,000 seconds does not overflow int when scaled to milliseconds.
		shareTime.setText(DateUtil.showFriendlyTime(msg.getInputTime() * 1000L));

		// 删除
		TextView delete = (TextView) viewHolder.getView(R.id.delete);
		// 自己发布的内容可以删除
		if (msg.getUserId() == user.getId()) {
			// Only the viewer's own posts can be deleted; other rows set GONE so a recycled view
			// does not keep a delete button bound to another post.
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					fragment.deleteColleagueItem(position);
				}
			});
		} else {
			delete.setVisibility(View.GONE);
		}

		// 评论按钮
		ImageView commentOpt = (ImageView) viewHolder
				.getView(R.id.hit_comment_opt);
		commentOpt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// true plus the row position means a comment on the post itself, unlike the false,
				// 0, discuss call made when an existing comment is tapped.
				fragment.addCommentItem(true, position,null);
			}
		});

		ImageView hitOpt = (ImageView) viewHolder.getView(R.id.hit);
		// 设置赞状态
		setPraiseBtn(hitOpt, position, msg);


		hitOpt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fragment.isInPraiseList(msg)) {
					fragment.deletePraiseItem(position);
				} else {
					fragment.addPraiseItem(position);
				}
			}
		});

		// 位置
		TextView locationTxt = (TextView) viewHolder.getView(R.id.location);
		if (!TextUtils.isEmpty(msg.getLocation())) {
			locationTxt.setVisibility(View.VISIBLE);
			locationTxt.setText(msg.getLocation());
		} else {
			locationTxt.setVisibility(View.GONE);
		}
		// 写评论内容

		LinearLayout commentList = (LinearLayout) viewHolder
				.getView(R.id.commentList);
		// Rows are recycled, so comment views from a previous post are cleared before the new ones
		// are added.
		commentList.removeAllViewsInLayout();
		// A failure while building comments is caught here, so the header already bound above
		// stays intact.
		try {
			loadDiscusses(commentList, msg, position);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setMsgLink(ViewHolder viewHolder, int position, Colleague msg)
	throws Exception {		
		LinearLayout picLayout = (LinearLayout) viewHolder
				.getView(R.id.pic_layout);
		// Link posts hide the picture area and show the link tip and link box instead.
		picLayout.setVisibility(View.GONE);

		TextView linkShareTip = (TextView) viewHolder
				.getView(R.id.link_share_tip);
		linkShareTip.setVisibility(View.VISIBLE);

		TextView content = (TextView) viewHolder.getView(R.id.content);
		content.setVisibility(View.VISIBLE);
		// Unlike image posts, the text view is shown even when the content is empty.
		content.setText(msg.getContent());

		LinearLayout linkLayout = (LinearLayout) viewHolder
				.getView(R.id.link_layout);
		linkLayout.setVisibility(View.VISIBLE);
		linkLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the link box only shows a toast.
				ToastUtil.msgShow(context, "点击了分享连接", Toast.LENGTH_SHORT);
			}
		});
	}

	public void setMsgImage(ViewHolder viewHolder, final int position,
			final Colleague msg) throws Exception {
		LinearLayout linkLayout = (LinearLayout) viewHolder
				.getView(R.id.link_layout);
		linkLayout.setVisibility(View.GONE);

		TextView linkShareTip = (TextView) viewHolder
				.getView(R.id.link_share_tip);
		linkShareTip.setVisibility(View.GONE);

		LinearLayout picLayout = (LinearLayout) viewHolder
				.getView(R.id.pic_layout);
		picLayout.setVisibility(View.VISIBLE);

		TextView content = (TextView) viewHolder.getView(R.id.content);
		if (TextUtils.isEmpty(msg.getContent())) {
			content.setVisibility(View.GONE);
		} else {
			content.setVisibility(View.VISIBLE);
			content.setText(msg.getContent());
		}

		RafNetworkGridImageView sharePic = (RafNetworkGridImageView) viewHolder
				.getView(R.id.share_pic);

		MaxHeightGridView sharePicGrid = (MaxHeightGridView) viewHolder
				.getView(R.id.share_pics);

		// Visibility is set in every branch so a recycled row never keeps another post's images.
		if (msg.getImgList() != null && msg.getImgList().size() != 0) {
			// One thumbnail goes into the single image view, taken from getImgList, while the
			// photo viewer gets getFullImgList starting at index 0.
			if (msg.getImgList().size() <= 1) {
				sharePic.setVisibility(View.VISIBLE);
				sharePicGrid.setVisibility(View.GONE);
				sharePic.setImageUrl(msg.getImgList().get(0));
				sharePic.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context,
								ShowPhotosPagerFragmentActivity.class);
						intent.putStringArrayListExtra("imageUrls",
								(ArrayList<String>) msg.getFullImgList());
						// 只有一张图片
						intent.putExtra("imageIndex", 0);
						fragment.startActivity(intent);
					}
				});
			} else {
				sharePic.setVisibility(View.GONE);
				sharePicGrid.setVisibility(View.VISIBLE);
				// Two or more thumbnails use the grid, which is filled from the full image list.
				initInfoImages(sharePicGrid, msg.getFullImgList());
			}
		} else {
			sharePic.setVisibility(View.GONE);
			sharePicGrid.setVisibility(View.GONE);
		}
	}

	public void setPraiseBtn(ImageView hitOpt, int position,
			Colleague msg) throws Exception {
		if (fragment.isInPraiseList( msg)) {
			hitOpt.setImageResource(R.drawable.hit_press);
		} else {
			hitOpt.setImageResource(R.drawable.hit_unpress);
		}
	}

	private void initInfoImages(MaxHeightGridView gv_images, final List<String> list) {
		int gridWidth;
		// The column count follows the image count: 1 gives one column at itemWidth + 40, 2 or 4
		// give two columns (so 4 forms a 2x2 block), and 3 or 5+ give three. With itemWidth 261
		// and 2dp = 6px, two columns are 261 * 2 + 12 = 534px wide.
		switch (list.size()) {
		case 1:
			gridWidth = itemWidth + 40;
			gv_images.setNumColumns(1);
			break;
		case 2:
		case 4:
			gridWidth = itemWidth * 2 + DisplayUtil.dip2px(context, 2) * 2;
			gv_images.setNumColumns(2);
			break;
		default:
			gridWidth = itemWidth * 3 + DisplayUtil.dip2px(context, 2) * 2;
			gv_images.setNumColumns(3);
			break;
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				gridWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		gv_images.setLayoutParams(lp);

		gridAdapter = new ImageGridViewAdapter(context, list);
		gv_images.setAdapter(gridAdapter);
		// Tapping a cell opens the photo viewer at that cell's index over the same list; the cast
		// requires the list to really be an ArrayList.
		gv_images.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(context,
						ShowPhotosPagerFragmentActivity.class);
				intent.putStringArrayListExtra("imageUrls",
						(ArrayList<String>) list);
				intent.putExtra("imageIndex", position);
				fragment.startActivity(intent);
			}
		});
	}
 
	private void loadDiscusses(LinearLayout commentList, Colleague colleague,
			int position) throws Exception {
		commentList.removeAllViews();
		// Praise ids are a comma-separated string; for example, "12,7" becomes two colored names
		// joined as "A, B" in one praise row.
		if (!TextUtils.isEmpty(colleague.getPraiseUserIds())) {
			String[] userIds = colleague.getPraiseUserIds().split(",");
			if (userIds != null && userIds.length > 0) {
				SpannableStringBuilder ssb = new SpannableStringBuilder();
				for (int i = 0; i < userIds.length; i++) {
					// An id that cannot be parsed, or a lookup that throws, skips only that name.
					try {
						User user = fragment.getUser(Long
								.parseLong(userIds[i]));
						String userName = user.getUserName();
						if (ssb.length() != 0) {
							ssb.append(", ");
						}
						SpannableString ss = new SpannableString(userName);
						ss.setSpan(new ForegroundColorSpan(usernameColor), 0,
								userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						ssb.append(ss);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				commentList.addView(addPraiseView(colleague, ssb, commentList));
			}
		}
		if (colleague.getColleagueDisList() != null
				&& colleague.getColleagueDisList().size() > 0) {
			for (int i = 0; i < colleague.getColleagueDisList().size(); i++) {
				ColleagueDiscuss discuss = colleague.getColleagueDisList().get(
						i);
				// Each discuss is stamped with its index in the list and its post's row position,
				// so the fragment can locate it later from the view tag alone.
				discuss.setDisDiscussIndex(i);
				discuss.setColleageItemPos(position);
				// A reply target of 0 or of the discussant themself gives a plain comment row; any
				// other target gives a reply row reading "A 回复 B : text".
				if (discuss.getDiscussantId() == discuss.getReplyeId()
						|| discuss.getReplyeId() == 0) {
					commentList.addView(addCommentView(discuss, commentList));
				} else {
					commentList.addView(addReplyView(discuss, commentList));
				}
			}
		}
	}

	private View addPraiseView(Colleague colleague, SpannableStringBuilder names,
			LinearLayout parentView) {
		LinearLayout view = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.fragment_assocaite_praise_item, parentView,
						false);
		try {
			TextView content = (TextView) view.findViewById(R.id.cotent);
			View dividerView = view.findViewById(R.id.divider);
			// The divider separates the praise line from comment rows, so it is made visible only
			// when comments follow.
			if (colleague.getColleagueDisList() != null
					&& colleague.getColleagueDisList().size() > 0) {
				dividerView.setVisibility(View.VISIBLE);
			}
			content.setText(names);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	private View addCommentView(ColleagueDiscuss discuss,
			LinearLayout parentView) {
		LinearLayout view = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.fragment_assocaite_comment_item, parentView,
						false);
		try {
			// The discuss is stored as the tag so the click handler reads it back from the clicked
			// view.
			view.setTag(discuss);
			TextView commentNameTxt = (TextView) view
					.findViewById(R.id.comment_name);
			TextView commentContentTxt = (TextView) view
					.findViewById(R.id.my_content);

			commentNameTxt.setText(discuss.getDiscussantName());
			// The discussant's name is colored with a font tag, and the content follows " : ". The
			// string is parsed by Html.fromHtml, so any markup in the name or content is
			// interpreted.
			String content = "<font color='#0479FC'>"+discuss.getDiscussantName()+"</font> : "+discuss.getContent();
			commentContentTxt.setText(Html.fromHtml(content));

			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ColleagueDiscuss clickedDiscuss = (ColleagueDiscuss) v.getTag();
					// Tapping your own comment asks the fragment to remove it; tapping anyone
					// else's starts a reply to it, with position 0 because the post position
					// travels in the discuss.
					if (user.getId()==clickedDiscuss.getDiscussantId()) {
						fragment.reomveCommentItem(clickedDiscuss);
					} else {
						fragment.addCommentItem(false, 0, clickedDiscuss);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	private View addReplyView(ColleagueDiscuss discuss, LinearLayout parentView) {
		LinearLayout view = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.fragment_assocaite_comment_reply_item,
						parentView, false);
		try {
			view.setTag(discuss);
			TextView commentNameTxt = (TextView) view
					.findViewById(R.id.comment_name);
			TextView cotentTxt = (TextView) view.findViewById(R.id.cotent);
			TextView replyNameTxt = (TextView) view
					.findViewById(R.id.reply_name);

			// Both names are colored, and 回复 joins the discussant to the person being replied to
			// before the content.
			String content = "<font color='#0479FC'>"+discuss.getDiscussantName()+"</font> 回复 <font color='#0479FC'>"+discuss.getReplyName()+"</font>  : "+discuss.getContent();
			replyNameTxt.setText(discuss.getReplyName());
			commentNameTxt.setText(discuss.getDiscussantName());
			cotentTxt.setText(Html.fromHtml(content));

			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ColleagueDiscuss clickedDiscuss = (ColleagueDiscuss) v.getTag();
					// Same rule as plain comments: your own reply is removed, and anyone else's is
					// answered.
					if (user.getId()==clickedDiscuss.getDiscussantId()) {
						fragment.reomveCommentItem(clickedDiscuss);
					} else {
						fragment.addCommentItem(false, 0, clickedDiscuss);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
}
