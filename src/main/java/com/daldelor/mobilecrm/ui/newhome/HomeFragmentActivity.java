/*
 * Main home screen with five bottom tabs; the middle tab is not a page but opens a quick-add grid
 * dialog. onCreate defers tab-bar styling and dialog building to a posted runnable, hides the
 * whole tab bar for the "role_staff" role, and forwards launch intents that carry FRAGMENT_NAME to
 * FragmentContainerActivity. Selecting the add tab shows the dialog and switches back to the last
 * tab, which the dialog's background tap and back key also do. On the first tab, the back key
 * needs two presses within two seconds to exit.
 */
package com.daldelor.mobilecrm.ui.newhome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.ui.base.CrmBaseTabFragmentActivity;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.common.MenuGetter;
import com.daldelor.mobilecrm.ui.followup.CustomerManagerFragment;
import com.daldelor.mobilecrm.ui.newmore.MoreFragment;
import com.daldelor.mobilecrm.ui.sales.clue.ClueAllListFragment;
import com.daldelor.raf.dao.DaoHelperManager;
import com.daldelor.raf.net.http.BaseHttpManager;
import com.daldelor.raf.ui.adapter.ViewHolder;
import com.daldelor.raf.ui.view.common.MenuItem;
import com.daldelor.raf.ui.view.dialog.AbsDialogDdapter;
import com.daldelor.raf.ui.view.dialog.grid.TransparentgGridDialog;
import com.daldelor.raf.util.ActivityUtil;
import com.daldelor.raf.util.BitmapUtil;
import com.daldelor.raf.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件描述：首页的主页面
 *
 */
public class HomeFragmentActivity extends CrmBaseTabFragmentActivity {

    protected static final int MSG_WHAT_STARTREFRESH = 1000;
    /**
     * 添加按钮标签
     */
    private static final String ADD_TAB_TAG = "add_button";

    /**
     * 按屏幕上的返回按钮时间处理
     */
    private long mLastTouchBackTime = 0;
    private long mNowTime;
    /**
     * The window in milliseconds within which a second back press exits the app.
     */
    private long mWaitTime = 2000;

    private GridView mGridView;
    private QuicMenuAdapter mMenuAdapter;
    private List<MenuItem> mAddItems;

    /**
     * Built by initPopDailog only after the posted runnable has run, so showPopGridDailog checks
     * it for null.
     */
    private TransparentgGridDialog gridDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        mTabDivider.setVisibility(View.VISIBLE);

        // Deferred to a later main-thread message, so the tab widget is styled and the dialog
        // built after onCreate has finished.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                initThisView();
            }
        });
        if("role_staff".equals(userAccount.getRoleCode())){
            mTabHost.setVisibility(View.GONE);
        }

        Intent intent = getIntent();
        // Redirects only on a fresh launch, so recreating the activity does not start the target
        // screen again; the same intent, with its extras, is retargeted to
        // FragmentContainerActivity while this activity stays underneath.
        if(savedInstanceState==null&&intent!=null&& intent.getExtras()!=null){
            if(!TextUtils.isEmpty(intent.getStringExtra("FRAGMENT_NAME"))){
                intent.setClass(this,FragmentContainerActivity.class);
                intent.putExtras(intent.getExtras());
                startActivity(intent);
            }
        }
    }

    @Override
    protected void initTabContent() {
        // The order fixes the tab indices used elsewhere: 0 home, 1 customers, 2 quick add, 3
        // discovery, 4 more.
        mItems = new ArrayList<TabItem>();
        mItems.add(new TabItem(HomeIndexFragment.class, R.drawable.home_tab_index_btn, ActivityUtil
                .getStringByRid(this, R.string.home_index)));

        mItems.add(new TabItem(CustomerManagerFragment.class, R.drawable.home_tab_customer_btn, ActivityUtil
                .getStringByRid(this, R.string.home_customer_manager)));

        // The add tab has no fragment class and uses ADD_TAB_TAG as its text, which is what the
        // tab-change listener compares against.
        mItems.add(new TabItem(null, R.drawable.home_tab_add_normal, ADD_TAB_TAG));

        mItems.add(new TabItem(ClueAllListFragment.class, R.drawable.home_tab_discovery_btn, ActivityUtil
                .getStringByRid(this, R.string.home_discovery)));

        mItems.add(new TabItem(MoreFragment.class, R.drawable.home_tab_more_btn, ActivityUtil
                .getStringByRid(this, R.string.home_more)));

    }

    /**
     * The tag is matched against the tab label strings; for example, the discovery label selects
     * index 3. An empty or unmatched tag, including the add tab, leaves the current tab unchanged.
     */
    public void setCurrentTab(String tabTag) {
        if (!TextUtils.isEmpty(tabTag)) {
            if (tabTag.equals(ActivityUtil.getStringByRid(this, R.string.home_index))) {
                setCurrentTab(0);
            } else if (tabTag.equals(ActivityUtil.getStringByRid(this, R.string.home_customer_manager))) {
                setCurrentTab(1);
            } else if (tabTag.equals(ActivityUtil.getStringByRid(this, R.string.home_discovery))) {
                setCurrentTab(3);
            } else if (tabTag.equals(ActivityUtil.getStringByRid(this, R.string.home_more))) {
                setCurrentTab(4);
            }
        }
    }

    @Override
    protected View getTabItemView(int index, ViewGroup parent) {
        View v = null;
        // Returns null for an index past the end of mItems.
        if (mItems == null || mItems.size() <= index) {
            return v;
        } else {
            // The add tab at index 2 gets an image-only layout, while every other tab shows an
            // icon and a label.
            if (index == 2) {
                // With a non-null root, inflate attaches the item to parent and returns parent, so
                // the findViewById calls below search within parent.
                v = layoutInflater.inflate(R.layout.view_tabhost_item_image, parent);
                ImageView iv = (ImageView) v.findViewById(R.id.tabItem);
                iv.setImageResource(mItems.get(index).getImage());
            } else {
                v = layoutInflater.inflate(R.layout.view_tabhost_item, parent);
                ImageView iv = (ImageView) v.findViewById(R.id.tabItemImage);
                iv.setImageResource(mItems.get(index).getImage());
                TextView tt = (TextView) v.findViewById(R.id.tabItemText);
                tt.setText(mItems.get(index).getText());
                // A color state list lets the label color follow the tab's selected state.
                tt.setTextColor(getResources().getColorStateList(R.color.custom_tab_text));
            }
        }
        return v;
    }

    private void initThisView() {
        final TabWidget tw = mTabHost.getTabWidget();
        //改背景色
        tw.setDividerDrawable(null);
        tw.setBackgroundColor(getResources().getColor(R.color.home_tab_background));
        ViewGroup.LayoutParams params = tw.getLayoutParams();
        // The tab bar height is set to 50 dp, converted to pixels for this screen.
        params.height = DisplayUtil.dip2px(mContext, 50);
        tw.setLayoutParams(params);

        //tab切换事件响应
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // Only the add tab reacts here; the other tabs switch pages through the base
                // class.
                if (ADD_TAB_TAG.equals(tabId)) {
                    showPopGridDailog();
                }
            }
        });
        mTabHost.setSkipTab(ADD_TAB_TAG);
        initPopDailog();
    }

    @SuppressLint("InflateParams")
    private void initPopDailog() {
        // The quick-add entries depend on the logged-in user's account.
        mAddItems = MenuGetter.getQuickAddMenu(this, userAccount);

        View contentView = LayoutInflater.from(this).inflate(R.layout.home_quick_add_menu, null);

        mGridView = (GridView) contentView.findViewById(R.id.grid);
        mMenuAdapter = new QuicMenuAdapter(this, mAddItems);
        mGridView.setAdapter(mMenuAdapter);

        gridDialog =
                new TransparentgGridDialog(this, R.style.cornersDialog, contentView, 0, 0, Gravity.BOTTOM, R.style.PopWindAinmationStyle);
        WindowManager.LayoutParams layoutParams = gridDialog.getWindow().getAttributes();
        // Dims the screen behind the dialog to 30 percent, and the dialog itself is drawn at 0.9
        // alpha.
        layoutParams.dimAmount = (float) 0.3;
        gridDialog.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        gridDialog.setAlpha((float) 0.9);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                MenuItem item = mAddItems.get(position);
                // An item without a listener leaves the dialog open; only items with a listener
                // run it and then dismiss the dialog.
                if (item != null && item.getOnClickListener() != null) {
                    item.getOnClickListener().onClick(view);
                    gridDialog.dismiss();
                }
            }
        });

        // A tap on the dialog's background outside the grid cells returns to the last tab and
        // closes the dialog.
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 自己处理所有点击事件
                setCurrentTab(mTabHost.getLastTabTag());
                gridDialog.dismiss();
            }
        });
        gridDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode){
                    case KeyEvent.KEYCODE_BACK:
                        setCurrentTab(mTabHost.getLastTabTag());
                        break;
                    default:
                        break;
                }
                // Returning false leaves the key unconsumed, so the dialog's default back handling
                // still closes it after the tab is restored.
                return false;
            }
        });
    }

    /**
     * 显示快捷添加菜单
     */
    private void showPopGridDailog() {

        if (gridDialog != null) {
            // Switches straight back from the add tab to the last real tab, so the add tab never
            // stays selected behind the dialog.
            setCurrentTab(mTabHost.getLastTabTag());
            gridDialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // From any tab other than the first, back only returns to the first tab.
            if (this.getCurrentTab() != 0) {
                setCurrentTab(0);
            } else {
                mNowTime = System.currentTimeMillis();
                // Example: with mLastTouchBackTime 0, a press at 10000 shows the toast and stores
                // 10000; a press at 11500 differs by 1500, which is under 2000, so the app exits,
                // while a press at 12500 would show the toast again.
                if ((mNowTime - mLastTouchBackTime) >= mWaitTime) {
                    Toast.makeText(this, "再次按返回键退出", Toast.LENGTH_SHORT).show();
                    mLastTouchBackTime = mNowTime;
                } else {
                    // Before finishing, pending HTTP requests are cancelled and all DAO helpers
                    // are destroyed.
                    BaseHttpManager.getInstance(BaseHttpManager.class).cancelAll();
                    DaoHelperManager.destoryDaoHelperAll();
                    finish();
                }
            }
        }
        // 不调用父类方法，屏蔽默认的返回键处理
        return false;
    }

    /**
     * Grid adapter for the quick-add dialog, where each cell shows one menu item's icon and title.
     */
    class QuicMenuAdapter extends AbsDialogDdapter<MenuItem> {


        public QuicMenuAdapter(Context context, List<MenuItem> items) {
            super(context, items);
        }

        @Override
        protected void initView(ViewHolder holder, int position, View convertView, ViewGroup parent) {

            ImageView img = holder.getView(R.id.img);
            TextView txt = holder.getView(R.id.title);

            MenuItem mi = items.get(position);
            if (mi != null) {
                // Titles longer than four characters are cut to their first four; a six-character
                // title shows only its first four.
                if (mi.getTitle().length() > 4) {
                    txt.setText(mi.getTitle().substring(0, 4));
                } else {
                    txt.setText(mi.getTitle());
                }
                // An icon id of zero skips setting the image.
                if (mi.getIconId() != 0) {
                    if (mi.isEnable()) {
                        img.setImageDrawable(getResources().getDrawable(mi.getIconId()));
                    } else {
                        // Disabled items show a greyed copy of the icon, decoded from the
                        // resource.
                        img.setImageBitmap(BitmapUtil.grey(BitmapFactory
                                .decodeResource(context.getResources(), mi.getIconId())));
                    }
                }
                // Each cell's root is stretched to fill the space the grid gives it.
                AbsListView.LayoutParams param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                holder.getConvertView().setLayoutParams(param);
            }
        }

        @Override
        protected int getLayoutId() {
            return R.layout.home_quick_add_menu_item;
        }

    }
}
