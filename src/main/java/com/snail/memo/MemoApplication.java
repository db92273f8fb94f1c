/*
 * Stores the running Application in a static field so helpers with no Context of their own, such
 * as ConfigUtil, can reach one.
 */
package com.snail.memo;

import android.app.Application;
import android.content.Context;

/**
 * 应用,为静态工具类提供上下文
 */
public class MemoApplication extends Application
{

    /** 应用实例 **/
    private static MemoApplication instance;

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
    }

    /**
     * @return 应用上下文
     */
    public static Context getContext()
    {
        return instance;
    }
}
