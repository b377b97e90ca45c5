/*
 * Stand-in for the Qiniu SDK's com.qiniu.android.storage.KeyGenerator: names the Recorder entry of
 * an upload from the upload key and the file.
 */
package com.qiniu.android.storage;

import java.io.File;

public interface KeyGenerator {

    String gen(String key, File file);
}
