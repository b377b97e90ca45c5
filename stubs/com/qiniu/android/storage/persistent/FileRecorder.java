/*
 * Stand-in for the Qiniu SDK's com.qiniu.android.storage.persistent.FileRecorder: a Recorder that
 * keeps each record as a file in a directory.
 */
package com.qiniu.android.storage.persistent;

import com.qiniu.android.storage.Recorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileRecorder implements Recorder {

    private final String directory;

    public FileRecorder(String directory) throws IOException {
        this.directory = directory;
        File dir = new File(directory);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("mkdir failed: " + directory);
        }
        if (!dir.isDirectory()) {
            throw new IOException("not a directory: " + directory);
        }
    }

    @Override
    public void set(String key, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(fileOf(key))) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] get(String key) {
        File file = fileOf(key);
        // Unlike the SDK's FileRecorder, which deletes a record that has grown out of date and
        // gives null for it, this stub returns a stored record of any age.
        if (!file.exists()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void del(String key) {
        fileOf(key).delete();
    }

    /** 记录的文件名是 key 的 sha1，key 中可以有任何字符 */
    private File fileOf(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));
            return new File(directory, String.format("%040x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
