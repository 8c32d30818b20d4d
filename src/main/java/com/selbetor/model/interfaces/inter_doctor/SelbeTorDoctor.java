/*
 * Declares the doctor endpoints of the service as a Retrofit interface: each method builds an HTTP
 * request from its path, header, query and body annotations, and a synchronous call returns the
 * converted response object or throws on failure. Every method takes the Authorization header
 * value as its first argument. Lookups, registration and updates return a Doctor, while the check,
 * income, password, duty and preference calls return a ResultPassHelper.
 */
package com.selbetor.model.interfaces.inter_doctor;

import com.selbetor.model.domain.model.Doctor;
import com.selbetor.model.domain.model.ResultPassHelper;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface SelbeTorDoctor {

    /**
     * idCardNo fills the path segment; Retrofit 1 rejects a null path value with
     * IllegalArgumentException before sending anything.
     */
    @GET("/doctor/{idCardNo}")
    Doctor getDoctor(@Header("Authorization") String token, @Path("idCardNo") String idCardNo);

    @GET("/doctor/username/{username}")
    Doctor getByUsername(@Header("Authorization") String token, @Path("username") String username);

    @GET("/doctor/easemob/{easemobUsername}")
    Doctor getByEasemobUsername(@Header("Authorization") String token, @Path("easemobUsername") String easemobUsername);

    /**
     * POST creates and PUT on the same path updates; both send the Doctor as the request body and
     * return the Doctor the server sends back.
     */
    @POST("/doctor")
    Doctor registerDoctor(@Header("Authorization") String token, @Body Doctor doctor);

    @PUT("/doctor")
    Doctor updateDoctor(@Header("Authorization") String token, @Body Doctor doctor);

    /** 医生上线 */
    @POST("/doctor/online")
    Doctor addToCache(@Header("Authorization") String token, @Body Doctor doctor);

    /** 医生下线 */
    @POST("/doctor/offline")
    Doctor removeFromCache(@Header("Authorization") String token, @Body Doctor doctor);

    /** 手机号未被占用时 name 为 "useable" */
    @GET("/doctor/check/phone/{phone}")
    ResultPassHelper checkPhoneExists(@Header("Authorization") String token, @Path("phone") String phone);

    /** 身份证号未被占用时 value 为 "useable" */
    @GET("/doctor/check/idcard/{idCardNo}")
    ResultPassHelper checkIdCardExists(@Header("Authorization") String token, @Path("idCardNo") String idCardNo);

    /** 账户余额，value 为金额 */
    @GET("/doctor/income/{idCardNo}")
    ResultPassHelper getDoctorInCome(@Header("Authorization") String token, @Path("idCardNo") String idCardNo);

    /** 两个密码都是 MD5 */
    @PUT("/doctor/{idCardNo}/password")
    ResultPassHelper changeOldPassword(@Header("Authorization") String token, @Path("idCardNo") String idCardNo,
                                       @Query("oldPassword") String oldPassword, @Query("newPassword") String newPassword);

    /**
     * startTime and endTime are primitive longs sent as query parameters, so both are always
     * present in the request.
     */
    @PUT("/doctor/{idCardNo}/duty")
    ResultPassHelper becomeOnDutyDoctor(@Header("Authorization") String token, @Path("idCardNo") String idCardNo,
                                        @Query("startTime") long startTime, @Query("endTime") long endTime);

    /**
     * DELETE on the same duty path that becomeOnDutyDoctor sets with PUT.
     */
    @DELETE("/doctor/{idCardNo}/duty")
    ResultPassHelper cancelOnDuty(@Header("Authorization") String token, @Path("idCardNo") String idCardNo);

    /** 同意或拒绝患者设本医生为首选医生的请求 */
    @PUT("/doctor/{idCardNo}/prefer/{registeredUserId}")
    ResultPassHelper dealPerferRequest(@Header("Authorization") String token, @Path("idCardNo") String idCardNo,
                                       @Path("registeredUserId") String registeredUserId, @Query("accept") boolean accept);
}
