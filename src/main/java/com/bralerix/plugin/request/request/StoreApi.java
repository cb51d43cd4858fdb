package com.bralerix.plugin.request.request;

import com.bralerix.plugin.request.model.ResultData;
import com.bralerix.plugin.request.model.ThemeList;
import com.nordara.theme.core.config.model.DownloadList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The two calls the app makes to the store server.
 */
public interface StoreApi {

    /**
     * One page of themes, pages counted from 1; a page past the end of the catalogue is empty.
     */
    @GET("themes")
    Call<ResultData<ThemeList>> fetchThemes(@Query("page") int page);

    /**
     * The keyboard download list for the device's country.
     */
    @GET("keyboards")
    Call<ResultData<DownloadList>> fetchKeyboardInfo(@Query("country") String country);
}
