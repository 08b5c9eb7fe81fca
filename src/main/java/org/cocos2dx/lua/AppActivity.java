/*
 * Registers the activity with GameApplication before GoogleHelper.init runs, so code that fetches
 * the current activity finds this one. Activity results go first to HeadHelper, then to
 * GoogleHelper, and both get the same codes. A reply to permission request 10001 resumes
 * HeadHelper's picture opening only when every permission was granted.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.welsatia.app.GoogleHelper;
import com.welsatia.app.HeadHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: it becomes GameApplication's current activity, keeps the launch Uri and
 * hands activity and permission results on to the helpers.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameApplication.getInstance().setCurrentActivity(this);
        GameApplication.getInstance().setSchemeUri(getIntent().getData());
        GoogleHelper.init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HeadHelper.onActivityResult(requestCode, resultCode, data);
        GoogleHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Android gives empty result arrays when a request is cancelled, so that case, like any
        // single denial, leaves the picker closed.
        if (requestCode == 10001 && grantResults.length > 0) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            HeadHelper.doOpenLocalPic();
        }
    }
}
