/*
 * Stand-in for the Qiniu SDK's com.qiniu.android.storage.UpProgressHandler: called on the main
 * thread with the part of the file sent so far (0 to 1).
 */
package com.qiniu.android.storage;

public interface UpProgressHandler {

    void progress(String key, double percent);
}
