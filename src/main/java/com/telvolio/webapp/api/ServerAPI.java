/*
 * Retrofit service whose single call fetches the body of any full URL as a String.
 */
package com.telvolio.webapp.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * 以完整地址 GET，返回原文
 */
public interface ServerAPI {

    @GET
    Call<String> getUid(@Url String url);
}
