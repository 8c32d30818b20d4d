/*
 * Declares Retrofit calls that fetch chat group members and their head photos. A caller can page
 * through all members or photos with firstResult and maxResult, or fetch only the members changed
 * after a time, and then ask by user name for any members or photos still missing, sending those
 * names as a list in the request body.
 */
package com.selbetor.model.interfaces.inter_other;

import com.selbetor.model.domain.model.DoctorGroupMember;
import com.selbetor.model.domain.model.HeadPhoto;
import com.selbetor.model.domain.model.ResultPassHelper;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface SelbeTorEASEIM {

    /** 群里 time 之后有变动的成员 */
    @GET("/easeim/group/{groupId}/members/newer")
    List<DoctorGroupMember> getNewestRecord(@Header("Authorization") String token, @Path("groupId") String groupId,
                                            @Query("time") long time);

    /**
     * firstResult and maxResult are Integer here, so a null one is left out of the query, while
     * the head-photo paging below uses int and always sends both.
     */
    @GET("/easeim/group/{groupId}/members")
    List<DoctorGroupMember> getAllDoctorMembers(@Header("Authorization") String token, @Path("groupId") String groupId,
                                                @Query("firstResult") Integer firstResult, @Query("maxResult") Integer maxResult);

    /** @param easeIds 环信用户名 */
    @POST("/easeim/members")
    List<DoctorGroupMember> getLackedMembers(@Header("Authorization") String token, @Body List<String> easeIds);

    /**
     * The count comes back in a ResultPassHelper, whose fields are both strings.
     */
    @GET("/easeim/group/{groupId}/headphotos/count")
    ResultPassHelper getDoctorsHeadPhotoCount(@Header("Authorization") String token, @Path("groupId") String groupId);

    @GET("/easeim/group/{groupId}/headphotos")
    List<HeadPhoto> getAllDoctorsHeadPhoto(@Header("Authorization") String token, @Path("groupId") String groupId,
                                           @Query("firstResult") int firstResult, @Query("maxResult") int maxResult);

    /** @param easeIds 环信用户名 */
    @POST("/easeim/headphotos")
    List<HeadPhoto> getLackedDoctorsHeadPhoto(@Header("Authorization") String token, @Body List<String> easeIds);
}
