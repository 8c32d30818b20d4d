/*
 * Retrofit 1 calls that send SMS verification codes and check them, all without an Authorization
 * header. For a password reset the send must come first, because its returned value is the key
 * that verifyCode and SelbetorTokenFree.changePassword both take. Null parameters are left out of
 * the query.
 */
package com.selbetor.model.interfaces.inter_other;

import com.selbetor.model.domain.model.ResultPassHelper;

import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * appType is a plain string here, not the AppType enum used by SelbetorTokenFree.getNewVersion.
 */
public interface SelbeTorSms {

    /** 发送找回密码验证码，返回的 value 是 verifyCode 要用的 key */
    @POST("/sms/doctor/password")
    ResultPassHelper doctorAppChangePasswordVerify(@Query("phone") String phone, @Query("idCardNo") String idCardNo,
                                                   @Query("appType") String appType);

    /** 发送注册验证码 */
    @POST("/sms/doctor/register")
    ResultPassHelper doctorAppRegisterVerify(@Query("phone") String phone, @Query("appType") String appType);

    /** 发送验证码（如绑定银行卡） */
    @POST("/sms/phone")
    ResultPassHelper commonPhoneCheck(@Query("phone") String phone, @Query("idCardNo") String idCardNo,
                                      @Query("appType") String appType);

    /** 校验验证码，通过时 value 为 "verify_passed" */
    @GET("/sms/verify")
    ResultPassHelper verifyCode(@Query("key") String key, @Query("code") String code);
}
