/*
 * Implements ProgressDialogInterface with an Android ProgressDialog. Its context must be an
 * Activity, because every dialog step is posted through runOnUiThread on a cast of it. Message,
 * cancelable flag and context come from the constructors or chained setters and are read when
 * show() builds the dialog. hide() dismisses a dialog that is showing and drops the reference, so
 * the next show() builds a new dialog.
 */
package com.melrodor.sdk.utils.progress;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.melrodor.sdk.util.ICC_Logger;

public class WaitProgressDialog extends ProgressDialogInterface {

    private Context context;
    private String message;
    private boolean cancelable;

    /**
     * This is assigned on the UI thread in newInstance and cleared in hide on the caller's thread.
     */
    private ProgressDialog progressDialog;

    public WaitProgressDialog() {
    }

    public WaitProgressDialog(final Context context) {
        this.context = context;
    }

    public WaitProgressDialog(final Context context, final String message) {
        this.context = context;
        this.message = message;
    }

    public WaitProgressDialog(final Context context, final String message, final boolean cancelable) {
        this.context = context;
        this.message = message;
        this.cancelable = cancelable;
    }

    /**
     * 创建一个进度条对象
     */
    public ProgressDialog newInstance() {
        // Without a context, nothing is built and show() posts no work.
        if (this.context == null) {
            ICC_Logger.info("\u65e0\u6cd5\u5b9e\u4f8bWaitProgressDialog(\u672a\u5b9a\u4e49\u7684Context\u5bf9\u8c61)");
            return null;
        }
        ((Activity) this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new dialog is built on each show() from the message and cancelable flag
                // current at that moment, in place of any earlier one, which is dismissed. An
                // empty message leaves the default text.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = new ProgressDialog(context);
                progressDialog.setCancelable(cancelable);
                if (!TextUtils.isEmpty(message)) {
                    progressDialog.setMessage(message);
                }
            }
        });
        // Off the UI thread, creation is only queued, so this may be the previous dialog or null.
        // On the UI thread, runOnUiThread runs at once and this is the new dialog.
        return this.progressDialog;
    }

    /**
     * 显示进度条
     */
    @Override
    public void show() {
        // Off the UI thread newInstance returns before the dialog exists; showing it is queued
        // behind its creation.
        this.newInstance();
        if (this.context != null) {
            ((Activity) this.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.show();
                }
            });
        }
    }

    /**
     * 隐藏进度条
     */
    @Override
    public void hide() {
        // A local copy is taken because the field is cleared before the queued dismiss runs.
        final ProgressDialog progressDialog = this.progressDialog;
        // Only a dialog already showing is dismissed, and the field is cleared either way.
        if (progressDialog != null && progressDialog.isShowing()) {
            ((Activity) this.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            });
        }
        this.progressDialog = null;
    }

    @Override
    public void setProgress(int val) {
        // This does nothing while no dialog exists, for example after hide().
        if (progressDialog != null) {
            progressDialog.setProgress(val);
        }
    }

    /**
     * Each setter returns this for chaining and takes effect at the next show().
     */
    public WaitProgressDialog setContext(Context context) {
        this.context = context;
        return this;
    }

    public WaitProgressDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public WaitProgressDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }
}
