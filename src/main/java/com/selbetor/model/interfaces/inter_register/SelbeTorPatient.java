/*
 * Retrofit 1 reads of a patient record by ID card number, and of blood sugar and blood pressure
 * readings within a time range, paged and optionally sorted.
 */
package com.selbetor.model.interfaces.inter_register;

import com.selbetor.model.domain.enumutil.BloodSugarType;
import com.selbetor.model.domain.model.BloodPressure;
import com.selbetor.model.domain.model.BloodSugar;
import com.selbetor.model.domain.model.Patient;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.http.Query;

public interface SelbeTorPatient {

    @GET("/patient/{idCardNo}")
    Patient getPatient(@Header("Authorization") String token, @Path("idCardNo") String idCardNo);

    /**
     * type, orderBy and asc are objects, so Retrofit leaves each out of the query when it is null.
     * startTime, endTime, page and pageSize are primitives and always sent. type goes out as the
     * enum's toString().
     */
    @GET("/patient/bloodsugar/query")
    List<BloodSugar> queryBloodSugar(@Header("Authorization") String token, @Query("startTime") long startTime,
                                     @Query("endTime") long endTime, @Query("patientId") String patientId,
                                     @Query("type") BloodSugarType type, @Query("page") long page,
                                     @Query("pageSize") long pageSize, @Query("orderBy") String orderBy,
                                     @Query("asc") Boolean asc);

    /**
     * Takes the same filters as queryBloodSugar minus type; patientId is a query string here, not
     * a path segment.
     */
    @GET("/patient/bloodpressure/query")
    List<BloodPressure> queryBloodPressure(@Header("Authorization") String token, @Query("startTime") long startTime,
                                           @Query("endTime") long endTime, @Query("patientId") String patientId,
                                           @Query("page") long page, @Query("pageSize") long pageSize,
                                           @Query("orderBy") String orderBy, @Query("asc") Boolean asc);
}
