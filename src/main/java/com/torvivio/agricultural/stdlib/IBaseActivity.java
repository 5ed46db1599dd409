package com.torvivio.agricultural.stdlib;

/**
 * Activity 基础操作接口
 */
public interface IBaseActivity {
    //启动新的Activity
    void startActivityForResult(Class clazz, int code);
    //UI线程
    void startUIThread(Runnable runnable);

    //启动线程
    void startThread(Runnable runnable);

    //显示提示
    void showToast(Object obj);
}
