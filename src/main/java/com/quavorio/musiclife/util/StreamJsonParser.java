/*
 * A single shared instance reads a whole stream as UTF-8 text and parses that text with Gson into
 * an AirableDeviceResult.
 */
package com.quavorio.musiclife.util;

import com.google.gson.Gson;

import com.quavorio.musiclife.model.AirableDeviceResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamJsonParser {
    public static final StreamJsonParser instance= new StreamJsonParser();
    private StreamJsonParser(){}



    public final String readStreamToString(InputStream inputStream){

        String result = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int lenth;
            // Reads in 4096-byte chunks until end of stream; the stream is left open for the
            // caller to close.
            while ((lenth = inputStream.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, lenth);
            }
            // The collected bytes are decoded as UTF-8; an IOException while reading leaves result
            // null.
            result = out.toString("UTF-8");

        }catch (IOException e){
            // unreadable stream yields null
        }

        return result;

    }


    public final AirableDeviceResult parseDeviceResult(InputStream inputStream){
        String myJson = readStreamToString(inputStream);
        // When reading failed, myJson is null, and Gson returns null for null input, so callers
        // must handle a null result.
        return new Gson().fromJson(myJson,AirableDeviceResult.class);
    }

} // StreamJsonParser
