/*
 * Drives the two doctor profile screens end to end: MyInfoActivity is reached through the base
 * class's start with a drawer item, and MyProfileActivity is either opened directly or reached
 * through the old home's side menu. Each test first waits in loaded until the photos have drawn,
 * then edits fields or changes a picture, and checks the toast and what a fresh login returns for
 * that user. A picture change is simulated in steps. started pops the next intent the screen
 * launched for a result, picture writes a PNG where that intent asked, and receiveResult hands the
 * answer back until the crop's answer ends in a toast. Intents are consumed in launch order, so
 * the steps must follow the screen's own order.
 */
package com.selbetor.chatui.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.MainFunctionActivity;
import com.selbetor.chatui.activity.profile.MyInfoActivity;
import com.selbetor.chatui.activity.profile.MyProfileActivity;
import com.selbetor.chatui.db.DoctorHeadPhotoDao;
import com.selbetor.chatui.finance.AccountJobBase;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.model.domain.model.Doctor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MyInfoActivity, from the home drawer, and MyProfileActivity, from the old home's menu. */
public class ProfileJobTest extends AccountJobBase {

    @Before
    public void sdCard() {
        // Runs before every test. picture with a null uri writes under the external storage
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Passes user, item and screen to the base's start, then blocks in loaded. certificate says
     * whether the licence image is expected to end up drawn (true for zhangwei, false for liming).
     */
    private static <T extends Activity> T profile(Class<T> screen, String user, int item, boolean certificate) {
        return loaded(start(user, item, screen), certificate);
    }

    /** MyProfileActivity's way in: signed in, the old home (started directly: nothing leads to it), its side menu. */
    private static MyProfileActivity fromOldHome(String user) {
        signIn(user, "123456");
        MainFunctionActivity old = open(MainFunctionActivity.class, new Intent());
        // Clicking this entry is what launches MyProfileActivity. next then takes that launched
        // screen from the old home.
        old.findViewById(R.id.side_menu_profile).performClick();
        return loaded(next(old, MyProfileActivity.class), true);
    }

    private static <T extends Activity> T loaded(T a, boolean certificate) {
        // The condition is polled. The photo must be drawn, and the certificate image's drawn
        // state must equal certificate, so with false it passes only while that image stays
        // undrawn.
        waitFor("the photos", () -> shown(a, R.id.register_info_photo) && shown(a, R.id.register_info_certificate_img) == certificate);
        return a;
    }

    private static boolean shown(Activity a, int image) {
        ImageView v = a.findViewById(image);
        // An image counts as drawn only if it holds a BitmapDrawable exactly dpToPixel(60) wide,
        // so a placeholder of another type or size reads as not shown.
        return v.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == CommonUtils.dpToPixel(60);
    }

    /** The camera's or cropper's answer: a picture written where the intent asked. */
    private static Uri picture(Uri where) throws Exception {
        // A null where stands for an album pick and writes a fixed DCIM/pick.png. Otherwise the
        // file goes to the path of the uri the intent carried, and mkdirs makes sure its folder
        // exists.
        File f = where != null ? new File(where.getPath()) : new File(Environment.getExternalStorageDirectory(), "DCIM/pick.png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A blank 300 by 300 image is enough, because the tests only look at toasts and
            // versions, never at pixel content.
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    private static Intent started(Activity a, String action) {
        // Each call removes the next queued intent. Two calls in a row therefore see two different
        // launches, and a missing launch fails here with a null.
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(action, i.getAction());
        return i;
    }

    /** The bottom menu of the screen's photo popup. */
    private static void menu(int item) {
        // The latest popup of the whole application is used, so it must be the one the screen just
        // opened. It is asserted to be showing before one of its items is clicked.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        p.getContentView().findViewById(item).performClick();
    }

    private static void crop(Activity a, Intent crop, String toast) throws Exception {
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The cropped image is written to the crop intent's EXTRA_OUTPUT, and the result below
        // carries no data, so the screen has to read the file it asked for.
        picture(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
        // Each screen words its success toast differently: MyInfoActivity has no exclamation mark
        // and MyProfileActivity ends in "！".
        waitToast(toast);
    }

    private static Doctor server(String user) {
        // Logging in again with the shared password reads the doctor back, so the assertions check
        // what was saved rather than what the screen shows.
        return UIHelper.login(user, "123456");
    }

    @Test
    public void myInfoLoadedAndSaved() {
        MyInfoActivity m = profile(MyInfoActivity.class, "zhangwei", R.id.nav_personifo, true);
        // The ID card is masked to its first three and last four digits. The age field shows the
        // birth date 1980-03-15, which is the same date held in digits 7 to 14 of
        // 110101198003150033.
        assertEquals("张伟 110***********0033 1980-03-15 男 13800000001 北京协和医院", text(m, R.id.register_info_name) + " "
                + text(m, R.id.register_info_idcard) + " " + text(m, R.id.register_info_age) + " " + text(m, R.id.register_info_gender_tv)
                + " " + text(m, R.id.register_info_phone) + " " + text(m, R.id.register_info_hospital));
        // For zhangwei the name is locked. nameRequiredWhileUnproved shows the case where it is
        // editable.
        assertFalse(m.findViewById(R.id.register_info_name).isEnabled());
        ((EditText) m.findViewById(R.id.register_info_dept)).setText("心电图室");
        // The first title button is saved as "senior", as the server read-back at the end shows.
        m.findViewById(R.id.register_info_title_0).performClick();
        m.findViewById(R.id.title_save).performClick();
        waitToast("保存成功");
        assertEquals("心电图室 senior", server("zhangwei").getDepartment() + " " + server("zhangwei").getTitle());
    }

    @Test
    public void myInfoPhotoByCameraCertificateByAlbum() throws Exception {
        MyInfoActivity m = profile(MyInfoActivity.class, "zhangwei", R.id.nav_personifo, true);
        // openPopuWin is called with the image view itself, and the view decides whether the photo
        // or the certificate is changed.
        m.openPopuWin(m.findViewById(R.id.register_info_photo));
        menu(R.id.bottom_menu_camera);
        // The camera entry asks for permissions first. The test grants them in the shadow
        // application and then delivers two granted results by hand, because Robolectric does not
        // call back on its own.
        ShadowActivity.PermissionsRequest asked = shadowOf(m).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        m.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent camera = started(m, MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera result comes back with null data and no file written. On this screen only the
        // later crop output is written.
        shadowOf(m).receiveResult(camera, Activity.RESULT_OK, null);
        crop(m, started(m, "com.android.camera.action.CROP"), "头像更改成功");
        assertEquals(Long.valueOf(2), UIHelper.getPhotoVersion("110101198003150033", null).getVersion());
        // The version rises to 2 both on the server, looked up by ID card, and in the local head
        // photo table, keyed by the chat id held in preferences.
        assertEquals(Long.valueOf(2), DoctorHeadPhotoDao.getIntance().getHeadPhotoById(HXPreferenceUtils.getInstance().getDoctorEaseId()).getVersion());

        m.openPopuWin(m.findViewById(R.id.register_info_certificate_img));
        menu(R.id.bottom_menu_imagepick);
        Intent album = started(m, Intent.ACTION_PICK);
        // An album pick answers with the picked file's uri as data, unlike the camera.
        shadowOf(m).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picture(null)));
        crop(m, started(m, "com.android.camera.action.CROP"), "证书更改成功");
        // The licence photo version is looked up by licence number, not by ID card.
        assertEquals(Long.valueOf(2), UIHelper.getLicensePhotoVersion("110101200800001", null).getVersion());
    }

    /** A doctor with no licence number yet: the certificate needs one, given in the licence dialog. */
    @Test
    public void licenceNumberThenCertificateCancelledUserNameChecked() throws Exception {
        // Item 0 is passed straight to start, and certificate is false because liming has no
        // certificate drawn.
        MyInfoActivity m = profile(MyInfoActivity.class, "liming", 0, false);
        m.openPopuWin(m.findViewById(R.id.register_info_certificate_img));
        assertEquals("请先输入执业证书的编号！", toast());
        // The refusal happens before any popup is built, so no popup window exists at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        m.findViewById(R.id.register_info_certificate_num).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.certificate_num_edit)).setText(" 110102201000009 ");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the licence number", () -> "110102201000009".equals(text(m, R.id.register_info_certificate_num)));
        // With the read permission already granted, the album entry goes straight to ACTION_PICK
        // without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        m.openPopuWin(m.findViewById(R.id.register_info_certificate_img));
        menu(R.id.bottom_menu_imagepick);
        shadowOf(m).receiveResult(started(m, Intent.ACTION_PICK), Activity.RESULT_CANCELED, null);
        // After a cancelled pick, nothing else is launched, in particular no crop.
        assertNull(shadowOf(m).getNextStartedActivityForResult());

        // onClick is called directly with the uniqueness button, and liming's user name is
        // reported as taken.
        m.onClick(m.findViewById(R.id.register_username_uniquebtn));
        waitToast("用户名已存在");
        m.findViewById(R.id.title_save).performClick();
        waitToast("保存成功");
        assertEquals("110102201000009", server("liming").getLicenseNo());
    }

    /** Both screens: the name of a doctor neither proved nor paid to a card must be given; the old one's certificate needs a licence number. */
    @Test
    public void nameRequiredWhileUnproved() throws Exception {
        // Removes bankAccountId from the second seeded doctor. The rest of the test expects that
        // doctor to be liming, whose name field then becomes editable.
        reseed(s -> s.getAsJsonArray("doctors").get(1).getAsJsonObject().remove("bankAccountId"));
        MyInfoActivity m = profile(MyInfoActivity.class, "liming", 0, false);
        EditText name = m.findViewById(R.id.register_info_name);
        assertTrue(name.isEnabled());
        // A lone space counts as empty. The toast is read at once, without waiting, which shows
        // the check happens on the screen before any server call.
        name.setText(" ");
        m.findViewById(R.id.title_save).performClick();
        assertEquals("姓名为空", toast());
        name.setText("李明明");
        m.findViewById(R.id.title_save).performClick();
        waitToast("保存成功");
        assertEquals("李明明", server("liming").getName());
        // MyProfileActivity is opened directly, still under liming's session, and applies the same
        // licence and name rules.
        MyProfileActivity p = open(MyProfileActivity.class, new Intent());
        p.openPopuWin(p.findViewById(R.id.register_info_certificate_img));
        assertEquals("请先输入执业证书的编号！", toast());
        ((EditText) p.findViewById(R.id.register_info_name)).setText("");
        p.findViewById(R.id.title_save).performClick();
        assertEquals("姓名为空", toast());
    }

    /**
     * The old profile of a doctor with no ID card number on record: the number typed in its field is the
     * one asked about, and being free it passes; the server stand-in, which knows doctors by ID card, then
     * refuses the save.
     */
    @Test
    public void oldProfileChecksTheTypedIdCard() throws Exception {
        session("zhangwei").setIdCardNo(null);
        MyProfileActivity p = open(MyProfileActivity.class, new Intent());
        EditText idCard = p.findViewById(R.id.register_info_idcard);
        assertTrue(idCard.isEnabled());
        idCard.setText("110101199001010015");
        p.findViewById(R.id.title_save).performClick();
        // Waiting for either toast lets a wrong "身份证号已存在" answer fail at the assertion below
        // instead of timing out.
        waitFor("the save's answer", () -> "保存失败".equals(toast()) || "身份证号已存在".equals(toast()));
        assertEquals("保存失败", toast());
    }

    /** Under native graphics, as the start command renders: decoding the photo needs java.io opened to Robolectric. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void oldProfilePhotoByAlbumCertificateByCameraSaved() throws Exception {
        MyProfileActivity p = fromOldHome("zhangwei");
        assertEquals("110***********0033 1980-03-15 男", text(p, R.id.register_info_idcard) + " "
                + text(p, R.id.register_info_age) + " " + text(p, R.id.register_info_gender_tv));
        // On the old screen, tapping the photo opens a list dialog rather than the popup. Item 0
        // leads to a chooser.
        p.findViewById(R.id.register_info_photo).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent chooser = started(p, Intent.ACTION_CHOOSER);
        // The chooser wraps an ACTION_PICK intent in EXTRA_INTENT, and the result below is sent to
        // the chooser itself.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(p).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture(null)));
        crop(p, started(p, "com.android.camera.action.CROP"), "头像更改成功！");
        assertEquals(Long.valueOf(2), UIHelper.getPhotoVersion("110101198003150033", null).getVersion());

        p.openPopuWin(p.findViewById(R.id.register_info_certificate_img));
        menu(R.id.bottom_menu_camera);
        Intent camera = started(p, MediaStore.ACTION_IMAGE_CAPTURE);
        // Here the picture is written to the camera's EXTRA_OUTPUT before the result arrives,
        // unlike the MyInfoActivity camera flow.
        picture(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
        crop(p, started(p, "com.android.camera.action.CROP"), "证书更改成功！");
        assertEquals(Long.valueOf(2), UIHelper.getLicensePhotoVersion("110101200800001", null).getVersion());

        ((EditText) p.findViewById(R.id.register_info_bio)).setText("主任医师");
        // Bio is saved together with the rest of the form, and the server read-back shows it
        // stored as the biography.
        p.findViewById(R.id.title_save).performClick();
        waitToast("保存成功");
        assertEquals("主任医师", server("zhangwei").getBiography());
    }
}
