/*
 * Stores strings as one file per key in an ACache folder under the app cache directory. Each file
 * starts with a line holding an expiry time in epoch milliseconds, where 0 means never, followed
 * by the value. getAsString parses that line and, once the time has passed, deletes the file and
 * returns null.
 */
package com.peltalix.duoraorder_version1.helper;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件缓存：每个key一个文件，存在应用的缓存目录下，可设置有效时间（秒）
 */
public class ACache {
    private File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        // mkdirs just returns false when the folder already exists, so calling get repeatedly is
        // harmless.
        dir.mkdirs();
        return new ACache(dir);
    }

    public void put(String key, String value) {
        write(key, "0\n" + value);
    }

    public void put(String key, String value, int saveTime) {
        // The long literal keeps the multiplication out of int range. For example, saveTime 60 at
        // 1,000,000 ms gives a deadline of 1,060,000.
        long deadline = System.currentTimeMillis() + saveTime * 1000L;
        write(key, deadline + "\n" + value);
    }

    //没有或已过期时返回null
    public String getAsString(String key) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        String content;
        try {
            FileInputStream in = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                read += in.read(bytes, read, bytes.length - read);
            }
            in.close();
            content = new String(bytes, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Only the first newline splits the header from the value, so values may themselves
        // contain newlines.
        int line = content.indexOf('\n');
        long deadline = Long.parseLong(content.substring(0, line));
        if (deadline != 0 && deadline < System.currentTimeMillis()) {
            file.delete();
            return null;
        }
        return content.substring(line + 1);
    }

    private void write(String key, String content) {
        try {
            FileOutputStream out = new FileOutputStream(getFile(key));
            out.write(content.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File getFile(String key) {
        // The file name is the decimal key hash, so keys with equal hash codes read and write the
        // same file.
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }
}
