/*
 * Lookups try memory and then disk, and a bitmap decoded from disk is promoted into memory. Each
 * put writes both levels and then trims the disk. A disk hit refreshes the file's modification
 * time, and trim sorts by that time, so files go roughly in order of least recent use. Both public
 * methods are synchronized, so reads, writes and trims on one instance never interleave.
 */
package com.peldebex.tripple;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.peldebex.helper.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Image cache for Volley: a memory LruCache in front of one file per image under the app cache
 * directory. Files are named by the MD5 of the key; the oldest go once the total passes maxBytes.
 */
public class DiskLruBitmapCache implements ImageLoader.ImageCache {
    private final File mDir;
    private final int mMaxBytes;
    private final Bitmap.CompressFormat mFormat;
    private final int mQuality;
    private final LruCache<String, Bitmap> mMemoryCache;

    public DiskLruBitmapCache(Context ctx, String uniqueName, int maxBytes, Bitmap.CompressFormat format, int quality) {
        // Any character other than a letter, digit, dot, underscore or dash becomes an underscore;
        // for example "img/v1" gives the folder "img_v1".
        mDir = new File(ctx.getApplicationContext().getCacheDir(), uniqueName.replaceAll("[^A-Za-z0-9._-]", "_"));
        mMaxBytes = maxBytes;
        mFormat = format;
        mQuality = quality;
        // The memory level is capped at an eighth of the heap limit in bytes; for example, a 256
        // MB limit gives 32 MB.
        mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The size is the pixel bytes (row bytes times height), so the cap counts bytes,
                // not entries.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    @Override
    public synchronized Bitmap getBitmap(String key) {
        Bitmap bitmap = mMemoryCache.get(key);
        if (bitmap == null) {
            File file = new File(mDir, hash(key));
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    // The modification time doubles as the last use, for trimming.
                    file.setLastModified(System.currentTimeMillis());
                    mMemoryCache.put(key, bitmap);
                }
            }
        }
        return bitmap;
    }

    @Override
    public synchronized void putBitmap(String key, Bitmap bitmap) {
        mMemoryCache.put(key, bitmap);
        mDir.mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(mDir, hash(key)));
            bitmap.compress(mFormat, mQuality, out);
        } catch (IOException e) {
            LogUtils.printStackTrace(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtils.printStackTrace(e);
                }
            }
        }
        trim();
    }

    private void trim() {
        // listFiles returns null when the directory is missing or unreadable, and then there is
        // nothing to trim.
        File[] files = mDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.valueOf(a.lastModified()).compareTo(b.lastModified());
            }
        });
        // Deletes until the total is at or below the limit. For example, with files of 40, 30 and
        // 50 bytes (oldest first) and a 70-byte limit, the total of 120 drops to 80 and then to
        // 50, and the loop stops. A newest file larger than the limit is deleted too.
        for (int i = 0; i < files.length && total > mMaxBytes; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private static String hash(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes());
            // Pads the hex form to 32 digits because BigInteger drops leading zeros; signum 1
            // keeps the value positive.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // When MD5 is unavailable, falls back to the key's decimal hashCode, which may be
            // negative, such as "-123".
            return String.valueOf(key.hashCode());
        }
    }
}
