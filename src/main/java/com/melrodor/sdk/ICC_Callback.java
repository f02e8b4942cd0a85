package com.melrodor.sdk;

/**
 * A single-method result callback. ICC_CallbackHelpers wraps one so the result is also dispatched
 * by type.
 */
public interface ICC_Callback {
	/**
	 * 返回结果数据
	 * @param s 结果数据
	 */
	public void result(String s);
}
