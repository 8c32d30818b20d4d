/*
 * Fetches a registered user's photo by ID card number, sending along the version the caller
 * already holds.
 */
package com.selbetor.model.interfaces.inter_register;

import com.selbetor.model.domain.model.RegisteredUserPhoto;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * A null version is left out of the query.
 */
public interface SelbetorRegisterUserPhoto {

    /** version 与服务器相同时返回的 photo 为空 */
    @GET("/registereduserphoto/{idCardNo}")
    RegisteredUserPhoto getPhoto(@Header("Authorization") String token, @Path("idCardNo") String idCardNo,
                                 @Query("version") Long version);
}
