/*
 * Drives the account screens as a user would and checks both what they show and what the backend
 * stored. Each test starts from the homepage, types into fields, taps buttons and waits on the
 * main looper through AppTest's helpers, because requests answer on other threads. Input the app
 * refuses on the phone is checked as a toast right after the tap, while refusals from the backend
 * arrive as alert tips and are waited for. Server state is then read back outside the app, mostly
 * by trying a login with logsIn, so a change that only shows on screen would not pass.
 */
package com.app.phoenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import plugins.webview.Scene_WebView_Root;

public class AccountTest extends AppTest {

	/**
	 * Opens the homepage and logs in through the dialog its user button brings up, with password
	 * 123456, which the accounts used here log in with. loginInDialog returns only once
	 * GlobalInfo.isLogin is set, so the caller gets a logged-in homepage.
	 */
	private static Activity_Homepage loggedInHome(String phone) {
		Activity_Homepage home = launch(Activity_Homepage.class, null);
		home.findViewById(R.id.user_bt).performClick();
		loginInDialog(phone, "123456");
		return home;
	}

	/** Types the phone, asks for its SMS code, types the given code (null: the one received) and confirms. */
	private void passCodeStep(Activity step1, String phone, String typed) {
		// type accepts only a View or a Dialog, so the activity's decor view is passed instead of
		// the activity.
		type(root(step1), R.id.phone_edit, phone);
		step1.findViewById(R.id.verify_bt).performClick();
		// With null, smsCode waits until the backend has recorded a message to this phone, so the
		// verify tap's request must reach the backend before the code can be typed.
		type(root(step1), R.id.verify_edit, typed != null ? typed : smsCode(phone));
		step1.findViewById(R.id.confirm_bt).performClick();
	}

	/**
	 * Polls until the latest alert dialog is showing with exactly this message. In these tests,
	 * refusals from the server come as such tips, and checks made on the phone come as toasts.
	 */
	private static void waitForTip(String message) {
		waitUntil(() -> {
			AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
			return tip != null && tip.isShowing() && message.equals(shadowOf(tip).getMessage().toString());
		});
	}

	/**
	 * Asks the backend directly, outside the app, whether the phone and password log in; a result
	 * of "0" means they do. Checked exceptions become AssertionError so the call fits inside
	 * waitUntil lambdas.
	 */
	private static boolean logsIn(String phone, String pwd) {
		try {
			return post("/user/", "cmd", "login", "phone_no", phone, "passwd", pwd).getString("result").equals("0");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the view shows, as a round avatar, the image loaded from url. */
	private static void waitForImage(ImageView view, String url) {
		// Both must hold: the drawable is the round one CircleBitmapDisplayer makes, and the image
		// loader's memory cache has an entry for this url.
		waitUntil(() -> view.getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable
				&& !MemoryCacheUtils.findCacheKeysForImageUri(url, ImageLoader.getInstance().getMemoryCache()).isEmpty());
	}

	/**
	 * Login checks run in order: a malformed phone and a short password are refused on the phone,
	 * a wrong password is refused by the server, and the right one logs in, fills the drawer and
	 * saves the login.
	 */
	@Test
	public void loginFromHomepageFillsDrawerAndIsSaved() {
		Activity_Homepage home = launch(Activity_Homepage.class, null);
		home.findViewById(R.id.user_bt).performClick();
		Dialog login = home.dialog;
		// Ten digits, one short of a phone number, so the app refuses it with a toast before any
		// request.
		type(login, R.id.login_user_name_edit, "1380000000");
		type(login, R.id.login_pwd_edit, "123456");
		login.findViewById(R.id.login_bt).performClick();
		assertEquals("登录手机号输入不正确", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_user_name_edit, "13800000000");
		type(login, R.id.login_pwd_edit, "12345");
		login.findViewById(R.id.login_bt).performClick();
		assertEquals("登录密码输入不正确，请输入6-16位密码", ShadowToast.getTextOfLatestToast());
		// Neither refused attempt leaves a phone in GlobalInfo.phone_temp.
		assertEquals("", GlobalInfo.phone_temp);

		// A well-formed but wrong password reaches the backend; its refusal shows as a tip, the
		// dialog stays open and the user stays logged out.
		type(login, R.id.login_pwd_edit, "654321");
		login.findViewById(R.id.login_bt).performClick();
		waitForTip("手机号或密码错误");
		assertTrue(login.isShowing());
		assertFalse(GlobalInfo.isLogin);

		type(login, R.id.login_pwd_edit, "123456");
		login.findViewById(R.id.login_bt).performClick();
		waitForToast("用户登录成功");
		assertFalse(login.isShowing());
		assertEquals("小明", text(root(home), R.id.nick_name_text));
		// The drawer masks the phone the way Utils.formatPhone does: the first three digits, four
		// stars, then the digits from the eighth on, so 13800000000 becomes 138****0000.
		assertEquals("138****0000", text(root(home), R.id.mobile_number_text));
		waitForImage(home.findViewById(R.id.user_head_icon), "http://www.app.example:8090/img/head_u1.png");
		DrawerLayout drawer = home.findViewById(R.id.main_drawer_layout);
		// The drawer opens from the left only after login; the logout test checks that it locks
		// closed again.
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.LEFT));
		// The login is kept in the userInfo preferences under userName and pwd, with the password
		// as typed.
		SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		assertEquals("13800000000", saved.getString("userName", ""));
		assertEquals("123456", saved.getString("pwd", ""));
	}

	/**
	 * The question homepage's question button gates on login. A logged-out tap opens the
	 * login/register dialog, and the same tap after login starts Activity_Question.
	 */
	@Test
	public void registerFromQuestionHomepageWithSmsCodeThenLogIn() {
		Activity_Homepage home = launch(Activity_Homepage.class, null);
		home.findViewById(R.id.question_bt).performClick();
		Activity_Question_Homepage questions = open(home, Activity_Question_Homepage.class);
		questions.findViewById(R.id.question_bt).performClick();
		Dialog_Login_Regist dialog = (Dialog_Login_Regist) questions.dialog;
		dialog.top_regist_bt.performClick();
		type(dialog, R.id.regist_user_name_edit, "13700000000");
		dialog.verify_bt.performClick();
		// Read right after the verify tap; smsCode waits for the backend to record the message.
		String code = smsCode("13700000000");

		// Three digits are refused on the phone with a toast, while "0000" below has four, passes
		// that check and is refused by the server.
		type(dialog, R.id.regist_sms_edit, "000");
		type(dialog, R.id.regist_pwd_edit, "abcdef");
		dialog.regist_bt.performClick();
		assertEquals("短信验证码输入不正确", ShadowToast.getTextOfLatestToast());
		type(dialog, R.id.regist_sms_edit, "0000");
		dialog.regist_bt.performClick();
		waitForTip("验证码错误");
		type(dialog, R.id.regist_sms_edit, code);
		dialog.regist_bt.performClick();
		waitForToast("新用户注册成功，请登录");
		// A successful registration brings the dialog back to its login tab; the tab in front
		// shows as a disabled button, as the my school tabs do.
		assertFalse(dialog.top_login_bt.isEnabled());

		type(dialog, R.id.login_user_name_edit, "13700000000");
		type(dialog, R.id.login_pwd_edit, "abcdef");
		dialog.login_bt.performClick();
		// Login is waited on through GlobalInfo.isLogin, because the dialog's login answers on
		// another thread.
		waitUntil(() -> GlobalInfo.isLogin);
		questions.findViewById(R.id.question_bt).performClick();
		assertEquals(Activity_Question.class.getName(), nextStarted(questions).getComponent().getClassName());
	}

	/**
	 * The code requested for one phone and the typed password stay in the form while the phone
	 * field changes, so the backend gets codes it did not issue for that number.
	 */
	@Test
	public void registerRefusesATakenPhoneAndACodeIssuedForAnotherPhone() {
		Activity_Homepage home = launch(Activity_Homepage.class, null);
		home.findViewById(R.id.user_bt).performClick();
		Dialog_Login_Regist dialog = (Dialog_Login_Regist) home.dialog;
		dialog.top_regist_bt.performClick();
		type(dialog, R.id.regist_user_name_edit, "13700000001");
		dialog.verify_bt.performClick();
		type(dialog, R.id.regist_sms_edit, smsCode("13700000001"));
		type(dialog, R.id.regist_pwd_edit, "abcdef");

		// Already registered, so the server refuses before it looks at the code.
		type(dialog, R.id.regist_user_name_edit, "13800000000");
		dialog.regist_bt.performClick();
		waitForTip("该手机号已注册，请直接登录");
		type(dialog, R.id.regist_user_name_edit, "13700000002");
		dialog.regist_bt.performClick();
		// No code was ever requested for this number, so the server asks for one first, and no
		// account is created.
		waitForTip("请先获取短信验证码");
		assertTrue(dialog.isShowing());
		assertFalse(logsIn("13700000002", "abcdef"));
	}

	/**
	 * Step 1 proves the phone with the code it received; step 2 sets the new password, refusing on
	 * the phone a repeat that differs, and on success returns to the homepage and finishes.
	 */
	@Test
	public void forgottenPasswordIsResetInTwoSteps() {
		Activity_Homepage home = launch(Activity_Homepage.class, null);
		home.findViewById(R.id.user_bt).performClick();
		home.dialog.findViewById(R.id.forget_bt).performClick();
		Activity_Forget_Pwd_Step1 step1 = open(home, Activity_Forget_Pwd_Step1.class);
		passCodeStep(step1, "13800000001", null);

		Activity_Forget_Pwd_Step2 step2 = open(step1, Activity_Forget_Pwd_Step2.class);
		type(root(step2), R.id.pwd_edit, "newpass1");
		type(root(step2), R.id.repwd_edit, "newpass2");
		step2.findViewById(R.id.confirm_bt).performClick();
		assertEquals("新密码输入不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		type(root(step2), R.id.repwd_edit, "newpass1");
		step2.findViewById(R.id.confirm_bt).performClick();
		assertEquals(Activity_Homepage.class.getName(), nextStarted(step2).getComponent().getClassName());
		assertTrue(step2.isFinishing());

		// The backend accepts only the new password afterwards.
		assertFalse(logsIn("13800000001", "123456"));
		assertTrue(logsIn("13800000001", "newpass1"));
	}

	/**
	 * A wrong old password is refused by the server and leaves the stored password as it was; the
	 * right one changes it.
	 */
	@Test
	public void passwordIsChangedFromTheDrawerOnlyWithTheRightOldOne() {
		Activity_Homepage home = loggedInHome("13800000002");
		home.findViewById(R.id.reset_password_layout).performClick();
		// The change-password dialog is not kept in a homepage field, so it is taken as the latest
		// dialog shown.
		Dialog reset = ShadowDialog.getLatestDialog();
		type(reset, R.id.old_pwd_edit, "999999");
		type(reset, R.id.new_pwd_edit, "abcdef");
		type(reset, R.id.new_repwd_edit, "abcdef");
		reset.findViewById(R.id.confirm_bt).performClick();
		waitForTip("原密码错误");
		assertTrue(logsIn("13800000002", "123456"));

		// Reopened from the drawer and looked up again as the latest dialog.
		home.findViewById(R.id.reset_password_layout).performClick();
		reset = ShadowDialog.getLatestDialog();
		type(reset, R.id.old_pwd_edit, "123456");
		type(reset, R.id.new_pwd_edit, "abcdef");
		type(reset, R.id.new_repwd_edit, "abcdef");
		reset.findViewById(R.id.confirm_bt).performClick();
		// The dialog closes before the server has answered, so the new password is polled for
		// instead of checked once.
		assertFalse(reset.isShowing());
		waitUntil(() -> logsIn("13800000002", "abcdef"));
		assertFalse(logsIn("13800000002", "123456"));
	}

	/**
	 * Changing the phone takes a code for the old number in step 1 and one for the new number in
	 * step 2. Step 2 applies the same local and server refusals as registration, and once it
	 * succeeds the account logs in under the new number with its old password.
	 */
	@Test
	public void phoneIsChangedWithCodesForTheOldAndTheNewNumber() {
		Activity_Homepage home = loggedInHome("13800000002");
		home.findViewById(R.id.phone_layout).performClick();
		Activity_Change_Phone_Step1 step1 = open(home, Activity_Change_Phone_Step1.class);
		passCodeStep(step1, "13800000002", null);

		Activity_Change_Phone_Step2 step2 = open(step1, Activity_Change_Phone_Step2.class);
		type(root(step2), R.id.phone_edit, "13600000000");
		step2.findViewById(R.id.verify_bt).performClick();
		String code = smsCode("13600000000");
		type(root(step2), R.id.verify_edit, "000");
		step2.findViewById(R.id.confirm_bt).performClick();
		assertEquals("短信验证码输入不正确，请重新输入", ShadowToast.getTextOfLatestToast());
		type(root(step2), R.id.verify_edit, "0000");
		step2.findViewById(R.id.confirm_bt).performClick();
		waitForTip("验证码错误");
		type(root(step2), R.id.verify_edit, code);
		step2.findViewById(R.id.confirm_bt).performClick();
		assertEquals(Activity_Homepage.class.getName(), nextStarted(step2).getComponent().getClassName());

		assertTrue(logsIn("13600000000", "123456"));
		assertFalse(logsIn("13800000002", "123456"));
	}

	/**
	 * Step 1 lets a wrong code through to step 2. The server then refuses at step 2's confirm even
	 * though the new number's code is right, and the old number still logs in.
	 */
	@Test
	public void phoneIsNotChangedWithAWrongCodeForTheOldNumber() {
		Activity_Homepage home = loggedInHome("13800000002");
		home.findViewById(R.id.phone_layout).performClick();
		Activity_Change_Phone_Step1 step1 = open(home, Activity_Change_Phone_Step1.class);
		passCodeStep(step1, "13800000002", "0000");

		Activity_Change_Phone_Step2 step2 = open(step1, Activity_Change_Phone_Step2.class);
		passCodeStep(step2, "13600000000", null);
		waitForTip("验证码错误");
		assertTrue(logsIn("13800000002", "123456"));
	}

	/**
	 * Each profile dialog saves to the server and updates its label; the server keeps gender as
	 * "F" for the female button and the age as the seek bar's value.
	 */
	@Test
	public void profileDialogsUpdateServerLabelsAndDrawer() throws Exception {
		Activity_Homepage home = loggedInHome("13800000000");
		home.findViewById(R.id.user_head_icon).performClick();
		// The homepage starts the profile screen for a result. The same intent is used to launch
		// it and, at the end, to hand the result back.
		Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
		Activity_User_Info info = launch(Activity_User_Info.class, request);
		assertEquals("小明", text(root(info), R.id.nickname_text));

		info.findViewById(R.id.nickname_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog, R.id.nickname_edit, "大明");
		dialog.findViewById(R.id.confirm_bt).performClick();
		waitUntil(() -> text(root(info), R.id.nickname_text).equals("大明"));

		info.findViewById(R.id.sex_layout).performClick();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.female_bt).performClick();
		dialog.findViewById(R.id.confirm_bt).performClick();
		waitUntil(() -> text(root(info), R.id.sex_text).equals("女"));

		info.findViewById(R.id.age_layout).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(R.id.age_seekbar)).setProgress(31);
		// The seek bar's progress is the age: progress 31 shows as "31" and is stored as "31".
		dialog.findViewById(R.id.confirm_bt).performClick();
		waitUntil(() -> text(root(info), R.id.age_text).equals("31"));

		// A login answer carries the stored profile, so it is used to read back what the server
		// saved.
		JSONObject user = post("/user/", "cmd", "login", "phone_no", "13800000000", "passwd", "123456");
		assertEquals("大明 F 31", user.getString("nick_name") + " " + user.getString("gender") + " " + user.getString("age"));

		info.findViewById(R.id.back_bt).performClick();
		// Leaving the profile screen sets result 1001. Robolectric does not pass it to the
		// homepage by itself, so the test hands it over, and the homepage then shows the new
		// nickname.
		assertEquals(1001, shadowOf(info).getResultCode());
		shadowOf(home).receiveResult(request, 1001, null);
		assertEquals("大明", text(root(home), R.id.nick_name_text));
	}

	/**
	 * The album pick is followed by a crop request. Once the crop returns, the app uploads the
	 * cropped file, gets a new head image url and shows it as the round avatar, both on screen and
	 * on the server.
	 */
	@Test
	public void headImageFromTheAlbumIsCroppedUploadedAndShown() throws Exception {
		Activity_Homepage home = loggedInHome("13800000000");
		home.findViewById(R.id.user_head_icon).performClick();
		Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
		Activity_User_Info info = launch(Activity_User_Info.class, request);

		info.findViewById(R.id.edit_icon_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_album_bt).performClick();
		IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A content uri stands for the picked picture; the app answers it by starting the crop.
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));

		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// Nothing runs the crop action here, so the test writes a 480 by 480 JPEG itself as
		// temp_head_image.jpg in external storage, where the app reads the cropped image.
		BufferedImage picture = new BufferedImage(480, 480, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = picture.getGraphics();
		g.setColor(Color.ORANGE);
		g.fillRect(0, 0, 480, 480);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(picture, "jpg", jpeg);
		File cropped = new File(Environment.getExternalStorageDirectory(), "temp_head_image.jpg");
		cropped.getParentFile().mkdirs();
		Files.write(cropped.toPath(), jpeg.toByteArray());
		// Kept to notice when the upload has replaced the url.
		String before = GlobalInfo.head_img_url;
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

		waitUntil(() -> !GlobalInfo.head_img_url.equals(before));
		// The bytes served at the new url equal the written JPEG, so the file is uploaded as it
		// is, without being re-encoded.
		try (var in = new URL(GlobalInfo.head_img_url).openStream()) {
			assertArrayEquals(jpeg.toByteArray(), in.readAllBytes());
		}
		waitForImage(info.findViewById(R.id.user_head_icon), GlobalInfo.head_img_url);

		// The back key ends the screen with the same 1001 result as its back button.
		info.onBackPressed();
		assertEquals(1001, shadowOf(info).getResultCode());
		assertEquals(GlobalInfo.head_img_url, post("/user/", "cmd", "login", "phone_no", "13800000000", "passwd", "123456").getString("head_img"));
	}

	/**
	 * Logout clears the session and the saved phone, locks the drawer, and makes the user button
	 * open the login dialog again.
	 */
	@Test
	public void logoutClearsSavedLoginAndLocksDrawer() {
		Activity_Homepage home = loggedInHome("13800000000");
		home.findViewById(R.id.lout_out_bt).performClick();
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertFalse(GlobalInfo.isLogin);
		SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		assertEquals("", saved.getString("userName", ""));
		DrawerLayout drawer = home.findViewById(R.id.main_drawer_layout);
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));
		home.findViewById(R.id.user_bt).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof Dialog_Login_Regist);
	}

	/**
	 * A page opened from a homepage card is collected after a login forced by the collect button,
	 * then listed in my collection and reopened from there with the same extras.
	 */
	@Test
	public void collectedPageIsListedInMyCollectionAndOpensAgain() {
		Activity_Homepage home = launch(Activity_Homepage.class, null);
		LinearLayout data = home.findViewById(R.id.data_layout);
		// The homepage feed arrives by request, so it is waited for before a card is looked for.
		waitUntil(() -> data.getChildCount() > 0);
		Block_Base card = null;
		// Skips children of the feed that are not cards until the first Block_Base.
		for (int i = 0; card == null; i++) {
			if (data.getChildAt(i) instanceof Block_Base) {
				card = (Block_Base) data.getChildAt(i);
			}
		}
		card.root_layout.performClick();
		Intent page = nextStarted(home);
		Scene_WebView_Root scene = launch(Scene_WebView_Root.class, page);
		// The first collect tap, made while logged out, brings up the login dialog; only the tap
		// after login collects.
		scene.findViewById(R.id.collect_bt).performClick();
		loginInDialog("13800000000", "123456");
		scene.findViewById(R.id.collect_bt).performClick();
		waitForToast("收藏成功");

		home.findViewById(R.id.my_collection_layout).performClick();
		Activity_My_Collect mine = open(home, Activity_My_Collect.class);
		ListView list = mine.findViewById(R.id.list);
		// The list holds two rows, and the one at position 1 is the page collected here, as the
		// extras compared below show.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		// No row view is passed; the click listener works from the position alone.
		list.performItemClick(null, 1, 1);
		Intent opened = nextStarted(mine);
		assertEquals(Scene_WebView_Root.class.getName(), opened.getComponent().getClassName());
		assertEquals(page.getStringExtra("title"), opened.getStringExtra("title"));
		assertEquals(page.getStringExtra("startPage"), opened.getStringExtra("startPage"));
		assertEquals(page.getStringExtra("source_id"), opened.getStringExtra("source_id"));
	}
}
