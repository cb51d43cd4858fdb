/*
 * Builds one Retrofit client for the store server on first use and hands out its StoreApi. Gson
 * parses bodies, and every callback is posted to the main looper. Callback splits Retrofit's
 * outcomes: success for a 2xx answer, a warning log for other codes and for failures.
 */
package com.bralerix.plugin.request.request;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bralerix.plugin.manager.App;
import com.ikeyboard.theme.cute.galaxy.wings.R;

import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit client of the store server, whose address is the string resource
 * store_server_url. Callbacks run on the main thread.
 */
public class RequestManager {

    private static final String TAG = "RequestManager";

    private static RequestManager sInstance;

    private final StoreApi mApi;

    private RequestManager() {
        // The base url comes from App.getContext(), so the first getInstance must follow
        // App.onCreate.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(App.getContext().getString(R.string.store_server_url))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    private final Handler mHandler = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        // Posting to the main looper lets success and onComplete touch views
                        // directly.
                        mHandler.post(command);
                    }
                })
                .build();
        mApi = retrofit.create(StoreApi.class);
    }

    public static synchronized RequestManager getInstance() {
        if (sInstance == null) {
            sInstance = new RequestManager();
        }
        return sInstance;
    }

    public StoreApi getApi() {
        return mApi;
    }

    /**
     * Answers a call on the main thread: success gets a 2xx answer with its parsed body, and
     * onComplete runs after every call, failed or not.
     */
    public abstract static class Callback<T> implements retrofit2.Callback<T> {

        public abstract void success(Response<T> response, T data);

        public void onComplete() {
        }

        @Override
        public final void onResponse(Call<T> call, Response<T> response) {
            try {
                if (response.isSuccessful()) {
                    // data may be null even on success, for example on a 204 answer with no body.
                    success(response, response.body());
                } else {
                    // A code such as 404 is only logged; success is skipped, so callers see just
                    // onComplete.
                    Log.w(TAG, call.request().url() + " answered " + response.code());
                }
            } finally {
                // finally runs onComplete even when success throws, and the exception still
                // propagates.
                onComplete();
            }
        }

        @Override
        public final void onFailure(Call<T> call, Throwable t) {
            Log.w(TAG, call.request().url() + " failed", t);
            onComplete();
        }
    }
}
