/*
 * Downloads list icons on a small shared thread pool and caches them in memory by URL. On the main
 * thread, it sets each result on whichever list child currently carries the tag given at request
 * time. Pending downloads are tracked per URL, so repeated requests collapse into one.
 * cancelAllTasks interrupts and forgets them all, so a later request for the same URL starts
 * fresh.
 */
package com.gardatra.mobilewoniu.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.gardatra.mobilewoniu.entity.AppItem;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 列表图标加载：按URL在后台线程下载图片，回到主线程后放进列表中以该标记查找到的ImageView。
 * 图片缓存在内存中；列表滚动时取消所有未完成的加载。
 */
public class DownloadGridImgLoader {

    /**
     * The pool is static, so all loader instances share the same three download threads.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    private final AbsListView listView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> cache;
    /** 未完成的加载，键为图标URL */
    private final Map<String, Future<?>> tasks = new HashMap<String, Future<?>>();

    public DownloadGridImgLoader(AbsListView listView) {
        this.listView = listView;
        // The budget is in bytes, one eighth of the maximum heap. A 64 MB heap, for example,
        // allows about 8 MB of bitmaps.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Row bytes times height gives each bitmap's pixel size, so eviction follows
                // memory use rather than entry count.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    /**
     * 已缓存的图标立即显示，否则在后台加载，完成后放进带有该ImageView当前标记的视图。
     */
    public void showImage(ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Bitmap bitmap = cache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // The tag is read now, not when the download ends. A row whose tag has changed by then
            // will not receive this image, and a null tag only fills the cache.
            load(url, imageView.getTag());
        }
    }

    /**
     * 加载 [start, end) 范围内各行的图标，行的ImageView以 图标URL+appId 为标记。
     */
    public void loadAppImages(List<AppItem> datas, int start, int end) {
        // end is clamped to the list size, but start is not checked. start 5, end 12 and size 8
        // load rows 5 to 7.
        for (int i = start; i < end && i < datas.size(); i++) {
            AppItem item = datas.get(i);
            String url = item.getIconUrl();
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            // This tag must equal the one the adapter set on the row's ImageView, or setBitmap
            // finds no view.
            Object tag = url + item.getAppId();
            Bitmap bitmap = cache.get(url);
            if (bitmap != null) {
                setBitmap(tag, bitmap);
            } else {
                load(url, tag);
            }
        }
    }

    /**
     * 取消所有未完成的加载。
     */
    public void cancelAllTasks() {
        synchronized (tasks) {
            for (Future<?> task : tasks.values()) {
                // cancel(true) interrupts downloads in progress. A result already posted to the
                // main thread still runs and is still cached.
                task.cancel(true);
            }
            tasks.clear();
        }
    }

    private void load(final String url, final Object tag) {
        synchronized (tasks) {
            // A second request for a pending URL is dropped together with its tag, so only the
            // first requester's view gets the image.
            if (tasks.containsKey(url)) {
                return;
            }
            tasks.put(url, EXECUTOR.submit(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = getBitmapFromUrl(url);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Removal happens before the null check, so a failed download can be
                            // retried by a later call.
                            synchronized (tasks) {
                                tasks.remove(url);
                            }
                            // Null means the download or decode failed. Nothing is cached, so the
                            // next showImage tries again.
                            if (bitmap != null) {
                                cache.put(url, bitmap);
                                setBitmap(tag, bitmap);
                            }
                        }
                    });
                }
            }));
        }
    }

    private void setBitmap(Object tag, Bitmap bitmap) {
        if (tag == null) {
            return;
        }
        // Only attached children are searched. If the row has scrolled away, the bitmap is cached
        // but not shown.
        View view = listView.findViewWithTag(tag);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        }
    }

    private static Bitmap getBitmapFromUrl(String url) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            in = connection.getInputStream();
            // decodeStream returns null for data it cannot decode, which is treated like a failed
            // download.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            L.e("DownloadGridImgLoader", "load " + url + " failed: " + e);
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
