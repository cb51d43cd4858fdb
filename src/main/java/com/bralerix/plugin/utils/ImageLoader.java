/*
 * load hands Glide a SimpleTarget that forwards either the decoded bitmap or the failure to the
 * Callback. A SimpleTarget built without a size asks Glide for the original image size. Subclasses
 * must supply onSuccess and may override onLoadFailed.
 */
package com.bralerix.plugin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Loads an image url into a bitmap with Glide and hands it to a callback on the main thread.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";

    public static void load(Context context, final String url, final Callback<Bitmap> callback) {
        // Glide.with(context) ties the request to that context's lifecycle, so stopping it can
        // drop the callback.
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                callback.onSuccess(resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                callback.onLoadFailed(e, errorDrawable);
            }
        });
    }

    public abstract static class Callback<T> {

        public abstract void onSuccess(T result);

        /**
         * By default a failure is only logged under TAG.
         */
        public void onLoadFailed(Exception e, Drawable errDrawable) {
            Log.w(TAG, "image load failed", e);
        }
    }
}
