package com.selbetor.model.interfaces.inter_register;

import com.selbetor.model.domain.model.ChatRecord;
import com.selbetor.model.domain.model.PHHFile;
import com.selbetor.model.domain.model.PatientHealthHistory;
import com.selbetor.model.domain.model.Pill;
import com.selbetor.model.domain.model.ReExamDating;
import com.selbetor.model.domain.model.ResultPassHelper;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface SelbetorPatientVip {
    /**
     * 创建健康病历
     * @param token 用户认证信息
     * @param healthHistory 健康病例信息
     * @return
     */
    @POST("/patient/phh")
    ResultPassHelper createPatientHealthHistory(@Header("Authorization")String token, @Body PatientHealthHistory healthHistory);

    /**
     * 获取健康病历
     * @param token 用户认证信息
     * @param patientId 用户标识
     * @return
     */
    @GET("/patient/phh/{patientId}")
    PatientHealthHistory getPatientHealthHistory(@Header("Authorization")String token, @Path("patientId")String patientId);

    /**
     * 更新用户健康病历
     * @param token 用户认证信息
     * @param healthHistory 健康病历
     * @return
     */
    @PUT("/patient/phh")
    ResultPassHelper updatePatientHealthHistory(@Header("Authorization")String token, @Body PatientHealthHistory healthHistory);

    /**
     * 医生更新用户健康病历
     * @param token 用户认证信息
     * @param healthHistory 用户健康病历
     * @return
     */
    @PUT("/patient/phh/doc")
    ResultPassHelper doctorUpdatePHH(@Header("Authorization") String token, @Body PatientHealthHistory healthHistory);

    /**
     * 新建用药记录
     * @param token 用户认证信息
     * @param pill 用药记录信息
     * @return
     */
    @POST("/patient/pill")
    ResultPassHelper createPill(@Header("Authorization")String token, @Body Pill pill);

    /**
     * 更新指定用药记录
     * @param token 用户认证信息
     * @param pill 用药记录
     * @return
     */
    @PUT("/patient/pill")
    ResultPassHelper updatePill(@Header("Authorization") String token, @Body Pill pill);

    /**
     * 删除用药记录
     * @param token 用户身份认证
     * @param hid 用药记录主键
     * @return
     */
    @DELETE("/patient/pill/{hid}")
    ResultPassHelper deletePill(@Header("Authorization") String token, @Path("hid") Long hid);

    /**
     * 获取用药记录列表
     * @param token 用户认证信息
     * @param patientId 患者标识
     * @return
     */
    @GET("/patient/pill/{patientId}")
    List<Pill> getPills(@Header("Authorization") String token, @Path("patientId")String patientId);

    /**
     * 新建病历文件
     * @param phhFile 病历文件
     * @return
     */
    @POST("/patient/phhf")
    ResultPassHelper createPHHFile(@Header("Authorization") String token, @Body PHHFile phhFile);
    /**
     * 获取某用户所有的健康病历文件（仅文件基本信息）
     * @param token 用户认证信息
     * @param patientId 用户标识
     * @return
     */
    @GET("/patient/phhf/{patientId}")
    List<PHHFile> listPHHFileBrief(@Header("Authorization") String token, @Path("patientId") String patientId);

    /**
     * 获取指定编号的健康病历文件（含文件内容）
     * @param token 用户认证信息
     * @param hid 健康病历主键
     * @return
     */
    @GET("/patient/phhf/f/{hid}")
    PHHFile getPHHFile(@Header("Authorization") String token, @Path("hid") Long hid);

    /**
     * 删除指定主键的健康病历文件
     * @param token 用户认证信息
     * @param hid 健康病历主键
     * @return
     */
    @DELETE("/patient/phhf/{hid}")
    ResultPassHelper deletePHHFile(@Header("Authorization") String token, @Path("hid") Long hid);

    /**
     * 创建病历
     * @param token  用户认证信息
     * @param chatRecord 病历
     * @return
     */
    @POST("/patient/cr")
    ResultPassHelper createChatReocrd(@Header("Authorization") String token, @Body ChatRecord chatRecord);

    /**
     * 用户获取所有的病历（仅包含摘要信息）
     * @param token 用户认证息
     * @param patientId 用户标识
     * @return
     */
    @GET("/patient/cr/{patientId}")
    List<ChatRecord> listChatRecord(@Header("Authorization") String token, @Path("patientId") String patientId);

    /**
     * 删除指定的病历
     * @param token 用户认证信息
     * @param hid 病历主键
     * @return
     */
    @DELETE("/patient/cr/{hid}")
    ResultPassHelper deleteChatRecord(@Header("Authorization") String token, @Path("hid") Long hid);

    /**
     * 更新指定的病历
     * @param chatRecord 病历
     * @return
     */
    @PUT("/patient/cr")
    ResultPassHelper updateChatRecord(@Header("Authorization") String token, @Body ChatRecord chatRecord);

    /**
     * 创建复诊/随访
     * @param token 用户认证信息
     * @return
     */
    @POST("/patient/dating")
    ResultPassHelper createDating(@Header("Authorization") String token, @Body ReExamDating reExamDating);

    /**
     * 获取复诊/随访列表
     * @param token 用户认证信息
     * @param patientId 患者标识
     * @param isReExamDating 是否是复诊
     * @return
     */
    @GET("/patient/dating/{patientId}")
    List<ReExamDating> getDating(@Header("Authorization")String token ,@Path("patientId")String patientId, @Query("Boolean")Boolean isReExamDating);
    /**
     * 获取复诊/随访列表
     * @param token 用户认证信息
     * @param patientId 患者标识
     * @param isReExamDating 是否是复诊
     * @param doctorId 医生标识
     * @return
     */
    @GET("/patient/dating/query")
    List<ReExamDating> queryDating(@Header("Authorization")String token ,@Query("patientId")String patientId, @Query("Boolean")Boolean isReExamDating,@Query("doctorId") String doctorId);
    /**
     * 根据医生id查询最近的复诊信息
     * @param token 用户认证信息
     * @param doctorId 医生标识
     * @return
     */
    @GET("/patient/dating/lastest/{doctorId}")
    List<ReExamDating> lastestDating(@Header("Authorization") String token, @Path("doctorId") String doctorId);
    /**
     * 根据医生id和患者id查询最后一次复诊信息
     * @param token 用户身份认证
     * @param doctorId 医生标识
     * @param patientId 患者标识
     * @return 返回最后一次复诊（随访）信息
     */
    @GET("/patient/dating/lastest/patient")
    ReExamDating lastestPatientDating(@Header("Authorization") String token, @Query("doctorId") String doctorId, @Query("patientId") String patientId);

}
