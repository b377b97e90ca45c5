/*
 * Uploads a local file to Qiniu storage using the shared UploadManager and the upload token held
 * by CoachApplication.
 */
package com.zalnenex.soft.utils;

import com.zalnenex.soft.ui.activity.CoachApplication;
import com.core.library.utils.DateUtils;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.Date;
import java.util.Random;

public class QIniuUpload {
	
	/**
	 * 上传文件到七牛
	 * @param srcFile 源文件
	 * @param handler 进度回调
	 * @param upCompleteHandler 完成回调
	 */
	public static void uploadFile(File srcFile,UpProgressHandler handler ,UpCompletionHandler upCompleteHandler){
		CoachApplication application  = CoachApplication.getInstance();
		UploadManager uploadManager = application.uploadManager;
		Random random = new Random();
		// The key is "img/", then the current date from DateUtils.YYYYMMDD, then a random long,
		// which may be negative and add a '-', then ".jpg". Repeated uploads on the same day
		// therefore almost always get distinct keys.
		String path =  "img/" + DateUtils.YYYYMMDD.format(new Date()) + random.nextLong() + ".jpg";
		// The token is looked up in configMap under "uptoken", and the progress handler is passed
		// inside UploadOptions.
		uploadManager.put(srcFile, path, application.configMap.get("uptoken"), upCompleteHandler, 
				new UploadOptions(null, null, false, handler, null));
	}
	
	public static void uploadFile(File srcFile ,UpCompletionHandler upCompleteHandler){
		// Uploads without progress reporting by passing a null progress handler.
		uploadFile(srcFile, null, upCompleteHandler);
	}
	
}
