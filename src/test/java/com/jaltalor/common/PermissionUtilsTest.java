/*
 * Checks PermissionUtils.requestPermissions on a Robolectric activity. When all seven permissions
 * are granted, it returns true without asking. Otherwise it asks for the missing ones under the
 * given request code and returns false. A second call made right afterwards asks nothing new.
 */
package com.jaltalor.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.jaltalor.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

public class PermissionUtilsTest extends AppTestBase {
    @Test
    public void asksForTheMissingPermissionsAtMostOnceAnHour() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // INTERNET and WAKE_LOCK are granted, so the request should hold exactly the other five,
        // in this order.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WAKE_LOCK);
        assertFalse(PermissionUtils.requestPermissions(activity, 1));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.REQUEST_INSTALL_PACKAGES), Arrays.asList(asked.requestedPermissions));

        assertFalse(PermissionUtils.requestPermissions(activity, 2));
        // The last request still carries code 1, so the call with code 2 asked for nothing, yet
        // still returned false because permissions are missing.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void trueWhenEveryPermissionIsGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.REQUEST_INSTALL_PACKAGES, Manifest.permission.WAKE_LOCK);
        assertTrue(PermissionUtils.requestPermissions(activity, 1));
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
