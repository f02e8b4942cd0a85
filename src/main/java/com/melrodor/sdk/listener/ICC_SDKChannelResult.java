/*
 * Collects string key/value parameters for one channel operation and leaves how the outcome is
 * reported to subclasses through setValue. Ints and JSON fields are stored as strings, and the
 * typed getters parse them back.
 */
package com.melrodor.sdk.listener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

abstract class ICC_SDKChannelResult {

    protected Map<String, String> params = new HashMap<>();

    /**
     * 设置返回结果
     * @param result int
     * @param message 错误信息
     */
    public abstract void setValue(int result, String message);

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    public void setParam(String key, int value) {
        params.put(key, Integer.toString(value));
    }

    /**
     * Each value goes through optString, so a JSON number 5 is stored as "5"; a key already
     * present is overwritten.
     */
    public void setParams(JSONObject data) {
        Iterator<String> iterator = data.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            setParam(key, data.optString(key));
        }
    }

    /**
     * Returns the live map, so changes made by the caller alter this result's parameters.
     */
    public Map<String, String> getParams() {
        return params;
    }

    /**
     * A missing key yields "" from getString, so getInt, getLong and getDouble throw
     * NumberFormatException rather than returning zero.
     */
    public int getInt(String key) {
        return Integer.parseInt(getString(key));
    }

    public long getLong(String key) {
        return Long.parseLong(getString(key));
    }

    public double getDouble(String key) {
        return Double.parseDouble(getString(key));
    }

    public String getString(String key) {
        if (params.containsKey(key)) {
            return params.get(key);
        }
        return "";
    }

}
