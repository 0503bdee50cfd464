/*
 * Asks at runtime for a fixed set of permissions that are not yet granted, and sends at most one
 * such request per hour. requestPermissions empties the shared static list, calls checkPermissions
 * for each permission so that it appends the missing ones, then sends the whole list in a single
 * request and stores the time in the app's SharedPreferences. It returns true only on Android 6.0
 * or later with nothing missing. Below that level, when a request is sent, and when the hourly
 * limit skips the request, it returns false. Utils.init must run first, because the preferences
 * come from Utils.getApp.
 */
package com.jaltalor.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限管理工具类
 */
public class PermissionUtils {
    static final String LAST_REQ_PERMISSION_TIME = "LAST_REQ_PERMISSION_TIME";

    /**
     * Emptied at the start of each requestPermissions call; checkPermissions called on its own
     * keeps appending to it.
     */
    static List<String> permissionList = new ArrayList<>();

    private PermissionUtils() {
    }

    public static boolean requestPermissions(Activity activity, int code){
        SharedPreferences sharedPreferences = Utils.getApp().getSharedPreferences(Utils.getApp().getPackageName(), Context.MODE_PRIVATE);
        long lastReqTime = sharedPreferences.getLong(LAST_REQ_PERMISSION_TIME, 0);
        // checkSelfPermission and requestPermissions on Activity exist only from API 23.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return false;
        }

        permissionList.clear();
        checkPermissions(activity, Manifest.permission.INTERNET);
        checkPermissions(activity, Manifest.permission.READ_PHONE_STATE);
        checkPermissions(activity, Manifest.permission.ACCESS_NETWORK_STATE);
        checkPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        checkPermissions(activity, Manifest.permission.ACCESS_WIFI_STATE);
        checkPermissions(activity, Manifest.permission.REQUEST_INSTALL_PACKAGES);
        checkPermissions(activity, Manifest.permission.WAKE_LOCK);

        if(permissionList.size() > 0){
            long now = System.currentTimeMillis();
            // e.g. a last request 1800000 ms ago is under 3600000, so nothing is asked and the
            // result is false.
            if(now - lastReqTime < 60 * 60 * 1000){
                return false;
            }
            sharedPreferences.edit().putLong(LAST_REQ_PERMISSION_TIME, System.currentTimeMillis()).apply();

            String[] permissionArr = new String[permissionList.size()];
            permissionList.toArray(permissionArr);
            // The outcome arrives later in the activity's onRequestPermissionsResult with this
            // code.
            activity.requestPermissions(permissionArr, code);
            return false;
        }

        return true;
    }

    public static boolean checkPermissions(Activity activity, String permission){
        if(activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED){
            return true;
        }

        LogUtils.d("checkPermissions：" + permission + "->FALSE");
        // Entries are not de-duplicated, so checking the same permission twice adds it twice.
        permissionList.add(permission);
        return false;
    }
}
