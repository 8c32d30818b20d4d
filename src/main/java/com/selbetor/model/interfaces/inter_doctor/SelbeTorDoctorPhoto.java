/*
 * Declares Retrofit calls that fetch, create and update a doctor's photo. The fetch passes the
 * caller's cached version as a nullable query value, which Retrofit 1 leaves out of the URL when
 * it is null. Create and update send the full DoctorPhoto body and report back through a
 * ResultPassHelper instead of returning the photo.
 */
package com.selbetor.model.interfaces.inter_doctor;

import com.selbetor.model.domain.model.DoctorPhoto;
import com.selbetor.model.domain.model.ResultPassHelper;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface SelbeTorDoctorPhoto {

    /** version 与服务器相同时返回的 photo 为空 */
    @GET("/doctorphoto/{idCardNo}")
    DoctorPhoto getPhoto(@Header("Authorization") String token, @Path("idCardNo") String idCardNo,
                         @Query("version") Long version);

    /** 成功时 name 为 "success" */
    @POST("/doctorphoto")
    ResultPassHelper newCreateDoctorPhoto(@Header("Authorization") String token, @Body DoctorPhoto photo);

    /** 成功时 name 为 "success" */
    @PUT("/doctorphoto")
    ResultPassHelper newUpdateDoctorPhoto(@Header("Authorization") String token, @Body DoctorPhoto photo);
}
