/*
 * A FragmentStatePagerAdapter that creates a ViewFragment for each page from a shared contents
 * array and a display type, and also serves indicator icons. The page count starts at the array
 * length, and setCount can change it independently of the array.
 */
package com.daldelor.raf.ui.view.viewpager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.daldelor.raf.R;
import com.viewpagerindicator.IconPagerAdapter;

public class ViewFragmentAdapter extends FragmentStatePagerAdapter
	implements IconPagerAdapter {
    public static final String TYPE_DRAWABLE = "drawable";
    public static final String TYPE_NETWORK_IMAGE = "networkimg";
    public static final String TYPE_FILE = "file";
    public static final String TYPE_LAYOUT = "layout";

    protected Context context;
    /** ViewPager 显示的的内容(图片地址,View ID) */
    protected Object[] contents;
    /** 内容的显示的样式 */
    protected String type;
    /** 显示的数量 */
    private int mCount;
    /** Viewpager的滑动图标 */
    protected int[] icons;

    protected int defaultImg;

    public ViewFragmentAdapter(Context context, FragmentManager fm, String type, int defaultImg, Object[] contents) {
	super(fm);
	this.context = context;
	this.type = type;
	this.contents = contents;
	this.defaultImg = defaultImg;
	this.mCount = contents.length;
    }

    /** 默认类型的ViewPage Adapter */
    public ViewFragmentAdapter(Context context, FragmentManager fm) {
	this(context, fm, TYPE_DRAWABLE, 0, new Integer[] { R.drawable.view_image_default });
    }

    @Override
    public Fragment getItem(int position) {
	// The modulo lets the count exceed the array: with 3 contents and setCount(7), position 5
	// shows contents[2].
	return ViewFragment.newInstance(this.context, type, defaultImg, contents[position % contents.length]);
    }

    @Override
    public int getCount() {
	return mCount;
    }

    @Override
    public int getIconResId(int index) {
	return icons[index % icons.length];
    }

    /**
     * 设置显示的数量
     */
    public void setCount(int count) {
	// Counts outside 1..10 are ignored with no error; accepted values notify the pager so it
	// rebuilds its pages.
	if (count > 0 && count <= 10) {
	    mCount = count;
	    notifyDataSetChanged();
	}
    }

    public void setContents(Object[] contents) {
	// Replacing contents changes neither mCount nor notifies the pager.
	this.contents = contents;
    }

    public Object[] getContents() {
	return contents;
    }

    public void setType(String type) {
	this.type = type;
    }
}
