/*
 * Declares Retrofit calls that fetch, create and update a doctor's license photo, each carrying
 * the token in the Authorization header.
 */
package com.selbetor.model.interfaces.inter_doctor;

import com.selbetor.model.domain.model.DoctorLicensePhoto;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface SelbeTorDoctorLicense {

    /** version 与服务器相同时返回的 photo 为空 */
    @GET("/doctorlicense/{licenseNo}")
    DoctorLicensePhoto getPhoto(@Header("Authorization") String token, @Path("licenseNo") String licenseNo,
                                @Query("version") Long version);

    /**
     * Create uses POST and update uses PUT on the same path; both send the whole
     * DoctorLicensePhoto, bytes included, and return the photo bean the server replies with.
     */
    @POST("/doctorlicense")
    DoctorLicensePhoto createDoctorLicensePhoto(@Header("Authorization") String token, @Body DoctorLicensePhoto photo);

    @PUT("/doctorlicense")
    DoctorLicensePhoto updateDoctorLicensePhoto(@Header("Authorization") String token, @Body DoctorLicensePhoto photo);
}
