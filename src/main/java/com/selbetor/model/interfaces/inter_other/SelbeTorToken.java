/*
 * Password-grant login: the four fields go out as query parameters of a POST, and the reply is
 * read as an AuthToken.
 */
package com.selbetor.model.interfaces.inter_other;

import com.selbetor.model.domain.model.AuthToken;

import retrofit.http.POST;
import retrofit.http.Query;

public interface SelbeTorToken {

    /** 登录认证，password 为密码的 MD5 */
    @POST("/oauth/token")
    AuthToken authorize(@Query("grant_type") String grantType, @Query("client_id") String clientId,
                        @Query("username") String username, @Query("password") String password);
}
