/*
 * An AsyncTask that posts form parameters to a URL through HttpUtils.post and turns the JSON reply
 * into one flat object carrying "sdk_result" and "sdk_message" keys. Any failure becomes such an
 * object too. An optional progress dialog is shown in onPreExecute and hidden in onPostExecute.
 * run() starts the task, and the normalised object is what doInBackground returns.
 */
package com.melrodor.sdk.utils;

import android.os.AsyncTask;
import android.os.Build;

import com.melrodor.sdk.config.NetConfig;
import com.melrodor.sdk.utils.progress.ProgressDialogInterface;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskUtils extends AsyncTask<Integer, Integer, JSONObject> implements
        Runnable {
    private String url;
    private Map<String, String> httpUrlConnectionsParams;
    private ProgressDialogInterface progressDialog;

    public TaskUtils(String url, Map<String, String> httpUrlConnectionsParams,
                     ProgressDialogInterface progressDialog) {
        super();
        this.url = url;
        this.httpUrlConnectionsParams = httpUrlConnectionsParams;
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onPreExecute() {
        if (progressDialog != null) {
            progressDialog.show();
        }
        super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(Integer... arg0) {
        JSONObject jsonObject = null;
        HttpUtils.HttpResponse httpResponse = null;
        try {
            // If post throws, the outer catch turns it into a network-failure result, so the
            // parsing below only runs on a response that arrived.
            httpResponse = HttpUtils.post(url, httpUrlConnectionsParams);
            try {
                JSONObject httpResponseJson = new JSONObject(httpResponse.data);
                // Only a reply holding both "data" and "code" is unwrapped. For example
                // {"code":0,"data":{"uid":5,"message":"ok"}} becomes
                // {"uid":5,"sdk_message":"ok","sdk_result":0}.
                if (httpResponseJson.has("data") && httpResponseJson.has("code")) {
                    Object data = httpResponseJson.opt("data");
                    if (data instanceof JSONObject) {
                        jsonObject = (JSONObject)data;
                    } else if (data instanceof JSONArray) {
                        jsonObject = new JSONObject();
                        // An empty array adds no "sdk_data" key, so the result holds only the
                        // message and result keys.
                        if (((JSONArray) data).length() > 0) {
                            jsonObject.putOpt("sdk_data", data);
                        }
                    } else {
                        // A scalar value such as a string or number is wrapped under "sdk_data".
                        jsonObject = new JSONObject();
                        jsonObject.putOpt("sdk_data", data);
                    }
                    if (jsonObject.has("message")) {
                        jsonObject.putOpt("sdk_message", jsonObject.getString("message"));
                        jsonObject.remove("message");
                    } else {
                        // The default "SUCCESS" is used only when neither "message" nor an
                        // existing "sdk_message" is present in the data.
                        if (!jsonObject.has("sdk_message")) {
                            jsonObject.put("sdk_message", "SUCCESS");
                        }
                    }
                    // getInt throws JSONException when "code" is not numeric, and that ends in the
                    // format-failure result below.
                    jsonObject.put("sdk_result", httpResponseJson.getInt("code"));
                } else {
                    jsonObject = httpResponseJson;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // httpResponse is set here, because post returned before parsing began.
                jsonObject = Utils.getErrorJsonObject(NetConfig.CODE_JSON_FORMAT_FAIL, httpResponse.message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = Utils.getErrorJsonObject(NetConfig.CODE_NETWORK_REQUEST_FAIL, "\u7f51\u7edc\u8bbf\u95ee\u5f02\u5e38");
        }
        return jsonObject;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (progressDialog != null) {
            progressDialog.hide();
        }
    }

    @Override
    public void run() {
        // From Honeycomb a plain execute() runs tasks one at a time, so the thread pool lets several
        // requests overlap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            execute();
        }
    }
}
