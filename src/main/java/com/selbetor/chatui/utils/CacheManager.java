/*
 * Keeps serialized objects as files named by key in the app's cache directory, with CACHE_TIME as
 * the age limit. saveObject and readObject share the same key-to-file mapping, and readObject
 * deletes any file that fails to deserialize. deleteAllFailureCache removes files older than the
 * limit, while isCacheDataFailure compares against the last-clean time kept by HXPreferenceUtils
 * rather than any file's age.
 */
package com.selbetor.chatui.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 数据缓存：对象序列化后存放在应用的缓存目录，保存超过CACHE_TIME的为失效缓存
 */
public class CacheManager {
    /** 缓存有效期：7天 */
    public static final long CACHE_TIME = 7L * 24 * 60 * 60 * 1000;

    private static File file(Context context, String key) {
        return new File(context.getCacheDir(), key);
    }

    public static boolean saveObject(Context context, Serializable ser, String key) {
        // Overwrites any existing file for the key; any exception is logged and turns into false.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(context, key)))) {
            out.writeObject(ser);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 读取缓存的对象；没有缓存或读取失败时返回null */
    public static Serializable readObject(Context context, String key) {
        File f = file(context, key);
        if (!f.exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return (Serializable) in.readObject();
        } catch (Exception e) {
            // A corrupt or unreadable file is deleted so later reads return null straight away
            // instead of failing again.
            f.delete();
            return null;
        }
    }

    public static void deleteCache(Context context, String key) {
        file(context, key).delete();
    }

    /** 距上次清理缓存是否已超过有效期 */
    public static boolean isCacheDataFailure() {
        long oldDate = HXPreferenceUtils.getInstance().getOldDate();
        // With no stored time the old date is 0, so this reports true until a clean time has been
        // saved.
        return System.currentTimeMillis() - oldDate > CACHE_TIME;
    }

    /** 删除所有失效的缓存 */
    public static void deleteAllFailureCache(Context context) {
        File[] files = context.getCacheDir().listFiles();
        if (files == null) return;
        long now = System.currentTimeMillis();
        for (File f : files) {
            // Only plain files are aged out, by last-modified time, and subdirectories are left
            // alone; with the 7-day limit, a file last written 8 days ago is deleted.
            if (f.isFile() && now - f.lastModified() > CACHE_TIME) f.delete();
        }
    }
}
