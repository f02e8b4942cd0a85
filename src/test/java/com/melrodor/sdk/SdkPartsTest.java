/*
 * Checks two SDK pieces without the web page: AndroidBug5497Workaround sizing the content to the
 * visible frame, and ICC_AcctData merging and clearing. The first test overrides
 * getWindowVisibleDisplayFrame to report a chosen visible height and fires global layout by hand.
 */
package com.melrodor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The keyboard workaround and the role data rules the channels rest on. */
@RunWith(RobolectricTestRunner.class)
public class SdkPartsTest {

    @Test
    public void contentShrinksOnlyWhenTheVisibleFrameDropsByOverAQuarter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] visible = {0};
        FrameLayout content = new FrameLayout(activity) {
            @Override
            public void getWindowVisibleDisplayFrame(Rect outRect) {
                // Only the height is steered: the frame runs from 0 to visible[0].
                outRect.set(0, 0, 100, visible[0]);
            }
        };
        activity.setContentView(content);
        AndroidBug5497Workaround.assistActivity(activity);
        int root = content.getRootView().getHeight();
        assertTrue(root > 0);

        // Worked case: with root 1000, a visible height of 749 is a drop of 251, over a quarter,
        // so the content height becomes 749; at 750 the drop is exactly 250 and the height returns
        // to the full 1000.
        visible[0] = root - root / 4 - 1;
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(visible[0], content.getLayoutParams().height);
        visible[0] = root - root / 4;
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(root, content.getLayoutParams().height);
    }

    @Test
    public void mergeKeepsSetFieldsAndClearResets() {
        ICC_AcctData kept = new ICC_AcctData().setRoleId("7").setLv("12").setRoleName("Knight").setBalance("90");
        // A zero level, an empty name and an empty balance leave the kept values, while the server
        // name that is set is taken over.
        kept.merge(new ICC_AcctData().setLv("0").setRoleName("").setServerName("S3").setBalance(""));
        assertEquals("7 12 Knight S3 90", kept.getRoleId() + " " + kept.getLv() + " " + kept.getRoleName() + " " + kept.getServerName() + " " + kept.getBalance());
        kept.clear();
        assertEquals(new ICC_AcctData().toJSONString(), kept.toJSONString());
    }
}
