/*
 * Builds one Retrofit lazily and shares it with the whole process, and callers create their
 * service interfaces from getRetrofit(). The scalars converter is registered before Gson, so a
 * String return type gets the raw body and every other type is parsed by Gson.
 */
package com.telvolio.webapp.utils;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 通用 Retrofit（接口都用完整地址，baseUrl 只是占位）；String 原文或 Gson 解析
 */
public class RetrofitManager {
    private static RetrofitManager instance;
    private final Retrofit retrofit;

    private RetrofitManager() {
        // The builder needs some base URL even though services use full addresses.
        retrofit = new Retrofit.Builder()
                .baseUrl("https://graph.qq.com/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * synchronized so that two threads making the first call at once cannot build two instances.
     */
    public static synchronized RetrofitManager getInstance() {
        if (instance == null) instance = new RetrofitManager();
        return instance;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }
}
