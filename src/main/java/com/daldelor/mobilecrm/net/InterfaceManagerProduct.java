/*
 * Sends product requests to the server: adding, editing, fetching one product, deleting one, and
 * listing a company's products page by page. Each static method picks a fixed relative path and
 * builds the parameters, from the Product object for add and edit and from a new HashMap for the
 * rest. It then builds a response handler around the caller's success and error callbacks and
 * passes everything to BaseInterfaceManager.post. The methods return nothing and share no state,
 * so results can reach the caller only through the callbacks given to the handler and to post.
 */
package com.daldelor.mobilecrm.net;

import android.content.Context;

import com.daldelor.mobilecrm.model.product.Product;
import com.daldelor.mobilecrm.net.handler.CommonUpdateToastResponseHandler;
import com.daldelor.mobilecrm.net.handler.product.ProductListResponseHandler;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 产品的接口管理器
 */
public class InterfaceManagerProduct
{
    /**
     * 新增产品
     * 
     * @param context 用于加载进度条的,可以为null
     * @param product 产品对象
     * @param response 响应表体
     * @param errorResponse 异常表体
     */
    public static void addProduct(Context context, Product product,
            ISuccessResponseHandler<Object> response, IErrorResponseHandler<String> errorResponse)
    {
        // A null product sends no request and calls neither callback, so a caller waiting on
        // response or errorResponse gets no signal at all; editProduct behaves the same way.
        if (product != null)
        {
            String strUrl = "/product/add-product";
            // errorResponse goes both into this handler and directly to post; every method in this
            // class passes it along both ways.
            CommonUpdateToastResponseHandler responseHandler =
                    new CommonUpdateToastResponseHandler(context, response, errorResponse);
            // The body is whatever product.toAddMap() returns, while editProduct sends toEditMap()
            // from the same kind of object, so the two endpoints each get their own map.
            BaseInterfaceManager.post(context, strUrl, product.toAddMap(), responseHandler, errorResponse);
        }
    }
    
    
    /**
     * 修改产品
     * 
     * @param context 用于加载进度条的,可以为null
     * @param product 产品对象
     * @param response 响应表体
     * @param errorResponse 异常表体
     */
    public static void editProduct(Context context, Product product,
            ISuccessResponseHandler<Object> response, IErrorResponseHandler<String> errorResponse)
    {
        if (product != null)
        {
            String strUrl = "/product/update-product";
            CommonUpdateToastResponseHandler responseHandler =
                    new CommonUpdateToastResponseHandler(context, response, errorResponse);
            // Only the map source and the path differ from addProduct; the handler type and
            // callback wiring are identical.
            BaseInterfaceManager.post(context, strUrl, product.toEditMap(), responseHandler, errorResponse);
        }
    }
    
    /**
     * 根据id获取产品详细信息
     * 
     * @param context 用于加载进度条的,可以为null
     * @param productId 产品的id
     * @param response 响应表体
     * @param errorResponse 异常表体
     */
    public static void getProductDetailById(Context context, long productId,
            ISuccessResponseHandler<Object> response, IErrorResponseHandler<String> errorResponse)
    {
        String strUrl = "/product/get-product-detail-by-id";
        Map<String, Object> params = new HashMap<String, Object>();
        // The id is autoboxed to Long under the key "tid"; deleteProduct and the to-do detail and
        // update calls use the same key name.
        params.put("tid", productId);
        CommonUpdateToastResponseHandler responseHandler =
                new CommonUpdateToastResponseHandler(context, response, errorResponse);
        BaseInterfaceManager.post(context, strUrl, params, responseHandler, errorResponse);
    }
    /**
     * 根据id删除产品
     * 
     * @param context 用于加载进度条的,可以为null
     * @param productId 产品的id
     * @param response 响应表体
     * @param errorResponse 异常表体
     */
    public static void deleteProduct(Context context, long productId,
            ISuccessResponseHandler<Object> response, IErrorResponseHandler<String> errorResponse)
    {
        String strUrl = "/product/delete-product";
        Map<String, Object> params = new HashMap<String, Object>();
        // Delete sends only the id, with the same handler as the detail call, so both outcomes
        // reach the caller through the same callback pair.
        params.put("tid", productId);
        CommonUpdateToastResponseHandler responseHandler =
                new CommonUpdateToastResponseHandler(context, response, errorResponse);
        BaseInterfaceManager.post(context, strUrl, params, responseHandler, errorResponse);
    }
    
    
    /**
     * 根据公司id获取产品列表
     * 
     * @param context 用于加载进度条的,可以为null
     * @param companyId 公司的id
     * @param start 表示获取的数据从第几条数据开始
     * @param length 表示该请求获取的数据条数
     * @param response 响应表体
     * @param errorResponse 异常表体
     */
    public static void getProductListByCompanyId(Context context, long companyId, int start, int length,
            ISuccessResponseHandler<Object> response, IErrorResponseHandler<String> errorResponse)
    {
        String strUrl = "/product/get-product-list-by-companyid";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("companyId", companyId);
        // start and length are put in unchecked, so zero or negative values are sent as they are.
        params.put("start", start);
        params.put("length", length);
        // start is used twice, as a request parameter and as the handler's offset, next to the
        // fixed key "productList".
        ProductListResponseHandler responseHandler =
                new ProductListResponseHandler(context, "productList", start, response, errorResponse);
        BaseInterfaceManager.post(context, strUrl, params, responseHandler, errorResponse);
    }
}
