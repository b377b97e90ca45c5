/*
 * Process-wide application object. onCreate stores the instance for the static getInstance, then
 * starts the Baidu map SDK, Universal-ImageLoader, Retrofit, the crash handler, the cached config
 * and request parameters, the Qiniu upload manager and JPush, in that order. Its public fields are
 * shared state: retrofit_2, the token, configMap, common_params, uploadManager and push_id. The
 * token and config values live in the "system_prefrence" SharedPreferences, which putToken writes
 * and initCommonPrams, initSystemConfig and getToken read. The memory callbacks clear the image
 * loader's memory cache.
 */
package com.zalnenex.soft.ui.activity;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.zalnenex.soft.R;
import com.zalnenex.soft.bean.User;
import com.zalnenex.soft.http.PrintInterceptor;
import com.zalnenex.soft.utils.CommonUtils;
import com.zalnenex.soft.utils.Constants;
import com.core.library.ExceptionManager;
import com.core.library.utils.logger.Logger;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.squareup.okhttp.OkHttpClient;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.Recorder;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.Zone;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit.Retrofit;
import retrofit.GsonConverterFactory;

public class CoachApplication extends Application {
    /**
     * Holds the runtime class name, so a subclass reports its own name.
     */
    public final String TAG = getClass().getName();
    public Retrofit                retrofit_2       = null;
    public User                    userInfo;
    public String                  token;
    /**
     * Filled by initSystemConfig from preferences; a key that was never stored maps to an empty
     * string, not null.
     */
    public Map<String, String>     configMap        = new HashMap<>();
    /**
     * Base request parameters token, ver and device; putToken keeps the token entry in step with
     * preferences.
     */
    public Map<String, String>     common_params    = new HashMap<>();
    /**
     * 文件上传
     */
    public UploadManager           uploadManager;

    /**
     * Set in onCreate; getInstance returns null if called before the application has been created.
     */
    private static CoachApplication coachApplication = null;
    public static  CoachApplication getInstance() {
        return coachApplication;
    }

    public String                   push_id;

    @Override public void onCreate() {
        super.onCreate();
        // Assigned before any init step, so code they run, and the crash callback, can reach the
        // instance through getInstance.
        coachApplication = this;

        // 初始化百度地图
        SDKInitializer.initialize(this);

        // 初始化Universal-ImageLoader
        initUniversalImageLoader();

        // 初始化Retrofit
        initRetrofit();

        // 初始化异常管理器
        initException();

        // 初始化友盟
        initUmeng();

        //初始化系统配置
        initSystemConfig();
        //初始化基本参数
        initCommonPrams();
        //初始化七牛
        initQIniu();
        //初始化推送
        initPush();

    }


    /**
     * 初始化推送
     */
    private void initPush() {
        //推送
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        // resumePush restarts delivery in case push was stopped earlier.
        JPushInterface.resumePush(getApplicationContext());
        push_id = JPushInterface.getUdid(this);
        push_id = JPushInterface.getRegistrationID(this);
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
        builder.statusBarDrawable = R.mipmap.ic_launcher;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL; //设置为自动消失
        builder.notificationDefaults = Notification.DEFAULT_SOUND; //设置为铃声
        // Registered as builder 1, so notifications that ask for builder id 1 get the launcher
        // icon, the default sound and removal on tap.
        JPushInterface.setPushNotificationBuilder(1, builder);
    }

    /**
     * 七牛的文件上传 ,参数等配置
     */
    private void initQIniu() {
        // 分片上传断点记录的保存位置
        File file = new File(getCacheDir(), "file_upload");
        // FileRecorder keeps its records in this directory, so it is created first; mkdirs also
        // creates any missing parents.
        if (!file.exists()) {
            file.mkdirs();
        }
        String dirPath = file.getAbsolutePath();

        // 断点记录文件名：key加上反转的文件路径，避免记录文件冲突
        KeyGenerator keyGen = new KeyGenerator() {
            public String gen(String key, File file) {
                // Example: key "abc" with file /sdcard/a.jpg gives "abc_._gpj.a/dracds/", so the
                // same key uploaded from two paths gets two record files.
                return key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
            }
        };

        // 上传配置
        Configuration.Builder builder = new Configuration.Builder() //
            .chunkSize(256 * 1024)  //分片上传时，每片的大小
            .putThreshhold(512 * 1024)  // 启用分片上传阀值
            .connectTimeout(10) // 链接超时，秒
            .responseTimeout(60) // 服务器响应超时，秒
            .zone(Zone.zone0); // 设置区域

        // If the recorder cannot be created, the error is only printed and the builder is built
        // without it; uploads still run, but without resume records.
        try {
            Recorder recorder = new FileRecorder(dirPath);
            builder.recorder(recorder, keyGen);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Configuration config = builder.build();

        // 重用uploadManager
        uploadManager = new UploadManager(config);
    }

    /**
     * 存储token
     */
    public void putToken(String token) {
        // A null or empty token is ignored, so it never clears the stored one. Otherwise
        // preferences, the field and common_params all take the new value, and commit writes
        // synchronously.
        if (!TextUtils.isEmpty(token)) {
            SharedPreferences sharedPreferences = getSharedPreferences("system_prefrence", Context.MODE_PRIVATE);
            if (!sharedPreferences.getString("token", "").equals(token)) {
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("token", token);
            this.token = token;
            common_params.put("token", token);
            editor.commit();
        }
    }

    /**
     * 初始化基本参数
     */
    private void initCommonPrams() {
        // The stored token, or an empty string if none was saved; putToken later replaces this
        // entry.
        token = getSharedPreferences("system_prefrence", Context.MODE_PRIVATE).getString("token", "");
        common_params.put("token", token);
        // Concatenating with "" turns a null version name into the string "null".
        common_params.put("ver", CommonUtils.getVersionName(this) + "");
        common_params.put("device", "android");
    }

    /**
     * 初化系统配置
     */
    public void initSystemConfig() {
        // Public and repeatable; each call overwrites the five entries with the current preference
        // values.
        SharedPreferences sharedPreferences = getSharedPreferences("system_prefrence", Context.MODE_PRIVATE);
        configMap.put("n", sharedPreferences.getString("n", ""));
        configMap.put("rkey", sharedPreferences.getString("rkey", ""));
        configMap.put("e", sharedPreferences.getString("e", ""));
        configMap.put("upurl", sharedPreferences.getString("upurl", ""));
        configMap.put("uptoken", sharedPreferences.getString("uptoken", ""));
    }

    /**
     * 初始化友盟
     */
    private void initUmeng() {
    }

    /**
     * 初始化Retrofit
     */
    private void initRetrofit() {
        OkHttpClient client = new OkHttpClient();
        client.interceptors().add(new PrintInterceptor());
        // The base URL comes from the system property coach.base_url when it is set, and from
        // Constants.BASE_URL otherwise. PrintInterceptor is added as an application interceptor on
        // this client, so every Retrofit call goes through it, and bodies are converted with Gson.
        retrofit_2 = new Retrofit.Builder()
            .baseUrl(System.getProperty("coach.base_url", Constants.BASE_URL))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create()).build();
    }

    /**
     * 初始化全局异常控制器
     */
    private void initException() {
        ExceptionManager exceptionManager = ExceptionManager.getInstance();
        exceptionManager.init(this);
        exceptionManager.setRestartActivity(MainActivity.class);
        // On an uncaught exception, the analytics agent is told the process is ending. A separate
        // thread then waits 200 ms, opens MainActivity if logged in or LoginActivity if not, and
        // kills this process.
        exceptionManager.setExceptionListener(new ExceptionManager.ExceptionListener() {
            @Override public void callBack(Thread thread, Throwable ex) {
                MobclickAgent.onKillProcess(CoachApplication.getInstance());
                new Thread(new Runnable() {
                    @Override public void run() {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(CoachApplication.this, MainActivity.class);
                        if (!Constants.IsLogin(CoachApplication.this)) {
                            intent = new Intent(CoachApplication.this, LoginActivity.class);
                        }
                        // NEW_TASK is required because the start comes from the application
                        // context, not an activity; CLEAR_TASK drops the screens of the crashed
                        // task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }).start();
            }
        });
    }

    public String getToken() {
        // Reloads lazily when the field is null or empty; if nothing is stored, it returns "" and
        // reads preferences again on every call.
        if (token == null || "".equals(token)) {
            SharedPreferences sharedPreferences = getSharedPreferences("system_prefrence", Context.MODE_PRIVATE);
            token = sharedPreferences.getString("token", "");
        }
        return token;
    }

    @Override public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Levels 60 and above, including TRIM_MEMORY_COMPLETE at 80, empty the image memory cache;
        // levels 40 to 59 only log and keep the cache.
        if (level >= TRIM_MEMORY_MODERATE) { // 60
            Logger.v("evicting entire thumbnail cache", "");
            ImageLoader.getInstance().clearMemoryCache();
        } else if (level >= TRIM_MEMORY_BACKGROUND) { // 40
            Logger.v("evicting oldest half of thumbnail cache", "");
        }
    }

    @Override public void onLowMemory() {
        super.onLowMemory();
        // Clears only the memory cache; cached files on disk remain.
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * 初始化Universal-ImageLoader
     */
    private void initUniversalImageLoader() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        File cacheDir = StorageUtils.getCacheDirectory(this);
        File imageCacheDir = new File(cacheDir, "image_cache");
        // The cache lives in the app's heap, so it is never sized beyond the heap's limit.
        long mem = Math.min(mi.availMem, Runtime.getRuntime().maxMemory());
        // Example: 1.5 GB available with a 256 MB heap limit gives 256 MB, so both memory cache
        // settings below get 64 MB.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
            // 内存缓存图片的最大尺寸
            .memoryCacheExtraOptions(480, 800)
            // 磁盘缓存图片的最大尺寸
            .diskCacheExtraOptions(480, 800, null)
            // 线程池内线程的数量
            .threadPoolSize(3)
            // 线程优先级
            .threadPriority(Thread.MIN_PRIORITY)
            // 内存缓存，取可用内存的四分之一
            .memoryCache(new LruMemoryCache((int) (mem / 4)))
            // 内存缓存大小
            .memoryCacheSize((int) (mem / 4))
            //磁盘缓存目录
            .diskCache(new UnlimitedDiskCache(imageCacheDir))
            //磁盘缓存大小
            .diskCacheSize(100 * 1024 * 1024)
            //图片磁盘缓存中目录中文件的最大数量值
            .diskCacheFileCount(100)
            //缓存文件名生成器
            .diskCacheFileNameGenerator(new Md5FileNameGenerator())
            .writeDebugLogs()
            .build();

        ImageLoader.getInstance().init(configuration);
    }
}
