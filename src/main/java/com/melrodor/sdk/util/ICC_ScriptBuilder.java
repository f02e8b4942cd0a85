package com.melrodor.sdk.util;

import org.json.JSONObject;

/**
 * Builds the scripts the SDK evaluates in its web page.
 */
public class ICC_ScriptBuilder {

    /**
     * One script that raises the page event name on window. detail is written as it is, so it must
     * be a JavaScript literal ("true") or a JSONObject; null gives a null detail.
     */
    public static String dispatchEvent(String name, Object detail) {
        return String.format("window.dispatchEvent(new CustomEvent(%s, {detail: %s}));", JSONObject.quote(name), detail);
    }
}
