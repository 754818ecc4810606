/*
 * Sets up the Universal Image Loader once, with a default configuration built from the application
 * context, and passes each image load to its shared loader together with a listener.
 */
package com.talnenix.crosspromotelib.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImageLoaderUtils {
    private static ImageLoaderUtils sInstance;

    private ImageLoaderUtils(Context context) {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
    }

    /**
     * Synchronized, so concurrent first calls create, and so initialize, only one instance; the
     * context of every later call is ignored.
     */
    public static synchronized ImageLoaderUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ImageLoaderUtils(context);
        }
        return sInstance;
    }

    public void loadImage(String url, ImageloaderListenerImpl listener) {
        ImageLoader.getInstance().loadImage(url, listener);
    }

    /**
     * Empty subclass, so callers override only the loading events they need.
     */
    public static class ImageloaderListenerImpl extends SimpleImageLoadingListener {
    }
}
