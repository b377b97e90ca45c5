/*
 * Stand-in for the Qiniu SDK's com.qiniu.android.storage.UploadManager. put() uploads the file for
 * real, over HTTP on a background thread, to the server that the system property coach.base_url
 * names (default Constants.BASE_URL): POST {base}/upload?key=..&token=.. with the file's bytes as
 * the body. That server (stubs/server/CoachServer) checks the token issued by /upload/uptoken,
 * stores the file and answers {"key": .., "hash": ..}. The completion handler is then called on the
 * main thread with the key and the answer, or with a null answer when the upload failed.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;
import com.zalnenex.soft.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;

public final class UploadManager {

    private final Configuration config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UploadManager(Configuration config) {
        this.config = config;
    }

    /**
     * Uploads file under key with the upload token. Files larger than the configuration's
     * putThreshold are sent in chunkSize pieces, with progress reported after each piece and kept
     * in the configuration's Recorder until the upload ends.
     */
    public void put(final File file, final String key, final String token,
                    final UpCompletionHandler completionHandler, UploadOptions options) {
        final UploadOptions opts = options == null ? new UploadOptions(null, null, false, null, null) : options;
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(file, key, token, completionHandler, opts);
            }
        }, "qiniu-upload").start();
    }

    private void upload(File file, final String key, String token, UpCompletionHandler completionHandler,
                        final UploadOptions options) {
        long begin = System.currentTimeMillis();
        String base = System.getProperty("coach.base_url", Constants.BASE_URL);
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        String host = base;
        if (file == null || !file.isFile()) {
            finish(completionHandler, key, new ResponseInfo(-3, "file not found: " + file, host, 0), null);
            return;
        }
        long size = file.length();
        boolean chunked = size > config.putThreshold;
        String recordKey = null;
        // Records are only written and deleted here and never read back with get, so putting the
        // same file again starts from byte 0; the Qiniu SDK reads the record and resumes from its
        // offset.
        if (chunked && config.recorder != null) {
            recordKey = config.keyGen != null ? config.keyGen.gen(key, file) : key;
        }
        HttpURLConnection connection = null;
        try {
            // The whole file goes as the raw body of one POST, with key and token in the query
            // string; the Qiniu SDK sends a multipart form for small files and separate per-block
            // requests for large ones.
            StringBuilder url = new StringBuilder(base).append("/upload?key=").append(encode(key))
                    .append("&token=").append(encode(token == null ? "" : token));
            for (Map.Entry<String, String> param : options.params.entrySet()) {
                if (param.getKey().startsWith("x:")) {
                    url.append('&').append(encode(param.getKey())).append('=').append(encode(param.getValue()));
                }
            }
            if (options.checkCrc) {
                url.append("&crc32=").append(crc32(file));
            }
            connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setConnectTimeout(config.connectTimeout * 1000);
            connection.setReadTimeout(config.responseTimeout * 1000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", options.mimeType);
            connection.setFixedLengthStreamingMode(size);

            // chunkSize only sets how much of that single request body is written and reported per
            // step, unlike the SDK, where each chunk is a request of its own.
            byte[] buffer = new byte[chunked ? Math.max(1, config.chunkSize) : (int) Math.max(1, size)];
            long sent = 0;
            boolean cancelled = false;
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                int n;
                while ((n = readFully(in, buffer)) > 0) {
                    if (options.cancellationSignal != null && options.cancellationSignal.isCancelled()) {
                        cancelled = true;
                        break;
                    }
                    out.write(buffer, 0, n);
                    sent += n;
                    if (recordKey != null) {
                        record(recordKey, file, sent);
                    }
                    if (options.progressHandler != null) {
                        final double percent = size == 0 ? 1.0 : (double) sent / size;
                        final UpProgressHandler progressHandler = options.progressHandler;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressHandler.progress(key, percent);
                            }
                        });
                    }
                }
            } catch (IOException e) {
                // closing a fixed-length body that was cut short fails; that is the cancellation
                if (!cancelled) {
                    throw e;
                }
            }
            if (cancelled) {
                finish(completionHandler, key, new ResponseInfo(ResponseInfo.Cancelled, "cancelled by user",
                        host, seconds(begin)), null);
                return;
            }
            int status = connection.getResponseCode();
            InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = body == null ? "" : new String(readAll(body), StandardCharsets.UTF_8);
            if (status == 200) {
                if (recordKey != null) {
                    config.recorder.del(recordKey);
                }
                finish(completionHandler, key, new ResponseInfo(status, null, host, seconds(begin)), new JSONObject(text));
            } else {
                String error = text;
                try {
                    error = new JSONObject(text).optString("error", text);
                } catch (JSONException ignored) {
                    // the body is not JSON; report it as it is
                }
                finish(completionHandler, key, new ResponseInfo(status, error, host, seconds(begin)), null);
            }
        } catch (IOException | JSONException e) {
            finish(completionHandler, key, new ResponseInfo(ResponseInfo.NetworkError, e.toString(), host, seconds(begin)), null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void finish(final UpCompletionHandler completionHandler, final String key, final ResponseInfo info,
                        final JSONObject response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                completionHandler.complete(key, info, response);
            }
        });
    }

    /** 记录分片上传的进度：文件大小、修改时间和已发送的字节数 */
    private void record(String recordKey, File file, long sent) {
        try {
            JSONObject record = new JSONObject();
            record.put("size", file.length());
            record.put("modify_time", file.lastModified());
            record.put("offset", sent);
            config.recorder.set(recordKey, record.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static double seconds(long begin) {
        return (System.currentTimeMillis() - begin) / 1000.0;
    }

    private static String encode(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static long crc32(File file) throws IOException {
        CRC32 crc = new CRC32();
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(file)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                crc.update(buffer, 0, n);
            }
        }
        return crc.getValue();
    }

    /** Fills buffer as far as the stream allows; returns the bytes read, 0 at the end. */
    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int read = 0;
        while (read < buffer.length) {
            int n = in.read(buffer, read, buffer.length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        return read;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
