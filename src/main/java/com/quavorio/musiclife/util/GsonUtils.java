/*
 * Thin wrappers that build a new Gson for each call, to write an object as JSON or read JSON into
 * a class or a generic Type.
 */
package com.quavorio.musiclife.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Description：Gson的工具类<br>
 * <br>
 */
public final class GsonUtils {

    /**
     * 转成json
     */
    public static String toJson3(Object object) {
        return new Gson().toJson(object);
    }

    /**
     * 转成bean
     */
    public static <T> T fromJson3(String gsonString, Class<T> cls) {
        return new Gson().fromJson(gsonString, cls);
    }


    /**
     * 转成json
     */
    public static String toJson2(Object object, Type type) {
        // The type argument is never passed to Gson, so output follows the object's runtime class.
        return new Gson().toJson(object);
    }

    /**
     * 按Type转成对象
     */
    public static <T> T fromJson2(String gsonString, Type cls) {
        // A Type, such as one from a TypeToken, lets generic targets like lists of beans be
        // parsed.
        return new Gson().fromJson(gsonString, cls);
    }

}
