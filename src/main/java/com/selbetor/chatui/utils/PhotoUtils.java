/*
 * Starts the camera, gallery and crop activities with startActivityForResult, and turns returned
 * Uris into bitmaps or file paths. Results come back to the calling activity's onActivityResult
 * under the given request code. takePicture and cropImageUri have their image written to the Uri
 * passed in rather than returned in the result intent.
 */
package com.selbetor.chatui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.InputStream;

/**
 * 拍照、相册选图和裁剪
 */
public class PhotoUtils {

    public static void takePicture(Activity activity, Uri imageUri, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full-size image to this Uri, and the grant flags let it read and
        // write there.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openPic(Activity activity, int requestCode) {
        // Picks from the media store's shared external images collection.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    public static void cropImageUri(Activity activity, Uri orgUri, Uri desUri, int aspectX, int aspectY,
                                    int width, int height, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Lets the crop activity read the source Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(orgUri, "image/*");
        // These extras are read by the crop activity: the aspect ratio, the output size in pixels,
        // and scaling to fill it.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, desUri);
        // false together with EXTRA_OUTPUT means the cropped image is saved to desUri instead of
        // being sent back as data in the result.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, requestCode);
    }

    public static Bitmap getBitmapFromUri(Uri uri, Context context) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // Returns null on any failure, including a Uri that can't be opened; the stream is
            // closed either way.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 相册返回的Uri对应的文件路径 */
    public static String getPath(Context context, Uri uri) {
        // Non-content Uris, such as file ones, give their path part directly.
        if (!"content".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        String column = MediaStore.Images.Media.DATA;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Reads the DATA column of the first row; no row, a null cursor or any exception
                // gives null.
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
