package com.mirivia.haosicar.bo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.mirivia.haosicar.bo.util.ResultBean;
import com.mirivia.haosicar.bo.util.http.Http;
import com.mirivia.haosicar.entity.UserInfo;
import com.mirivia.haosicar.entity.UserYongJin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * User
 */
public class UserBO {

    /**
     * BusinessProcessor calls these methods reflectively by name and argument count, so renaming
     * one or changing its parameter count breaks callers silently at run time.
     */
    public ResultBean<UserInfo> login(String username, String password) {
        Map<String, String> params = new HashMap();
        params.put("username", username);
        params.put("password", password);

        String jsonString = Http.request("https://203.0.113.10/home/App/User/login", params, true);
        // The anonymous TypeReference keeps the generic type, so data is parsed into UserInfo
        // rather than a plain JSON object.
        ResultBean<UserInfo> result = JSON.parseObject(jsonString, new TypeReference<ResultBean<UserInfo>>(){});
        return result;
    }

    public ResultBean<Map<String, String>> getBalance(String userId, String sessionId) {
        Map<String, String> params = new HashMap();
        params.put("userId", userId);
        params.put("sessionId", sessionId);

        String jsonString = Http.request("https://203.0.113.10/home/App/User/getBalance", params, true);
        ResultBean<Map<String, String>> result = JSON.parseObject(jsonString, new TypeReference<ResultBean<Map<String, String>>>(){});
        return result;
    }

    public ResultBean<List<UserYongJin>> userDetailsList(String userId, String sessionId, String nextStartId, String type) {
        Map<String, String> params = new HashMap();
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        // Pass the nextStartId from the previous page's ResultBean. "-1" there means there are no
        // more pages.
        params.put("nextStartId", nextStartId);
        params.put("type", type);

        String jsonString = Http.request("https://203.0.113.10/home/App/User/userDetailsList", params, true);
        ResultBean<List<UserYongJin>> result = JSON.parseObject(jsonString, new TypeReference<ResultBean<List<UserYongJin>>>(){});
        return result;
    }

    public ResultBean<Map<String, String>> modifyPwd(String userId, String sessionId, String oldPwd, String newPwd) {
        Map<String, String> params = new HashMap();
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        params.put("oldPwd", oldPwd);
        params.put("newPwd", newPwd);

        String jsonString = Http.request("https://203.0.113.10/home/App/User/modifyPwd", params, true);
        ResultBean<Map<String, String>> result = JSON.parseObject(jsonString, new TypeReference<ResultBean<Map<String, String>>>(){});
        return result;
    }
}
