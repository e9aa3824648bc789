/*
 * Shows up to three cached promotional leaflets as image tiles, each with a view count and a share
 * count. initData reads the "leafletList" cache entry and keeps at most its first three items in
 * mLeafletList. refreshView fills the tiles in list order and reveals only their count rows, which
 * onActivityCreated hides first. Tapping a tile opens the detail fragment for that leaflet, and
 * tapping a share row shares it through ShareByUmeng, then reports the share to the server.
 * refreshData requests a page of leaflets and, once processCounter reads 0, calls initDataProcess.
 */
package com.daldelor.mobilecrm.ui.newhome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.DaoCache;
import com.daldelor.mobilecrm.model.leaflet.Leaflet;
import com.daldelor.mobilecrm.net.InterfaceManagerLeaflet;
import com.daldelor.mobilecrm.net.InterfaceManagerURL;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.base.ICallbackListener;
import com.daldelor.raf.ui.view.imageview.RafNetworkImageView;
import com.daldelor.raf.ui.view.progress.ProgressTitleUtil;
import com.daldelor.raf.ui.view.share.ShareByUmeng;
import com.daldelor.raf.ui.view.share.ShareItem;
import com.daldelor.raf.util.NetworkImageViewUtil;
import com.daldelor.raf.util.ToastUtil;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 物料活动数据
 */
public class HomeIndexHeadMateriaFragment extends CrmBaseTitleBarLoadDataFragment {
    @InjectView(R.id.img)
    private RafNetworkImageView mImg1;
    @InjectView(R.id.visit)
    private TextView mVisitCount1;
    @InjectView(R.id.share)
    private TextView mShareCount1;

    @InjectView(R.id.img2)
    private RafNetworkImageView mImg2;
    @InjectView(R.id.visit2)
    private TextView mVisitCount2;
    @InjectView(R.id.share2)
    private TextView mShareCount2;

    @InjectView(R.id.img3)
    private RafNetworkImageView mImg3;
    @InjectView(R.id.visit3)
    private TextView mVisitCount3;
    @InjectView(R.id.share3)
    private TextView mShareCount3;

    @InjectView(R.id.layout1)
    private FrameLayout mLayout1;
    @InjectView(R.id.layout2)
    private FrameLayout mLayout2;
    @InjectView(R.id.layout3)
    private FrameLayout mLayout3;
    @InjectView(R.id.visit_layout)
    private RelativeLayout mVisitLayout1;
    @InjectView(R.id.visit_layout2)
    private RelativeLayout mVisitLayout2;
    @InjectView(R.id.visit_layout3)
    private RelativeLayout mVisitLayout3;
    @InjectView(R.id.share_layout)
    private RelativeLayout mShrea1;
    @InjectView(R.id.share_layout2)
    private RelativeLayout mShrea2;
    @InjectView(R.id.share_layout3)
    private RelativeLayout mShrea3;

    /**
     * Created anew on each refreshData call from the title bar and assigned to the base-class
     * mProgress before addProgress runs.
     */
    private ProgressTitleUtil mDailog;

    /**
     * Holds at most three leaflets, in cache order; index 0, 1 and 2 map to tiles 1, 2 and 3. It
     * stays null until initData runs.
     */
    private List<Leaflet> mLeafletList;

    /**
     * Page index passed to getLeafletList; nothing in this class changes it, so every request asks
     * for page 0.
     */
    private int currentPage=0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_index_head_materia, container, false);
    }

    @Override
    protected void setTitleBarTitles() {
    }

    @Override
    protected void setTitleBarLeftBtn() {
    }

    @Override
    protected void setTitleBarRightBtn() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Count rows start hidden so that tiles with no leaflet never show empty counts;
        // refreshView reveals only the rows whose leaflet exists.
        mVisitLayout1.setVisibility(View.GONE);
        mVisitLayout2.setVisibility(View.GONE);
        mVisitLayout3.setVisibility(View.GONE);
        mShrea1.setVisibility(View.GONE);
        mShrea2.setVisibility(View.GONE);
        mShrea3.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        try {
            // If this line throws, mLeafletList keeps its earlier value, possibly null, which
            // refreshView tolerates; if a later line throws, the list is left empty.
            DaoCache cache = new DaoCache(mActivity, cacheDaoHelper.getCommonCacheByKey("leafletList"));
            mLeafletList = new ArrayList<Leaflet>();
            if (cache != null) {
                List<Leaflet> list = cache.getLeafletList();
                if (list != null) {
                    // Caps the list at three entries, for example 5 cached leaflets yield items 0
                    // to 2 and 2 cached yield both. subList returns a view backed by the cached
                    // list, not a copy.
                    if (list.size() > 3)
                        mLeafletList = list.subList(0, 3);
                    else
                        mLeafletList = list.subList(0, list.size());
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void refreshView() {
        // With no leaflets nothing is filled and every count row stays hidden.
        if (mLeafletList == null || mLeafletList.size() < 1)
            return;
        Leaflet leaflet1 = mLeafletList.get(0);
        mImg1.setImageUrl(leaflet1.getImageUrl(), NetworkImageViewUtil.getImageLoader(getActivity()));
        mVisitCount1.setText(String.valueOf(leaflet1.getViewCount()));
        mShareCount1.setText(String.valueOf(leaflet1.getShareCount()));
        // The same listener class serves both the share row and the tile; onClick tells them apart
        // by view id.
        mShrea1.setOnClickListener(new ShareOnclickListener());
        mLayout1.setOnClickListener(new ShareOnclickListener());
        mShrea1.setVisibility(View.VISIBLE);
        mVisitLayout1.setVisibility(View.VISIBLE);
        // Tiles 2 and 3 are filled only when the list reaches that size, so a list of 2 leaves
        // tile 3 untouched and its rows hidden.
        if (mLeafletList.size() >= 2) {
            Leaflet leaflet2 = mLeafletList.get(1);
            mImg2.setImageUrl(leaflet2.getImageUrl(), NetworkImageViewUtil.getImageLoader(getActivity()));
            mVisitCount2.setText(String.valueOf(leaflet2.getViewCount()));
            mShareCount2.setText(String.valueOf(leaflet2.getShareCount()));
            mShrea2.setOnClickListener(new ShareOnclickListener());
            mLayout2.setOnClickListener(new ShareOnclickListener());
            mShrea2.setVisibility(View.VISIBLE);
            mVisitLayout2.setVisibility(View.VISIBLE);
        }
        if (mLeafletList.size() >= 3) {
            Leaflet leaflet3 = mLeafletList.get(2);
            mImg3.setImageUrl(leaflet3.getImageUrl(), NetworkImageViewUtil.getImageLoader(getActivity()));
            mVisitCount3.setText(String.valueOf(leaflet3.getViewCount()));
            mShareCount3.setText(String.valueOf(leaflet3.getShareCount()));
            mShrea3.setOnClickListener(new ShareOnclickListener());
            mLayout3.setOnClickListener(new ShareOnclickListener());
            mShrea3.setVisibility(View.VISIBLE);
            mVisitLayout3.setVisibility(View.VISIBLE);
        }
    }

    private class ShareOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Each tile id opens the detail screen and each share-row id shares. The size checks
            // keep the index within the list even if it shrank after the listeners were set.
            switch (v.getId()) {
                case R.id.layout1:
                    if (mLeafletList.size() > 0)
                        goTargetmatrial(mLeafletList.get(0), 0);
                    break;
                case R.id.share_layout:
                    if (mLeafletList.size() > 0)
                        share(mLeafletList.get(0));
                    break;
                case R.id.layout2:
                    if (mLeafletList.size() > 1)
                        goTargetmatrial(mLeafletList.get(1), 1);
                    break;
                case R.id.share_layout2:
                    if (mLeafletList.size() > 1)
                        share(mLeafletList.get(1));
                    break;
                case R.id.layout3:
                    if (mLeafletList.size() > 2)
                        goTargetmatrial(mLeafletList.get(2), 2);
                    break;
                case R.id.share_layout3:
                    if (mLeafletList.size() > 2)
                        share(mLeafletList.get(2));
                    break;
            }
        }
    }

    /**
     * Passes the leaflet and its tile index under "pos" to PublicityMaterialDetailFragment, hosted
     * in FragmentContainerActivity. Values must be Serializable, so Leaflet is one.
     */
    private void goTargetmatrial(Leaflet leaflet, int position) {
        Map<String, Serializable> params = new HashMap<String, Serializable>();
        params.put("leaflet", leaflet);
        params.put("pos", position);
        gotoFragmentInActivity(FragmentContainerActivity.class, PublicityMaterialDetailFragment.class.getName(), params);
    }

    private void share(final Leaflet leaflet) {
        // Title is the leaflet name, text is its remark and the image is its image URL. The link
        // comes from the user account and the leaflet's view URL.
        ShareItem shareitem = new ShareItem(leaflet.getLeafletName(), leaflet.getRemark(),
                leaflet.getImageUrl(), InterfaceManagerURL.getPublicityMateriaShareUrl(userAccount, leaflet.getViewUrl()));
        ShareByUmeng shareByUmeng = new ShareByUmeng(getActivity(), shareitem, null, new ICallbackListener() {

            @Override
            public void callback(Object obj) {
                // The callback expects a Map holding "stCode" and "platform"; only a status of
                // "200" reports the share, and other results are ignored.
                if (obj instanceof Map<?, ?>) {
                    Map<String, Object> resultMap = (Map<String, Object>) obj;
                    if ("200".equals(resultMap.get("stCode").toString())) {
                        List<Leaflet> leafletList = new ArrayList<Leaflet>();
                        leafletList.add(leaflet);
                        // The share API takes a list, so the single leaflet is wrapped in one, and
                        // the platform reported by the callback is forwarded.
                        InterfaceManagerLeaflet.shareLeaflet(mActivity, userAccount.getId(), leafletList,
                                resultMap.get("platform").toString(),
                                new ISuccessResponseHandler<Object>() {

                                    @Override
                                    public void success(Object retObj) throws Exception {
                                        ToastUtil.msgShow(getActivity(), "物料分享成功", Toast.LENGTH_SHORT);
                                    }
                                }, new IErrorResponseHandler<String>() {
                                    @Override
                                    public void error(String retObj) throws Exception {
                                        ToastUtil.msgShow(getActivity(), "物料分享失败", Toast.LENGTH_SHORT);
                                    }
                                });
                    }
                }
            }
        });
        shareByUmeng.share();
    }

    @Override
    public void refreshData() {
        mDailog = new ProgressTitleUtil(mTitleBar);
        mProgress=mDailog;
        addProgress();
        // Asks for leaflets sorted by create_time descending, page currentPage, 10 per page. The
        // response object is not read here, because the displayed data comes from the cache read
        // in initData.
        InterfaceManagerLeaflet.getLeafletList(
                getActivity(), userAccount.getId(),userAccount.getCompanyId(),userAccount.getRoleCode(),"create_time","desc",currentPage, 10, new ISuccessResponseHandler<Object>() {

                    @Override
                    public void success(Object retObj) throws Exception {
                        removeProgress();
                        // initDataProcess runs only when processCounter reads 0 after
                        // removeProgress. The error path below only removes progress, so after a
                        // failure the tiles keep their earlier content.
                        if (0 == processCounter.get()) {
                            initDataProcess();
                        }
                    }
                }, new IErrorResponseHandler<String>() {

                    @Override
                    public void error(String retObj) throws Exception {
                        removeProgress();
                    }
                });
    }

}
