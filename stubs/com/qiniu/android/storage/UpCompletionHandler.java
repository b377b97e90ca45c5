/*
 * Stand-in for the Qiniu SDK's com.qiniu.android.storage.UpCompletionHandler: called on the main
 * thread when an upload ends; response is null when it failed.
 */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {

    void complete(String key, ResponseInfo info, JSONObject response);
}
