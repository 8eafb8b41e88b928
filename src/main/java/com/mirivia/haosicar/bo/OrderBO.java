/*
 * Blocking client for product and order calls: the two product catalogue lists, product detail,
 * the order confirmation data, order creation, and the paged order list. Each method sends its
 * arguments in a string map through Http.request and waits for the JSON reply. fastjson parses it
 * into a ResultBean whose generic payload is kept by an anonymous TypeReference. The class holds
 * no state, so these calls depend on no order beyond what the server needs.
 */
package com.mirivia.haosicar.bo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.mirivia.haosicar.bo.util.ResultBean;
import com.mirivia.haosicar.bo.util.http.Http;
import com.mirivia.haosicar.entity.Order;
import com.mirivia.haosicar.entity.OrderConfirmMsg;
import com.mirivia.haosicar.entity.ProductCategory;
import com.mirivia.haosicar.entity.ShowProduct;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Order
 */
public class OrderBO {

    /**
     * Purchase-side catalogue, limited by purchaseStoreId. It returns the same ProductCategory
     * list type as getAllProductProduct but from a different endpoint.
     */
    public ResultBean<List<ProductCategory>> getAllProductPurchase(String userId, String sessionId, String purchaseStoreId) {
        Map<String, String> params = new HashMap();
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        params.put("purchaseStoreId", purchaseStoreId);

        String jsonString = Http.request("https://203.0.113.10/home/App/Purchase/getAllProduct", params, true);
        ResultBean<List<ProductCategory>> result = JSON.parseObject(jsonString, new TypeReference<ResultBean<List<ProductCategory>>>(){});
        return result;
    }

    /**
     * Product-side catalogue with no store id.
     */
    public ResultBean<List<ProductCategory>> getAllProductProduct(String userId, String sessionId) {
        Map<String, String> params = new HashMap();
        params.put("userId", userId);
        params.put("sessionId", sessionId);

        String jsonString = Http.request("https://203.0.113.10/home/App/Product/getAllProduct", params, true);
        ResultBean<List<ProductCategory>> result = JSON.parseObject(jsonString, new TypeReference<ResultBean<List<ProductCategory>>>(){});
        return result;
    }

    /**
     * purchaseStoreId is sent along with productId, so the same product can come back with
     * store-specific data.
     */
    public ResultBean<ShowProduct> getProductInfo(String userId, String sessionId, String productId, String purchaseStoreId) {
        Map<String, String> params = new HashMap();
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        params.put("productId", productId);
        params.put("purchaseStoreId", purchaseStoreId);

        String jsonString = Http.request("https://203.0.113.10/home/App/Product/getProductInfo", params, true);
        ResultBean<ShowProduct> result = JSON.parseObject(jsonString, new TypeReference<ResultBean<ShowProduct>>(){});
        return result;
    }

    public ResultBean<OrderConfirmMsg> goCreateOrder(String userId, String sessionId) {
        Map<String, String> params = new HashMap();
        params.put("userId", userId);
        params.put("sessionId", sessionId);

        String jsonString = Http.request("https://203.0.113.10/home/App/Order/goCreateOrder", params, true);
        ResultBean<OrderConfirmMsg> result = JSON.parseObject(jsonString, new TypeReference<ResultBean<OrderConfirmMsg>>(){});
        return result;
    }

    /**
     * goods is sent as one pre-encoded string. Its format is set by the caller and is not checked
     * here.
     */
    public ResultBean<Map<String, String>> createOrder(String userId, String sessionId, String goods,
                                                       String addressId, String purchaseStoreId) {
        Map<String, String> params = new HashMap();
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        params.put("goods", goods);
        params.put("addressId", addressId);
        params.put("purchaseStoreId", purchaseStoreId);

        String jsonString = Http.request("https://203.0.113.10/home/App/Order/createOrder", params, true);
        ResultBean<Map<String, String>> result = JSON.parseObject(jsonString, new TypeReference<ResultBean<Map<String, String>>>(){});
        return result;
    }

    /**
     * One page of orders. Pass nextStartId from the previous reply to get the next page.
     */
    public ResultBean<List<Order>> orderList(String userId, String sessionId, String nextStartId) {
        Map<String, String> params = new HashMap();
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        params.put("nextStartId", nextStartId);

        String jsonString = Http.request("https://203.0.113.10/home/App/Order/orderList", params, true);
        ResultBean<List<Order>> result = JSON.parseObject(jsonString, new TypeReference<ResultBean<List<Order>>>(){});
        return result;
    }
}
