/*
 * Tests the web scene that list rows open. It covers the footer bars, the back button, login-gated
 * bottom-bar actions, the plugin calls a page makes over the Cordova native bridge, and the health
 * and test-detail screens reached from the homepage. rowIntent turns a row object into the scene's
 * intent, page builds an article row with a chosen footer, and course uses the first row returned
 * by /online_courses/. loaded reads the last URL the shadowed web view loaded, which shows both
 * page reloads after login and javascript callbacks.
 */
package com.app.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import plugins.webview.Scene_WebView_Root;

public class WebSceneTest extends AppTest {
	/**
	 * After a login the scene is expected to reload this URL with ?usr_id= and the user id
	 * appended.
	 */
	private static final String PAGE = "http://www.app.example:8090/page/article/a1";

	/** The intent a list row opens the scene with (its six standard extras). */
	private static Intent rowIntent(JSONObject row) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Scene_WebView_Root.class);
		i.putExtra("title", row.getString("title")).putExtra("startPage", row.getString("url"));
		// JSONObject.getString throws on a missing key, so every row passed in must carry all four
		// of these keys.
		for (String k : new String[] {"footer", "source_type", "source_id", "source_url"}) {
			i.putExtra(k, row.getString(k));
		}
		return i;
	}

	private static Intent page(String footer) throws Exception {
		return rowIntent(new JSONObject().put("title", "感冒发烧怎么办").put("url", PAGE).put("footer", footer)
				.put("source_type", "article").put("source_id", "a1").put("source_url", ""));
	}

	/** The course row as the course list gets it (footer 2, source_url naming the course). */
	private static Intent course() throws Exception {
		// Asks for the first five courses with an empty usr_id and takes row 0, whose source_id
		// the tests expect to be c1.
		return rowIntent(post("/online_courses/", "cmd", "get_online_course", "start_index", "0", "req_num", "5", "usr_id", "")
				.getJSONArray("data").getJSONObject(0));
	}

	private static CordovaWebView web(Activity scene) {
		return scene.findViewById(R.id.webview);
	}

	private static String loaded(Activity scene) {
		return shadowOf(web(scene)).getLastLoadedUrl();
	}

	/** Taps a button the user can see. */
	private static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// Visibility is asserted first, so a tap on a button inside a hidden bar fails the test
		// instead of firing anyway.
		assertTrue(v.isShown());
		v.performClick();
	}

	@Test
	public void pageLoadsFooterShowsItsBarAndBackGoesBackThenCloses() throws Exception {
		int[] bars = {R.id.bottombar_1_layout, R.id.bottombar_2_layout, R.id.bottombar_3_layout};
		// Footer 0 shows no bar, and footers 1 to 3 each show only the bar with the same number.
		for (int footer = 0; footer <= 3; footer++) {
			Scene_WebView_Root scene = launch(Scene_WebView_Root.class, page(String.valueOf(footer)));
			for (int b = 1; b <= 3; b++) {
				assertEquals(b == footer ? View.VISIBLE : View.GONE, scene.findViewById(bars[b - 1]).getVisibility());
			}
		}
		Scene_WebView_Root scene = launch(Scene_WebView_Root.class, page("1"));
		assertEquals("感冒发烧怎么办", text(root(scene), R.id.titlebar_title_text));
		assertEquals(PAGE, loaded(scene));

		// While the web view can go back, back goes back inside it and keeps the scene; once it
		// cannot, back finishes the scene.
		shadowOf(web(scene)).setCanGoBack(true);
		click(scene, R.id.back_bt);
		assertEquals(1, shadowOf(web(scene)).getGoBackInvocations());
		assertFalse(scene.isFinishing());
		shadowOf(web(scene)).setCanGoBack(false);
		click(scene, R.id.back_bt);
		assertTrue(scene.isFinishing());
	}

	@Test
	public void bottomBarCollectsOpensCourseAsksAndSharesAnExperience() throws Exception {
		Intent row = course();
		Scene_WebView_Root scene = launch(Scene_WebView_Root.class, row);
		// Collecting while logged out opens the login dialog. After login the page reloads with
		// usr_id, and only the second tap collects.
		click(scene, R.id.collect_bt);
		loginInDialog("13800000000", "123456");
		String uid = GlobalInfo.userId;
		waitUntil(() -> (row.getStringExtra("startPage") + "?usr_id=" + uid).equals(loaded(scene)));

		click(scene, R.id.collect_bt);
		waitForToast("收藏成功");
		// The collect is confirmed against the my_collects list the server returns, not only by
		// the toast.
		assertTrue(post("/user/", "cmd", "my_collects", "start_index", "0", "req_num", "5", "usr_id", uid)
				.getJSONArray("data").toString().contains("\"source_id\":\"c1\""));

		click(scene, R.id.check_lesson_bt);
		Intent next = nextStarted(scene);
		assertEquals("课程详情", next.getStringExtra("title"));
		// source_url already carries a query, so usr_id is joined with & here, and footer 3
		// selects the course bar.
		assertEquals(row.getStringExtra("source_url") + "&usr_id=" + uid, next.getStringExtra("startPage"));
		assertEquals("3", next.getStringExtra("footer"));
		assertEquals("c1", next.getStringExtra("source_id"));
		Scene_WebView_Root courseScene = launch(Scene_WebView_Root.class, next);
		assertEquals(View.VISIBLE, courseScene.findViewById(R.id.bottombar_3_layout).getVisibility());

		click(courseScene, R.id.question_left_bt);
		next = nextStarted(courseScene);
		assertEquals(Activity_Question.class.getName(), next.getComponent().getClassName());
		assertEquals("c1", next.getStringExtra("course_id"));

		click(courseScene, R.id.exp_bt);
		Intent expIntent = nextStarted(courseScene);
		Activity_Share_Exp share = launch(Activity_Share_Exp.class, expIntent);
		click(share, R.id.status_bt);
		click(share, R.id.status_bt);
		type(root(share), R.id.feedback_edit, "按课上说的调理，好多了");
		click(share, R.id.confirm_bt);
		waitForToast("心得分享完成");
		// 1001 is the share screen's result code. Delivering it to the course scene with
		// receiveResult must trigger exactly one reload.
		assertEquals(1001, shadowOf(share).getResultCode());
		shadowOf(courseScene).receiveResult(expIntent, 1001, null);
		assertEquals(1, shadowOf(web(courseScene)).getReloadInvocations());
		String mine = post("/user/", "cmd", "my_online_experience", "start_index", "0", "req_num", "5", "usr_id", uid).toString();
		assertTrue(mine, mine.contains("按课上说的调理，好多了"));
	}

	@Test
	public void comingBackToTheSceneKeepsTheLoggedInPage() throws Exception {
		ActivityController<Scene_WebView_Root> c = Robolectric.buildActivity(Scene_WebView_Root.class, page("1")).setup();
		click(c.get(), R.id.question_bt);
		loginInDialog("13800000000", "123456");
		String logged = PAGE + "?usr_id=" + GlobalInfo.userId;
		waitUntil(() -> logged.equals(loaded(c.get())));
		click(c.get(), R.id.question_bt);
		assertEquals(Activity_Question.class.getName(), nextStarted(c.get()).getComponent().getClassName());
		// A stop and restart must keep the logged-in URL rather than reload the start page without
		// usr_id.
		c.pause().stop().restart().resume();
		assertEquals(logged, loaded(c.get()));
	}

	@Test
	public void registeringFromTheSceneGoesBackToTheLoginTab() throws Exception {
		Scene_WebView_Root scene = launch(Scene_WebView_Root.class, page("1"));
		click(scene, R.id.question_bt);
		Dialog_Login_Regist dialog = (Dialog_Login_Regist) ShadowDialog.getLatestDialog();
		dialog.top_regist_bt.performClick();
		type(dialog, R.id.regist_user_name_edit, "13700000000");
		dialog.verify_bt.performClick();
		type(dialog, R.id.regist_sms_edit, smsCode("13700000000"));
		type(dialog, R.id.regist_pwd_edit, "abcdef");
		dialog.regist_bt.performClick();
		waitForToast("新用户注册成功，请登录");
		// After a successful registration the dialog returns to the login tab, and that tab's
		// button is disabled as the selected one.
		assertFalse(dialog.top_login_bt.isEnabled());
	}

	@Test
	public void pluginAnswersThePagesCalls() throws Exception {
		Scene_WebView_Root scene = launch(Scene_WebView_Root.class, page("0"));
		// The bridge object page script calls is fetched from the web view, so calls can be made
		// as a page makes them: service, action, callback id and a JSON argument array.
		CordovaWebView.NativeBridge js = (CordovaWebView.NativeBridge) shadowOf(web(scene)).getJavascriptInterface("_cordovaNative");

		js.exec("CDVMyPlugin", "showAlert", "a", "[{\"alertInfo\":\"已保存\"}]");
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());

		js.exec("CDVMyPlugin", "checkLoginStatus", "b", "[]");
		// Replies arrive as a javascript: URL calling cordova.callbackFromNative with the callback
		// id and a flag. Logged out, checkLoginStatus answers false with off; after login it
		// answers true with on.
		assertTrue(loaded(scene), loaded(scene).startsWith("javascript:cordova.callbackFromNative('b', false") && loaded(scene).contains("off"));

		js.exec("CDVMyPlugin", "showLoginScene", "c", "[]");
		loginInDialog("13800000000", "123456");
		waitUntil(() -> (PAGE + "?usr_id=" + GlobalInfo.userId).equals(loaded(scene)));
		js.exec("CDVMyPlugin", "checkLoginStatus", "d", "[]");
		assertTrue(loaded(scene), loaded(scene).startsWith("javascript:cordova.callbackFromNative('d', true") && loaded(scene).contains("on"));

		js.exec("CDVMyPlugin", "getLocalModule", "e", "[]");
		assertTrue(loaded(scene), loaded(scene).startsWith("javascript:cordova.callbackFromNative('e', true")
				&& loaded(scene).contains("[{\\\"module\\\":\\\"Others\\\",\\\"version\\\":\\\"1.0.0\\\"}]"));

		js.exec("CDVMyPlugin", "sceneChangeWithWebView", "f", "[{\"pageName\":\"" + PAGE + "?p=2\",\"titleName\":\"第二页\"}]");
		Scene_WebView_Root second = launch(Scene_WebView_Root.class, nextStarted(scene));
		assertEquals("第二页", text(root(second), R.id.titlebar_title_text));
		assertEquals(PAGE + "?p=2", loaded(second));

		// The target class is packagePathByAndroid plus classNameByAndroid, and bundleExtra
		// becomes string extras. The second call, which names the web scene itself, starts
		// nothing.
		js.exec("CDVMyPlugin", "sceneChangeWithLocal", "g", "[{\"classNameByAndroid\":\"Activity_Question\","
				+ "\"packagePathByAndroid\":\"com.app.phoenix.\",\"bundleExtra\":{\"title\":\"有问必答\",\"course_id\":\"c1\"}}]");
		Intent local = nextStarted(scene);
		assertEquals(Activity_Question.class.getName(), local.getComponent().getClassName());
		assertEquals("有问必答", local.getStringExtra("title"));
		assertEquals("c1", local.getStringExtra("course_id"));
		js.exec("CDVMyPlugin", "sceneChangeWithLocal", "g2", "[{\"classNameByAndroid\":\"Scene_WebView_Root\","
				+ "\"packagePathByAndroid\":\"plugins.webview.\",\"bundleExtra\":{\"startPage\":\"" + PAGE + "\"}}]");
		assertEquals(null, shadowOf(scene).getNextStartedActivity());

		assertFalse(scene.isFinishing());
		js.exec("CDVMyPlugin", "popToPrevious", "h", "[]");
		assertTrue(scene.isFinishing());
	}

	@Test
	public void healthButtonOpensTabsAndTestDetailPages() {
		Activity_Homepage home = launch(Activity_Homepage.class, null);
		click(home, R.id.health_bt);
		Activity_Health health = launch(Activity_Health.class, nextStarted(home));
		int[] tabs = {R.id.my_question_bt, R.id.my_class_bt, R.id.my_collection_bt, R.id.my_test_bt};
		int[] panes = {R.id.health_question, R.id.health_class, R.id.health_collection, R.id.health_test};
		// Tabs are visited out of order, so each is selected after a different tab. The looper is
		// idled before measuring so that the pane's first child has laid out at full width.
		for (int t : new int[] {1, 2, 0, 3}) {
			click(health, tabs[t]);
			ViewGroup pane = health.findViewById(panes[t]);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(pane.getWidth(), pane.getChildAt(0).getWidth());
			// Only the chosen pane is visible, and only the chosen tab is disabled.
			for (int i = 0; i < 4; i++) {
				assertEquals(i == t ? View.VISIBLE : View.GONE, health.findViewById(panes[i]).getVisibility());
				assertEquals(i != t, health.findViewById(tabs[i]).isEnabled());
			}
		}
		View testBt = health.findViewById(R.id.health_test).findViewById(R.id.test_bt);
		assertTrue(testBt.isShown());
		testBt.performClick();
		Activity_Test_Detail detail = launch(Activity_Test_Detail.class, nextStarted(health));
		assertEquals("体质详情", text(root(detail), R.id.titlebar_title_text));
		// The detail pager holds two pages and has one indicator child for each.
		assertEquals(2, detail.mJazzy.getAdapter().getCount());
		assertEquals(2, detail.indicator.getChildCount());
		detail.mJazzy.setCurrentItem(1);
		assertEquals(1, detail.mJazzy.getCurrentItem());
		click(detail, R.id.back_bt);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void courseButtonNeedsNoLoginButAskingAndSharingNeedStatusAndAKnownCourse() throws Exception {
		Intent row = course();
		Scene_WebView_Root scene = launch(Scene_WebView_Root.class, row);
		click(scene, R.id.check_lesson_bt);
		Scene_WebView_Root coursePage = launch(Scene_WebView_Root.class, nextStarted(scene));
		// The course page opens while logged out, with no usr_id in its URL. Asking a question
		// there opens the login dialog instead of starting anything.
		assertEquals(row.getStringExtra("source_url"), loaded(coursePage));
		click(coursePage, R.id.question_left_bt);
		assertTrue(ShadowDialog.getLatestDialog() instanceof Dialog_Login_Regist);
		assertEquals(null, shadowOf(coursePage).getNextStartedActivity());
		loginInDialog("13800000000", "123456");

		// Confirm stays disabled until a status is chosen. Sending with an empty source_id then
		// ends in an alert whose message is asserted.
		Scene_WebView_Root noCourse = launch(Scene_WebView_Root.class, page("3").putExtra("source_id", ""));
		click(noCourse, R.id.exp_bt);
		Activity_Share_Exp share = launch(Activity_Share_Exp.class, nextStarted(noCourse));
		assertFalse(share.findViewById(R.id.confirm_bt).isEnabled());
		click(share, R.id.status_bt);
		assertTrue(share.findViewById(R.id.confirm_bt).isEnabled());
		click(share, R.id.confirm_bt);
		assertEquals("id 参数为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// For an unknown course id the alert appears and the share screen stays open instead of
		// finishing.
		Scene_WebView_Root notACourse = launch(Scene_WebView_Root.class, page("3").putExtra("source_id", "c404"));
		click(notACourse, R.id.exp_bt);
		share = launch(Activity_Share_Exp.class, nextStarted(notACourse));
		click(share, R.id.status_bt);
		click(share, R.id.confirm_bt);
		waitUntil(() -> "课程不存在".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertFalse(share.isFinishing());
	}
}
