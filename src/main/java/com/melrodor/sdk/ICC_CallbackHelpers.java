/*
 * Wraps an optional callback with a type code. result first passes the string to the wrapped
 * callback, if any, then hands the type and string to the shared ICC_SDKHelpers instance.
 */
package com.melrodor.sdk;

class ICC_CallbackHelpers implements ICC_Callback {
	/**
	 * 处理类型
	 */
	public int type;
	
	/**
	 * 原始的回调处理
	 */
	public ICC_Callback originalCallback;
	
	
	public ICC_CallbackHelpers(int typ) {
		type = typ;
	}
	
    public ICC_CallbackHelpers(int typ, ICC_Callback cb) {
    	type = typ;
    	originalCallback = cb;
	}

	@Override
	public void result(String result) {
		// 先执行原来的回调
		dispatchOriginal(result);
		// 这里实现了监听回调消息的方式
		ICC_SDKHelpers.getInstance().dispatch(type, result);
	}
	
	/**
	 * 分发原始的回调数据
	 * @param result
	 */
	protected void dispatchOriginal(String result){
		if(originalCallback!=null){
			originalCallback.result(result);
		}
	}

}
