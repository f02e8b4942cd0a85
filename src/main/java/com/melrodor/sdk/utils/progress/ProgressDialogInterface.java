package com.melrodor.sdk.utils.progress;

/**
 * Progress display used by TaskUtils: shown before a request, hidden after.
 */
public abstract class ProgressDialogInterface {

    /**
     * 显示进度条
     */
    abstract public void show();

    /**
     * 隐藏进度条
     */
    abstract public void hide();

    /**
     * 设置进度条 当前值
     *
     * @param val 值
     */
    abstract public void setProgress(final int val);


}
