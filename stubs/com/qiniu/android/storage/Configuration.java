/*
 * Stand-in for the Qiniu SDK's com.qiniu.android.storage.Configuration and its Builder: the upload
 * settings UploadManager works with.
 */
package com.qiniu.android.storage;

public final class Configuration {

    /** 分片上传时每片的大小，字节 */
    public final int chunkSize;
    /** 超过这个大小的文件分片上传并记录进度，字节 */
    public final int putThreshold;
    /** 连接超时，秒 */
    public final int connectTimeout;
    /** 服务器响应超时，秒 */
    public final int responseTimeout;
    public final Zone zone;
    public final Recorder recorder;
    public final KeyGenerator keyGen;

    private Configuration(Builder builder) {
        chunkSize = builder.chunkSize;
        putThreshold = builder.putThreshold;
        connectTimeout = builder.connectTimeout;
        responseTimeout = builder.responseTimeout;
        zone = builder.zone;
        recorder = builder.recorder;
        keyGen = builder.keyGen;
    }

    public static class Builder {
        private int chunkSize = 256 * 1024;
        private int putThreshold = 512 * 1024;
        private int connectTimeout = 10;
        private int responseTimeout = 60;
        private Zone zone = Zone.zone0;
        private Recorder recorder;
        private KeyGenerator keyGen;

        public Builder chunkSize(int size) {
            chunkSize = size;
            return this;
        }

        public Builder putThreshhold(int size) {
            putThreshold = size;
            return this;
        }

        public Builder connectTimeout(int timeout) {
            connectTimeout = timeout;
            return this;
        }

        public Builder responseTimeout(int timeout) {
            responseTimeout = timeout;
            return this;
        }

        public Builder zone(Zone zone) {
            this.zone = zone;
            return this;
        }

        public Builder recorder(Recorder recorder, KeyGenerator keyGen) {
            this.recorder = recorder;
            this.keyGen = keyGen;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
