/*
 * Calls that carry no token: checking whether a user name exists, searching hospitals, asking for
 * a newer app version, reporting client information, and resetting a password with the key that
 * SelbeTorSms returned.
 */
package com.selbetor.model.interfaces.inter_other;

import com.selbetor.model.domain.enumutil.AppType;
import com.selbetor.model.domain.model.AppVersion;
import com.selbetor.model.domain.model.Hospital;
import com.selbetor.model.domain.model.ResultPassHelper;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Query;

/**
 * getNewVersion sends the AppType enum through its toString(), while the other calls here take
 * appType as a String.
 */
public interface SelbetorTokenFree {

    @GET("/free/doctor/exist")
    ResultPassHelper checkUserExist(@Query("username") String username);

    /**
     * Paging uses firstResult and maxResult rather than the page and pageSize found elsewhere;
     * null filter strings are left out of the query.
     */
    @GET("/free/hospital")
    List<Hospital> listNames(@Query("province") String province, @Query("city") String city,
                             @Query("district") String district, @Query("keywords") String keywords,
                             @Query("firstResult") int firstResult, @Query("maxResult") int maxResult);

    /** 比 versionCode 新的版本，没有则为空 */
    @GET("/free/version")
    AppVersion getNewVersion(@Query("appType") AppType appType, @Query("versionCode") int versionCode);

    /**
     * All four values are query parameters, so long info or device text makes the URL longer.
     */
    @POST("/free/clientinfo")
    ResultPassHelper uploadInfo(@Query("appType") String appType, @Query("info") String info,
                                @Query("appVersion") String appVersion, @Query("deviceInfo") String deviceInfo);

    /**
     * 找回密码
     * @param key 获取验证码时返回的 value
     * @param password 新密码的 MD5
     * @param username 用户名或身份证号
     */
    @PUT("/free/doctor/password")
    ResultPassHelper changePassword(@Query("phone") String phone, @Query("key") String key,
                                    @Query("password") String password, @Query("username") String username);
}
