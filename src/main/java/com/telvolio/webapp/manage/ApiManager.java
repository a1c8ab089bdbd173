/*
 * Retrofit interface for a two-step sign-in. getToken exchanges an authorization code, app id and
 * secret for a token, and getUserInfo then uses the access token and openid. Paths are relative to
 * the Retrofit base URL.
 */
package com.telvolio.webapp.manage;

import com.telvolio.webapp.modes.TokenBean;
import com.telvolio.webapp.modes.UserInfoBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 微信网页接口：用 code 换 token，再取用户信息
 */
public interface ApiManager {

    @GET("oauth2/access_token")
    Call<TokenBean> getToken(@Query("appid") String appid, @Query("secret") String secret,
                             @Query("code") String code, @Query("grant_type") String grantType);

    @GET("userinfo")
    Call<UserInfoBean> getUserInfo(@Query("access_token") String accessToken, @Query("openid") String openid);
}
