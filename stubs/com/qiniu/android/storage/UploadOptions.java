/*
 * Stand-in for the Qiniu SDK's com.qiniu.android.storage.UploadOptions: per-upload options.
 */
package com.qiniu.android.storage;

import java.util.HashMap;
import java.util.Map;

public final class UploadOptions {

    /** 自定义变量，名字以 "x:" 开头，随上传请求一起发送 */
    final Map<String, String> params;
    /** 文件的 Content-Type，为空时使用 application/octet-stream */
    final String mimeType;
    /** 为 true 时发送文件的 crc32，由服务端校验 */
    final boolean checkCrc;
    final UpProgressHandler progressHandler;
    final UpCancellationSignal cancellationSignal;

    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        // All keys are kept; the SDK keeps only "x:" keys here, and this stub filters them when
        // uploading.
        this.params = params == null ? new HashMap<String, String>() : params;
        this.mimeType = mimeType == null || mimeType.isEmpty() ? "application/octet-stream" : mimeType;
        this.checkCrc = checkCrc;
        this.progressHandler = progressHandler;
        this.cancellationSignal = cancellationSignal;
    }
}
