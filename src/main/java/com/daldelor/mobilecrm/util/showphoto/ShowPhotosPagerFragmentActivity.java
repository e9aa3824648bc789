/*
 * Full-screen photo viewer. A view pager holds one ShowPhotoFragment per URL from the intent, and
 * a thumbnail grid inside a horizontal scroll view mirrors it. Tapping a thumbnail moves the
 * pager, and changing the page scrolls the strip and moves the highlight. lastClickPosition is the
 * highlighted index, shared by both listeners and the grid adapter. Pages use the HD URLs only
 * when that list matches the thumbnail list in size; the grid always shows the thumbnail URLs.
 */
package com.daldelor.mobilecrm.util.showphoto;

import android.app.ActionBar;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.ui.base.CrmBaseFragmentActivity;
import com.daldelor.raf.ui.view.imageview.RafNetworkImageView;
import com.daldelor.raf.ui.view.viewpager.RafViewPager;
import com.daldelor.raf.util.DisplayUtil;

import java.util.ArrayList;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 演示照片界面
 */
@ContentView(R.layout.activity_util_show_photos)
public class ShowPhotosPagerFragmentActivity extends CrmBaseFragmentActivity {

    /**
     * Intent extra keys: the required URL list whose first entry must be non-empty, an optional
     * parallel HD URL list, and the start index, which defaults to 0.
     */
    public static final String INTENT_IMAGE_URLS_NAME = "imageUrls";
    public static final String INTENT_HD_IMAGE_URLS_NAME = "hdImageUrls";
    public static final String INTENT_CURRENT_SELECT_IMAGE = "imageIndex";

    /**
     * Start position from the intent. It is never updated after onCreate.
     */
    private int currentIndex;
    /**
     * Index of the highlighted thumbnail, kept so the next grid click or page change can clear the
     * old highlight.
     */
    private int lastClickPosition;

    @InjectView(R.id.viewPager)
    private RafViewPager mViewPager;
    @InjectView(R.id.gridview)
    private GridView mGridView;
    @InjectView(R.id.gridviewContent)
    private LinearLayout mGridviewContent;
    @InjectView(R.id.horizontalScrollView)
    private HorizontalScrollView scrollView;

    private ArrayList<String> imageUrls;
    private ArrayList<String> hdImageUrls;

    /**
     * Left empty because this screen sets up no action bar.
     */
    @Override
    protected void initActionBar() {
    }

    /**
     * Returns null, so the base class gets no action bar for this screen.
     */
    @Override
    public ActionBar getActivityActionBar() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageUrls = getIntent().getStringArrayListExtra(INTENT_IMAGE_URLS_NAME);
        hdImageUrls = getIntent().getStringArrayListExtra(INTENT_HD_IMAGE_URLS_NAME);
        currentIndex = getIntent().getIntExtra(INTENT_CURRENT_SELECT_IMAGE, 0);

        // A missing list, an empty list or an empty first URL ends the activity.
        if (imageUrls == null || imageUrls.isEmpty() || TextUtils.isEmpty(imageUrls.get(0))) {
            finish();
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(fm) {

            @Override
            public int getCount() {
                // Null guard so a missing list gives zero pages.
                return imageUrls == null ? 0 : imageUrls.size();
            }

            @Override
            public Fragment getItem(int position) {
                // Each page uses the HD URL only when both lists have the same length. For
                // example, with 5 thumbnails and 3 HD URLs every page falls back to the thumbnail
                // URL, so page 4 never indexes past the shorter HD list.
                if (null != hdImageUrls && hdImageUrls.size() == imageUrls.size()) {
                    return ShowPhotoFragment.newInstance(hdImageUrls.get(position));
                } else {
                    return ShowPhotoFragment.newInstance(imageUrls.get(position));
                }
            }
        };
        mViewPager.setAdapter(adapter);
        // The pager and the grid both start at the intent's index, so the first page and the first
        // highlight agree.
        mViewPager.setCurrentItem(currentIndex);


        GridViewAdapter gridViewAdapter = new GridViewAdapter();
        // Sizes the grid before the adapter is attached.
        setGridViewContentWidth();
        mGridView.setAdapter(gridViewAdapter);
        mGridView.setSelection(currentIndex);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mViewPager.setCurrentItem(position);
                // A second tap on the already highlighted cell only moves the pager.
                if (lastClickPosition != position) {
                    // Highlights the tapped cell; the null check skips clearing when the old index
                    // has no child view.
                    parent.getChildAt(position).setBackgroundResource(R.drawable.util_show_photo_grid_view_bg);
                    if (parent.getChildAt(lastClickPosition) != null) {
                        parent.getChildAt(lastClickPosition).setBackgroundResource(0);
                    }
                    lastClickPosition = position;
                }
            }
        });
        // Seeds the highlight index with the start index before any click or page event can read
        // it.
        lastClickPosition = currentIndex;
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each page scrolls the strip by 52dp converted to pixels. For example, page 3
                // scrolls to 3 × that pixel value, pulling the selected thumbnail toward the left
                // edge.
                int distance = DisplayUtil.dip2px(ShowPhotosPagerFragmentActivity.this, 52);
                int x = position * distance;
                scrollView.scrollTo(x, 0);

                // Moves the highlight from the previously marked cell to the new page's cell, then
                // records the new index.
                mGridView.getChildAt(position).setBackgroundResource(R.drawable.util_show_photo_grid_view_bg);
                mGridView.getChildAt(lastClickPosition).setBackgroundResource(0);
                lastClickPosition = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    /**
     * Sets the grid to 60dp per image. If that is wider than the screen, its container is aligned
     * to the start so the strip scrolls from the first image; otherwise it is centered. For
     * example, 8 images need 480dp, which exceeds a 360dp-wide screen and gives START, while 4
     * images need 240dp and give CENTER.
     */
    private void setGridViewContentWidth() {
        // With no images, the layout sizes from the XML are kept.
        if (imageUrls == null || imageUrls.isEmpty()) {
            return;
        }
        // These casts require the grid's parent to be a LinearLayout and the grid content's parent
        // to be a FrameLayout.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mGridView.getLayoutParams(); //取gridView当前的布局参数
        linearParams.width = DisplayUtil.dip2px(this, 60) * imageUrls.size();// 每张图片占60dp宽

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mGridviewContent.getLayoutParams();
        Point point = new Point();
        // getSize gives pixels, the same unit as the width computed by dip2px, so the two can be
        // compared directly.
        display.getSize(point);
        if (linearParams.width > point.x) {
            layoutParams.gravity = Gravity.START;
        } else {
            layoutParams.gravity = Gravity.CENTER;
        }
        // Both parameter objects are set back so the changed gravity and width take effect.
        mGridviewContent.setLayoutParams(layoutParams);
        mGridView.setLayoutParams(linearParams); //使设置好的布局参数应用到gridView
    }

    /**
     * One grid cell per entry of imageUrls; item and id are just the position.
     */
    class GridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imageUrls == null ? 0 : imageUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The grid always shows the original URLs, never the HD list.
            final String imageUrl = imageUrls.get(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ShowPhotosPagerFragmentActivity.this)
                        .inflate(R.layout.activity_util_show_photos_gridview_item, parent, false);
                holder.imageView = (RafNetworkImageView) convertView.findViewById(R.id.scaleNetworkImageView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // An http prefix loads over the network, and a /mnt prefix decodes a local file; a URL
            // with neither prefix gets no image set here.
            if (imageUrl.startsWith("http")) {
                holder.imageView.setImageUrl(imageUrl);
            } else if (imageUrl.startsWith("/mnt")) {
                holder.imageView.setLocalImageBitmap(BitmapFactory.decodeFile(imageUrl));
            }
            // Resets the background first because a recycled view may come from a highlighted
            // cell.
            convertView.setBackgroundResource(0);
            if (lastClickPosition == position) {
                convertView.setBackgroundResource(R.drawable.util_show_photo_grid_view_bg);
            }
            return convertView;
        }

        /**
         * Holds the image view so recycled cells skip findViewById.
         */
        class ViewHolder {
            public RafNetworkImageView imageView;
        }
    }
}
