/*
 * Hooks a leak detector into the app only in test mode, reaching it by reflection so that no
 * compile-time reference to it exists. setupLeakCanary installs it against the Application, and
 * watch hands it single objects. Both methods resolve the class by name on every call and turn any
 * failure into a log line.
 */
package com.belvalin.utils.leakcanary;

import android.app.Application;
import android.util.Log;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.utils.toast.ToastUtils;

import java.lang.reflect.Method;

/**
 * 通过反射调用LeakCanaryForTest，在测试模式下检测某些对象在GC时是否被正常回收。
 */
public final class EventBusRegistry {

    public static void setupLeakCanary(Application mMainApplication) {
        // 只在测试模式下使用leakCanary
        if (BelvaLinApp.isTestMode()) {
            try {
                Log.e("", "### setupLeakCanary");
                Class<?> clazz = null;
                // The class is looked up by name at runtime; when it is not on the classpath this
                // throws ClassNotFoundException, which the catch below logs instead of letting it
                // crash the app.
                clazz = Class.forName("com.simple.leakfortest.LeakCanaryForTest");
                Method m = clazz.getDeclaredMethod("install", Application.class);
                m.setAccessible(true);
                m.invoke(null, mMainApplication);
                ToastUtils.showShortToast(mMainApplication, "setup leakcanary") ;
            } catch (Exception e) {
                Log.e("", "### leak canary setup error : " + e.getMessage());
                e.printStackTrace() ;
            }
        }
    }

    /**
     * 在测试模式下监测对象是否被回收
     */
    public static void watch(Object obj) {
        if (BelvaLinApp.isTestMode()) {
            try {
                Class<?> clazz = null;
                clazz = Class.forName("com.simple.leakfortest.LeakCanaryForTest");
                Method m = clazz.getDeclaredMethod("watch", Object.class);
                m.setAccessible(true);
                m.invoke(null, obj);
                Log.e("", "### watched : " + obj);
            } catch (Exception e) {
                Log.e("", "### watch error : " + e.getMessage());
                e.printStackTrace() ;
            }
        }
    }

}
