/*
 * Application subclass that stores itself in a static field during onCreate so other code can
 * reach it through getInstance. It also holds the current AppActivity, set from outside, which
 * AudioRecordHelper reads to post Lua callbacks. It picks a cache directory and keeps a scheme Uri
 * in a static field. Its lifecycle callbacks only log activity resume and pause.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class GameApplication extends Application {

    private static final String TAG = "GameApplication";

    /**
     * Null until onCreate runs, so getInstance returns null before that.
     */
    private static GameApplication singleton;

    /**
     * Stays null until setCurrentActivity is called; readers get null before then.
     */
    private AppActivity currentActivity = null;

    /**
     * 来源Uri
     */
    private static Uri schemeUri = null;

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        // Assigned before super.onCreate so the instance is available as early as possible.
        singleton = this;
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d(TAG, "onActivityResumed " + activity.getLocalClassName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.d(TAG, "onActivityPaused " + activity.getLocalClassName());
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    public static GameApplication getInstance() {
        return singleton;
    }

    public AppActivity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(AppActivity currentActivity) {
        this.currentActivity = currentActivity;
    }


    /**
     * The external cache is used only when the state check passes and the directory is non-null;
     * otherwise the internal cache path is returned.
     */
    public String getDiskCacheDir() {
        String cachePath = "";
        File externalCacheDir = getApplicationContext().getExternalCacheDir();
        // External cache is used when storage is mounted or not removable and the directory is
        // available; otherwise internal cache.
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) && externalCacheDir != null) {
            cachePath = externalCacheDir.getPath();
        } else {
            cachePath = getApplicationContext().getCacheDir().getPath();
        }
        return cachePath;
    }

    /**
     * The field is static, so this instance setter changes one value shared by all readers, and
     * the last call wins.
     */
    public void setSchemeUri(Uri uri) {
        this.schemeUri = uri;
    }

    public Uri getSchemeUri() {
        return this.schemeUri;
    }
}
