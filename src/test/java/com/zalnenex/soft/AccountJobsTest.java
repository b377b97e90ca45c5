/*
 * Drives the account journeys through the real activities under Robolectric and checks both the
 * screens and the backend replacement's records. It covers logging in and out, phone sign-up,
 * password reset, the one- and two-screen certification forms and the personal-info avatar. Each
 * test creates its own mobile through AppTestBase and moves from screen to screen by taking the
 * started intent with started() and building that activity itself. It then idles the main looper
 * with waitFor until the network replies have been handled. The helpers build on each other:
 * signedOutStart feeds phoneScreen, which feeds signUp, personForm and carForm, and pickPhoto
 * drives the image-picker round trip for any screen.
 */
package com.zalnenex.soft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.core.library.ExceptionManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.zalnenex.soft.ui.activity.AuthenticationSuccessActivity;
import com.zalnenex.soft.ui.activity.CarAuthenticationActivity;
import com.zalnenex.soft.ui.activity.CoachApplication;
import com.zalnenex.soft.ui.activity.HaveCarAuthentication2Activity;
import com.zalnenex.soft.ui.activity.LoginActivity;
import com.zalnenex.soft.ui.activity.MainActivity;
import com.zalnenex.soft.ui.activity.MoreActivity;
import com.zalnenex.soft.ui.activity.PersonMsgActivity;
import com.zalnenex.soft.ui.activity.PhoneAuthenticationActivity;
import com.zalnenex.soft.ui.activity.SelectImageActivity;
import com.zalnenex.soft.ui.activity.SettingActivity;
import com.zalnenex.soft.ui.activity.UpdatePasswordActivity;
import com.zalnenex.soft.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, each run from the app's start against the backend replacement. */
public class AccountJobsTest extends AppTestBase {
    /**
     * ID number typed into the certification forms; carScreenShowsServerRefusalOfIdNumber drops
     * its first character to get one the server refuses.
     */
    private static final String ID = "110101199001011234";
    private ActivityController<PhoneAuthenticationActivity> phoneScreen;

    @After
    public void stopCountdown() {
        // Destroying the controller ends the phone screen's lifecycle, so the countdown started by
        // its get-code tap does not run on into the next test.
        if (phoneScreen != null) {
            phoneScreen.destroy();
        }
    }

    /**
     * Logging in must finish the login screen, start home, and store in the preferences exactly
     * the token the server now holds for this mobile.
     */
    @Test
    public void logInStoresTokenAndOpensHome() throws Exception {
        String mobile = account("secret1");
        LoginActivity login = signedOutStart();
        logIn(login, mobile, "secret1");
        started(MainActivity.class);
        assertTrue(login.isFinishing());
        assertNotNull(server.tokenOf(mobile));
        assertEquals(server.tokenOf(mobile), storedToken());
        assertTrue(Constants.IsLogin(app()));
    }

    @Test
    public void logInWithWrongPasswordShowsServerMessage() throws Exception {
        String mobile = account("secret1");
        // Token captured before the failed attempt, to show that the failure neither issued nor
        // cleared one.
        String token = server.tokenOf(mobile);
        LoginActivity login = signedOutStart();
        logIn(login, mobile, "wrong12");
        // The server's wrong-credentials message appears in a snackbar on the login screen, which
        // stays open.
        waitFor(() -> "手机号或密码错误".equals(snack(login)));
        assertFalse(login.isFinishing());
        assertEquals(token, server.tokenOf(mobile));
        assertFalse(Constants.IsLogin(app()));
    }

    @Test
    public void signUpByPhoneRegistersAndOpensCertification() throws Exception {
        String mobile = newMobile();
        PhoneAuthenticationActivity phone = phoneScreen(mobile);
        // The phone screen reuses the password field for the SMS code, as its hint shows.
        assertEquals("请输入验证码", phone.mEt_password.getHint().toString());
        TextView codeButton = phone.findViewById(R.id.btn_au);
        // Right after the tap the button shows 30; waiting until it reads 29 proves the countdown
        // runs, and during it the button is not clickable.
        waitFor(() -> "29".equals(codeButton.getText().toString()));
        assertFalse(codeButton.isClickable());
        // lastSmsCode(mobile, 1) is the type-1 code the server sent for the get-code request made
        // in phoneScreen.
        type(phone, R.id.et_password, server.lastSmsCode(mobile, 1));
        phone.findViewById(R.id.btn_no_car).performClick();
        Intent form = started(CarAuthenticationActivity.class);
        // The default of true makes a missing have_car extra fail the check as well as a wrong
        // one.
        assertFalse(form.getBooleanExtra("have_car", true));
        assertEquals("注册成功", snack(phone));
        assertNotNull(server.account(mobile));
        assertEquals(server.tokenOf(mobile), storedToken());
    }

    @Test
    public void signUpWithWrongCodeShowsServerMessage() throws Exception {
        String mobile = newMobile();
        PhoneAuthenticationActivity phone = phoneScreen(mobile);
        // Appending a digit makes a code the server refuses, so no account may exist afterwards.
        type(phone, R.id.et_password, server.lastSmsCode(mobile, 1) + "9");
        phone.findViewById(R.id.btn_have_car).performClick();
        waitFor(() -> "验证码错误".equals(snack(phone)));
        assertNull(server.account(mobile));
    }

    @Test
    public void resetPasswordThenLogInWithIt() throws Exception {
        String mobile = account("oldpass");
        LoginActivity login = signedOutStart();
        login.findViewById(R.id.tv_forget).performClick();
        // started() waits for the intent that the forget link fired; the test builds that activity
        // from it itself.
        Activity reset = Robolectric.buildActivity(UpdatePasswordActivity.class, started(UpdatePasswordActivity.class)).setup().get();
        type(reset, R.id.et_phone, mobile);
        reset.findViewById(R.id.btn_getcode).performClick();
        // Type 2 is the reset code, the same type account() uses before /user/get_passwd.
        waitFor(() -> server.lastSmsCode(mobile, 2) != null);
        // Unlike the phone screen's bare number, this button shows the countdown with a seconds
        // suffix, starting at 30.
        assertEquals("30秒", text(reset, R.id.btn_getcode));
        type(reset, R.id.et_code, server.lastSmsCode(mobile, 2));
        type(reset, R.id.et_input_newpasswd, "newpass");
        type(reset, R.id.et_sure_passwd, "newpass");
        reset.findViewById(R.id.btn_sure).performClick();
        // The reset screen finishes once the server accepts the new password, and it reports
        // success with a toast rather than a snackbar.
        waitFor(reset::isFinishing);
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        // A second-device login with the old password must now get the wrong-credentials message.
        assertTrue(post("/user/login", "mobile", mobile, "password", "oldpass").contains("手机号或密码错误"));
        // The login screen from the start is reused to log in with the new password.
        logIn(login, mobile, "newpass");
        started(MainActivity.class);
        assertEquals(server.tokenOf(mobile), storedToken());
    }

    @Test
    public void certificationWithoutCarEndsOnTwoStepSuccess() throws Exception {
        String mobile = newMobile();
        CarAuthenticationActivity form = personForm(mobile, false, ID);
        form.findViewById(R.id.tv_next).performClick();
        Activity done = Robolectric.buildActivity(AuthenticationSuccessActivity.class, started(AuthenticationSuccessActivity.class)).setup().get();
        // Without a car, the success screen hides the second step marker and numbers the waiting
        // step 2; the with-car test expects the marker visible and step 3.
        assertEquals(View.INVISIBLE, done.findViewById(R.id.iv_step2).getVisibility());
        assertEquals("2.等待审核", text(done, R.id.tv_last_msg));
        // fillPerson typed the organisation into mEt_car_num; the server keeps it as organi beside
        // the name.
        assertEquals("张三", server.account(mobile).getString("name"));
        assertEquals("驾校教练", server.account(mobile).getString("organi"));
    }

    @Test
    public void certificationWithCarEndsOnThreeStepSuccess() throws Exception {
        String mobile = newMobile();
        // carForm walks the first screen, the car screen and all five photos, then leaves next
        // unclicked for the test to tap.
        HaveCarAuthentication2Activity car = carForm(mobile, ID, false);
        car.findViewById(R.id.tv_next).performClick();
        Activity done = Robolectric.buildActivity(AuthenticationSuccessActivity.class, started(AuthenticationSuccessActivity.class)).setup().get();
        assertEquals(View.VISIBLE, done.findViewById(R.id.iv_step2).getVisibility());
        assertEquals("3.等待审核", text(done, R.id.tv_last_msg));
        // Plate and car type are the values carForm typed on the car screen.
        assertEquals("沪A12345", server.account(mobile).getString("plate_number"));
        assertEquals("大众朗逸", server.account(mobile).getString("car_type"));
    }

    @Test
    public void withCarFormSentAgainAfterComingBackKeepsThePhotos() throws Exception {
        String mobile = newMobile();
        // With again set, the coach returns to the first screen and taps next a second time before
        // filling the car screen; the submission must still reach the three-step success.
        carForm(mobile, ID, true).findViewById(R.id.tv_next).performClick();
        Activity done = Robolectric.buildActivity(AuthenticationSuccessActivity.class, started(AuthenticationSuccessActivity.class)).setup().get();
        assertEquals("3.等待审核", text(done, R.id.tv_last_msg));
    }

    @Test
    public void failedCarPhotoUploadIsReported() throws Exception {
        personForm(newMobile(), true, ID).mTv_next.performClick();
        HaveCarAuthentication2Activity car = Robolectric.buildActivity(HaveCarAuthentication2Activity.class, started(HaveCarAuthentication2Activity.class)).setup().get();
        // Overwriting the app's upload token in configMap with one the server rejects makes the
        // next photo upload fail.
        CoachApplication.getInstance().configMap.put("uptoken", "expired");
        // pickPhoto still waits for the loading dialog to close, and only then is the failure
        // toast checked.
        pickPhoto(car, R.id.btn_upload_img1, false);
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formWithPhotoMissingIsRefused() throws Exception {
        String mobile = newMobile();
        // Only two of the three first-screen photos are picked, so next stays unclickable.
        CarAuthenticationActivity form = Robolectric.buildActivity(CarAuthenticationActivity.class, signUp(mobile, false)).setup().get();
        fillPerson(form, ID);
        pickPhoto(form, R.id.btn_upload_positive, false);
        pickPhoto(form, R.id.btn_upload_opposite, false);
        View next = form.findViewById(R.id.tv_next);
        assertFalse(next.isClickable());
        // performClick runs the click listener even on an unclickable view, and the listener
        // answers with the incomplete-form snackbar.
        next.performClick();
        waitFor(() -> "请完善全部信息和照片".equals(snack(form)));
        // The server's name field stays empty, so nothing was submitted.
        assertEquals("", server.account(mobile).getString("name"));
    }

    @Test
    public void carScreenShowsServerRefusalOfIdNumber() throws Exception {
        String mobile = newMobile();
        HaveCarAuthentication2Activity car = carForm(mobile, ID.substring(1), false);
        car.findViewById(R.id.tv_next).performClick();
        waitFor(() -> "身份证号码格式不正确".equals(snack(car)));
        // The refused ID also blocks the car data: the plate is still empty on the server.
        assertEquals("", server.account(mobile).getString("plate_number"));
    }

    @Test
    public void personalInfoShowsDetailAndChangesAvatar() throws Exception {
        // signedInCoach stores the token on this device, so home starts signed in and settings can
        // be reached.
        String mobile = signedInCoach("123456");
        PersonMsgActivity info = personalInfoFromSettings();
        // The phone number appears only after the detail request has been answered.
        waitFor(() -> mobile.equals(text(info, R.id.tv_phone)));
        assertTrue(texts(info).contains(server.account(mobile).getString("user_name")));
        assertEquals("", server.account(mobile).getString("user_logo"));
        pickPhoto(info, R.id.iv_avatar, true);
        waitFor(() -> !server.account(mobile).getString("user_logo").isEmpty());
        String logo = server.account(mobile).getString("user_logo");
        // The logo URL carries the stored name after /files/ (7 characters), which keys the
        // uploaded bytes on the server.
        byte[] uploaded = server.uploadedFile(logo.substring(logo.indexOf("/files/") + 7));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Decoding only the bounds reads the width without building the bitmap; the 1600-pixel
        // photo from pickPhoto must have been scaled to 800 before upload.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length, size);
        assertEquals(800, size.outWidth);
        // The image loader must end up holding the new logo URL in its memory cache.
        waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(logo, ImageLoader.getInstance().getMemoryCache()).isEmpty());
    }

    @Test
    public void avatarSaveThatCannotReachTheServerIsReported() throws Exception {
        String mobile = signedInCoach("123456");
        PersonMsgActivity info = personalInfoFromSettings();
        waitFor(() -> mobile.equals(text(info, R.id.tv_phone)));
        redirect("/user/modify", "http://127.0.0.1:1/user/modify"); // nothing listens on port 1
        pickPhoto(info, R.id.iv_avatar, true);
        // parseNetCode turns the refused-connection status into the text the screen toasts, so the
        // test compares with whatever the app maps it to.
        String refused = Constants.parseNetCode(app(), ExceptionManager.NetStatus.CONNECTION_REFUSED);
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // The failed save leaves the server's logo empty.
        assertEquals("", server.account(mobile).getString("user_logo"));
    }

    @Test
    public void personalInfoAnsweredWithAnErrorStatusShowsItsMessage() throws Exception {
        signedInCoach("123456");
        redirect("/user/detail", server.getBaseUrl() + "/user/none"); // the server answers 404
        personalInfoFromSettings();
        // A 404 maps through the same parseNetCode to the message the screen toasts.
        waitFor(() -> Constants.parseNetCode(app(), 404).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logOutEndsTokenAndOpensLogin() throws Exception {
        String mobile = signedInCoach("123456");
        String token = server.tokenOf(mobile);
        SettingActivity settings = settingsFromHome();
        settings.findViewById(R.id.btn_logout).performClick();
        started(LoginActivity.class);
        assertTrue(settings.isFinishing());
        assertFalse(Constants.IsLogin(app()));
        // Logging out ends the token on the server too; a second-device detail request with the
        // old token then gets code 400.
        assertNull(server.tokenOf(mobile));
        assertTrue(post("/user/detail", "token", token).contains("\"code\":400"));
    }

    // ---- helpers

    /** Starts the app signed out: the home screen's first refused request opens the login screen. */
    private static LoginActivity signedOutStart() throws Exception {
        Thread.sleep(2100); // BasePresenter opens the login screen at most once per 2 s
        // The launcher intent opens home the way a user would.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        return Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().get();
    }

    private static void logIn(LoginActivity login, String mobile, String password) {
        login.mEt_account.setText(mobile);
        login.mEt_password.setText(password);
        login.mBtn_login.performClick();
    }

    /** The phone screen, from the login screen's icon, after "get code" for mobile. */
    private PhoneAuthenticationActivity phoneScreen(String mobile) throws Exception {
        signedOutStart().findViewById(R.id.iv_authentication).performClick();
        // The controller is kept in the field so stopCountdown can destroy it after the test.
        phoneScreen = Robolectric.buildActivity(PhoneAuthenticationActivity.class, started(PhoneAuthenticationActivity.class)).setup();
        PhoneAuthenticationActivity phone = phoneScreen.get();
        phone.mEt_phone.setText(mobile);
        phone.mBtn_au.performClick();
        // The button shows the countdown's first value at once, before the server has answered.
        assertEquals("30", phone.mBtn_au.getText().toString());
        // Returns only once the server has recorded a type-1 code for this mobile, so callers can
        // read it.
        waitFor(() -> server.lastSmsCode(mobile, 1) != null);
        return phone;
    }

    /** Signs mobile up by phone; returns the intent of the certification form it opens. */
    private Intent signUp(String mobile, boolean haveCar) throws Exception {
        PhoneAuthenticationActivity phone = phoneScreen(mobile);
        phone.mEt_password.setText(server.lastSmsCode(mobile, 1));
        (haveCar ? phone.mBtn_have_car : phone.mBtn_no_car).performClick();
        Intent form = started(CarAuthenticationActivity.class);
        // Waits until configMap holds a non-empty upload token, which the form's photo uploads
        // use.
        waitFor(() -> !CoachApplication.getInstance().configMap.get("uptoken").isEmpty());
        return form;
    }

    private void fillPerson(CarAuthenticationActivity form, String id) {
        form.mEt_name.setText("张三");
        form.mEt_card_num.setText(id);
        // On this screen mEt_car_num takes the organisation, not a plate.
        form.mEt_car_num.setText("驾校教练");
    }

    /** The signed-up coach's first certification screen with its fields and three photos. */
    private CarAuthenticationActivity personForm(String mobile, boolean haveCar, String id) throws Exception {
        CarAuthenticationActivity form = Robolectric.buildActivity(CarAuthenticationActivity.class, signUp(mobile, haveCar)).setup().get();
        fillPerson(form, id);
        pickPhoto(form, R.id.btn_upload_positive, false);
        pickPhoto(form, R.id.btn_upload_opposite, false);
        pickPhoto(form, R.id.btn_upload_license, false);
        // With all fields and three photos, next becomes clickable; formWithPhotoMissingIsRefused
        // checks the opposite.
        assertTrue(form.mTv_next.isClickable());
        return form;
    }

    /**
     * The with-car second screen, filled in: city, car type, category, plate and two photos. Again:
     * the coach first comes back from it to the first screen and taps next once more.
     */
    private HaveCarAuthentication2Activity carForm(String mobile, String id, boolean again) throws Exception {
        CarAuthenticationActivity person = personForm(mobile, true, id);
        person.mTv_next.performClick();
        if (again) {
            // With again, the car-screen intent from the first tap is taken without building it,
            // standing for going back; the second tap starts a new one.
            started(HaveCarAuthentication2Activity.class);
            person.mTv_next.performClick();
        }
        HaveCarAuthentication2Activity car = Robolectric.buildActivity(HaveCarAuthentication2Activity.class, started(HaveCarAuthentication2Activity.class)).setup().get();
        car.findViewById(R.id.et_city).performClick();
        // The city picker is an AlertDialog whose list lies somewhere in its decor view, so
        // findList searches for it.
        AlertDialog cities = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = findList(cities.getWindow().getDecorView());
        // Position 1 is the second city in the list; confirming it must set the field to 上海.
        list.performItemClick(null, 1, 1);
        cities.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The chosen city reaches the field only after the main looper runs.
        ShadowLooper.idleMainLooper();
        assertEquals("上海", text(car, R.id.et_city));
        type(car, R.id.et_car_type, "大众朗逸");
        type(car, R.id.et_car_num, "沪A12345");
        car.findViewById(R.id.et_car_type_select).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        // Position 2 of the category dialog is the third entry; picking it sets the field without
        // a confirm button.
        assertEquals("SUV（手动挡）", text(car, R.id.et_car_type_select));
        pickPhoto(car, R.id.btn_upload_img1, false);
        pickPhoto(car, R.id.btn_upload_img2, false);
        // Both car photos and every field filled make next clickable.
        assertTrue(car.findViewById(R.id.tv_next).isClickable());
        return car;
    }

    /**
     * Clicks the view that opens SelectImageActivity, takes a photo (camera) or picks a real JPEG
     * (gallery) there, hands its file_path back to the screen and waits for the upload to end.
     */
    private void pickPhoto(Activity screen, int id, boolean camera) throws Exception {
        screen.findViewById(id).performClick();
        // The tapped view starts SelectImageActivity; it is built from that intent so that its
        // result can later be handed back under the same request.
        Intent pick = started(SelectImageActivity.class);
        Activity picker = Robolectric.buildActivity(SelectImageActivity.class, pick).setup().get();
        picker.findViewById(camera ? R.id.tv_take_photo : R.id.tv_select_photo).performClick();
        // The camera or gallery intent the picker fired for the tapped choice.
        Intent source = nextStarted();
        // A 1600 by 1600 solid-colour bitmap; personalInfoShowsDetailAndChangesAvatar expects the
        // uploaded image to be 800 wide.
        Bitmap photo = Bitmap.createBitmap(1600, 1600, Bitmap.Config.ARGB_8888);
        new Canvas(photo).drawColor(Color.rgb(30, 130, 200));
        Intent result = new Intent();
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, source.getAction());
            // For the camera path, external storage is reported mounted and the bitmap goes back
            // as the data extra.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            result.putExtra("data", photo);
        } else {
            assertEquals(Intent.ACTION_PICK, source.getAction());
            // nanoTime keeps the file names apart when one test picks several photos.
            File file = new File(app().getFilesDir(), "photo" + System.nanoTime() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            result.setData(Uri.fromFile(file));
        }
        // The picker gets the result of its own request, then finishes with a result of its own.
        shadowOf(picker).receiveResult(source, Activity.RESULT_OK, result);
        waitFor(picker::isFinishing);
        // That result, carrying file_path, is handed to the screen under the intent it started the
        // picker with.
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The latest dialog is the loading dialog shown for the upload; waiting until it hides
        // waits for the upload to end, whether it succeeded or failed.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
    }

    /** Home (started signed in) → More → Settings, as the user taps through. */
    private static PersonMsgActivity personalInfoFromSettings() {
        settingsFromHome().findViewById(R.id.fl_person).performClick();
        return Robolectric.buildActivity(PersonMsgActivity.class, started(PersonMsgActivity.class)).setup().get();
    }

    private static SettingActivity settingsFromHome() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Home must have filled the upload token in configMap before the test leaves it.
        waitFor(() -> !CoachApplication.getInstance().configMap.get("uptoken").isEmpty());
        shadowOf(home).clickMenuItem(R.id.i_setting);
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, started(MoreActivity.class)).setup().get();
        RecyclerView items = more.findViewById(R.id.recycler_view);
        waitFor(() -> {
            // Measuring and laying the list out at 1080 by 1920 makes it bind its rows; the loop
            // repeats until position 6 has a view holder.
            items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            items.layout(0, 0, 1080, 1920);
            return items.findViewHolderForAdapterPosition(6) != null;
        });
        // Position 6 of More's list opens settings.
        items.findViewHolderForAdapterPosition(6).itemView.performClick();
        return Robolectric.buildActivity(SettingActivity.class, started(SettingActivity.class)).setup().get();
    }

    private static String storedToken() {
        // Mode 0 is Context.MODE_PRIVATE; an empty string comes back when no token is stored.
        return app().getSharedPreferences(Constants.SYSTEM_PREFRENCE, 0).getString("token", "");
    }

    /**
     * Depth-first search that returns the first ListView under v, or null if there is none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /**
     * Sets the text directly, without key events or focus.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }
}
