/*
 * Stand-in for the Baidu map SDK's navigation launcher. Navigation runs in the separate Baidu Map
 * app: where it is installed, the route is handed to it; elsewhere (as here) it throws.
 */
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class BaiduMapNavigation {
    static final String MAP_APP = "com.baidu.BaiduMap";

    public static void openBaiduMapNavi(NaviParaOption option, Context context)
        throws BaiduMapAppNotSupportNaviException {
        try {
            context.getPackageManager().getPackageInfo(MAP_APP, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new BaiduMapAppNotSupportNaviException("Baidu Map app not installed");
        }
        Uri uri = Uri.parse("baidumap://map/direction?origin=" + option.startPoint.latitude + ","
            + option.startPoint.longitude + "&destination=" + option.endPoint.latitude + ","
            + option.endPoint.longitude + "&mode=driving");
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage(MAP_APP));
    }
}
