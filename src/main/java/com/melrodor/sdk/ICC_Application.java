package com.melrodor.sdk;

import android.app.Application;

/**
 * 框架 Application修饰.<BR>
 */
public class ICC_Application extends Application {
}
