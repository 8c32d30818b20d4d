/*
 * Declares the Retrofit call that lists a doctor's settlement records within a time range,
 * returned as a DoctorAccountSettleTransactionList whose entries sort newest first.
 */
package com.selbetor.model.interfaces.inter_doctor;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.http.Query;

public interface SelbeTorDoctorAccountSettleTransaction {

    /** startTime 到 endTime 之间的结算记录；-1 表示不限 */
    @GET("/doctoraccount/{doctorId}/settles")
    DoctorAccountSettleTransactionList getTransactioByDoctorId(@Header("Authorization") String token, @Path("doctorId") String doctorId,
                                                               @Query("startTime") long startTime, @Query("endTime") long endTime);
}
