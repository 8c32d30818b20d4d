/*
 * Retrofit 1 declarations for reading ECG records and for a doctor's diagnosis work on them. They
 * cover fetching a record or its helper view, listing a patient's records page by page, accepting
 * or refusing a reading task, and uploading a result with advice. Each call is synchronous and
 * sends the caller's token as is as the Authorization header. The response becomes the declared
 * type through whichever converter NetWorkService built the interface with. Results and advice go
 * out URL-encoded as query parameters, not as a request body.
 */
package com.selbetor.model.interfaces.inter_other;

import com.selbetor.model.domain.model.ECGData;
import com.selbetor.model.domain.model.ECGDataPassHelper;
import com.selbetor.model.domain.model.ResultPassHelper;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface SelbeTorECGData {

    /**
     * id is a primitive long here, unlike the Long of getHelperById, so it can never be null.
     */
    @GET("/ecgdata/{id}")
    ECGData getECGDataById(@Header("Authorization") String token, @Path("id") long id);

    /**
     * Retrofit rejects a null id before any request is sent.
     */
    @GET("/ecgdata/helper/{id}")
    ECGDataPassHelper getHelperById(@Header("Authorization") String token, @Path("id") Long id);

    /** 患者的心电记录，新的在前；startTime/endTime 为 -1 表示不限 */
    @GET("/ecgdata/patient/{idCardNo}")
    List<ECGDataPassHelper> getECGDataHelperByIdCard(@Header("Authorization") String token, @Path("idCardNo") String idCardNo,
                                                     @Query("startTime") long startTime, @Query("endTime") long endTime,
                                                     @Query("page") int page, @Query("pageSize") int pageSize);

    /** 接受或驳回人工读图任务；成功时返回空串，否则返回原因 */
    @POST("/ecgdata/doctor/{doctorId}/task/{taskId}")
    String acceptManualDiagnosisTask(@Header("Authorization") String token, @Path("doctorId") String doctorId,
                                     @Path("taskId") long taskId, @Query("accept") boolean accept,
                                     @Query("refuseReason") String refuseReason);

    /** 接受免费读图；成功时返回空串，否则返回原因 */
    @POST("/ecgdata/doctor/{doctorId}/free/{ecgDataId}")
    String acceptFreeDiagnosisTask(@Header("Authorization") String token, @Path("doctorId") String doctorId,
                                   @Path("ecgDataId") Long ecgDataId);

    /** @param result ECGDataUtil.encodeResult 的结果 */
    @POST("/ecgdata/doctor/{doctorId}/manual/{ecgDataId}")
    ResultPassHelper uploadManualDiagnosisResult(@Header("Authorization") String token, @Path("doctorId") String doctorId,
                                                 @Path("ecgDataId") long ecgDataId, @Query("result") String result,
                                                 @Query("advice") String advice);

    /**
     * Takes the same parameters and returns the same type as the manual upload, posted under the
     * "regular" path segment instead.
     */
    @POST("/ecgdata/doctor/{doctorId}/regular/{ecgDataId}")
    ResultPassHelper uploadRegularCheckResult(@Header("Authorization") String token, @Path("doctorId") String doctorId,
                                              @Path("ecgDataId") long ecgDataId, @Query("result") String result,
                                              @Query("advice") String advice);

    /**
     * The same again under "freecheck"; the choice among the three uploads changes only the URL.
     */
    @POST("/ecgdata/doctor/{doctorId}/freecheck/{ecgDataId}")
    ResultPassHelper uploadFreeCheckResult(@Header("Authorization") String token, @Path("doctorId") String doctorId,
                                           @Path("ecgDataId") long ecgDataId, @Query("result") String result,
                                           @Query("advice") String advice);
}
