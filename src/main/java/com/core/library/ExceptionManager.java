/*
 * Installs a process-wide handler for uncaught exceptions and offers helpers for reporting and
 * classifying errors. init must run first: it stores the Application in a static field that
 * PrintException and uncaughtException both use, and it keeps the previous default handler for
 * chaining. On a crash the handler counts the crash in shared preferences. It then hands off to
 * the registered ExceptionListener or, when none is set, to the previous handler.
 * parseNetWorkException turns network exceptions into NetStatus codes that callers can map to
 * messages.
 */
package com.core.library;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.commons.io.IOUtils;

/**
 * 统一异常处理类
 * 
 */
public class ExceptionManager implements Thread.UncaughtExceptionHandler {

	public static final String EXCEPTION_INTENT_ACTION = "com.core.library.exception.intent.action";

	public static final String EXCEPTION_MSG = "com.core.library.exception.msg";

	public static final String TAG = "ExceptionManager";

	/**
	 * 系统默认的UncaughtException处理类
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	/**
	 * ExceptionManager实例
	 */
	private static ExceptionManager INSTANCE;

	/**
	 * Static so the static PrintException can reach it; it stays null until init runs.
	 */
	private static Application mApplication;
	
	private Class restartActivity;

	/**
	 * 获取ExceptionManager实例 ,单例模式
	 */
	public static synchronized ExceptionManager getInstance() {
		if (INSTANCE == null)
			INSTANCE = new ExceptionManager();
		return INSTANCE;
	}

	/**
	 * 处理方式是发起一个广播
	 * 
	 * @param e
	 */
	public static void PrintException(Throwable e) {
		e.printStackTrace();
		// Before init there is no Context, so the exception is only printed and no broadcast is
		// sent.
		if(mApplication != null){
			Intent broadCast = new Intent();
			broadCast.setAction(EXCEPTION_INTENT_ACTION);
			broadCast.setPackage(mApplication.getPackageName());
			// The Throwable travels as a Serializable extra under EXCEPTION_MSG, and setPackage
			// limits delivery to receivers in this app's own package.
			broadCast.putExtra(EXCEPTION_MSG, e);
			mApplication.sendBroadcast(broadCast);
		}
	}
	public void init(Application appliction) {
		mApplication = appliction;
		// Saved before being replaced so crashes can still reach the previous handler.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);// 将Exception具体输出信息输出到StringWriter或是PrintWriter里
		IOUtils.closeQuietly(sw);
		IOUtils.closeQuietly(pw);
		// 记录重启次数
		SharedPreferences spf = mApplication.getSharedPreferences(getClass().getName(), 
				Context.MODE_PRIVATE);
		// The preferences file is named after this class. The "restart" count grows by one per
		// crash, for example 2 becomes 3, and commit writes synchronously so the value is stored
		// before the process ends.
		int times = spf.getInt("restart", 0);
		SharedPreferences.Editor ed = spf.edit();
		ed.putInt("restart",times+1);
		ed.commit();
		// A listener replaces the previous handler entirely; the previous handler runs only when
		// no listener is set.
		if(exceptionListener != null){
			exceptionListener.callBack(thread,ex);
		}else if(mDefaultHandler != null){
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
	
	private ExceptionListener exceptionListener ;
	
	
	
	/**
	 * 网络请求错误代码
	 *
	 */
	public interface NetStatus{
		
	  int TIME_OUT = 101;// 请求超时
		
	  int UNKNOWN_HOST = 102;// 找不到服务器
	 
	  int CONNECTION_REFUSED = 103;// 服务器拒绝 
		
	  int SERVER_ERROR = 500;// 服务器出错
	  
	  int NOTFIND_RESOURCE = 404;// 未找到资源
	  
	  int OTHER_EXCEPTION = -1;//其它异常
		
	}
	
	/**
	 * 解析NetStatus异常
	 * @param throwable
	 * @return
	 */
	public static int parseNetWorkException(Throwable throwable){
		// Null or any other exception type yields OTHER_EXCEPTION (-1). SERVER_ERROR and
		// NOTFIND_RESOURCE are never returned here.
		if(throwable instanceof SocketTimeoutException){
			return NetStatus.TIME_OUT;
		}else if(throwable instanceof UnknownHostException){
			return NetStatus.UNKNOWN_HOST;
		}
		else if(throwable instanceof ConnectException){
			return NetStatus.CONNECTION_REFUSED;
		}
		return NetStatus.OTHER_EXCEPTION;
	}
	
	public void setRestartActivity(Class clz ){
		restartActivity = clz;
	}
	
	public ExceptionListener getExceptionListener() {
		return exceptionListener;
	}

	public void setExceptionListener(ExceptionListener exceptionListener) {
		this.exceptionListener = exceptionListener;
	}

	public interface ExceptionListener{
		
		public void callBack(Thread t,Throwable ex);
	}

}
