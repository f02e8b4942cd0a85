/*
 * Base class for one JSON API request, built by chained setters. Callers collect string parameters
 * in a map and may merge in the shared cached parameters. Then run hands the map to TaskUtils and
 * sends the JSON result to the subclass's onSuccess or onError. When the result reports a network
 * request failure, the class asks ICC_SDK to override the remote URL and runs the same request
 * again after three seconds, while this instance still has attempts left.
 */
package com.melrodor.sdk.utils;

import android.text.TextUtils;

import com.melrodor.sdk.ICC_SDK;
import com.melrodor.sdk.config.NetConfig;
import com.melrodor.sdk.util.ICC_Logger;
import com.melrodor.sdk.utils.progress.ProgressDialogInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

abstract public class ICC_HTTPNet {

	/**
	 * Attempts left for this instance, lowered by one on every result and never raised again: the
	 * first failure leaves 2 and retries, the second leaves 1 and retries, and the third leaves 0
	 * and falls through to onError.
	 */
	private int repeatCount = 3;

	private String url;
	/**
	 * A later put with the same key replaces the earlier value, and setParams and
	 * appendDefaultParams follow the same rule.
	 */
	private Map<String, String> params = new HashMap<>();

	private ProgressDialogInterface progressDialog;

	public ICC_HTTPNet setUrl(String url) {
		this.url = url;
		return this;
	}

	public ICC_HTTPNet setProgress(ProgressDialogInterface progressDialog) {
		this.progressDialog = progressDialog;
		return this;
	}

	public ICC_HTTPNet setParam(String key, String value) {
		params.put(key, value);
		return this;
	}

	public ICC_HTTPNet setParam(String key, int value) {
		params.put(key, Integer.toString(value));
		return this;
	}

	public ICC_HTTPNet setParams(List<NameValuePair> params) {
		for (NameValuePair pair : params) {
			this.params.put(pair.getName(), pair.getValue());
		}
		return this;
	}

	public ICC_HTTPNet setParams(Map<String, String> map) {
		params.putAll(map);
		return this;
	}

	public void call() {
		call(false);
	}

	/**
	 * The Boolean is unboxed, so passing null throws a NullPointerException before anything is
	 * sent.
	 */
	public void call(Boolean appendDefaultParams) {
		if(appendDefaultParams) {
			appendDefaultParams();
		}

		run();
	}

	/**
	 * The cached values are put over the ones already in the map, so a cached key such as game_id
	 * replaces a value set earlier, and the URL is replaced by the current interface URL.
	 */
	public void appendDefaultParams() {
		ICC_HTTPParamsUtils.addParams(params);
		setUrl(ICC_HTTPParamsUtils.getInterfaceUrl());
	}

	public List<NameValuePair> getEntityParams() {
		List<NameValuePair> entityParams = new ArrayList<>();

		for (Map.Entry<String, String> entry : params.entrySet()) {
			entityParams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}

		return entityParams;
	}

	/**
	 * Each pair is copied, and a pair that JSONObject rejects is skipped while the rest are kept.
	 */
	public JSONObject getJsonEntityParams() {
		JSONObject entityParams = new JSONObject();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			try {
				entityParams.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
			}
		}
		return entityParams;
	}

	abstract protected void onSuccess(JSONObject result);

	abstract protected void onError(JSONObject result);

	public void run() {

		// The current interface URL is read again on every run, so a retry uses the URL that is
		// current at that moment.
		TaskUtils task = new TaskUtils(ICC_HTTPParamsUtils.getInterfaceUrl(), params, progressDialog) {

			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);

				ICC_HTTPNet.this.repeatCount -= 1;
				ICC_Logger.debug(String.format("当前返回 >> %s : repeatCount >> %d : module >> %s", ICC_HTTPParamsUtils.getInterfaceUrl(), ICC_HTTPNet.this.repeatCount,
						TextUtils.isEmpty(ICC_HTTPNet.this.params.get("module")) ? "no module" : ICC_HTTPNet.this.params.get("module")));

				// 云端配置更新时，自动重新加载
				if (result.optInt("sdk_result", -2094) == NetConfig.CODE_NETWORK_REQUEST_FAIL) {
					ICC_SDK.getInstance().remoteUrlOverride();

					if (ICC_HTTPNet.this.repeatCount > 0) {
						try {
							Thread.sleep(3000L);
							// The return keeps the failed result away from both callbacks; if the
							// sleep is interrupted, the code falls through and the failure goes on
							// to onError.
							ICC_HTTPNet.this.run();
							return;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				// sdk_bridge_context: server request
				if (result.has("sdk_bridge_context")) {
					// The value is stored among the shared cached parameters, so later requests
					// that append default parameters send it back, and it is removed before the
					// callbacks see the result.
					ICC_HTTPParamsUtils.cacheParam("sdk_bridge_context", result.optString("sdk_bridge_context"));
					result.remove("sdk_bridge_context");
				}

				// A result with no sdk_result counts as CODE_FAIL and goes to onError.
				if (result.optInt("sdk_result", NetConfig.CODE_FAIL) == NetConfig.CODE_SUCCESS) {
					ICC_HTTPNet.this.onSuccess(result);
				} else {
					ICC_HTTPNet.this.onError(result);
				}
			}
		};
		task.run();
	}
}
