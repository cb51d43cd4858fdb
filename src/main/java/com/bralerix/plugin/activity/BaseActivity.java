package com.bralerix.plugin.activity;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.common.track.Tracker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Base of the app's screens: reports the page named by {@link PageName} when it shows, and runs
 * delayed work on the main thread.
 */
public class BaseActivity extends AppCompatActivity {

    /** The page name reported to the tracker when the screen shows. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface PageName {
        String value();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onResume() {
        super.onResume();
        // PageName is not @Inherited, so each screen class needs its own annotation to be
        // reported.
        PageName pageName = getClass().getAnnotation(PageName.class);
        if (pageName != null) {
            Tracker.onEvent(this, pageName.value(), "show");
        }
    }

    public void postDelay(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
    }

    @Override
    protected void onDestroy() {
        // The null token removes every runnable posted through postDelay, so none runs after the
        // screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
