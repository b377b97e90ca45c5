/*
 * Holds app-wide constants and small helpers: date and number formats, image-loading options, a
 * mapping from network status codes to user-facing strings, and the login flag and current user
 * kept in the "system_prefrence" preferences file. getUserInfo and updateUserInfo share a cached
 * User in CoachApplication with a JSON copy stored under "user_info". Changes must go through
 * updateUserInfo to be saved to disk.
 */
package com.zalnenex.soft.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.zalnenex.soft.R;
import com.zalnenex.soft.bean.User;
import com.zalnenex.soft.ui.activity.CoachApplication;
import com.core.library.ExceptionManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class Constants {
	
	public static final long TOTAL_TIME = 30;
	
	public static final int PAGE_COUNT = 15;
	
	public static final String LAT = "lat";
	public static final String LON = "lon";
	public static final String MAIN_PREFRENCE = "main_prefrence";
	public static final String SYSTEM_PREFRENCE = "system_prefrence";
	public static final String TOKEN = "token";
	public static final SimpleDateFormat Y_M_D_H_M_S = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat M_D_H_M = new SimpleDateFormat("MM-dd HH:mm");
	public static final SimpleDateFormat Y_M_D_H_M = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static final SimpleDateFormat Y_M_D = new SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat YYYYMMDD = new SimpleDateFormat("yyyyMMdd");
    public static final SimpleDateFormat YMD = new SimpleDateFormat("yyyyMMdd");
	public static final SimpleDateFormat ZH_MM_DD_Z = new SimpleDateFormat("MM\u6708dd\u65e5 E");
	/**
	 * Formats to one decimal place, for example 3.14 becomes "3.1".
	 */
	public static final DecimalFormat n_0_0 = new DecimalFormat("0.0");
	/** 图片显示属性 **/
	public static DisplayImageOptions img_options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.mipmap.ic_launcher) // resource or drawable
	.showImageOnFail(R.mipmap.ic_launcher) // resource or drawable
	.showImageForEmptyUri(R.mipmap.ic_launcher) // resource or drawable
	.resetViewBeforeLoading(false)
	.delayBeforeLoading(0).cacheInMemory(true)
	.cacheOnDisk(true)
	.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.decodingOptions(new BitmapFactory.Options())
	.displayer(new FadeInBitmapDisplayer(300))
	.build();
	
	/**
	 * Avatar options: a circle displayer, with default_avatar for loading, empty URI and failure,
	 * cached in memory and on disk.
	 */
	public static DisplayImageOptions radiu_90_options = new DisplayImageOptions.Builder()
	.displayer(new CircleBitmapDisplayer())
	.showImageOnLoading(R.mipmap.default_avatar)
	.showImageForEmptyUri(R.mipmap.default_avatar)
	.showImageOnFail(R.mipmap.default_avatar)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.build();
	
	/**
	 * 解析网络错误code
	 * @param httpErrorCode
	 * @return
	 */
	public static String parseNetCode(Context context, int httpErrorCode) {
		String desc = "";
		// Takes codes from ExceptionManager.NetStatus. Any other value, such as 404 or -1, falls
		// through to cf_other_error.
		switch (httpErrorCode) {
		case ExceptionManager.NetStatus.SERVER_ERROR: // 服务器出错
		    desc = context.getString(R.string.cf_server_error);
		    break;
		case ExceptionManager.NetStatus.TIME_OUT: // 超时
		    desc = context.getString(R.string.cf_timeout);
		    break;
		case ExceptionManager.NetStatus.UNKNOWN_HOST: // 找不到服务器
		    desc = context.getString(R.string.cf_net_error);
		    break;
		case ExceptionManager.NetStatus.CONNECTION_REFUSED: // 连接被拒绝
		    desc = context.getString(R.string.cf_refuse);
		    break;
		default:
		    desc = context.getString(R.string.cf_other_error);
		    break;
		}
		return desc;
	}
	
	public static final  int TIMEOUT_ERROR_CODE = -100;// 超时错误code
	public static final  int NETWORKERROR_CODE = -101;// 网络错误code
	public static final String BASE_URL = "http://203.0.113.10";
	
	/**
	 * 判断是否已经登录
	 * @param context
	 * @return
	 */
	public static boolean IsLogin(Context context){
		SharedPreferences spf = context.getSharedPreferences(SYSTEM_PREFRENCE, Context.MODE_PRIVATE);
		// Returns false when nothing has been saved yet.
		return spf.getBoolean("islogin", false);
	}
	
	/**
	 * 保存登录状态
	 * @param context
	 * @param islogin
	 */
	public static void saveLogin(Context context , boolean islogin){
		SharedPreferences spf = context.getSharedPreferences(SYSTEM_PREFRENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		// Logging out also blanks the stored user JSON, so a later getUserInfo that reads from
		// disk finds it empty and returns null.
		if(islogin){
			editor.putBoolean("islogin", true);
		}else{
			editor.putBoolean("islogin", false);
			editor.putString("user_info", "");
		}
		editor.commit();
	}
	
	public static User getUserInfo(Context baseContext) {
		CoachApplication app = CoachApplication.getInstance();
		User user = null;
		// The in-memory copy wins; the preferences are read only while it is null.
		if(app.userInfo == null){
			SharedPreferences spf = baseContext.getSharedPreferences(Constants.SYSTEM_PREFRENCE,
					Context.MODE_PRIVATE);
			String data = spf.getString("user_info", "");
			// An empty string means no user is saved. In that case null is returned and nothing is
			// cached, so the next call reads the preferences again.
			if(!TextUtils.isEmpty(data)){
				user = JSONObject.parseObject(data, User.class);
				app.userInfo = user;
			}
		}else{
			user = app.userInfo;
		}
		return user;
	}
	
	/**
	 * 更新用户信息
	 */
	public static void updateUserInfo(Context baseContext, User userInfo) {
		// A null user is ignored, leaving both the cached and stored copies unchanged.
		if (userInfo != null) {
			CoachApplication app = CoachApplication.getInstance();
			app.userInfo = userInfo;
			SharedPreferences spf = baseContext.getSharedPreferences(Constants.SYSTEM_PREFRENCE,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = spf.edit();
			// Serialized with fastjson so that getUserInfo can parse it back into a User.
			ed.putString("user_info", JSONObject.toJSONString(userInfo));
			ed.commit();
		}
	}
	
	
}
