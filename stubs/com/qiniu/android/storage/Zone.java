/*
 * Stand-in for the Qiniu SDK's com.qiniu.android.storage.Zone (the storage region an upload goes
 * to). Only the region the app configures exists; the stand-in's uploads always go to the server
 * named by the system property coach.base_url (see UploadManager).
 */
package com.qiniu.android.storage;

public final class Zone {

    /** 华东区 */
    public static final Zone zone0 = new Zone("zone0");

    public final String name;

    private Zone(String name) {
        this.name = name;
    }
}
