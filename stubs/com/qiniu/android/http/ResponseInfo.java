/*
 * Stand-in for the Qiniu SDK's com.qiniu.android.http.ResponseInfo: how an upload request ended.
 */
package com.qiniu.android.http;

public final class ResponseInfo {

    /** 请求被取消 */
    public static final int Cancelled = -2;
    /** 网络错误，没有收到服务器的回应 */
    public static final int NetworkError = -1;

    /** HTTP 状态码，或上面的负数错误码 */
    public final int statusCode;
    /** 出错时的说明，成功时为 null */
    public final String error;
    /** 上传到的服务器 */
    public final String host;
    /** 耗时，秒 */
    public final double duration;

    public ResponseInfo(int statusCode, String error, String host, double duration) {
        this.statusCode = statusCode;
        this.error = error;
        this.host = host;
        this.duration = duration;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    public boolean isCancelled() {
        return statusCode == Cancelled;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ENGLISH, "{ResponseInfo: status:%d, error:%s, host:%s, duration:%.3f s}",
                statusCode, error, host, duration);
    }
}
