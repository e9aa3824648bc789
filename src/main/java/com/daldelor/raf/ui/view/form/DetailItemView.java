/*
 * Base for one item of a detail form: the constructors read title, content, more-tip, head-image,
 * framed-image and click-background styling from XML into protected fields, then let the subclass
 * build and style its child views. Data arrives later through setItem, which links the DetailItem
 * and this view to each other and asks the subclass to fill its children. setValue and getValue
 * let the owning DetailView push and pull the item's string. The DetailLineView that creates this
 * view records itself through setLineView.
 */
package com.daldelor.raf.ui.view.form;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.daldelor.raf.R;

/**
 * @description 详细信息项目视图
 */
public abstract class DetailItemView  extends LinearLayout {
	
	public static final String TYPE_STYLE = "DetailItemView";
	
	/**
	 * Style resource passed as the last argument of every obtainStyledAttributes call; it stays 0
	 * unless the three-argument constructor stored it before initView ran.
	 */
	protected int defStyle;
	
	/**
	 * Item bound by setItem; it is null during construction, so initSubViews and
	 * initSubViewsAttruibutes cannot use it.
	 */
	protected DetailItem mItem;
	
	protected Context mContext;
	
	protected int titlePadding;// Title的内边距
	
	protected int titlePaddingLeft;// Title的左内边距
	
	protected int titlePaddingTop;// Title的上内边距
	
	protected int titlePaddingRight;// Title的右内边距
	
	protected int titlePaddingBottom;// Title的下内边距

	protected int titleAlign;// Title的对齐方式
	
	protected Drawable titleBackground;// Title的背景图片
	
	protected int titleTextAppearance;// Title字体的风格
	
	protected int contentPadding;// Content的内边距
	
	protected int contentPaddingLeft;// Content的左内边距
	
	protected int contentPaddingTop;// Content的上内边距
	
	protected int contentPaddingRight;// Content的右内边距
	
	protected int contentPaddingBottom;// Content的下内边距

	protected int contentAlign;//内容对齐方式
	
	protected Drawable contentBackground;// Content的背景图片
	
	protected int contentTextAppearance;// Content字体的风格
	
	protected int moretipPaddingHorizontal;//更多提示的水平内边距
	
	protected Drawable moretipSrc;//更多提示的背景图片
	
	protected int headimgPaddingHorizontal;//头像的水平内边距
	
	/**
	 * Read from the head-image attribute group, like contentWidth below; 0 when the attribute is
	 * absent.
	 */
	protected int contentHeight;//头像高度

	protected int contentWidth;//头像宽度
	
	protected int defaultImageId;//默认图片
	
	/**
	 * These three come from the FramedNetworkImageView attribute set; radius and width are pixel
	 * sizes, and the color defaults to 0 when unset.
	 */
	protected int imageOuterRadiusRat;

	protected int imageBorderWidth;

	protected int imageBorderColor;
	
	protected Drawable clickBackground;//点击的背景图片
	
	/**
	 * Row that holds this item; DetailLineView.setItems assigns it right after setItem, so it is
	 * still null while initViewsContent runs.
	 */
	protected DetailLineView lineView;
	
	
	/**
	 * defStyle is stored before initView so setAttributes sees it; the other two constructors
	 * leave it 0.
	 */
	public DetailItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.defStyle = defStyle;
		initView(context, attrs);
	}

	public DetailItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public DetailItemView(Context context) {
		super(context);
		// With no attribute set, every styling field keeps its Java default (0 or null), not the
		// XML fallbacks such as TextAppearance_Small.
		initView(context,null);
	}
	
	/**
	 * 初始化当前视图
	 * @param context Context 上下文
	 * @param attrs AttributeSet 属性集合
	 */
	public void initView(Context context, AttributeSet attrs){
		// Runs from the constructors, before any subclass field initializers, so the two subclass
		// hooks must not depend on subclass fields assigned in their declarations; attributes are
		// read first so both hooks see the styled fields.
		this.removeAllViews();//删除所有视图元素
		this.mContext = context;
		//获取属性集合中的各属性
		if(attrs != null){
			setAttributes(attrs);
		}
		//初始化子视图
		initSubViews();
		//初始化子视图属性
		initSubViewsAttruibutes();
	}
	
	/**
	 * Reads six styleable groups in turn, recycling each TypedArray before obtaining the next;
	 * dimensions default to 0 px, drawables to null, and text appearances fall back to the
	 * platform Small (title) and Medium (content) styles.
	 */
	private void setAttributes(AttributeSet attrs) {
		TypedArray titleArray = mContext.obtainStyledAttributes(attrs,
				R.styleable.DetailViewItem_Title, 0, defStyle);
		// Both the general padding and the four per-side paddings are kept; how they combine is
		// left to the subclass.
		titlePadding = titleArray.getDimensionPixelSize(R.styleable.DetailViewItem_Title_dvi_title_padding, 0);
		titlePaddingLeft = titleArray.getDimensionPixelSize(R.styleable.DetailViewItem_Title_dvi_title_paddingLeft, 0);
		titlePaddingTop = titleArray.getDimensionPixelSize(R.styleable.DetailViewItem_Title_dvi_title_paddingTop, 0);
		titlePaddingRight = titleArray.getDimensionPixelSize(R.styleable.DetailViewItem_Title_dvi_title_paddingRight, 0);
		titlePaddingBottom = titleArray.getDimensionPixelSize(R.styleable.DetailViewItem_Title_dvi_title_paddingBottom, 0);
		titleAlign = titleArray.getInt(R.styleable.DetailViewItem_Title_dvi_title_align, 0);
		titleBackground = titleArray.getDrawable(R.styleable.DetailViewItem_Title_dvi_title_background);
		titleTextAppearance = titleArray.getResourceId(R.styleable.DetailViewItem_Title_dvi_title_textAppearance, android.R.style.TextAppearance_Small);
		titleArray.recycle();
		
		TypedArray contentArray = mContext.obtainStyledAttributes(attrs,
				R.styleable.DetailViewItem_Content, 0, defStyle);
		contentPadding = contentArray.getDimensionPixelSize(R.styleable.DetailViewItem_Content_dvi_content_padding, 0);
		contentPaddingLeft = contentArray.getDimensionPixelSize(R.styleable.DetailViewItem_Content_dvi_content_paddingLeft, 0);
		contentPaddingTop = contentArray.getDimensionPixelSize(R.styleable.DetailViewItem_Content_dvi_content_paddingTop, 0);
		contentPaddingRight = contentArray.getDimensionPixelSize(R.styleable.DetailViewItem_Content_dvi_content_paddingRight, 0);
		contentPaddingBottom = contentArray.getDimensionPixelSize(R.styleable.DetailViewItem_Content_dvi_content_paddingBottom, 0);
		contentAlign = contentArray.getInt(R.styleable.DetailViewItem_Content_dvi_content_align, 0);
		contentBackground = contentArray.getDrawable(R.styleable.DetailViewItem_Content_dvi_content_background);
		contentTextAppearance = contentArray.getResourceId(R.styleable.DetailViewItem_Content_dvi_content_textAppearance, android.R.style.TextAppearance_Medium);
		contentArray.recycle();
		
		TypedArray moretipArray = mContext.obtainStyledAttributes(attrs,
				R.styleable.DetailViewItem_Moretip, 0, defStyle);
		moretipPaddingHorizontal = moretipArray.getDimensionPixelSize(R.styleable.DetailViewItem_Moretip_dvi_moretip_paddingHorizontal, 0);
		moretipSrc = moretipArray.getDrawable(R.styleable.DetailViewItem_Moretip_dvi_moretip_src);
		moretipArray.recycle();
		
		TypedArray headimgArray = mContext.obtainStyledAttributes(attrs,
				R.styleable.DetailViewItem_HeadImage, 0, defStyle);
		headimgPaddingHorizontal = headimgArray.getDimensionPixelSize(R.styleable.DetailViewItem_HeadImage_dvi_headimg_paddingHorizontal, 0);
		contentHeight = headimgArray.getDimensionPixelSize(R.styleable.DetailViewItem_HeadImage_dvi_headimg_content_height, 0);
		contentWidth = headimgArray.getDimensionPixelSize(R.styleable.DetailViewItem_HeadImage_dvi_headimg_content_width, 0);
		defaultImageId = headimgArray.getResourceId(R.styleable.DetailViewItem_HeadImage_dvi_headimg, 0);
		headimgArray.recycle();
		
		TypedArray ImageCircularArray = mContext.obtainStyledAttributes(attrs,
				R.styleable.FramedNetworkImageView, 0, defStyle);
		imageOuterRadiusRat = ImageCircularArray.getDimensionPixelSize(R.styleable.FramedNetworkImageView_outerRadiusRat, 0);
		imageBorderWidth = ImageCircularArray.getDimensionPixelSize(R.styleable.FramedNetworkImageView_borderWidth, 0);
		imageBorderColor = ImageCircularArray.getColor(R.styleable.FramedNetworkImageView_borderColor, 0);
		ImageCircularArray.recycle();
		
		TypedArray itemArray = mContext.obtainStyledAttributes(attrs,
				R.styleable.DetailViewItem, 0, defStyle);
		// Taken from the item-level attribute group; null when not given.
		clickBackground = itemArray.getDrawable(R.styleable.DetailViewItem_dvi_click_background);
		itemArray.recycle();
		
	}

	/**
	 * 初始化子视图
	 */
	protected abstract void initSubViews();
	
	/**
	 * 初始化子视图属性
	 */
	protected abstract void initSubViewsAttruibutes();
	
	/**
	 * 初始化子视图内容
	 */
	protected abstract void initViewsContent();
	
	/**
	 * 设置条目
	 * @param mItem DetailItem 条目数据
	 */
	public void setItem(DetailItem mItem) {
		// The item must not be null, since setView is called on it directly. It is linked to this
		// view first so initViewsContent, and later DetailView.getValue, can reach the view
		// through it.
		this.mItem = mItem;
		mItem.setView(this);
		initViewsContent();
	}
	
	/**
	 * 设置值
	 * @param curValue String 当前值
	 */
	public abstract void setValue(String curValue);

	/**
	 * 获取当前值
	 * @return String 当前值
	 */
	public abstract String getValue();


	public DetailLineView getLineView() {
		return lineView;
	}

	public void setLineView(DetailLineView lineView) {
		this.lineView = lineView;
	}
	
}
