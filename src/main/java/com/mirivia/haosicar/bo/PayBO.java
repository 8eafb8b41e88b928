/*
 * Blocking client for the two payment endpoints. Each sends userId, sessionId and an orderCode,
 * then parses the JSON reply into a ResultBean through a fastjson TypeReference. The payload types
 * differ: one returns a single string and the other a string map.
 */
package com.mirivia.haosicar.bo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.mirivia.haosicar.bo.util.ResultBean;
import com.mirivia.haosicar.bo.util.http.Http;

import java.util.HashMap;
import java.util.Map;

/**
 * Pay
 */
public class PayBO {

    /**
     * The reply payload is parsed as one string, not a map.
     */
    public ResultBean<String> alipayPayOrder(String userId, String sessionId, String orderCode) {
        Map<String, String> params = new HashMap();
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        params.put("orderCode", orderCode);

        String jsonString = Http.request("https://203.0.113.10/home/App/Alipay/alipayPayOrder", params, true);
        ResultBean<String> result = JSON.parseObject(jsonString, new TypeReference<ResultBean<String>>(){});
        return result;
    }

    /**
     * Takes the same arguments as alipayPayOrder, but the payload is parsed as a string-to-string
     * map.
     */
    public ResultBean<Map<String, String>> wxPayOrder(String userId, String sessionId, String orderCode) {
        Map<String, String> params = new HashMap();
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        params.put("orderCode", orderCode);

        String jsonString = Http.request("https://203.0.113.10/home/App/Wxpay/wxpayOrder", params, true);
        ResultBean<Map<String, String>> result = JSON.parseObject(jsonString, new TypeReference<ResultBean<Map<String, String>>>(){});
        return result;
    }
}
