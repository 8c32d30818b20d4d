/*
 * Static helpers for the doctor-side screens: they wrap remote service calls and load patient
 * photos and details into views. Most calls first get a token from CommonUtils.refreshToken, build
 * a service proxy for the host held in serverUrl, and send the access token behind the "Bearer "
 * prefix. The token-free calls (SMS codes, password change, version check, user-name check,
 * hospitals, client logging and authorization) skip that step. Failures are caught and printed;
 * callers get null, a marker object, a status map or an int code instead of an exception. The view
 * loaders read a disk cache, fetch on a new thread and apply the result through a Handler.
 */
package com.selbetor.chatui.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.AppDoctorApplication;
import com.selbetor.chatui.R;
import com.selbetor.model.domain.enumutil.AppType;
import com.selbetor.model.domain.enumutil.BloodSugarType;
import com.selbetor.model.domain.enumutil.Gender;
import com.selbetor.model.domain.model.AppVersion;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.BloodPressure;
import com.selbetor.model.domain.model.BloodSugar;
import com.selbetor.model.domain.model.Doctor;
import com.selbetor.model.domain.model.DoctorGroupMember;
import com.selbetor.model.domain.model.DoctorLicensePhoto;
import com.selbetor.model.domain.model.DoctorPhoto;
import com.selbetor.model.domain.model.ECGDataPassHelper;
import com.selbetor.model.domain.model.ECGPhoto;
import com.selbetor.model.domain.model.HeadPhoto;
import com.selbetor.model.domain.model.Hospital;
import com.selbetor.model.domain.model.OrderCommentHelper;
import com.selbetor.model.domain.model.Patient;
import com.selbetor.model.domain.model.PatientUploadPhoto;
import com.selbetor.model.domain.model.RegisteredUser;
import com.selbetor.model.domain.model.RegisteredUserPhoto;
import com.selbetor.model.domain.model.ResultPassHelper;
import com.selbetor.model.interfaces.inter_doctor.SelbeTorDoctor;
import com.selbetor.model.interfaces.inter_doctor.SelbeTorDoctorLicense;
import com.selbetor.model.interfaces.inter_doctor.SelbeTorDoctorPhoto;
import com.selbetor.model.interfaces.inter_other.SelbeTorEASEIM;
import com.selbetor.model.interfaces.inter_other.SelbeTorECGData;
import com.selbetor.model.interfaces.inter_other.SelbeTorSms;
import com.selbetor.model.interfaces.inter_other.SelbeTorToken;
import com.selbetor.model.interfaces.inter_other.SelbetorTokenFree;
import com.selbetor.model.interfaces.inter_register.OrderList;
import com.selbetor.model.interfaces.inter_register.SelbeTorECGPhoto;
import com.selbetor.model.interfaces.inter_register.SelbeTorOrder;
import com.selbetor.model.interfaces.inter_register.SelbeTorPatient;
import com.selbetor.model.interfaces.inter_register.SelbeTorPatientUploadPhoto;
import com.selbetor.model.interfaces.inter_register.SelbeTorRegisteredUser;
import com.selbetor.model.interfaces.inter_register.SelbetorRegisterUserPhoto;
import com.selbetor.model.util.DataUtil;
import com.selbetor.model.util.MD5Util;
import com.selbetor.model.util.NetWorkService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UIHelper {

	/**
	 * Read once, when the class is first loaded; a server host changed in preferences later is not
	 * seen by these calls.
	 */
	private static String serverUrl = HXPreferenceUtils.getInstance()
			.getServerHost();

	/**
	 * Prefix joined to each access token, with the space, to form the authorization value passed
	 * as the first argument of token-protected calls.
	 */
	private static String bearer = "Bearer ";
	
	public static void ToastMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	

	/**
	 * Returns the open orders for the doctor, or null when the token refresh or the request
	 * throws. The methods below follow the same refresh-then-call shape unless noted.
	 */
	public static OrderList getOpenOrders(String doctorid) {
	
		OrderList orders = null;
		try {
			AuthToken authToken = CommonUtils.refreshToken();

			orders = NetWorkService.createApi(SelbeTorOrder.class, serverUrl)
					.getOpenOrdersByDorctorId(bearer + authToken.getAccess_token(),
							doctorid);

		} catch (Exception e) {
			e.printStackTrace();

		}
		return orders;
	}
	
	/**
	 * Requests the license photo for the doctor; the version argument is passed through unchanged,
	 * and null is returned on any failure.
	 */
	public static DoctorLicensePhoto getLicensePhotoVersion(String doctorID, Long version) {
		DoctorLicensePhoto dp = null;
		try {
			AuthToken authToken = CommonUtils.refreshToken();

			dp = NetWorkService.createByteLongApi(
					SelbeTorDoctorLicense.class, serverUrl).getPhoto(
							bearer + authToken.getAccess_token(), doctorID, version);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dp;
	}
	
	/**
	 * Sends a new license photo and returns the server's copy, or null on failure.
	 */
	public static DoctorLicensePhoto creatLicensePhoto(DoctorLicensePhoto dlp) {
		DoctorLicensePhoto dp = null;
		try {
			AuthToken authToken = CommonUtils.refreshToken();

			dp = NetWorkService.createByteLongApi(
					SelbeTorDoctorLicense.class, serverUrl).createDoctorLicensePhoto(
							bearer + authToken.getAccess_token(), dlp);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dp;
	}
	/**
	 * Sends an updated license photo through the update endpoint; null on failure.
	 */
	public static DoctorLicensePhoto uploadLicensePhoto(DoctorLicensePhoto dlp) {
		DoctorLicensePhoto dp = null;
		try {
			AuthToken authToken = CommonUtils.refreshToken();

			dp = NetWorkService.createByteLongApi(
					SelbeTorDoctorLicense.class, serverUrl).updateDoctorLicensePhoto(
							bearer + authToken.getAccess_token(), dlp);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dp;
	}

	/**
	 * Fetches the profile photo for the given version; null on any failure.
	 */
	public static DoctorPhoto getPhotoVersion(String doctorID, Long version) {
		DoctorPhoto dp = null;
		try {
			AuthToken authToken = CommonUtils.refreshToken();

			dp = NetWorkService.createByteLongApi(
					SelbeTorDoctorPhoto.class, serverUrl).getPhoto(
							bearer + authToken.getAccess_token(), doctorID, version);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dp;
	}

	/**
	 * On failure this returns a ResultPassHelper named "failed" instead of null, so callers can
	 * test the name; a null can still come back if the service itself returns null.
	 */
	public static ResultPassHelper creatPhoto(DoctorPhoto dp) {
		ResultPassHelper rph = null;
		try {
			AuthToken authToken = CommonUtils.refreshToken();

			rph = NetWorkService.createByteLongApi(
					SelbeTorDoctorPhoto.class, serverUrl).newCreateDoctorPhoto(
							bearer + authToken.getAccess_token(), dp);

		} catch (Exception e) {
			e.printStackTrace();
			rph = new ResultPassHelper();
			rph.setName("failed");
		}
		return rph;
	}
	/**
	 * Same failure marker as creatPhoto, but through the update endpoint.
	 */
	public static ResultPassHelper uploadPhoto(DoctorPhoto dp) {
		ResultPassHelper rph = null;
		try {
			AuthToken authToken = CommonUtils.refreshToken();

			rph = NetWorkService.createByteLongApi(
					SelbeTorDoctorPhoto.class, serverUrl).newUpdateDoctorPhoto(
							bearer + authToken.getAccess_token(), dp);

		} catch (Exception e) {
			e.printStackTrace();
			rph = new ResultPassHelper();
			rph.setName("failed");
		}
		return rph;
	}

	/**
	 * The view loaders call this with the cached photo's version, or with null when nothing is
	 * cached; failures give null, which they treat like a reply without image bytes.
	 */
	public static RegisteredUserPhoto getUserPhotoVersion(String registereduserID, Long version) {
		RegisteredUserPhoto photo = null;
		try {
			AuthToken authToken = CommonUtils.refreshToken();

			photo = NetWorkService.createByteLongApi(
					SelbetorRegisterUserPhoto.class, serverUrl).getPhoto(
							bearer + authToken.getAccess_token(), registereduserID, version);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return photo;
	}
	
	/**
	 * Updates the doctor remotely and, on a non-null reply, replaces the doctor held by the
	 * application singleton.
	 */
	public static Doctor updateDoctor(Doctor doctor){
		Doctor updated = null;
		try {
			AuthToken authToken = CommonUtils.refreshToken();

			updated = NetWorkService.createApi(SelbeTorDoctor.class, serverUrl).updateDoctor(
					bearer + authToken.getAccess_token(), doctor);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// The singleton is only touched when the server returned a doctor, so a failed or empty
		// update leaves the local copy as it was.
		if(updated != null){
			AppDoctorApplication.getInstance().setDoctor(updated);
		}
		
		return updated;
	}

	/**
	 * Lists the registered users that the service returns for this doctor id; null on failure.
	 */
	public static List<RegisteredUser> getRegisterUser(String doctorId){
		List<RegisteredUser> users = null;
		try {
			AuthToken authToken = CommonUtils.refreshToken();

			users = NetWorkService.createApi(SelbeTorRegisteredUser.class, serverUrl)
					.userPreferedTheDoctor(bearer + authToken.getAccess_token(), doctorId);

		} catch (Exception e) {
			e.printStackTrace();

		}

		return users;
	}
	
	/**  
	 *   method name: acceptDiagnosis
	 *   Description: 主要参数：医生的ID,任务的ID，是否接受，和驳回的理由
	 * @param doctorId
	 * @param taskIdText
	 * @param accept
	 * @param refuseReason
	 * @return 如果是null就是成功，否则就返回"fail"
	 *
	*/
	
	public static String acceptDiagnosis(String doctorId, String taskIdText,
			boolean accept, String refuseReason) {
		String response = null;
		try {
			AuthToken authToken = CommonUtils.refreshToken();

			// Long.parseLong runs inside the try, so a task id such as "abc" throws and the method
			// returns "fail" without calling the server.
			response = NetWorkService.createStringApi(SelbeTorECGData.class, serverUrl).
					acceptManualDiagnosisTask(bearer + authToken.getAccess_token(), doctorId, Long.parseLong(taskIdText), accept, refuseReason);

		} catch (Exception e) {
			e.printStackTrace();
			return "fail";
		}
		// An empty reply counts as success: "" or null gives null, while any other text, e.g.
		// "rejected", gives "fail".
		if(response!=null&&!("".equals(response))){
			return "fail";
		}
		return null;
	}
	
	/**  
	 *   method name:  getAcceptPatientImage
	 *   Description: 接诊界面和选择界面对获取患者的图像所使用的方案。
	 * @param imgView
	 * @param registeredUserID
	 * @param context
	 *
	*/
	
	public static void getAcceptPatientImage(final ImageView imgView,
			final String registeredUserID, final Context context) {
		// The cache key is "doc_reg" plus the user id; getPatientImage uses the same key, so both
		// loaders share one cached photo per user.
		final RegisteredUserPhoto cachedPhoto = (RegisteredUserPhoto) CacheManager
				.readObject(context, "doc_reg" + registeredUserID);
		// The no-argument Handler binds to the calling thread's Looper, so this method must run on
		// a thread that has one, usually the UI thread; handleMessage then runs there and may
		// touch the view.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {

				// The view's tag must still equal this user id; if the view was reused for another
				// user while the fetch ran, the late result is dropped. Messages with what -1 are
				// ignored as well.
				if (msg.what == 1
						&& imgView.getTag().equals(registeredUserID)) {
					RegisteredUserPhoto photo = (RegisteredUserPhoto) msg.obj;

					// With no fresh bytes, the cached bytes are shown if there are any, otherwise
					// the default drawable, both cut to rounded corners of radius 14.
					if (photo == null || photo.getPhoto() == null) {
						if (cachedPhoto != null && cachedPhoto.getPhoto() != null) {

							Bitmap bmp = BitmapFactory.decodeByteArray(
									cachedPhoto.getPhoto(), 0, cachedPhoto.getPhoto().length);

							imgView.setImageBitmap(ImageUtils
									.getRoundedCornerBitmap(bmp, 14));
							System.out.println("使用缓存图片");
						} else {
							Bitmap bmp = ImageUtils.drawableToBitmap(context
									.getResources().getDrawable(
											R.drawable.order_accept_null));
							imgView.setImageBitmap(ImageUtils
									.getRoundedCornerBitmap(bmp, 14));
						}
					} else {
						Bitmap bmp = BitmapFactory.decodeByteArray(
								photo.getPhoto(), 0, photo.getPhoto().length);
						imgView.setImageBitmap(ImageUtils
								.getRoundedCornerBitmap(bmp, 14));

						// Fresh bytes replace the cache entry, deleted first and then saved, so
						// the next call sends this photo's version.
						CacheManager.deleteCache(context, "doc_reg"
								+ registeredUserID);
						boolean result = CacheManager.saveObject(context, photo,
								"doc_reg" + registeredUserID);
						System.out.println("图片缓存Result：" + result);

					}

				}
			}
		};
		// The network request runs off the calling thread; its result reaches the handler as
		// msg.obj with what set to 1.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The cached version goes with the request when a cached photo exists;
					// otherwise the version is null.
					if (cachedPhoto != null) {
						msg.obj = getUserPhotoVersion(
								registeredUserID, cachedPhoto.getVersion());

					} else {
						msg.obj = getUserPhotoVersion(
								registeredUserID, null);
					}
					msg.what = 1;

				} catch (Exception e) {
					msg.obj = e;
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();

	}
		
	public static void getPatientImage(final ImageView imgView,
			final String registeredUserID, final Context context) {
		// Works like getAcceptPatientImage, with the same cache key and fallbacks, but crops each
		// bitmap to a circle sized by the view's current width instead of rounding the corners.
		final RegisteredUserPhoto cachedPhoto = (RegisteredUserPhoto) CacheManager
				.readObject(context, "doc_reg" + registeredUserID);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {

				if (msg.what == 1
						&& imgView.getTag().equals(registeredUserID)) {
					RegisteredUserPhoto photo = (RegisteredUserPhoto) msg.obj;

					if (photo == null || photo.getPhoto() == null) {
						if (cachedPhoto != null && cachedPhoto.getPhoto() != null) {

							Bitmap bmp = BitmapFactory.decodeByteArray(
									cachedPhoto.getPhoto(), 0, cachedPhoto.getPhoto().length);

							imgView.setImageBitmap(ImageUtils
									.createCircleImage(bmp, imgView.getWidth(),true));
							System.out.println("使用缓存图片");
						} else {
							Bitmap bmp = ImageUtils.drawableToBitmap(context
									.getResources().getDrawable(
											R.drawable.order_accept_null));
							imgView.setImageBitmap(ImageUtils
									.createCircleImage(bmp, imgView.getWidth(),true));
						}
					} else {
						Bitmap bmp = BitmapFactory.decodeByteArray(
								photo.getPhoto(), 0, photo.getPhoto().length);
						imgView.setImageBitmap(ImageUtils
								.createCircleImage(bmp, imgView.getWidth(),true));

						CacheManager.deleteCache(context, "doc_reg"
								+ registeredUserID);
						boolean result = CacheManager.saveObject(context, photo,
								"doc_reg" + registeredUserID);
						System.out.println("缓存RESULT："+result);

					}

				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					if (cachedPhoto != null) {
						msg.obj = getUserPhotoVersion(
								registeredUserID, cachedPhoto.getVersion());

					} else {
						msg.obj = getUserPhotoVersion(
								registeredUserID, null);
					}
					msg.what = 1;

				} catch (Exception e) {
					msg.obj = e;
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * Fetches one registered user by id; null on failure.
	 */
	public static RegisteredUser getRegiUser(String registeredUserID) {
		RegisteredUser user = null;
		try {
			AuthToken authToken = CommonUtils.refreshToken();

			user = NetWorkService.createApi(SelbeTorRegisteredUser.class, serverUrl)
					.getRegisteredUser(bearer + authToken.getAccess_token(),
							registeredUserID);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}
	
	/**  
	 * 获取一定时间后的群聊成员
	 * @param time_milliseconds
	 *
	*/
	
	public static List<DoctorGroupMember> getDGMembers(String doctorAppGroupId,long time_milliseconds){
		List<DoctorGroupMember> list = null;
		try {

			AuthToken authToken = CommonUtils.refreshToken();
			// Passes the group id and the millisecond time straight to the service; null on
			// failure.
			list = NetWorkService.createApi(SelbeTorEASEIM.class, serverUrl)
					.getNewestRecord(bearer + authToken.getAccess_token(),
							doctorAppGroupId ,time_milliseconds);

		} catch (Exception e) {
			e.printStackTrace();

		}
		
		return list;
	}
	
	/**
	 * Fetches head photos for the given ids through the createByteLongApi proxy; null on failure.
	 */
	public static List<HeadPhoto> getHeadPhotoByIds(List<String> ids){
		List<HeadPhoto> list = null;
		try {
			AuthToken authToken = CommonUtils.refreshToken();
			
			list = NetWorkService.createByteLongApi(SelbeTorEASEIM.class, serverUrl).getLackedDoctorsHeadPhoto(bearer + authToken.getAccess_token(), ids);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Fetches group members for the given ids; null on failure.
	 */
	public static List<DoctorGroupMember> getDGMByIds(List<String> ids){
		List<DoctorGroupMember> list = null;
		try {

			AuthToken authToken = CommonUtils.refreshToken();
			list = NetWorkService.createByteLongApi(SelbeTorEASEIM.class, serverUrl)
					.getLackedMembers(bearer + authToken.getAccess_token(),
							ids);

		} catch (Exception e) {
			e.printStackTrace();

		}
		
		return list;
	}
	
	/**
	 * Looks up a doctor by the chat username; null on failure.
	 */
	public static Doctor getDoctorByEMUM(String easemobUsername){
		Doctor doctor = null;
		try {

			AuthToken authToken = CommonUtils.refreshToken();
			doctor = NetWorkService.createApi(SelbeTorDoctor.class, serverUrl)
					.getByEasemobUsername(bearer + authToken.getAccess_token(),
							easemobUsername);

		} catch (Exception e) {
			e.printStackTrace();

		}
		
		return doctor;
	}
	
	/**
	 * Looks up a registered user by the chat username; null on failure.
	 */
	public static RegisteredUser getRegiUserByEMUM(String easemobUsername){
		RegisteredUser user = null;
		try {

			AuthToken authToken = CommonUtils.refreshToken();
			user = NetWorkService.createApi(SelbeTorRegisteredUser.class, serverUrl)
					.getByEasemobUsername(bearer + authToken.getAccess_token(),
							easemobUsername);

		} catch (Exception e) {
			e.printStackTrace();

		}
		
		return user;
	}
	
	/**
	 * Looks up a patient by ID card number; null on failure.
	 */
	public static Patient getPatientByIdCardNo(String idCardNo) {
		Patient patient = null;
		try {
			AuthToken authToken = CommonUtils.refreshToken();

			patient = NetWorkService.createApi(SelbeTorPatient.class, serverUrl)
					.getPatient(bearer + authToken.getAccess_token(), idCardNo);

		} catch (Exception e) {
			e.printStackTrace();

		}

		return patient;
	}
	
	/**
	 * Fills four text views with a patient's details fetched on a background thread. Each view is
	 * updated only if its tag equals the ID card number, so the caller must tag all four before
	 * calling.
	 */
	public static void getPatientInfo(
			final TextView age,
			final TextView gender,
			final TextView weight,
			final TextView height,	
			final String patientIdCardNo) {

		// Bound to the calling thread's Looper like the photo loaders, so the views are set on
		// that thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {

				if (msg.what == 1) {	
						if ( msg.obj != null) {
							Patient patient = (Patient) msg.obj;
							if(patient!=null){
								// Each view's tag is checked separately, so a reused row updates
								// only the views still tagged with this patient.
								if(gender.getTag().equals(patientIdCardNo)){
									// Any gender other than male is shown as "女".
									if(patient.getGender().ordinal()==Gender.male.ordinal()){
										gender.setText("男");
									}else{
										gender.setText("女");
									}
									
								}
								
								if(age.getTag().equals(patientIdCardNo)){
									// StringUtil.getAge turns the birth date into an age, and "岁"
									// is appended, e.g. 35 becomes "35岁".
									age.setText(StringUtil.getAge(patient.getDateOfBirth())+"岁");
								}
								if(weight.getTag().equals(patientIdCardNo)){
									// Weight and height are set only when positive; for zero or
									// less the view keeps its old text.
									if(patient.getWeight()>0){
										weight.setText(patient.getWeight()+"kg");
									}
								}
								
								if(height.getTag().equals(patientIdCardNo)){
									if(patient.getHeight()>0){
										height.setText(patient.getHeight()+"cm");
									}
								}
							}

						}

				}
			
			}
		};
		// If the fetch returns null, msg.obj is null and the handler sets nothing.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {	
						msg.obj = getPatientByIdCardNo(patientIdCardNo);
						msg.what = 1;

				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * Returns the doctor's income figures from the service; null on failure.
	 */
	public static ResultPassHelper getDoctorBalance(String doctorId) {
		ResultPassHelper rp = null;
		try {
			AuthToken authToken = CommonUtils.refreshToken();

			rp = NetWorkService.createApi(SelbeTorDoctor.class, serverUrl)
					.getDoctorInCome(bearer + authToken.getAccess_token(), doctorId);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return rp;
	}

	/**
	 * Passes the page number and page size to the service unchanged; null on failure.
	 */
	public static List<OrderCommentHelper> getOrderComments(String doctorId,
			int page, int pagesize) {
		List<OrderCommentHelper> list = null;
		try {

			AuthToken authToken = CommonUtils.refreshToken();
			list = NetWorkService.createApi(SelbeTorOrder.class, serverUrl)
					.getMyOrderCommentHelper(bearer + authToken.getAccess_token(),
							doctorId, page, pagesize);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * No token is sent. When the call fails with a message containing "failed to connect to", the
	 * fresh helper is returned with name "Error" and value "timeout", which callers can tell apart
	 * from null.
	 */
	public static ResultPassHelper getVerifyCode(String username) {
		ResultPassHelper result = new ResultPassHelper();

		try {

			result = NetWorkService.createApi(SelbeTorSms.class, serverUrl)
					.doctorAppChangePasswordVerify(username, "",
							AppType.doctorApp.getText());

		} catch (Exception e) {
			// The message check guards against null, since getLocalizedMessage may return null.
			if (e.getLocalizedMessage() != null
					&& e.getLocalizedMessage().contains("failed to connect to")) {
				result.setName("Error");
				result.setValue("timeout");
				return result;
			}
			// Any other failure returns no result, so the caller tells it from a sent code.
			return null;
		}

		return result;
	}

	/**
	 * Uses the same error convention as getVerifyCode, through the registration endpoint.
	 */
	public static ResultPassHelper getRegisterVerifyCode(String username) {
		ResultPassHelper result = new ResultPassHelper();
		try {
			result = NetWorkService
					.createApi(SelbeTorSms.class, serverUrl).doctorAppRegisterVerify(username,
							AppType.doctorApp.getText());

		} catch (Exception e) {
			if (e.getLocalizedMessage() != null
					&& e.getLocalizedMessage().contains("failed to connect to")) {
				result.setName("Error");
				result.setValue("timeout");
				return result;
			}
			// Any other failure returns no result, so the caller tells it from a sent code.
			return null;
		}

		return result;
	}

	/**
	 * Uses the same error convention; the second service argument is passed as null.
	 */
	public static ResultPassHelper commonObtainVerify(String username) {
		ResultPassHelper result = new ResultPassHelper();
		try {
			result = NetWorkService
					.createApi(SelbeTorSms.class, serverUrl).commonPhoneCheck(username,
							null, AppType.doctorApp.getText());

		} catch (Exception e) {
			if (e.getLocalizedMessage() != null
					&& e.getLocalizedMessage().contains("failed to connect to")) {
				result.setName("Error");
				result.setValue("timeout");
				return result;
			}
			// Any other failure returns no result, so the caller tells it from a sent code.
			return null;
		}

		return result;
	}

	/**
	 * The parameters come as code then username, but the service receives username first, then
	 * code. Null on failure.
	 */
	public static ResultPassHelper VerifyCode(String verifyText, String username) {
		ResultPassHelper result = null;

		try {
			result = NetWorkService.createApi(SelbeTorSms.class, serverUrl)
					.verifyCode(username, verifyText);

		} catch (Exception e) {
			e.printStackTrace();

			return null;
		}

		return result;

	}

	/**
	 * Only the password is hashed with MD5Util.md5 before sending; the username, phone and verify
	 * code go as given. No token is sent.
	 */
	public static ResultPassHelper changePassword(String username, String phone,
			String password, String verifyCode) {
		ResultPassHelper result = null;
		try {
			result = NetWorkService.createApi(SelbetorTokenFree.class, serverUrl)
					.changePassword(username, phone, MD5Util.md5(password),
							verifyCode);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return result;

	}

	/**
	 * Sends the installed versionCode to the token-free version service and returns the server's
	 * AppVersion, or null.
	 */
	public static AppVersion checkVersion(Context context) {
		AppVersion version = null;
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;

		try {
			// If the package lookup fails, pi stays null and reading pi.versionCode throws inside
			// the second try, so null is returned.
			pi = pm.getPackageInfo(context.getPackageName(), 0);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		try {
			version = NetWorkService.createApi(SelbetorTokenFree.class, serverUrl)
					.getNewVersion(AppType.doctorApp, pi.versionCode);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return version;

	}

	/**
	 * The start and end times are longs passed through unchanged; null on failure.
	 */
	public static ResultPassHelper becomeOnDutyDoctor(String doctorId,
			long startTime, long endTime) {
		ResultPassHelper result = null;
		try {
			AuthToken authToken = CommonUtils.refreshToken();

			result = NetWorkService.createApi(SelbeTorDoctor.class, serverUrl)
					.becomeOnDutyDoctor(bearer + authToken.getAccess_token(), doctorId,
							startTime, endTime);

		} catch (Exception e) {
			e.printStackTrace();
			return null;

		}
		return result;

	}

	/**
	 * Cancels the doctor's duty; null on failure.
	 */
	public static ResultPassHelper cancelOnDuty(String doctorId) {

		ResultPassHelper result = null;

		try {
			AuthToken authToken = CommonUtils.refreshToken();

			result = NetWorkService.createApi(SelbeTorDoctor.class, serverUrl)
					.cancelOnDuty(bearer + authToken.getAccess_token(), doctorId);

		} catch (Exception e) {
			e.printStackTrace();
			return null;

		}

		return result;

	}

	/**
	 * Unlike checkUserNameExist, this check needs a token; null on failure.
	 */
	public static ResultPassHelper checkPhoneExist(String phone) {
		ResultPassHelper result = null;

		try {
			AuthToken authToken = CommonUtils.refreshToken();

			result = NetWorkService.createApi(SelbeTorDoctor.class, serverUrl)
					.checkPhoneExists(bearer + authToken.getAccess_token(), phone);

		} catch (Exception e) {
			e.printStackTrace();
			return null;

		}

		return result;

	}

	/**
	 * Token-free. A connect failure sets only the value to "timeout"; any other failure returns
	 * the empty helper created here, not null.
	 */
	public static ResultPassHelper checkUserNameExist(String username) {
		ResultPassHelper result = new ResultPassHelper();

		try {
			result = NetWorkService.createApi(SelbetorTokenFree.class, serverUrl)
					.checkUserExist(username);

		} catch (Exception e) {
			if (e.getLocalizedMessage() != null
					&& e.getLocalizedMessage().contains("failed to connect to")) {
				result.setValue("timeout");
				return result;
			}
		}

		return result;

	}

	/**
	 * Checks an ID card number with a token; null on failure.
	 */
	public static ResultPassHelper checkUserIdCardExist(String idCard) {
		ResultPassHelper result = null;
		try {
			AuthToken authToken = CommonUtils.refreshToken();

			result = NetWorkService.createApi(SelbeTorDoctor.class, serverUrl)
					.checkIdCardExists(bearer + authToken.getAccess_token(), idCard);

		} catch (Exception e) {
			e.printStackTrace();
			return null;

		}

		return result;

	}

	/**
	 * Both the old and the new password are hashed with MD5Util.md5 before sending.
	 */
	public static ResultPassHelper modifyPassword(String doctorId,
			String password, String newPassword) {
		ResultPassHelper result = null;

		try {
			AuthToken authToken = CommonUtils.refreshToken();

			result = NetWorkService.createApi(SelbeTorDoctor.class, serverUrl)
					.changeOldPassword(bearer + authToken.getAccess_token(), doctorId,
							MD5Util.md5(password), MD5Util.md5(newPassword));

		} catch (Exception e) {
			e.printStackTrace();
			return null;

		}
		return result;

	}

	public static ECGDataPassHelper getECGDataHelperById(String id) {
		ECGDataPassHelper helper = null;
		try {
			AuthToken authToken = CommonUtils.refreshToken();
			// The id string is parsed inside the try, so non-numeric text ends in the catch and
			// the method returns null.
			Long ecgId = Long.valueOf(id);

			helper = NetWorkService.createApi(SelbeTorECGData.class, serverUrl)
					.getHelperById(bearer + authToken.getAccess_token(), ecgId);

		} catch (Exception e) {
			e.printStackTrace();
			return null;

		}

		return helper;

	}

	/**
	 * Passes the request id, doctor id and accept flag to the service; null on failure.
	 */
	public static ResultPassHelper dealPerferDoctor(String requestId,
			String doctorId, boolean accept) {
		ResultPassHelper result = null;
		try {
			AuthToken authToken = CommonUtils.refreshToken();

			result = NetWorkService.createApi(SelbeTorDoctor.class, serverUrl)
					.dealPerferRequest(bearer + authToken.getAccess_token(), requestId,
							doctorId, accept);

		} catch (Exception e) {
			e.printStackTrace();
			return null;

		}

		return result;

	}

	/**
	 * The time range, patient, sugar type and paging go to the service, with the last two
	 * arguments set to null; null on failure.
	 */
	public static List<BloodSugar> getSugarList(long startTime, long endTime,
			String patientId, BloodSugarType sugarType, long page, long pageSize

	) {
		List<BloodSugar> list = null;
		try {

			AuthToken authToken = CommonUtils.refreshToken();
			list = NetWorkService.createApi(SelbeTorPatient.class, serverUrl)
					.queryBloodSugar(bearer + authToken.getAccess_token(),
							startTime, endTime, patientId, sugarType, page,
							pageSize, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;

	}

	/**
	 * Like getSugarList without a sugar type; the last two arguments are again null.
	 */
	public static List<BloodPressure> getPressList(long startTime,
			long endTime, String patientId, long page, long pageSize

	) {
		List<BloodPressure> list = null;
		try {

			AuthToken authToken = CommonUtils.refreshToken();
			list = NetWorkService.createApi(SelbeTorPatient.class, serverUrl)
					.queryBloodPressure(bearer + authToken.getAccess_token(),
							startTime, endTime, patientId, page, pageSize,
							null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;

	}

	/**
	 * Runs on a new thread and reports to the given handler: 93 when the service returns a doctor,
	 * 94 when it returns null or anything throws.
	 */
	public static void signOut(final Handler handler, final Doctor doctor) {

		new Thread(new Runnable()

		{

			@Override
			public void run() {

				try {
					AuthToken authToken = CommonUtils.refreshToken();

					Doctor doc = NetWorkService.createApi(SelbeTorDoctor.class, serverUrl)
							.removeFromCache(
									bearer + authToken.getAccess_token(), doctor);
					if (doc != null) {
						handler.sendEmptyMessage(93);
					} else {
						handler.sendEmptyMessage(94);
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(94);
				}

			}
		}).start();

	}

	/**
	 * Requests all members of the group, with both trailing arguments null; null on failure.
	 */
	public static List<DoctorGroupMember> getDoctorGroupMember(String doctorGroupId) {

		List<DoctorGroupMember> list = null;
		try {

			AuthToken authToken = CommonUtils.refreshToken();
			list = NetWorkService.createApi(SelbeTorEASEIM.class, serverUrl)
					.getAllDoctorMembers(bearer + authToken.getAccess_token(),
							doctorGroupId, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;

	}
	
	/**
	 * The count arrives as text in the helper's value and is parsed as an int, e.g. "12" gives 12.
	 * A null reply, text that won't parse, or any failure leaves the result at 0.
	 */
	public static int getHPbyGroupId(String doctorGroupId) {
		int count = 0;
		try {

			AuthToken authToken = CommonUtils.refreshToken();
			ResultPassHelper resultPassHelper = NetWorkService.createApi(SelbeTorEASEIM.class, serverUrl)
					.getDoctorsHeadPhotoCount(bearer + authToken.getAccess_token(),
							doctorGroupId);
			
			if(resultPassHelper==null){
				count = 0;
			}else{
				count = Integer.valueOf(resultPassHelper.getValue());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Always asks for the first page, offset 0, with the given page size; null on failure.
	 */
	public static List<HeadPhoto> getHeadPhotos(String groupId, int pageSize) {
		List<HeadPhoto> list = null;

		try {

			AuthToken authToken = CommonUtils.refreshToken();
			list = NetWorkService.createByteLongApi(SelbeTorEASEIM.class, serverUrl)
					.getAllDoctorsHeadPhoto(bearer + authToken.getAccess_token(),
							groupId, 0, pageSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;

	}

	/**
	 * Token-free search filtered by province, city, district and keywords, with firstResult and
	 * maxResult passed through; null on failure.
	 */
	public static List<Hospital> getHospitaList(String province, String city,
			String district, String keywords, int firstResult, int maxResult) {
		List<Hospital> list = null;

		try {

			list = NetWorkService.createApi(SelbetorTokenFree.class, serverUrl)
					.listNames(province, city, district, keywords, firstResult,
							maxResult);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;

	}
	
	/**
	 * Lists the patient's uploaded photos for the id, with both trailing arguments null; null on
	 * failure.
	 */
	public static List<PatientUploadPhoto> getNomalPatInfoListById(Long id) {
		List<PatientUploadPhoto> list = null;

		try {

			AuthToken authToken = CommonUtils.refreshToken();
						
			list = NetWorkService.createByteLongApi(SelbeTorPatientUploadPhoto.class, serverUrl)
					.queryListPUP(bearer + authToken.getAccess_token(),
							id,null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;

	}

	

	/**
	 * Returns a status map instead of null. "code" is 401 when no token could be obtained, 400
	 * when the call throws or no photo bytes come back, and 200 with the photo under "result".
	 */
	public static Map<String,Object> getECGPhotoById(Long id) {
		Map<String,Object> map = new HashMap<>();
		ECGPhoto photo = null;
		
		try {

			AuthToken authToken = CommonUtils.refreshToken();
	
			// This is the only kind of token-refresh result checked here; an exception thrown by
			// the refresh still falls into the 400 branch.
			if(authToken == null){				
				map.put("msg", "认证已过期，请重新登陆");
				map.put("code", 401);
				return map;
			}
			photo = NetWorkService.createByteLongApi(SelbeTorECGPhoto.class, serverUrl)
					.getById(bearer + authToken.getAccess_token(),
							id);
		} catch (Exception e) {
			e.printStackTrace();
			map.put("msg", "由于网络等原因，没有获取到图片数据");
			map.put("code", 400);
			return map;
		}
		
		// A reply with no photo object and one with null bytes both map to 400, so callers only
		// need the "code" value.
		if(photo == null){	
			map.put("msg", "没有获取到图片数据");
			map.put("code", 400);
			return map;
		}
		
		if(photo.getPhoto() == null){	
			map.put("msg", "没有获取到图片数据");
			map.put("code", 400);
			return map;
		}
		// Callers should test "code" and read "result", not rely on "msg" in this branch.
		map.put("msg", "没有获取到图片数据");
		map.put("code", 200);
		map.put("result", photo);
		return map;

	}
	
	/**
	 * Lists ECG photos for the id, with both trailing arguments null; null on failure.
	 */
	public static List<ECGPhoto> getECGPatInfoListById(Long id) {
		List<ECGPhoto> list = null;

		try {

			AuthToken authToken = CommonUtils.refreshToken();
						
			list = NetWorkService.createByteLongApi(SelbeTorECGPhoto.class, serverUrl)
					.queryList(bearer + authToken.getAccess_token(),
							id,null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;

	}

	
	/**
	 * Same status-map contract as getECGPhotoById, for a patient upload photo.
	 */
	public static Map<String,Object> getNomalPhotoById(Long id) {
		Map<String,Object> map = new HashMap<>();
		PatientUploadPhoto photo = null;
		
		try {

			AuthToken authToken = CommonUtils.refreshToken();
	
			if(authToken == null){				
				map.put("msg", "认证已过期，请重新登陆");
				map.put("code", 401);
				return map;
			}
			photo = NetWorkService.createByteLongApi(SelbeTorPatientUploadPhoto.class, serverUrl)
					.getById(bearer + authToken.getAccess_token(),
							id);
		} catch (Exception e) {
			e.printStackTrace();
			map.put("msg", "由于网络等原因，没有获取到图片数据");
			map.put("code", 400);
			return map;
		}
		
		if(photo == null){	
			map.put("msg", "没有获取到图片数据");
			map.put("code", 400);
			return map;
		}
		
		if(photo.getPhoto() == null){	
			map.put("msg", "没有获取到图片数据");
			map.put("code", 400);
			return map;
		}
		map.put("msg", "没有获取到图片数据");
		map.put("code", 200);
		map.put("result", photo);
		return map;

	}

	/**
	 * Sends the text with the app type name, version name and device info to the token-free
	 * logging endpoint; all failures are printed and dropped.
	 */
	public static void logClientInfo(String info){
		
		try {
			
			PackageInfo packageInfo = AppDoctorApplication.getInstance()
					.getAppInfo();
			String appVersion = null;
			// Without package info the version is sent as null.
			if (packageInfo != null)
				appVersion = packageInfo.versionName;

			String deviceInfo = AppDoctorApplication.getInstance().getDeviceInfo();
			
			ResultPassHelper rph = NetWorkService.createApi(SelbetorTokenFree.class, serverUrl).uploadInfo(AppType.doctorApp.name(),
					info, appVersion, deviceInfo);
			
			// A null reply makes toString throw, and the catch absorbs it.
			System.out.println("上传信息后，返回的值："+rph.toString());
			

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns 1 after storing the new token in the application singleton. It returns 3 for a null
	 * token or a connection-type failure, such as a message containing "Unable to resolve host".
	 * Any other failure returns 4, whether or not the message contains "401".
	 */
	public static int getToken(String clientId, String username,
			String password) {

		try {
			// The password is hashed before sending, unlike regisAuthToken, which sends it
			// unchanged.
			AuthToken authToken = NetWorkService.createByteApi(SelbeTorToken.class, serverUrl)
					.authorize("client_credentials", clientId, username,
							MD5Util.md5(password));

			// A null token is reported as 3, the same as a network failure.
			if (authToken == null) {
				return 3;
			} else {
				AppDoctorApplication.getInstance().setToken(authToken);

				return 1;
			}
		} catch (Exception e) {

			if (e.getLocalizedMessage() != null
					&& e.getLocalizedMessage().contains("failed to connect to")) {
				return 3;
			} else if (e.getLocalizedMessage() != null
					&& e.getLocalizedMessage().contains("Unable to resolve host")) {
				return 3;
			} else if (e.getLocalizedMessage() != null
					&& e.getLocalizedMessage().contains("Connection timed out")) {
				return 3;
			} else if (e.getLocalizedMessage() != null
					&& e.getLocalizedMessage().contains("SSLProtocolException")) {
				return 3;
			} else if (e.getLocalizedMessage() != null
					&& e.getLocalizedMessage().contains("401")) {
				// 用户名和密码已修改或错误

				return 4;
			} else {
				// Any message that matches none of the checks above, or a null message, is treated
				// like a rejected login.
				return 4;
			}

		}
	}

	/**
	 * Fetches the doctor by id or username, depending on how DataUtil.checkClientIdType classifies
	 * the input.
	 */
	public static Doctor login(String username, String password) {
		Doctor doctor = null;
		// The refresh runs outside the try, so an exception it throws reaches the caller instead
		// of giving null.
		AuthToken authToken = CommonUtils.refreshToken();
		
		try {

			SelbeTorDoctor doctorService = NetWorkService.createByteApi(
					SelbeTorDoctor.class, serverUrl);

			// Type 2 uses the id lookup and type 1 the username lookup; any other type leaves
			// doctor null.
			int type = DataUtil.checkClientIdType(username);

			if (type == 2) {
				doctor = doctorService.getDoctor(
						bearer + authToken.getAccess_token(), username);

			} else if (type == 1) {
				doctor = doctorService.getByUsername(
						bearer + authToken.getAccess_token(), username);

			}

		} catch (Exception e) {

			e.printStackTrace();

		}
		return doctor;
	}
	
	/**
	 * Authorizes with the password exactly as given, with no hashing, and returns the token or
	 * null.
	 */
	public static AuthToken regisAuthToken(String clientId, String username,
			String password) {

		AuthToken authToken = null;
		try {
			// The token is not stored here; the caller must keep it.
			authToken = NetWorkService.createByteApi(SelbeTorToken.class, serverUrl)
					.authorize("client_credentials", clientId, username, password);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (authToken == null) {
			return null;
		} else {
			return authToken;
		}

	}


}
