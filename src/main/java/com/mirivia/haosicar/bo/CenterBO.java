/*
 * Blocking client for the partner center endpoints: the summary data, recommended-city and
 * car-city lists, and totals and bill pages keyed by a code. Every method sends userId and
 * sessionId in a string map through Http.request. fastjson parses the JSON reply into a
 * ResultBean, using an anonymous TypeReference so the generic payload type is kept. The two bill
 * methods take a nextStartId cursor. The caller is expected to pass the value from the previous
 * reply, much like the commission list screen does.
 */
package com.mirivia.haosicar.bo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.mirivia.haosicar.bo.util.ResultBean;
import com.mirivia.haosicar.bo.util.http.Http;
import com.mirivia.haosicar.entity.CenterData;
import com.mirivia.haosicar.entity.CityCar;
import com.mirivia.haosicar.entity.TuiJCity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Center
 */
public class CenterBO {

    public ResultBean<CenterData> getCenterData(String userId, String sessionId) {
        Map<String, String> params = new HashMap();
        params.put("userId", userId);
        params.put("sessionId", sessionId);

        // The whole center summary is parsed into one CenterData object.
        String jsonString = Http.request("https://203.0.113.10/home/App/Partner/getCenterData", params, true);
        ResultBean<CenterData> result = JSON.parseObject(jsonString, new TypeReference<ResultBean<CenterData>>(){});
        return result;
    }

    public ResultBean<List<TuiJCity>> getTuijcityList(String userId, String sessionId) {
        Map<String, String> params = new HashMap();
        params.put("userId", userId);
        params.put("sessionId", sessionId);

        String jsonString = Http.request("https://203.0.113.10/home/App/Partner/getTuijCityList", params, true);
        ResultBean<List<TuiJCity>> result = JSON.parseObject(jsonString, new TypeReference<ResultBean<List<TuiJCity>>>(){});
        return result;
    }

    public ResultBean<List<CityCar>> getCarcityList(String userId, String sessionId) {
        Map<String, String> params = new HashMap();
        params.put("userId", userId);
        params.put("sessionId", sessionId);

        String jsonString = Http.request("https://203.0.113.10/home/App/Partner/getCarCityList", params, true);
        ResultBean<List<CityCar>> result = JSON.parseObject(jsonString, new TypeReference<ResultBean<List<CityCar>>>(){});
        return result;
    }

    /**
     * Returns totals for one city as a string-to-string map. code picks the city and is sent
     * unchanged.
     */
    public ResultBean<Map<String, String>> getCitytotalData(String userId, String sessionId, String code) {
        Map<String, String> params = new HashMap();
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        params.put("code", code);

        String jsonString = Http.request("https://203.0.113.10/home/App/Partner/getCityTotalData", params, true);
        ResultBean<Map<String, String>> result = JSON.parseObject(jsonString, new TypeReference<ResultBean<Map<String, String>>>(){});
        return result;
    }

    /**
     * One page of city bills, with each row as a string map. Fetching further pages means calling
     * again with the next cursor.
     */
    public ResultBean<List<Map<String, String>>> getCitybillData(String userId, String sessionId, String code, String nextStartId) {
        Map<String, String> params = new HashMap();
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        params.put("code", code);
        params.put("nextStartId", nextStartId);

        String jsonString = Http.request("https://203.0.113.10/home/App/Partner/getCityBillData", params, true);
        ResultBean<List<Map<String, String>>> result = JSON.parseObject(jsonString, new TypeReference<ResultBean<List<Map<String, String>>>>(){});
        return result;
    }

    /**
     * Same shape as getCitytotalData, but hits the car totals endpoint.
     */
    public ResultBean<Map<String, String>> getCartotalData(String userId, String sessionId, String code) {
        Map<String, String> params = new HashMap();
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        params.put("code", code);

        String jsonString = Http.request("https://203.0.113.10/home/App/Partner/getCarTotalData", params, true);
        ResultBean<Map<String, String>> result = JSON.parseObject(jsonString, new TypeReference<ResultBean<Map<String, String>>>(){});
        return result;
    }

    /**
     * Car bill pages use the same code-and-cursor scheme as getCitybillData.
     */
    public ResultBean<List<Map<String, String>>> getCarbillList(String userId, String sessionId, String code, String nextStartId) {
        Map<String, String> params = new HashMap();
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        params.put("code", code);
        params.put("nextStartId", nextStartId);

        String jsonString = Http.request("https://203.0.113.10/home/App/Partner/getCarBillList", params, true);
        ResultBean<List<Map<String, String>>> result = JSON.parseObject(jsonString, new TypeReference<ResultBean<List<Map<String, String>>>>(){});
        return result;
    }

}
