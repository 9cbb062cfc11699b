/*
 * Adapts Retrofit's callback to ResponseListener and tags each outcome with the request type it
 * was built with, so one listener can tell calls apart.
 */
package com.quavorio.musiclife.airable.api;

import com.quavorio.musiclife.airable.request.AirableServiceManager;
import com.quavorio.musiclife.util.LogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResponseCallback<T> implements Callback<T> {
    private static final String TAG = "ResponseCallback";
    private ResponseListener<T> listener;
    private AirableServiceManager.RequestType request;

    public ResponseCallback(AirableServiceManager.RequestType request, ResponseListener<T> listener) {
        this.listener = listener;
        this.request = request;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // A missing listener or response ends the call silently, without logging.
        if (listener == null || response == null) {
            return;
        }
        // Only 200 and 204 count as success, and Retrofit hands a 204 to onSuccess with a null
        // body. Any other status, such as 201 or 404, goes to onError with that code.
        if (response.code() != 200 && response.code() != 204) {
            LogUtils.error(TAG, "response error because code != 200 or 204");
            listener.onError(request, response.code(), "response error code = " + response.code());
            return;
        }

        listener.onSuccess(request, response.body());
    }


    @Override
    public void onFailure(Call<T> call, Throwable t) {
        LogUtils.error(TAG, "response error !");
        if (listener != null) {
            // 999 marks a transport or conversion failure rather than an HTTP status.
            listener.onError(request, 999, "Exception:" + t.getMessage());
            t.printStackTrace();
        }
    }
}
