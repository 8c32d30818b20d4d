/*
 * Retrofit 1 reads of a patient's ECG photos, either one photo by id or a list by patient id, each
 * sent with the token as the Authorization header.
 */
package com.selbetor.model.interfaces.inter_register;

import com.selbetor.model.domain.model.ECGPhoto;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.http.Query;

public interface SelbeTorECGPhoto {

    /**
     * A null id fails inside Retrofit; in queryList, a null page or pageSize is simply omitted
     * from the query.
     */
    @GET("/ecgphoto/{id}")
    ECGPhoto getById(@Header("Authorization") String token, @Path("id") Long id);

    /** page、pageSize 为空时返回全部 */
    @GET("/ecgphoto/patient/{patientId}")
    List<ECGPhoto> queryList(@Header("Authorization") String token, @Path("patientId") Long patientId,
                             @Query("page") Integer page, @Query("pageSize") Integer pageSize);
}
