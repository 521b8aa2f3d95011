/*
 * Robolectric tests of the Q&A flow: the answered-question list and its paging, asking a question
 * with a patient, symptoms and conditions, the rule that enables send, the user's own question
 * list, and a second patient picker opened from a web page through the Cordova bridge. Picker
 * screens are driven in two steps. picker() clicks a button on the caller, stores the intent it
 * started in the started field and launches the picker with that intent. handBack() then feeds the
 * picker's result code and intent back to the caller under that same intent. After the UI acts,
 * backend state is checked with post() calls.
 */
package com.app.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import plugins.webview.Scene_WebView_Root;

public class QuestionTest extends AppTest {
	/**
	 * Holds the intent from the latest picker() call. Each handBack() must follow the picker()
	 * call it answers, before another picker() overwrites this field.
	 */
	private Intent started;

	/** The Q&A homepage, opened from the homepage's question button. */
	private static Activity_Question_Homepage questionHomepage() {
		Activity_Homepage home = launch(Activity_Homepage.class, null);
		home.findViewById(R.id.question_bt).performClick();
		// Launches the Q&A homepage with the exact intent the homepage button started, so it
		// receives the same extras as real navigation.
		return launch(Activity_Question_Homepage.class, nextStarted(home));
	}

	/** Clicks a button of the caller that opens a picker for a result, and launches the picker with that intent. */
	private <T extends Activity> T picker(Activity caller, int button, Class<T> cls) {
		caller.findViewById(button).performClick();
		started = nextStarted(caller);
		// Fails right away if the button started a different screen from the one the test is about
		// to drive.
		assertEquals(cls.getName(), started.getComponent().getClassName());
		return launch(cls, started);
	}

	private void handBack(Activity caller, Activity picker) {
		// The picker must already be finishing before its result is passed on, just as a real
		// result return requires.
		assertTrue(picker.isFinishing());
		shadowOf(caller).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Clicks an option of the action sheet that is showing ("无" clears). */
	private static void pick(String option) {
		Dialog sheet = ShadowDialog.getLatestDialog();
		LinearLayout content = sheet.findViewById(R.id.content_layout);
		// Starts from the sheet's confirm button, so "无", which matches no content button,
		// resolves to confirm. Any content button with matching text replaces it, and the last
		// match wins. The assertion below checks the chosen button's text, so an option that
		// exists nowhere fails the test.
		View chosen = sheet.findViewById(R.id.confirm_bt);
		for (int i = 0; i < content.getChildCount(); i++) {
			View v = content.getChildAt(i);
			if (v instanceof Button && ((Button) v).getText().toString().equals(option)) {
				chosen = v;
			}
		}
		assertEquals(option, ((Button) chosen).getText().toString());
		chosen.performClick();
	}

	private static void click(Activity a, int id, String option) {
		a.findViewById(id).performClick();
		pick(option);
	}

	/** Picks the patient (Activity_Question_Who) and the symptoms (Activity_Question_Description). */
	private void patientAndSymptoms(Activity_Question ask) {
		Activity_Question_Who who = picker(ask, R.id.who_bt, Activity_Question_Who.class);
		click(who, R.id.who_bt, "妈妈");
		click(who, R.id.sex_bt, "女");
		click(who, R.id.body_bt, "偏瘦");
		// Confirm stays disabled after who, sex and body are picked, because the area has not been
		// chosen yet.
		assertFalse(who.findViewById(R.id.confirm_bt).isEnabled());
		click(who, R.id.area_bt, "上海");
		((SeekBar) who.findViewById(R.id.age_seekbar)).setProgress(56);
		who.findViewById(R.id.confirm_bt).performClick();
		handBack(ask, who);

		Activity_Question_Description desc = picker(ask, R.id.ill_bt, Activity_Question_Description.class);
		// This button opens a free-text dialog, not an action sheet. The text typed there later
		// appears as the "其它症状" entry.
		desc.findViewById(R.id.status_16_bt).performClick();
		Dialog more = ShadowDialog.getLatestDialog();
		type(more, R.id.feedback_edit, "夜里出汗");
		more.findViewById(R.id.confirm_bt).performClick();
		// Free text alone does not enable confirm; a status_5 choice is also needed.
		assertFalse(desc.findViewById(R.id.confirm_bt).isEnabled());
		click(desc, R.id.status_5_bt, "凌晨时咳");
		desc.findViewById(R.id.confirm_bt).performClick();
		handBack(ask, desc);
	}

	private static int rows(ListView list) {
		// Counts data rows only; for example, an adapter count of 6 with one header gives 5.
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	private static String row(ListView list, int i, int id) {
		// Builds the row view straight from the adapter, shifted past the headers. Index i
		// therefore counts data rows from 0, whether or not the row is on screen.
		return text(list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list), id);
	}

	@Test
	public void answeredQuestionsArePagedOnScrollAndARowOpensItsPage() {
		Activity_Question_Homepage qa = questionHomepage();
		ListView list = qa.findViewById(R.id.list);
		// The first page holds 5 rows; scrolling to the end must load 2 more, making 7.
		waitUntil(() -> rows(list) == 5);
		assertEquals("脸上长痘痘反复不好，用什么药？", row(list, 0, R.id.title_text));
		assertTrue(row(list, 0, R.id.content_text).startsWith("轻度痘痘"));

		scrollToEnd(list);
		waitUntil(() -> rows(list) == 7);
		assertEquals("感冒三天了还在咳嗽，需要吃消炎药吗？", row(list, 6, R.id.title_text));

		// Item-click positions include headers, so this clicks the second data row.
		list.performItemClick(null, 1 + list.getHeaderViewsCount(), 0);
		Intent next = nextStarted(qa);
		assertEquals(Scene_WebView_Root.class.getName(), next.getComponent().getClassName());
		assertEquals(row(list, 1, R.id.title_text), next.getStringExtra("title"));
		Scene_WebView_Root page = launch(Scene_WebView_Root.class, next);
		// The web view scene must load exactly the startPage URL that the intent carries.
		assertEquals(next.getStringExtra("startPage"), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** The ask screen, opened from the Q&A homepage's question button (behind the login gate). */
	private static Activity_Question askScreen(Activity caller, int button, String phone) {
		// The first click only hits the login gate. After logging in, the second click actually
		// starts the ask screen.
		caller.findViewById(button).performClick();
		loginInDialog(phone, "123456");
		caller.findViewById(button).performClick();
		return launch(Activity_Question.class, nextStarted(caller));
	}

	/** The question the user asked last, as the backend stored it. */
	private static JSONObject lastAsked() throws Exception {
		// The first entry of my_online_diagnosis is taken as the newest; its detail is then
		// fetched by id.
		String id = post("/user/", "cmd", "my_online_diagnosis", "usr_id", GlobalInfo.userId).getJSONArray("data").getJSONObject(0).getString("id");
		return post("/online_courses/", "cmd", "online_diagnose_detail", "diagnose_id", id);
	}

	@Test
	public void askingWithPatientSymptomsAndConditionsShowsTheQueuePosition() throws Exception {
		Activity_Question ask = askScreen(questionHomepage(), R.id.question_bt, "13800000000");
		type(root(ask), R.id.question_edit, "咳嗽两周了怎么办");
		ask.findViewById(R.id.next_bt).performClick();
		View send = ask.findViewById(R.id.confirm_bt);
		assertFalse(send.isEnabled());

		patientAndSymptoms(ask);
		// Button labels summarize the picks: the patient as a sentence, and the symptoms as quoted
		// entries joined by commas.
		assertEquals("称呼：妈妈，性别：女，56岁", text(root(ask), R.id.who_bt));
		assertEquals("\"咳嗽：凌晨时咳\",\"其它症状：夜里出汗\"", text(root(ask), R.id.ill_bt));
		// Patient and symptoms are not enough; send is enabled only once at least one condition is
		// also chosen.
		assertFalse(send.isEnabled());
		click(ask, R.id.status_1_bt, "发黄");
		click(ask, R.id.status_7_bt, "易醒");
		assertTrue(send.isEnabled());

		send.performClick();
		Intent next = nextStarted(ask);
		// Sending finishes the ask screen and starts the result screen, which shows the queue
		// position.
		assertTrue(ask.isFinishing());
		Activity_Question_Result result = launch(Activity_Question_Result.class, next);
		assertEquals("第2个", text(root(result), R.id.position_text));

		JSONObject asked = lastAsked();
		assertEquals("咳嗽两周了怎么办", asked.getString("question"));
		String conditions = asked.getJSONArray("conditions").toString();
		// Each condition's name and chosen value must appear as a quoted string in the stored
		// conditions array.
		for (String shown : new String[] {"咳嗽", "凌晨时咳", "其它症状", "夜里出汗", "脸色情况", "发黄", "睡眠情况", "易醒"}) {
			assertTrue(conditions, conditions.contains("\"" + shown + "\""));
		}
		JSONObject patient = asked.getJSONObject("patient_msg");
		assertEquals("妈妈/女/56", patient.getString("usr_name") + "/" + patient.getString("gender") + "/" + patient.getString("age"));
	}

	@Test
	public void askingFromAPageSendsThePagesCourseId() throws Exception {
		Activity_Question_Homepage qa = questionHomepage();
		ListView list = qa.findViewById(R.id.list);
		waitUntil(() -> rows(list) == 5);
		// Position equal to the header count is the first data row.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent opened = nextStarted(qa);
		// The ask screen is opened from the page itself, so the request can carry that page's
		// course id.
		Activity_Question ask = askScreen(launch(Scene_WebView_Root.class, opened), R.id.question_bt, "13800000001");
		patientAndSymptoms(ask);
		click(ask, R.id.status_3_bt, "饮食偏素");
		ask.findViewById(R.id.confirm_bt).performClick();
		nextStarted(ask);

		// The trailing "&" makes the match exact, so a longer id that merely starts with source_id
		// would not pass.
		assertTrue(lastAsked().getString("url").contains("course_id=" + opened.getStringExtra("source_id") + "&"));
	}

	@Test
	public void sendIsEnabledOnlyWhileAConditionIsChosenWithPatientAndSymptoms() {
		Activity_Question ask = askScreen(questionHomepage(), R.id.question_bt, "13800000000");
		View send = ask.findViewById(R.id.confirm_bt);
		// A condition chosen before the patient and symptoms does not enable send. Clearing it
		// with "无" later disables send again and restores the button's default label.
		click(ask, R.id.status_1_bt, "发黄");
		assertFalse(send.isEnabled());
		patientAndSymptoms(ask);
		assertTrue(send.isEnabled());
		click(ask, R.id.status_1_bt, "无");
		assertFalse(send.isEnabled());
		assertEquals("脸色情况", text(root(ask), R.id.status_1_bt));
	}

	@Test
	public void myQuestionsAreListedNewestFirstAndPaged() throws Exception {
		Activity_Question_Homepage qa = questionHomepage();
		qa.findViewById(R.id.right_img_bt).performClick();
		loginInDialog("13800000001", "123456");
		// These questions are added directly through the backend after login, so the list has
		// known newest entries.
		for (String q : new String[] {"第一个新问题", "第二个新问题"}) {
			post("/online_diagnosis/", "cmd", "add_online_diagnosis", "usr_id", GlobalInfo.userId, "illness", "[\"腰酸：是\"]", "question", q);
		}
		qa.findViewById(R.id.right_img_bt).performClick();
		Activity_Question_Mine mine = launch(Activity_Question_Mine.class, nextStarted(qa));
		assertEquals("我的提问", text(root(mine), R.id.titlebar_title_text));
		ListView list = mine.findViewById(R.id.list);
		// The first page holds 5 rows, newest first: the two added questions, then older stored
		// ones. The next page adds one more row.
		waitUntil(() -> rows(list) == 5);
		assertEquals("第二个新问题", row(list, 0, R.id.title_text));
		assertEquals("第一个新问题", row(list, 1, R.id.title_text));
		assertEquals("脸上长痘痘反复不好，用什么药？", row(list, 2, R.id.title_text));
		assertEquals("小红", row(list, 0, R.id.name_text));

		scrollToEnd(list);
		waitUntil(() -> rows(list) == 6);
		assertEquals("感冒三天了还在咳嗽，需要吃消炎药吗？", row(list, 5, R.id.title_text));
	}

	/** Opens Activity_Question_Who2 by name from a page, as the page's plugin call does. */
	private static Activity_Question_Who2 who2FromPage(String extras) throws Exception {
		// The page is loaded from the question path first, so the plugin call comes from a live
		// page, as it would in the app.
		Scene_WebView_Root page = launch(Scene_WebView_Root.class,
				new Intent().putExtra("startPage", "http://www.app.example:8090/page/question/q1"));
		// Fetches the Java object registered on the WebView under "_cordovaNative"; the test calls
		// exec on it just as page JavaScript would.
		CordovaWebView.NativeBridge bridge = (CordovaWebView.NativeBridge) shadowOf((WebView) page.findViewById(R.id.webview))
				.getJavascriptInterface("_cordovaNative");
		// The exec argument is a JSON array holding one string, and that string is itself the JSON
		// object naming the class, its package path and the bundleExtra string.
		String args = new org.json.JSONArray().put(new JSONObject().put("classNameByAndroid", "Activity_Question_Who2")
				.put("packagePathByAndroid", "com.app.phoenix.").put("bundleExtra", extras).toString()).toString();
		bridge.exec("CDVMyPlugin", "sceneChangeWithLocal", "cb1", args);
		return launch(Activity_Question_Who2.class, nextStarted(page));
	}

	private static String returned(Activity_Question_Who2 who2) {
		who2.findViewById(R.id.confirm_bt).performClick();
		// The picker must return result code 1000; its who, sex and age extras are joined with
		// "/", for example "老人/女/66".
		assertEquals(1000, shadowOf(who2).getResultCode());
		Intent back = shadowOf(who2).getResultIntent();
		return back.getStringExtra("who") + "/" + back.getStringExtra("sex") + "/" + back.getStringExtra("age");
	}

	@Test
	public void secondPatientPickerReturnsWhoSexAndAge() throws Exception {
		Activity_Question_Who2 who2 = who2FromPage("{\"title\":\"病人是谁\"}");
		assertEquals("病人是谁", text(root(who2), R.id.titlebar_title_text));
		View send = who2.findViewById(R.id.confirm_bt);
		who2.findViewById(R.id.who_3_bt).performClick();
		// Choosing who alone leaves confirm disabled; choosing a sex as well enables it.
		assertFalse(send.isEnabled());
		who2.findViewById(R.id.female_bt).performClick();
		assertTrue(send.isEnabled());
		who2.findViewById(R.id.who_5_bt).performClick();
		// The selected who button is disabled, so after switching to who_5, who_3 becomes enabled
		// again.
		assertTrue(who2.findViewById(R.id.who_3_bt).isEnabled());
		((SeekBar) who2.findViewById(R.id.age_seekbar)).setProgress(66);
		assertEquals("老人/女/66", returned(who2));
	}

	@Test
	public void secondPatientPickerStartsFromThePatientItIsGiven() throws Exception {
		Activity_Question_Who2 who2 = who2FromPage("{\"who\":\"小孩\",\"sex\":\"男\",\"age\":\"8\"}");
		// The given extras preselect the choices: the matching who button is disabled as the
		// chosen one, and confirming without changes returns the given values.
		assertFalse(who2.findViewById(R.id.who_4_bt).isEnabled());
		assertEquals("小孩/男/8", returned(who2));
	}
}
