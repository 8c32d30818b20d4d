/*
 * Retrofit 1 reads of registered users: by ID card number, by chat user name, and the list of
 * users who chose a given doctor.
 */
package com.selbetor.model.interfaces.inter_register;

import com.selbetor.model.domain.model.RegisteredUser;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;

public interface SelbeTorRegisteredUser {

    @GET("/registereduser/{idCardNo}")
    RegisteredUser getRegisteredUser(@Header("Authorization") String token, @Path("idCardNo") String idCardNo);

    /**
     * The chat user name becomes a path segment, so Retrofit URL-encodes it.
     */
    @GET("/registereduser/easemob/{easemobUsername}")
    RegisteredUser getByEasemobUsername(@Header("Authorization") String token, @Path("easemobUsername") String easemobUsername);

    /** 设该医生为首选医生的注册用户 */
    @GET("/registereduser/preferdoctor/{doctorId}")
    List<RegisteredUser> userPreferedTheDoctor(@Header("Authorization") String token, @Path("doctorId") String doctorId);
}
