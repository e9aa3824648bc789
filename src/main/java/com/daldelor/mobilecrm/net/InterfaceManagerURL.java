package com.daldelor.mobilecrm.net;

import com.daldelor.mobilecrm.core.CoreConfig;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.raf.util.LogUtil;

/**
 * web端提供的URL管理器
 */
public class InterfaceManagerURL {
    /**
     * 获取营销智囊链接
     * 
     * @param user 当前用户
     * @return String
     */
    public static String getYnmakerUrl(User user) {
        return "http://www.crmportal.example/ynmaker.html?userId=" + user.getId();
    }

    /**
     * 获取金融理财链接
     * 
     * @param user 当前用户
     * @return String
     */
    public static String getFinanceUrl(User user) {
        return CoreConfig.WEBVIEW_SERVICE_URL + "/bankService/home?userId=" + user.getId();
    }

    /**
     * 移动端宣传物料模板展示
     * 
     * @param user 当前用户
     * @return String
     */
    public static String getPublicityMateriaTempletUrl(User user) {
        String url = CoreConfig.WEBVIEW_SERVICE_URL + "/static/leaflet/html/base/templateList_.html?userId=" + user.getId() + "&companyId=" + user.getCompanyId();
        LogUtil.d("URL", "移动端物料模板列表", url);
        return url;
    }

    /**
     * 移动端物料预览
     * 
     * @param user 当前用户
     * @param viewUrl 物料预览页面url
     * @return String
     */
    public static String getPublicityMateriaPreviewUrl(User user, String viewUrl) {
        LogUtil.d("URL", "移动端物料预览", viewUrl);
        return viewUrl;
    }

    /**
     * 移动端物料编辑
     * 
     * @param user 当前用户
     * @param tid 物料表体id值
     * @return String
     */
    public static String getPublicityMateriaEditUrl(User user, String tid) {
        String url = CoreConfig.WEBVIEW_SERVICE_URL + "/static/leaflet/html/" + user.getCompanyId() + "/" + tid + "/edit_.html";

        LogUtil.d("URL", "移动端请求修改物料", url);
        return url;
    }

    /**
     * 移动端物料分享
     * 
     * @param user 当前用户
     * @param viewUrl 物料预览页面url
     * @return url
     */
    public static String getPublicityMateriaShareUrl(User user, String viewUrl) {
        String url = viewUrl + "?userId=" + user.getId() + "&companyId=" + user.getCompanyId();
        LogUtil.d("URL", "移动端物料分享地址", url);
        return url;
    }

    /**
     * 获取移动端名片模板展示
     * 
     * @param user 当前用户
     * @return String
     */
    public static String getPersonalCardTempletUrl(User user) {
        String url = CoreConfig.WEBVIEW_SERVICE_URL + "/static/leaflet/html/base/personCardList_.html?userId=" + user.getId() + "&companyId=" + user.getCompanyId();
        LogUtil.d("URL", "移动端名片模板展示", url);
        return url;
    }

    /**
     * 获取移动端个人名片展示
     * 
     * @param user 当前用户
     * @return String
     */
    public static String getPersonalCardPreviewUrl(User user, String viewUrl) {
        LogUtil.d("URL", "移动端个人名片展示", viewUrl);
        return viewUrl;
    }

    /**
     * 获取移动端个人名片编辑
     * 
     * @param user 当前用户
     * @return String
     */
    public static String getPersonalCardEditUrl(User user) {
        String url = CoreConfig.WEBVIEW_SERVICE_URL + "/static/leaflet/html/personCard/" + user.getCompanyId() + "/" + user.getId() + "/edit_.html";
        LogUtil.d("URL", "移动端个人名片编辑", url);
        return url;
    }

    /**
     * 获取统计数据
     * 
     * @param user 当前用户
     * @return url
     */
    public static String getStaticUrl(User user) {
        String url = CoreConfig.WEBVIEW_SERVICE_URL + "/salesStatistics/home?userId=" + user.getId() + "&companyId=" + user.getCompanyId()
                + "&roleCode=" + user.getRoleCode();
        LogUtil.d("URL", "数据统计", url);
        return url;
    }
}
