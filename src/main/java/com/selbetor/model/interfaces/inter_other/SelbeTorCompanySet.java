/*
 * Declares the Retrofit call that looks up one CompanySetting by the short name in its path,
 * sending the token as the Authorization header.
 */
package com.selbetor.model.interfaces.inter_other;

import com.selbetor.model.domain.model.CompanySetting;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;

public interface SelbeTorCompanySet {

    /** @param shortName CompanySettingConstant 的 name() */
    @GET("/companysetting/{shortName}")
    CompanySetting getByShortName(@Header("Authorization") String token, @Path("shortName") String shortName);
}
