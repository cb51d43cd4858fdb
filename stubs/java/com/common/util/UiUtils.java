// Stand-in for the maker's shared library class com.common.util.UiUtils: sets a drawable resource
// as a view's background, decoded by Glide (3.7.0) off the main thread and sized to the view.
package com.common.util;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

public class UiUtils {

    /**
     * Loads {@code drawableId} with the fragment's Glide request manager (tied to its lifecycle) into
     * the background of {@code view}.
     */
    public static void setBackgroundByGlide(Fragment fragment, int drawableId, View view) {
        load(Glide.with(fragment), drawableId, view);
    }

    /**
     * Loads {@code drawableId} with the context's Glide request manager into the background of
     * {@code view}.
     */
    public static void setBackgroundByGlide(Context context, int drawableId, View view) {
        load(Glide.with(context), drawableId, view);
    }

    private static void load(RequestManager requestManager, int drawableId, View view) {
        requestManager.load(drawableId).into(new ViewTarget<View, GlideDrawable>(view) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                view.setBackground(resource);
            }
        });
    }
}
