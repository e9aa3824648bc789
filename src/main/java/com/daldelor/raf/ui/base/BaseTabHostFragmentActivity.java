/*
 * Base activity for tabbed screens. onCreate loads the tab-host layout and calls initView, which
 * asks the subclass to fill mItems in initTabContent. It then adds one tab per item, with
 * getTabItemView supplying the indicator and the item's fragment class supplying the content.
 * Subclasses must set mItems inside initTabContent; when the list is null or empty, no tabs are
 * set up.
 */
package com.daldelor.raf.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.daldelor.raf.R;
import com.daldelor.raf.ui.view.tabhost.RafFragmentTabHost;

import java.util.List;

public abstract class BaseTabHostFragmentActivity extends BaseFragmentActivity {

    protected List<TabItem> mItems;

    protected RafFragmentTabHost mTabHost;

    protected LayoutInflater layoutInflater;

    protected View mTabDivider;

    /**
     * One tab: the fragment class shown as its content, an image resource id, and text that also
     * serves as the tab's tag.
     */
    public class TabItem {

        private Class<?> fragment;

        private int image;

        private String text;

        public TabItem(Class<?> fragment, int image, String text) {
            this.fragment = fragment;
            this.image = image;
            this.text = text;
        }

        public Class<?> getFragment() {
            return fragment;
        }

        public int getImage() {
            return image;
        }

        public String getText() {
            return text;
        }
    }

    protected abstract View getTabItemView(int index, ViewGroup parent);
    protected abstract void initTabContent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tabhost);

        mTabHost = (RafFragmentTabHost) findViewById(android.R.id.tabhost);

        mTabDivider = findViewById(R.id.tabdivider);

        initView();
    }

    protected void initView() {

        initTabContent();

        layoutInflater = LayoutInflater.from(this);

        if (mItems == null || mItems.size() < 1) {
            return;
        }

        // setup must run before addTab; content fragments are placed in realtabcontent.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        for (int i = 0; i < mItems.size(); i++) {
            TabItem item = mItems.get(i);
            // The tag comes from text, so two items with the same text share a tag.
            TabHost.TabSpec spec = mTabHost.newTabSpec(item.text).setIndicator(getTabItemView(i, null));
            mTabHost.addTab(spec, item.fragment, null);
        }
    }

    protected int getCurrentTab() {
        return mTabHost.getCurrentTab();
    }

    protected void setCurrentTab(int index) {
        mTabHost.setCurrentTab(index);
    }
}
