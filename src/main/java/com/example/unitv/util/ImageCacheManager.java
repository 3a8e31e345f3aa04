/*
 * Loads images into views and warms Glide's disk and memory caches. Both paths go through one
 * listener that reports to an optional callback and records the URLs that loaded. isImageCached
 * answers from that record only, not from Glide's caches.
 */
package com.example.unitv.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Carregamento e pré-carregamento de imagens dos fragments pelo Glide (cache em disco e memória),
 * lembrando quais URLs já foram carregadas.
 */
public class ImageCacheManager {
    private static final String TAG = "ImageCacheManager";
    /**
     * Grows for the life of the process and is never cleared, not even by clearMemoryCache, so it
     * records URLs that loaded at least once, not what is still cached.
     */
    private static final Set<String> cachedUrls = ConcurrentHashMap.newKeySet();

    public interface LoadCallback {
        void onLoadStart();
        void onLoadSuccess();
        void onLoadFailed();
    }

    public static void loadFragmentImage(Context context, String url, ImageView imageView, LoadCallback callback) {
        // Fired synchronously before the request starts; success or failure arrives later through
        // the listener.
        if (callback != null) callback.onLoadStart();
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(listener(url, callback))
                .into(imageView);
    }

    public static void loadKidsImage(Context context, String url, ImageView imageView, LoadCallback callback) {
        // Follows exactly the same path as loadFragmentImage.
        loadFragmentImage(context, url, imageView, callback);
    }

    public static void preloadImages(Context context, List<String> urls) {
        // The application context ties preloads to the app rather than to a screen, so leaving the
        // screen does not cancel them.
        Context appContext = context.getApplicationContext();
        for (String url : urls) {
            // Null or blank URLs are skipped rather than requested.
            if (url == null || url.trim().isEmpty()) continue;
            Glide.with(appContext)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(listener(url, null))
                    .preload();
        }
    }

    public static boolean isImageCached(String url) {
        return url != null && cachedUrls.contains(url);
    }

    public static void clearMemoryCache(Context context) {
        Glide.get(context).clearMemory();
    }

    private static RequestListener<Drawable> listener(String url, LoadCallback callback) {
        return new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                Log.w(TAG, "Failed to load image: " + url);
                if (callback != null) callback.onLoadFailed();
                // Returning false lets Glide carry on with its normal handling, such as placing an
                // error drawable or the loaded image in the target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Recorded for any successful load, whether it came from the network or a cache.
                cachedUrls.add(url);
                if (callback != null) callback.onLoadSuccess();
                return false;
            }
        };
    }
}
