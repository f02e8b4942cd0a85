package com.melrodor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Base of the SDK's activities: its content is the FrameLayout _stage. One launched by the SDK
 * with EXTRA_INTERNAL is the SDK's HTML activity, holding the web view on its stage until it is
 * destroyed. Every one hands its activity results to QQ login.
 */
public class ICC_Activity extends Activity {
    public static final String EXTRA_INTERNAL = "com.melrodor.sdk.INTERNAL";

    protected FrameLayout _stage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _stage = new FrameLayout(this);
        setContentView(_stage);
        if (getIsInternal()) {
            ICC_SDK_T.getInstance().attachHtmlActivity(this);
        }
    }

    public boolean getIsInternal() {
        return getIntent().getBooleanExtra(EXTRA_INTERNAL, false);
    }

    @Override
    protected void onDestroy() {
        // The SDK may be gone already: its destroy let go of this activity itself.
        if (getIsInternal() && ICC_SDK_T._instance != null) {
            ICC_SDK_T._instance.detachHtmlActivity(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ICC_LoginWithQQ.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
