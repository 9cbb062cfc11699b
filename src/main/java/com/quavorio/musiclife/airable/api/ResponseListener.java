/*
 * Receives an Airable call's outcome: the decoded body, or an HTTP status (999 for failures) with
 * a message.
 */
package com.quavorio.musiclife.airable.api;

import com.quavorio.musiclife.airable.request.AirableServiceManager;

public interface ResponseListener<T> {
    void onSuccess(AirableServiceManager.RequestType request, T response);
    void onError(AirableServiceManager.RequestType request, int errorCode, String errorMes);
}
