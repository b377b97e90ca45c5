package com.zalnenex.soft;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Robolectric's device reports no free memory, where a phone always has some; CoachApplication
 * sizes its image cache from it. Installed for every test by robolectric.properties.
 */
@Implements(ActivityManager.class)
public class DeviceMemoryShadow extends ShadowActivityManager {

    @Implementation(minSdk = 34, methodName = "getMemoryInfo")
    @Override
    protected void getMemoryInfoU(ActivityManager.MemoryInfo outInfo) {
        outInfo.totalMem = 2048L * 1024 * 1024;
        outInfo.availMem = 512L * 1024 * 1024;
        outInfo.threshold = 64L * 1024 * 1024;
    }
}
