/*
 * A single token-authenticated POST that checks a bank card's holder details with the server,
 * sending every field as a query parameter.
 */
package com.selbetor.model.interfaces.inter_register;

import com.selbetor.model.domain.model.ResultPassHelper;

import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * For checkType 3, passing a null phone leaves it out of the request.
 */
public interface SelbeTorRecharge {

    /**
     * 银行卡实名校验
     * @param checkType 3 校验姓名、卡号、身份证号；4 另加手机号
     * @return 校验通过时 name 为 "success"，不一致时 value 为 "fail"
     */
    @POST("/recharge/bankcard/check")
    ResultPassHelper checkBankCard(@Header("Authorization") String token, @Query("checkType") int checkType,
                                   @Query("accountName") String accountName, @Query("bankCardNo") String bankCardNo,
                                   @Query("idCardNo") String idCardNo, @Query("phone") String phone);
}
