/*
 * Declares the Retrofit call that lists the income entries of one settlement, with the doctor id
 * sent as a query parameter next to the settleId in the path.
 */
package com.selbetor.model.interfaces.inter_doctor;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.http.Query;

public interface SelbeTorDoctorAccountTransaction {

    /** 一次结算包含的收入明细 */
    @GET("/doctoraccount/settle/{settleId}/transactions")
    DoctorAccountTransactionList getTransactionsBySettleId(@Header("Authorization") String token, @Path("settleId") Long settleId,
                                                           @Query("doctorId") String doctorId);
}
