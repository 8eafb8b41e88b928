/*
 * Blocking client for system-level calls: the client update check, the home screen data, and a
 * purchase ranking. Each method builds a string map, sends it with Http.request, and parses the
 * JSON into a typed ResultBean through a fastjson TypeReference.
 */
package com.mirivia.haosicar.bo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.mirivia.haosicar.bo.util.ResultBean;
import com.mirivia.haosicar.bo.util.http.Http;
import com.mirivia.haosicar.entity.MainInfo;
import com.mirivia.haosicar.entity.RankingEntity;
import com.mirivia.haosicar.update.UpdateBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Config
 */
public class ConfigBO {

    public ResultBean<UpdateBean> update(String versionName) {
        Map<String, String> params = new HashMap();
        params.put("versionName", versionName);
        // The update check always sends the fixed value "1" as type, along with the version name.
        params.put("type", "1");

        String jsonString = Http.request("https://203.0.113.10/home/App/System/updateClient", params, true);
        ResultBean<UpdateBean> result = JSON.parseObject(jsonString, new TypeReference<ResultBean<UpdateBean>>(){});
        return result;
    }

    /**
     * Sends no sessionId, only the store id and userId.
     */
    public ResultBean<MainInfo> appIndex(String purchaseStoreId, String userId) {
        Map<String, String> params = new HashMap();
        params.put("purchaseStoreId", purchaseStoreId);
        params.put("userId", userId);

        String jsonString = Http.request("https://203.0.113.10/home/App/System/appIndex", params, true);
        ResultBean<MainInfo> result = JSON.parseObject(jsonString, new TypeReference<ResultBean<MainInfo>>(){});
        return result;
    }

    /**
     * type is passed through to the ranking endpoint unchanged.
     */
    public ResultBean<List<RankingEntity>> purchaseTop(String userId, String sessionId, String type) {
        Map<String, String> params = new HashMap();
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        params.put("type", type);

        String jsonString = Http.request("https://203.0.113.10/home/App/Partner/purchaseTop", params, true);
        ResultBean<List<RankingEntity>> result = JSON.parseObject(jsonString, new TypeReference<ResultBean<List<RankingEntity>>>(){});
        return result;
    }
}
