/*
 * Builds a form row showing a title on the left and, on the right, either a rectangular network
 * image or a framed one, picked by the item's style type. initSubViews adds all three children,
 * initSubViewsAttruibutes styles them, and initViewsContent reads the shared mItem to show the
 * matching image view, attach a click listener by item type and load the picture. setValue chooses
 * the loader from the value's prefix: a network loader, a disk loader, or the default image when
 * the value is empty. Both click listeners simply pass null to the item's callback.
 */
package com.daldelor.raf.ui.view.form;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.daldelor.raf.ui.view.imageview.FramedNetworkImageView;
import com.daldelor.raf.ui.view.imageview.RafNetworkImageView;
import com.daldelor.raf.util.DrawableUtil;
import com.daldelor.raf.util.NetworkImageViewUtil;
import com.daldelor.raf.util.diskimageloader.DiskImageLoaderUtil;

/**
 * 类描述：图片（圆形，矩形）
 */
public class DetailItemImageView extends DetailItemView {
    /**
     * Style-type strings compared with mItem.getStyleType(); a style type equal to neither leaves
     * image visibility and loading untouched by initTypeImage, setValue and setDefaultImageResId.
     */
    public static final String TYPE_STYLE = "DetailItemImageView";
    public static final String TYPE_STYLE_CIRCLE = "DetailItemCircleImageView";

    protected TextView mTitleTextView;
    protected RafNetworkImageView mNetworkImage;
    protected FramedNetworkImageView mCircleImage;

    public DetailItemImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DetailItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailItemImageView(Context context) {
        super(context);
    }

    @SuppressLint("RtlHardcoded")
    @Override
    protected void initSubViews() {
        // Both image views get the same contentWidth by contentHeight size and default image, and
        // initTypeImage later hides one of them, so switching style needs no new layout.
        setOrientation(HORIZONTAL);
        setPadding(contentPaddingLeft, contentPaddingTop, contentPaddingRight, contentPaddingBottom);
        mTitleTextView = new TextView(mContext);
        mNetworkImage = new RafNetworkImageView(mContext);
        mCircleImage = new FramedNetworkImageView(mContext);
        // WRAP_CONTENT width with weight 1 lets the title take all leftover width, which pushes
        // the fixed-size image to the right end of the row.
        LayoutParams mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        mLayoutParams.weight = 1;
        mLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(mTitleTextView, mLayoutParams);
        LayoutParams mLayoutParamsNetworkHead = new LayoutParams(contentWidth, contentHeight);
        mLayoutParamsNetworkHead.gravity = Gravity.RIGHT;
        mNetworkImage.setDefaultImageResId(defaultImageId);
        addView(mNetworkImage, mLayoutParamsNetworkHead);
        LayoutParams mLayoutParamsCircleHead = new LayoutParams(contentWidth, contentHeight);
        mLayoutParamsCircleHead.gravity = Gravity.RIGHT;
        mCircleImage.setDefaultImageResId(defaultImageId);
        mCircleImage.setBorderWidth(imageBorderWidth);
        addView(mCircleImage, mLayoutParamsCircleHead);
    }

    /**
     * Dereferences the title and image fields created in initSubViews, so it only works after that
     * method has run.
     */
    @Override
    protected void initSubViewsAttruibutes() {
        // 标题
        mTitleTextView.setPadding(titlePaddingLeft, titlePaddingTop, 0, titlePaddingBottom);
        DrawableUtil.setBackground(contentBackground, mTitleTextView);
        mTitleTextView.setTextAppearance(mContext, contentTextAppearance);
        // 内容
        mNetworkImage.setPadding(headimgPaddingHorizontal, headimgPaddingHorizontal, headimgPaddingHorizontal,
                headimgPaddingHorizontal);

        // 设置点击背景
        DrawableUtil.setBackground(clickBackground, this);
    }

    @Override
    protected void initViewsContent() {
        if (mItem == null) {
            return;
        }
        // initTypeImage runs before setValue so the matching image view is already visible and the
        // click listener set when the picture is loaded.
        initTypeImage();
        setValue(mItem.getValue());
    }

    protected void initTypeImage() {
        mTitleTextView.setText(mItem.getTitle());
        // Toggles both views because both were added as children; only the one matching the style
        // type stays visible.
        if (mItem.getStyleType().equals(TYPE_STYLE_CIRCLE)) {
            mCircleImage.setVisibility(View.VISIBLE);
            mNetworkImage.setVisibility(View.GONE);
        } else if (mItem.getStyleType().equals(TYPE_STYLE)) {
            mCircleImage.setVisibility(View.GONE);
            mNetworkImage.setVisibility(View.VISIBLE);
        }
        initWithType(mItem.getType());
    }

    /**
     * 类描述：图片点击监听
     */
    public class ShowImageOnclickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Passes null rather than any data, so the callback has to read the item itself; this
            // listener also needs a non-null item type.
            if (mItem.getType() != null && mItem.getCallbackListener() != null) {
                mItem.getCallbackListener().callback(null);
            }
        }
    }

    /**
     * 类描述：图片选择监听
     */
    public class ImagePickerOnCliciListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (mItem.getCallbackListener() != null) {
                mItem.getCallbackListener().callback(null);
            }
        }
    }

    /**
     * The type string is the receiver-side argument of equals, so a null type is tolerated and
     * simply attaches no listener.
     */
    private void initWithType(String Type) {
        if ("image".equals(Type)) {
            this.setOnClickListener(new ShowImageOnclickListener());
        } else if ("imagepicker".equals(Type)) {
            this.setOnClickListener(new ImagePickerOnCliciListener());
        }
    }

    @Override
    public String getValue() {
        return mItem.getValue();
    }

    @Override
    public void setValue(String value) {
        // The item is updated before anything is loaded, so getValue returns the new value even
        // when no branch below shows it.
        mItem.setValue(value);
        // The prefix picks the source: a value starting with http goes to the network loader, one
        // starting with a slash goes to the disk loader, null or empty shows the default image,
        // and any other text leaves the current image as it was.
        if (mItem.getValue() != null && mItem.getValue().startsWith("http")) {
            if (mItem.getStyleType().equals(TYPE_STYLE)) {
                mNetworkImage.setImageUrl(mItem.getValue(), NetworkImageViewUtil.getImageLoader(mContext));
            } else if (mItem.getStyleType().equals(TYPE_STYLE_CIRCLE)) {
                mCircleImage.setImageUrl(mItem.getValue(), NetworkImageViewUtil.getImageLoader(mContext));
            }
        } else if (mItem.getValue() != null && mItem.getValue().startsWith("/")) {
            if (mItem.getStyleType().equals(TYPE_STYLE)) {
                DiskImageLoaderUtil.getInstance().loadBitmap(getContext(), mNetworkImage, 0, mItem.getValue());
            } else if (mItem.getStyleType().equals(TYPE_STYLE_CIRCLE)) {
                DiskImageLoaderUtil.getInstance().loadBitmap(getContext(), mCircleImage, 0, mItem.getValue());
            }
        } else if (TextUtils.isEmpty(mItem.getValue())) {
            setDefaultImageResId(defaultImageId);
        }
    }

    /**
     * Forwards only to the image view matching the style type, so after initTypeImage it changes
     * the visible one.
     */
    public void setDefaultImageResId(int defaultImageId) {
        if (mItem.getStyleType().equals(TYPE_STYLE)) {
            mNetworkImage.setDefaultImageResId(defaultImageId);
        } else if (mItem.getStyleType().equals(TYPE_STYLE_CIRCLE)) {
            mCircleImage.setDefaultImageResId(defaultImageId);
        }
    }
}
