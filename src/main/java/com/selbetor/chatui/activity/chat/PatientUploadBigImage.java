/*
 * Shows one patient photo full screen, either an ECG photo or an ordinary one, depending on the
 * "type" extra. A photo found in CacheManager under a type prefix plus the "id" extra is shown at
 * once. Otherwise ImgTask downloads it through UIHelper, caches it under the same kind of key and
 * shows it. isDownloaded records that an image is on screen, and back only closes the screen after
 * that, while a tap on the photo closes it at any time.
 */
package com.selbetor.chatui.activity.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.utils.CacheManager;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.easeui.widget.photoview.EasePhotoView;
import com.selbetor.model.domain.model.ECGPhoto;
import com.selbetor.model.domain.model.PatientUploadPhoto;

import java.util.Map;

/**
 * 查看大图片的类
 */
public class PatientUploadBigImage extends BaseActivity implements View.OnClickListener {
    private EasePhotoView photoView;
    private ProgressBar loadLocalPb;
    private String type;

    /**
     * Set once a bitmap is displayed, whether from cache or download; onBackPressed ignores back
     * until then.
     */
    private boolean isDownloaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_show_big_image);
        super.onCreate(savedInstanceState);
        photoView = (EasePhotoView) findViewById(R.id.image);
        loadLocalPb = (ProgressBar) findViewById(R.id.pb_load_local);

        type = getIntent().getStringExtra("type");

        photoView.setOnClickListener(this);
        // A missing extra gives id 0, which is still used for the cache key and the download.
        long id = getIntent().getLongExtra("id", 0L); // 图片缓存的id

        if (type.equals("ecg")) {
            // The cache key is the prefix plus the id, so id 42 gives "doc_pati_ecg42". A miss
            // falls through to the download below.
            ECGPhoto photo = (ECGPhoto) CacheManager.readObject(PatientUploadBigImage.this, "doc_pati_ecg" + id);
            if (photo != null && photo.getPhoto() != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(photo.getPhoto(), 0, photo.getPhoto().length);
                photoView.setImageBitmap(bitmap);
                isDownloaded = true;
                return;
            }
        } else if (type.equals("nomal")) {
            PatientUploadPhoto photo = (PatientUploadPhoto) CacheManager.readObject(PatientUploadBigImage.this, "doc_pati_nomal" + id);
            if (photo != null && photo.getPhoto() != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(photo.getPhoto(), 0, photo.getPhoto().length);
                photoView.setImageBitmap(bitmap);
                isDownloaded = true;
                return;
            }
        }
        new ImgTask().execute(id);
    }

    @Override
    public void onBackPressed() {
        // Before an image is shown, the press is dropped and the screen stays open.
        if (isDownloaded) {
            finish();

            return;
        }

    }

    @Override
    public void onClick(View v) {
        finish();
    }

    class ImgTask extends AsyncTask<Long, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadLocalPb.setVisibility(View.VISIBLE);
            photoView.setVisibility(View.GONE);
        }

        @Override
        protected Map<String, Object> doInBackground(Long... params) {

            // Any type other than "ecg" requests an ordinary photo.
            if (type.equals("ecg")) {
                return UIHelper.getECGPhotoById(params[0]);
            } else {
                return UIHelper.getNomalPhotoById(params[0]);
            }

        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {

            super.onPostExecute(result);
            loadLocalPb.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);

            // A code other than 200 closes the screen through finishDialog with the response's
            // "msg" text.
            if ((Integer) result.get("code") != 200) {
                // 发生错误，结束界面
                String message = (String) result.get("msg");
                finishDialog(message);
                return;

            }
            byte[] photoBytes = null;
            if (type.equals("ecg")) {
                ECGPhoto photo = (ECGPhoto) result.get("result");
                photoBytes = photo.getPhoto();
                // The key uses the returned photo's id with the same prefix onCreate reads, so
                // opening the same id again skips the download.
                boolean saved = CacheManager.saveObject(PatientUploadBigImage.this, photo, "doc_pati_ecg" + photo.getId());
                System.out.println("缓存心电图片结果：" + saved);
            } else {
                PatientUploadPhoto photo = (PatientUploadPhoto) result.get("result");
                photoBytes = photo.getPhoto();
                boolean saved = CacheManager.saveObject(PatientUploadBigImage.this, photo, "doc_pati_nomal" + photo.getId());
                System.out.println("缓存心电图片结果：" + saved);
            }

            Bitmap bitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
            photoView.setImageBitmap(bitmap);
            isDownloaded = true;

        }

    }

}
