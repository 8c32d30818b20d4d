/*
 * Fills image and text views with the avatars and nicknames of group members and of the current
 * user. Member avatars are decoded from photo bytes held by DoctorHeadPhotoDao. When the id is
 * empty or no photo exists, the bundled default avatar is shown. The current user's avatar follows
 * the same path using the ease id kept in preferences, while setCurrentUserAvatar instead loads a
 * profile URL through Picasso. Nicknames are read from a member map kept by the SDK helper, and
 * setUserNick fills that map from DoctorGroupDao on a miss.
 */
package com.selbetor.chatui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.selbetor.chatui.AppDoctorApplication;
import com.selbetor.chatui.DemoHXSDKHelper;
import com.selbetor.chatui.HXSDKHelper;
import com.selbetor.chatui.db.DoctorGroupDao;
import com.selbetor.chatui.db.DoctorHeadPhotoDao;
import com.selbetor.chatui.doctor.R;
import com.selbetor.chatui.model.User;
import com.selbetor.shared.datamodel.DoctorGroupMember;
import com.selbetor.shared.datamodel.HeadPhoto;

/**
 * 显示用户头像和昵称
 * 
 */
public class DoctorGroupUtil {
	/**
	 * 设置群成员头像
	 * @param imgView
	 * @param easeId
	 */
	    public static void showGroupUserAvatar(ImageView imgView, String easeId) {
	        // inSampleSize 1 decodes at full size, inPurgeable lets older platform versions
	        // reclaim the pixel memory, and inScaled scales resources for screen density.
	        BitmapFactory.Options options = new BitmapFactory.Options(); 
	        options.inSampleSize = 1; 
	        options.inPurgeable = true; 
	        options.inScaled = true; 
	        // A null or empty id skips the database lookup and shows the default avatar.
	        if(TextUtils.isEmpty(easeId)){
		        Bitmap bmp = BitmapFactory.decodeResource(imgView.getResources(), R.drawable.default_avatar, options);
		        imgView.setImageBitmap(bmp);
	        }else{
	        	// The photo lookup and the decode both run on the calling thread.
	        	HeadPhoto hp = DoctorHeadPhotoDao.getIntance().getHeadPhotoById(easeId);
		        // A record with no photo bytes is handled the same as a missing record.
		        if(hp!=null && hp.getPhoto() != null){
		        	Bitmap bm = BitmapFactory.decodeByteArray(hp.getPhoto(), 0, hp.getPhoto().length, options); 
		        	imgView.setImageBitmap(bm); 
		        } else{
			        Bitmap bmp = BitmapFactory.decodeResource(imgView.getResources(), R.drawable.default_avatar, options);
			        imgView.setImageBitmap(bmp);
		        } 
	        }
	    }
	    /**
	     * 设置当前用户头像
	     * @param imgView
	     */
	    public static void showCurrentUserAvatar(ImageView imgView) {
	        BitmapFactory.Options options = new BitmapFactory.Options(); 
	        options.inSampleSize = 1; 
	        options.inPurgeable = true; 
	        options.inScaled = true; 
	        // The ease id comes from stored preferences rather than a parameter; the rest matches
	        // showGroupUserAvatar.
	        String easeId = HXPreferenceUtils.getInstance().getDoctorEaseId();
	        if(TextUtils.isEmpty(easeId)){
		        Bitmap bmp = BitmapFactory.decodeResource(imgView.getResources(), R.drawable.default_avatar, options);
		        imgView.setImageBitmap(bmp);
	        }else{
	        	HeadPhoto hp = DoctorHeadPhotoDao.getIntance().getHeadPhotoById(easeId);
		        if(hp!=null && hp.getPhoto() != null){
		        	Bitmap bm = BitmapFactory.decodeByteArray(hp.getPhoto(), 0, hp.getPhoto().length, options); 
		        	imgView.setImageBitmap(bm); 
		        } else{
			        Bitmap bmp = BitmapFactory.decodeResource(imgView.getResources(), R.drawable.default_avatar, options);
			        imgView.setImageBitmap(bmp);
		        } 
	        }
	    }
	    /**
	     * 设置用户昵称
	     * @param easeId
	     * @param textView
	     */
	    public static void setUserNick(String easeId,TextView textView){
	    	// The shared member map acts as a cache keyed by ease id.
	    	DoctorGroupMember dgm = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getDoctorMemberList().get(easeId);
	    	if(dgm == null){
	    		// On a cache miss the database is queried, and a member that is found goes into
	    		// the map so later calls skip the query.
	    		DoctorGroupMember fetchedMember = DoctorGroupDao.getIntance().getDGMbyEaseId(easeId);
	    		if(fetchedMember!=null){
		    		((DemoHXSDKHelper) HXSDKHelper.getInstance()).getDoctorMemberList().put(easeId, fetchedMember);
		    		textView.setText(fetchedMember.getNickname());
	    		}else{
		    		// The text is cleared when neither the map nor the database knows the id.
		    		textView.setText("");
	    		}
	    	}else{
	    		textView.setText(dgm.getNickname());
	    	}
	    }
	    /**
	     * 设置当前用户昵称
	     * @param textView
	     */
	    public static void setCurrentUserNick(TextView textView){
	    	String currentNick = AppDoctorApplication.currentUserNick;
	    	// Does nothing when the view is null or no nickname is held, leaving the existing
	    	// text.
	    	if(textView!=null && !TextUtils.isEmpty(currentNick)){
	    		textView.setText(currentNick);
	    	}
	    }
	    /**
	     * 设置用户头像
	     * 
	     * @param context
	     * @param easeId
	     * @param imageView
	     */
	    public static void setUserAvatar(Context context, String easeId, ImageView imageView) {
		}
	    /**
	     * 设置当前用户头像
	     * 
	     * @param context
	     * @param imageView
	     */
	    public static void setCurrentUserAvatar(Context context, ImageView imageView) {
	    	User user = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getUserProfileManager().getCurrentUserInfo();
	        // When an avatar URL is set, Picasso shows the default avatar as a placeholder while
	        // loading; otherwise it loads the default directly.
	        if (user != null && user.getAvatar() != null) {
	        	Picasso.with(context)
	            .load(user.getAvatar())
	            .placeholder(R.drawable.default_avatar)
	            .into(imageView);
	        }else {
	        	Picasso.with(context)
	            .load(R.drawable.default_avatar)
	            .into(imageView);
	        }
	    }

	    /**
	     * Queries the member count and discards the result; the method always returns null.
	     */
	    public static String getNickNameByEaseId(String easeId){
	    	DoctorGroupDao.getIntance().getAllCount();
	    	
	    	return null;
	    }

}
