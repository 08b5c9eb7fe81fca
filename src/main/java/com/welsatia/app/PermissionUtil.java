package com.welsatia.app;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.GameApplication;

public class PermissionUtil {

    /**
     * True when the current activity holds every permission. Otherwise the missing ones are asked
     * for with requestCode, the answer comes to the activity's onRequestPermissionsResult, and this
     * returns false.
     */
    public static boolean checkOrRequestPermissions(String[] permissions, int requestCode) {
        Activity activity = GameApplication.getInstance().getCurrentActivity();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        return false;
    }
}
