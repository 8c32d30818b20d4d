package com.selbetor.model.interfaces.inter_third;

import com.selbetor.model.domain.enumutil.CommonStatus;
import com.selbetor.model.domain.model.HHAccount;
import com.selbetor.model.domain.model.HHActivationCode;
import com.selbetor.model.domain.model.HHData;
import com.selbetor.model.domain.model.HHMedicalRecord;
import com.selbetor.model.domain.model.HHResult;
import com.selbetor.model.domain.model.ResultPassHelper;
import com.selbetor.model.domain.model.UserChargePath;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface SelbetorHHAccount {

    /*****************************      HH账户        ***************************************/
    /**
     * 激活服务包
     * @param token             用户身份认证信息
     * @param registeredUserId  就诊人身份证号码
     * @param hhPackageId       服务包主键
     * @return
     */
    @POST("/hhaccount/addPackageOnHH")
    ResultPassHelper activeHHAccount(@Header("Authorization") String token, @Query("registeredUserId") String registeredUserId, @Query("hhPackageId") Integer hhPackageId );

    /**
     * 通过激活码激活服务包
     * @param token             用户身份认证
     * @param registeredUserId  就诊人身份证号码
     * @param activationCode    激活码
     * @return
     */
    @POST("/hhaccount/addPackageOnHHWithCode")
    ResultPassHelper activeHHAccountWithCode(@Header("Authorization") String token, @Query("registeredUserId") String registeredUserId, @Query ("activationCode") String activationCode);

    /**
     * 创建
     * @param token             用户身份
     * @param hhAccount         HH账号
     * @return
     */
    @POST("/hhaccount")
    ResultPassHelper createHHAccount(@Header("Authorization")String token, @Body HHAccount hhAccount);

    /**
     * 获取激活码
     * @param usedBy            激活对象
     */
    @GET("/hhaccount/hhActivationCode/{usedBy}")
    HHActivationCode getHHActivationCode(@Header("Authorization")String token, @Path("usedBy")String usedBy);
    /**
     * 删除激活码
     * @param token             用户身份
     * @param hhActivationCodeId    激活码主键
     * @return
     */
    @DELETE("/hhaccount/hhActivationCode/{hhActCodeId}")
    ResultPassHelper deleteHHActivationCode(@Header("Authorization")String token, @Path("hhActCodeId")Long hhActivationCodeId);
    /**
     * 更新HH激活码
     * @param token             用户身份认证
     * @param activationCode    激活码
     * @return
     */
    @PUT("/hhaccount/hhActivationCode")
    ResultPassHelper updateHHActivationCode(@Header("Authorization")String token, @Body HHActivationCode activationCode);
    /**
     * 创建激活码
     * @param token             用户身份认证
     * @param activationCode    激活码
     * @return
     */
    @POST("/hhActivationCode")
    ResultPassHelper createHHActivationCode(@Header("Authorization")String token, @Body HHActivationCode activationCode);
    /**
     * 更新HH账户
     * @param token             用户身份
     * @param hhAccount         HH账号
     * @return
     */
    @PUT("/hhaccount")
    ResultPassHelper updateHHAccount(@Header("Authorization")String token, @Body HHAccount hhAccount);
    /**
     * 获取HH账户
     * @param token             用户身份
     * @param idCardNo          身份证号码
     * @return
     */
    @GET("/hhaccount/{idCardNo}")
    HHAccount getHHAccount(@Header("Authorization")String token, @Path("idCardNo")String idCardNo);
    /**
     * 查询用户就诊记录
     * @param token             用户身份认证
     * @param idCardNo          就诊人身份证号码
     * @return
     */
    @GET("/hhaccount/medicalRecord/idCard/{idCard}")
    List<HHMedicalRecord> getMedicalRecordByIdCard(@Header("Authorization")String token, @Path("idCard")String idCardNo, @Query("startDate")Long startDate, @Query("endDate")Long endDate, @Query("hhPrimaryId")String hhPrimaryNo);
    /**
     * 通过Id查询就诊记录记录
     * @param token             用户身份认证
     * @param id                主键
     * @return
     */
    @GET("/hhaccount/medicalRecord/id/{id}")
    HHMedicalRecord getMedicalRecordById(@Header("Authorization")String token, @Path("id") Long id);
    /**
     * 增加家庭成员
     * @param token             用户身份
     * @param memberId          就诊人身份证号码
     * @param idCard            用户身份视好吗
     * @return
     */
    @POST("/hhaccount/addMember")
    HHAccount addHHMember(@Header("Authorization")String token,  @Query("memberID") String memberId, @Query("idCard") String idCard);
    /**
     * 删除就诊人
     * @param token             用户身份
     * @param memberId          就诊人信息
     * @return
     */
    @POST("/hhaccount/deleteMember")
    HHAccount deleteHHMember(@Header("Authorization")String token,  @Query("memberID") String memberId,  @Query("idCard") String idCard);
    /**
     * 检测yuanyuan账户是否过期
     */
    @GET("/hhaccount/expirationCheck/yuanyuan/{idCardNo}")
    ResultPassHelper checkYuanyuanAccountExpiration(@Header("Authorization")String token, @Path("idCardNo")String idCardNo);
    /**
     * 检测DTP账户是否过期
     * @param token         用户身份认证信息
     * @param idCardNo      身份证号码
     * @return
     */
    @GET("/hhaccount/expirationCheck/dtp/{idCardNo}")
    ResultPassHelper checkDTPAccountExpiration(@Header("Authorization")String token, @Path("idCardNo")String idCardNo);
    /**
     * 发送ECG数据
     * @return
     */
    @POST("/")
    HHResult sendECGData2HH(@Header("Nonce")String nonce, @Header("CurTime")String curTime, @Header("CheckSum")String checkSum, @Query("uuid") String uuid, @Query("sdkProductId")String sdkProductId, @Body HHData hhData);

    /********************************     WEEKY DTP          **********************************/
    /**
     * 获取微信交易ID
     * @param idCardNo      身份证号码
     * @param amount        钱
     * @return
     */
    @GET("/DTPVideoServiceRenew/wepay/registeredUser/{idCardNo}")
    ResultPassHelper getWepayPrepayId(@Header("Authorization")String token, @Path("idCardNo") String idCardNo, @Query("ammount") Integer amount);

    /********************************     ALIPAY DTP          **********************************/
    /**
     * 获取支付宝交易ID
     * @param idCardNo      身份证号码
     * @param amount        钱
     * @return
     */
    @GET("/DTPVideoServiceRenew/alipay/registeredUser/{idCardNo}")
    ResultPassHelper getAlipayOrder(@Header("Authorization")String token, @Path("idCardNo") String idCardNo, @Query("amount") Integer amount);

    /********************************     WEEKY DTP          **********************************/




    /*******************************采用后台云支付的方式进行处理*************************************************/
    /**
     * 用户服务包订单交易
     * @param token         用户身份认证信息
     * @param tradeNo       用户服务包交易订单号
     * @param status        交易状态
     * @param msg           描述
     * @return
     */
    @POST("/videoServicePurchase/completeOrder/{orderId}")
    ResultPassHelper completeOrder(@Header("Authorization") String token, @Path("orderId") String tradeNo, @Query("paySource") UserChargePath paySource, @Query("status") CommonStatus status, @Query("message")String msg);

    /*******************************采用后台云支付的方式进行处理*************************************************/

    /**
     * 通过银联获取用户交易订单号
     * @param idCardNo
     * @return
     */
    @GET("/DTPVideoServiceRenew/unionpay/videoService/registeredUser/{idCardNo}")
    ResultPassHelper getUnionTransactionNo(@Header("Authorization")String token, @Path("idCardNo") String idCardNo, @Query("ammount") Integer amount);

}
