/*
 * Stand-in for the Qiniu SDK's com.qiniu.android.storage.UpCancellationSignal, the type of the
 * last UploadOptions argument: an upload stops between chunks once it reports true.
 */
package com.qiniu.android.storage;

public interface UpCancellationSignal {

    boolean isCancelled();
}
