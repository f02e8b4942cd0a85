package com.melrodor.sdk;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 
 * <h1> 类 名 称: AndroidBug5497Workaround </h1> <h1> 简 述: 软键盘弹出时根据可见区域调整内容视图高度
 * </h1> <h1> 详 细 描 述: </h1> <h1> 使 用 方 法: 添加AndroidBug5497Workaround类文件，并在onCreate方法中调用
 * AndroidBug5497Workaround.assistActivity(this)即可</h1>
 */
public class AndroidBug5497Workaround {
    // To use this class, simply invoke assistActivity() on an Activity that
    // already has its content view set.

    /** The m child of content. */
    private View mChildOfContent;

    /** The usable height previous. */
    private int usableHeightPrevious;

    /** The frame layout params. */
    private FrameLayout.LayoutParams frameLayoutParams;

    /**
     * Instantiates a new android bug5497 workaround.
     * 
     * @param activity
     *            the activity
     */
    private AndroidBug5497Workaround(Activity activity) {
        // 表示获得到一个装载了 全布单 view 的容器。
        FrameLayout content = activity.findViewById(android.R.id.content);
        // getChildAt returns null if the content view is not set yet, so the next line would
        // throw. Call this only after setContentView.
        mChildOfContent = content.getChildAt(0);
        // view的观察者，他的变化可以出发对应的监听事件
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // 因为，现在全屏 虚拟键盘 会造成屏幕的大小是会变化的，当我们的键盘弹出时，要做对应的布单调整。
                    @Override
                    public void onGlobalLayout() {
                        possiblyResizeChildOfContent();
                    }
                });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    /**
     * Possibly resize child of content.
     */
    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // usableHeightPrevious starts at 0, so the first layout pass always sets the height.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView()
                    .getHeight();
            int heightDifference = usableHeightSansKeyboard
                    - usableHeightNow;
            // A drop of more than a quarter of the root height counts as the keyboard. For
            // example, with root 1920 and visible 1000, the difference is 920, which is over 480,
            // so the height becomes 1000.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible 可见的
                frameLayoutParams.height = usableHeightSansKeyboard
                        - heightDifference;
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            // Changing the params field alone does not relayout, so the layout is requested
            // explicitly.
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * Compute usable height.
     * 
     * @return the int
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // This is the visible frame height. For example, top 72 and bottom 1000 give 928.
        return (r.bottom - r.top);
    }

    /**
     * Assist activity.
     * 
     * @param activity
     *            the activity
     */
    public static void assistActivity(Activity activity) {
        // No reference is kept. The listener on the view tree is what keeps the instance alive.
        new AndroidBug5497Workaround(activity);
    }
}
