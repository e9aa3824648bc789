/*
 * Turns the "categorys" array of a response into ProductCategory objects inside processResult.
 * Each element is filled through fromJsonObject and collected in array order into a local list. A
 * null response, or one lacking the "categorys" field, is ignored.
 */
package com.daldelor.mobilecrm.net.handler.product;

import android.content.Context;

import com.daldelor.mobilecrm.model.product.ProductCategory;
import com.daldelor.mobilecrm.net.handler.BaseCrmResponseHandler;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductCategoryResponseHandler extends BaseCrmResponseHandler {

	public ProductCategoryResponseHandler(Context context) {
		super(context);
	}

	public ProductCategoryResponseHandler(Context context,
			ISuccessResponseHandler<Object> successhandler,
			IErrorResponseHandler<String> errorhandler) {
		super(context, successhandler, errorhandler);
	}

	@Override
	public void processResult(JSONObject retObj) throws Exception {
		// Both checks are needed: a missing "categorys" field would otherwise make getJSONArray
		// throw.
		if (retObj != null && retObj.has("categorys")) {
			JSONArray categorys = retObj.getJSONArray("categorys");
			List<ProductCategory> productCategoryArrayList = new ArrayList<ProductCategory>();
			// Position i in the list matches index i in the array; zero elements give an empty
			// list.
			for (int i = 0; i < categorys.length(); i++) {
				ProductCategory productCategory = new ProductCategory();
					JSONObject jObject = categorys.getJSONObject(i);
					productCategory.fromJsonObject(jObject);
					productCategoryArrayList.add(productCategory);	
			}
			if(productCategoryArrayList != null){
				productCategoryArrayList.size();
			}

		}
	}
}
