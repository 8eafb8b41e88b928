/*
 * Blocking client for the user address endpoints: list, add, edit, delete, mark as default, and
 * fetch the area tree. Each method puts its arguments into a string map, sends it with
 * Http.request, and waits for the JSON reply. fastjson then parses the reply into a ResultBean.
 * The anonymous TypeReference subclass keeps the generic payload type, such as List<Address>,
 * which a plain Class argument would lose to erasure. The class has no fields, so calls share no
 * state.
 */
package com.mirivia.haosicar.bo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.mirivia.haosicar.bo.util.ResultBean;
import com.mirivia.haosicar.bo.util.http.Http;
import com.mirivia.haosicar.entity.Address;
import com.mirivia.haosicar.entity.Province;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Address
 */
public class AddressBO {

    public ResultBean<List<Address>> addressList(String userId, String sessionId) {
        Map<String, String> params = new HashMap();
        params.put("userId", userId);
        params.put("sessionId", sessionId);

        // The reply is returned as parsed. Checking isSuccess and reporting errors is left to the
        // caller.
        String jsonString = Http.request("https://203.0.113.10/home/App/User/addressList", params, true);
        ResultBean<List<Address>> result = JSON.parseObject(jsonString, new TypeReference<ResultBean<List<Address>>>(){});
        return result;
    }

    /**
     * All eight values are sent as given, with no checks here. A null argument is still put into
     * the map.
     */
    public ResultBean<Address> addAddress(String userId, String sessionId, String contactName,
                                          String contactTel, String province, String city, String area, String address) {
        Map<String, String> params = new HashMap();
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        params.put("contactName", contactName);
        params.put("contactTel", contactTel);
        params.put("province", province);
        params.put("city", city);
        params.put("area", area);
        params.put("address", address);

        String jsonString = Http.request("https://203.0.113.10/home/App/User/addAddress", params, true);
        ResultBean<Address> result = JSON.parseObject(jsonString, new TypeReference<ResultBean<Address>>(){});
        return result;
    }

    public ResultBean<Address> editAddress(String id, String userId, String sessionId, String contactName,
                                          String contactTel, String province, String city, String area, String address) {
        // Takes the same fields as addAddress, plus the id of the record to change as the first
        // argument.
        Map<String, String> params = new HashMap();
        params.put("id", id);
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        params.put("contactName", contactName);
        params.put("contactTel", contactTel);
        params.put("province", province);
        params.put("city", city);
        params.put("area", area);
        params.put("address", address);

        String jsonString = Http.request("https://203.0.113.10/home/App/User/editAddress", params, true);
        ResultBean<Address> result = JSON.parseObject(jsonString, new TypeReference<ResultBean<Address>>(){});
        return result;
    }

    /**
     * The id comes last here, unlike editAddress where it comes first. Callers must pass arguments
     * in this order.
     */
    public ResultBean<Map<String, String>> delAddress(String userId, String sessionId,  String id) {
        Map<String, String> params = new HashMap();
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        params.put("id", id);

        String jsonString = Http.request("https://203.0.113.10/home/App/User/deleteAddress", params, true);
        ResultBean<Map<String, String>> result = JSON.parseObject(jsonString, new TypeReference<ResultBean<Map<String, String>>>(){});
        return result;
    }

    /**
     * Same argument order as delAddress; the reply payload is a plain string map.
     */
    public ResultBean<Map<String, String>> setDefaultAddr(String userId, String sessionId, String id) {
        Map<String, String> params = new HashMap();
        params.put("userId", userId);
        params.put("sessionId", sessionId);
        params.put("id", id);

        String jsonString = Http.request("https://203.0.113.10/home/App/User/setDefaultAddress", params, true);
        ResultBean<Map<String, String>> result = JSON.parseObject(jsonString, new TypeReference<ResultBean<Map<String, String>>>(){});
        return result;
    }

    /**
     * userId and sessionId are accepted, but the map sent stays empty.
     */
    public ResultBean<List<Province>> getArea(String userId, String sessionId) {
        Map<String, String> params = new HashMap();

        String jsonString = Http.request("https://203.0.113.10/home/App/System/getArea", params, true);
        // The area data is parsed into a list of Province objects.
        ResultBean<List<Province>> result = JSON.parseObject(jsonString, new TypeReference<ResultBean<List<Province>>>(){});
        return result;
    }
}
