/*
 * Builds a clickable header from the view_mainpager_header layout: a framed network photo and up
 * to three lines of text. Every constructor first inflates the layout through initView. The two
 * constructors that take attributes then read a default image from the styled attributes.
 * setHeaders fills the texts, hides empty lower lines, starts the photo load but keeps the photo
 * hidden, and sets the click listener on the whole header. setImageVisiable must then be called to
 * show the photo.
 */
package com.daldelor.mobilecrm.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.raf.ui.view.imageview.FramedNetworkImageView;

public class MainPageHeaderView extends LinearLayout {

    private FramedNetworkImageView mHeaderPhoto;
    private TextView               mSubTitleTextView;
    private TextView               mThirtyTitleTextView;
    private TextView               mTitleTextView;

    public MainPageHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
        // Index 0 is the first attribute of the NetWorkImageView styleable, and view_image_default
        // is used when the XML leaves it unset. The array is recycled right after, so it cannot be
        // read later.
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.NetWorkImageView);
        mHeaderPhoto.setDefaultImageResId(array.getResourceId(0,
                R.drawable.view_image_default));
        array.recycle();
    }

    public MainPageHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.NetWorkImageView);
        mHeaderPhoto.setDefaultImageResId(array.getResourceId(0,
                R.drawable.view_image_default));
        array.recycle();
    }

    /**
     * Created from code, no attributes are read, so the photo keeps the FramedNetworkImageView
     * default until setDefaultImageResId is called.
     */
    public MainPageHeaderView(Context context) {
        super(context);
        initView();
    }

    /**
     * initView:(初始化 View). <br/>
     */
    public void initView() {
        // Clearing the children first lets initView run again without stacking a second copy of
        // the layout. The fields are rebound to the new views, and earlier texts and the default
        // image are lost.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(
                R.layout.view_mainpager_header, this, true);
        mHeaderPhoto = (FramedNetworkImageView) findViewById(R.id.headerPhoto);
        mTitleTextView = (TextView) findViewById(R.id.titleTextView);
        mSubTitleTextView = (TextView) findViewById(R.id.subTitleTextView);
        mThirtyTitleTextView = (TextView) findViewById(R.id.thirtyTitleTextView);
        
    }

    public void setHeaders(String title, String subTitle, String thirtyTitle,
            String imgSrc, OnClickListener onClickListener){
        mTitleTextView.setText(title);
        mSubTitleTextView.setText(subTitle);
        mThirtyTitleTextView.setText(thirtyTitle);
        
        //如果是空的就不显示
        if(TextUtils.isEmpty(subTitle)){
            mSubTitleTextView.setVisibility(View.GONE);
        } else {
            mSubTitleTextView.setVisibility(View.VISIBLE);
        }
        if(TextUtils.isEmpty(thirtyTitle)){
            mThirtyTitleTextView.setVisibility(View.GONE);
        } else {
            mThirtyTitleTextView.setVisibility(View.VISIBLE);
        }
        // The photo is hidden even when imgSrc is given, so it loads out of sight and appears only
        // after setImageVisiable(true). A setImageVisiable call made before setHeaders is undone
        // here.
        mHeaderPhoto.setVisibility(View.GONE);
        mHeaderPhoto.setImageUrl(imgSrc);
        
        this.setOnClickListener(onClickListener);
    }

    public void setImageVisiable(boolean isVisible) {
        if (isVisible) {
            mHeaderPhoto.setVisibility(View.VISIBLE);
        } else {
            mHeaderPhoto.setVisibility(View.GONE);
        }
    }

    public void setDefaultImageResId(int imgSrc) {
        mHeaderPhoto.setDefaultImageResId(imgSrc);
    }
}
