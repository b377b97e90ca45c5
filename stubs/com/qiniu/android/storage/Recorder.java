/*
 * Stand-in for the Qiniu SDK's com.qiniu.android.storage.Recorder: keeps the progress record of a
 * chunked upload under a key.
 */
package com.qiniu.android.storage;

public interface Recorder {

    void set(String key, byte[] data);

    byte[] get(String key);

    void del(String key);
}
