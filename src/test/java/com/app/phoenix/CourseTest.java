/*
 * Covers the course section: the paged course list, the three tabs of my school, the question,
 * experience and reply threads, replying, deleting, and the web plugin that opens native screens.
 * Data is posted straight to the backend with ask, share and reply before a screen opens, so the
 * screen's first request already returns it. Lists are read through their adapters: rows and row
 * skip header views, header reads the head of a thread, and row builds a fresh view for position
 * i. Results that would pass between screens are handed over with receiveResult, because
 * Robolectric does not deliver them.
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
import android.view.ViewGroup;
import android.widget.ListView;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import plugins.webview.Scene_WebView_Root;

public class CourseTest extends AppTest {

	/**
	 * Counts data rows only: the adapter's count minus the header views that thread screens put at
	 * the top.
	 */
	private static int rows(Activity a) {
		ListView list = a.findViewById(R.id.list);
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	/** Row i (0 = first data row) as the list draws it. */
	private static View row(Activity a, int i) {
		ListView list = a.findViewById(R.id.list);
		// Builds the row afresh with no recycled view, so it reflects the data rather than what is
		// on screen.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	private static String header(Activity a) {
		ListView list = a.findViewById(R.id.list);
		// Position 0 of the adapter is the header on thread screens, the question or experience
		// the thread belongs to.
		return shown(list.getAdapter().getView(0, null, list));
	}

	/** Taps row i and returns the screen it starts. */
	private static <T extends Activity> T openRow(Activity a, int i, Class<T> cls) {
		waitUntil(() -> rows(a) > i); // the list's first page may still be on its way
		ListView list = a.findViewById(R.id.list);
		int pos = i + list.getHeaderViewsCount();
		// performItemClick takes adapter positions, headers included; passing the built row gives
		// the listener a view as a real tap would.
		list.performItemClick(row(a, i), pos, pos);
		return open(a, cls);
	}

	/**
	 * Opens the course homepage from the homepage's course button and waits for its first page of
	 * rows.
	 */
	private static Activity_Class_Homepage courses() {
		Activity_Homepage home = launch(Activity_Homepage.class, null);
		home.findViewById(R.id.class_bt).performClick();
		Activity_Class_Homepage courses = open(home, Activity_Class_Homepage.class);
		waitUntil(() -> rows(courses) > 0);
		return courses;
	}

	/** Logs in as the seeded user through the course homepage's gate; the next tap opens my school. */
	private static Activity_Class_Homepage loggedInCourses() {
		Activity_Class_Homepage courses = courses();
		// A logged-out tap on the right button brings up the login dialog.
		courses.findViewById(R.id.right_img_bt).performClick();
		loginInDialog("13800000000", "123456");
		return courses;
	}

	private static Activity_Class_Mine mySchool(Activity_Class_Homepage courses) {
		courses.findViewById(R.id.right_img_bt).performClick();
		return open(courses, Activity_Class_Mine.class);
	}

	/**
	 * A tab counts as loaded once its button has turned disabled, which marks the tab in front,
	 * and the list holds the expected number of rows. Checking both keeps rows of the same count
	 * left over from the previous tab from passing.
	 */
	private static void tab(Activity_Class_Mine mine, int tab, int expectedRows) {
		mine.findViewById(tab).performClick();
		waitUntil(() -> rows(mine) == expectedRows && !mine.findViewById(tab).isEnabled());
	}

	/** Replies to 老周's question q2, then opens that reply's thread from my school's third tab. */
	private static Activity_Class_Mine_Feedback_Detail myReplyThread() throws Exception {
		Activity_Class_Homepage courses = loggedInCourses();
		// q2 is a question of another user; type "0" marks a reply to a question.
		reply(GlobalInfo.userId, "q2", "老周", "我也想知道", "0");
		Activity_Class_Mine mine = mySchool(courses);
		tab(mine, R.id.my_feedback_bt, 1);
		Activity_Class_Mine_Feedback_Detail detail = openRow(mine, 0, Activity_Class_Mine_Feedback_Detail.class);
		// Two rows: the answer already there, then this reply.
		waitUntil(() -> rows(detail) == 2);
		return detail;
	}

	/** Replies to row i of a detail screen through Activity_Reply and lets the detail reload. */
	private static void replyTo(Activity detail, int i, String content) {
		// Each row has its own reply button, which starts Activity_Reply for that row.
		row(detail, i).findViewById(R.id.reply_bt).performClick();
		Intent next = nextStarted(detail);
		Activity_Reply reply = launch(Activity_Reply.class, next);
		type(root(reply), R.id.reply_edit, content);
		reply.findViewById(R.id.confirm_bt).performClick();
		// Activity_Reply sets result 1001 once the server has accepted the reply. The test hands
		// it to the detail screen, which then reloads its thread.
		waitUntil(() -> shadowOf(reply).getResultCode() == 1001);
		assertEquals("回复完成", ShadowToast.getTextOfLatestToast());
		shadowOf(detail).receiveResult(next, 1001, null);
	}

	/**
	 * Posts a question as the logged-in user and returns the id the server gives it. An empty
	 * course id makes a question outside any course, which my school's question tab does not list.
	 */
	private static String ask(String course, String question) throws Exception {
		// illness is a JSON array, conditions and patient_msg are JSON objects; the ticket screen
		// shows these fields.
		return post("/online_diagnosis/", "cmd", "add_online_diagnosis", "usr_id", GlobalInfo.userId,
				"illness", "[\"头痛：后脑勺\"]", "question", question, "course_id", course, "conditions", "{\"sleep\":\"睡眠一般\"}",
				"patient_msg", "{\"usr_name\":\"称呼：我\",\"age\":\"30\",\"gender\":\"M\",\"living\":\"\",\"shape\":\"\"}").getString("id");
	}

	/**
	 * Posts an experience and returns its id; status is a code, and status "1" shows on the detail
	 * header as 无变化.
	 */
	private static String share(String usr, String course, String status, String content) throws Exception {
		return post("/online_courses/", "cmd", "add_experience", "usr_id", usr, "course_id", course, "status", status,
				"content", content).getString("id");
	}

	/**
	 * type is "0" for a reply to a question and "1" for a reply to an experience, as used here.
	 */
	private static void reply(String usr, String id, String to, String content, String type) throws Exception {
		post("/online_courses/", "cmd", "res_online_course_experience", "usr_id", usr, "experience_id", id, "usr_name", to,
				"content", content, "type", type);
	}

	/**
	 * The first page holds five courses, and coming to rest at the end loads the last two. A
	 * course page's lesson button starts the course with its id and source type in the start page
	 * query and footer "3".
	 */
	@Test
	public void coursesArePagedAndARowOpensItsPageWhoseCourseButtonOpensTheCourse() {
		Activity_Class_Homepage courses = courses();
		assertEquals(5, rows(courses));
		String first = shown(row(courses, 0));
		assertTrue(first, first.contains("李医生") && first.contains("四季养生第一课") && first.contains("顺应四时"));
		// scrollToEnd reports the idle scroll state at the last row, which is what asks for the
		// next page.
		scrollToEnd(courses.findViewById(R.id.list));
		waitUntil(() -> rows(courses) == 7);

		Scene_WebView_Root page = openRow(courses, 0, Scene_WebView_Root.class);
		// The web view loads the course's page url.
		assertEquals("http://www.app.example:8090/page/course/c1", shadowOf((CordovaWebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("四季养生第一课", text(root(page), R.id.titlebar_title_text));
		page.findViewById(R.id.check_lesson_bt).performClick();
		Intent course = nextStarted(page);
		assertEquals("http://www.app.example:8090/page/course/c1?course_id=c1&source_type=course", course.getStringExtra("startPage"));
		assertEquals("c1", course.getStringExtra("source_id"));
		assertEquals("course", course.getStringExtra("source_type"));
		assertEquals("3", course.getStringExtra("footer"));
	}

	/**
	 * Each tab lists only the user's own items: a question outside any course and another user's
	 * experience are left out, and the reply tab shows the reply with the question it answers.
	 */
	@Test
	public void mySchoolTabsListMyCourseQuestionsExperiencesAndReplies() throws Exception {
		Activity_Class_Homepage courses = loggedInCourses();
		ask("c1", "练八段锦膝盖疼怎么办？");
		ask("", "不是课程里的提问");
		share(GlobalInfo.userId, "c2", "2", "坚持测压一个月");
		share("u2", "c2", "0", "别人的心得");
		reply(GlobalInfo.userId, "q2", "老周", "我也想知道", "0");

		Activity_Class_Mine mine = mySchool(courses);
		// The question tab is in front when my school opens, so its rows load without a tap.
		waitUntil(() -> rows(mine) == 1);
		String q = shown(row(mine, 0));
		assertTrue(q, q.contains("练八段锦膝盖疼怎么办？") && q.contains("小明"));
		tab(mine, R.id.my_exp_bt, 1);
		String e = shown(row(mine, 0));
		assertTrue(e, e.contains("高血压的自我管理") && e.contains("坚持测压一个月"));
		// Once another tab is chosen, the question tab's button is enabled again.
		assertTrue(mine.findViewById(R.id.my_question_bt).isEnabled());
		tab(mine, R.id.my_feedback_bt, 1);
		String r = shown(row(mine, 0));
		assertTrue(r, r.contains("我也想知道") && r.contains("血压150/95"));
	}

	/** Loading boxes showing: one for each request still on its way. */
	private static long loading() {
		// getShownDialogs keeps dialogs already dismissed, so only those still showing are
		// counted.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof Dialog_Loading && d.isShowing()).count();
	}

	/**
	 * The question list is left for the experience tab while both requests are held. The
	 * experience tab must end with only its own row, whichever answer comes back first.
	 */
	@Test
	public void aTabLeftBeforeItsListCameListsNothingUnderTheNextTab() throws Exception {
		Activity_Class_Homepage courses = loggedInCourses();
		ask("c1", "练八段锦膝盖疼怎么办？");
		share(GlobalInfo.userId, "c2", "2", "坚持测压一个月");
		Activity_Class_Mine mine;
		synchronized (backend) { // the stand-in answers under its own lock: both lists stay on their way
			mine = mySchool(courses);
			mine.findViewById(R.id.my_exp_bt).performClick();
			// Two loading boxes show that the question list request and the experience list
			// request are both waiting on the backend.
			waitUntil(() -> loading() == 2);
		}
		// Leaving the synchronized block lets both answer; all boxes close once both lists are
		// back.
		waitUntil(() -> loading() == 0);
		assertEquals(1, rows(mine));
		assertTrue(shown(row(mine, 0)).contains("坚持测压一个月"));
	}

	@Test
	public void aRowScrolledIntoViewForAnEmptyTextShowsItEmpty() throws Exception {
		Activity_Class_Homepage courses = loggedInCourses();
		for (int i = 0; i < 6; i++) {
			// The first one shared has empty text; it shows last in the list and so comes only
			// with the second page.
			share(GlobalInfo.userId, "c2", "2", i == 0 ? "" : "心得" + i);
		}
		Activity_Class_Mine mine = mySchool(courses);
		tab(mine, R.id.my_exp_bt, 5);
		ListView list = mine.findViewById(R.id.list);
		scrollToEnd(list);
		waitUntil(() -> rows(mine) == 6);
		scrollToEnd(list); // the last row gets the view of a row scrolled out of sight
		// getChildAt gives the on-screen row, unlike row, so a recycled view must have had its old
		// text cleared.
		assertEquals("", text(list.getChildAt(list.getChildCount() - 1), R.id.content_text));
	}

	/**
	 * A question's thread shows the question as header and its answers as rows, and the order
	 * button opens the ticket built from the posted fields.
	 */
	@Test
	public void myCourseQuestionShowsItsThreadAndItsTicket() throws Exception {
		Activity_Class_Homepage courses = loggedInCourses();
		String id = ask("c1", "练八段锦膝盖疼怎么办？");
		// u4's reply shows in the thread under a doctor's name.
		reply("u4", id, "小明", "动作幅度放小，膝盖不要超过脚尖。", "0");

		Activity_Class_Mine_Question_Detail detail = openRow(mySchool(courses), 0, Activity_Class_Mine_Question_Detail.class);
		waitUntil(() -> rows(detail) == 1);
		assertTrue(header(detail).contains("练八段锦膝盖疼怎么办？"));
		String answer = shown(row(detail, 0));
		assertTrue(answer, answer.contains("李医生") && answer.contains("膝盖不要超过脚尖"));

		detail.findViewById(R.id.order_bt).performClick();
		Activity_Class_Mine_Question_Detail_Order order = open(detail, Activity_Class_Mine_Question_Detail_Order.class);
		View ticket = order.findViewById(R.id.ticket_layout);
		// The ticket fills in after its request, so the sleep label is waited for before reading.
		waitUntil(() -> shown(ticket).contains("睡眠情况："));
		String t = shown(ticket);
		// patient_msg with usr_name "称呼：我", gender "M" and age "30" shows as 我, 男 and 30, and the
		// illness entry "头痛：后脑勺" shows its two parts in separate texts.
		assertTrue(t, t.contains("我    男    30") && t.contains("头痛：") && t.contains("后脑勺") && t.contains("睡眠一般"));
		assertEquals("问诊单", text(root(order), R.id.titlebar_title_text));
	}

	/**
	 * Covers one experience from its list row through its detail, its course link and its
	 * deletion.
	 */
	@Test
	public void myExperienceShowsStatusAndRepliesOpensItsCourseAndIsDeleted() throws Exception {
		Activity_Class_Homepage courses = loggedInCourses();
		share(GlobalInfo.userId, "c6", "0", "睡得早了");
		String id = share(GlobalInfo.userId, "c2", "1", "坚持测压一个月");
		reply("u2", id, "小明", "我也在测", "1");
		Activity_Class_Mine mine = mySchool(courses);
		tab(mine, R.id.my_exp_bt, 2);

		// Row 0 is the experience shared last, so the list runs newest first.
		Activity_Class_Mine_Exp_Detail detail = openRow(mine, 0, Activity_Class_Mine_Exp_Detail.class);
		waitUntil(() -> rows(detail) == 1);
		assertTrue(header(detail).contains("坚持测压一个月"));
		// Status "1", given when shared, shows as 无变化.
		assertTrue(header(detail).contains("无变化"));
		assertTrue(shown(row(detail, 0)).contains("我也在测"));

		detail.findViewById(R.id.check_lesson_bt).performClick();
		Intent course = nextStarted(detail);
		assertEquals(Scene_WebView_Root.class.getName(), course.getComponent().getClassName());
		// Unlike the course page's button, this start page also carries the user's id.
		assertEquals("http://www.app.example:8090/page/course/c2?course_id=c2&source_type=course&usr_id=" + GlobalInfo.userId,
				course.getStringExtra("startPage"));
		assertEquals("c2", course.getStringExtra("source_id"));

		// The right button opens a menu whose delete asks for confirmation in a Dialog_Quit.
		detail.findViewById(R.id.right_img_bt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_bt).performClick();
		Dialog quit = ShadowDialog.getLatestDialog();
		assertTrue(quit instanceof Dialog_Quit);
		assertEquals("您确定要删除此心得吗？", ((Dialog_Quit) quit).tips_text.getText().toString());
		quit.findViewById(R.id.confirm_bt).performClick();
		waitUntil(detail::isFinishing);
		// A confirmed delete finishes the detail with result 9001.
		assertEquals(9001, shadowOf(detail).getResultCode());
		// The result reaches my school with a new intent; 9001 makes it reload the tab, which then
		// holds only the other experience.
		shadowOf(mine).receiveResult(new Intent(mine, Activity_Class_Mine_Exp_Detail.class), 9001, null);
		waitUntil(() -> rows(mine) == 1);
		assertTrue(shown(row(mine, 0)).contains("睡得早了"));
	}

	/**
	 * A reply's thread has another user's question as its head, so it shows no status word, and it
	 * lists the answer before the user's reply.
	 */
	@Test
	public void myReplyShowsItsThreadAndOpensTheCourse() throws Exception {
		Activity_Class_Mine_Feedback_Detail detail = myReplyThread();
		String h = header(detail);
		assertTrue(h, h.contains("老周") && h.contains("血压150/95"));
		assertFalse(h, h.matches("(?s).*(有好转|无变化|加重了|已痊愈).*")); // a question has no status
		assertTrue(shown(row(detail, 0)).contains("张医生"));
		assertTrue(shown(row(detail, 1)).contains("我也想知道"));

		detail.findViewById(R.id.check_lesson_bt).performClick();
		Intent course = nextStarted(detail);
		// The start page points at course c2; the rest of its query is not compared here.
		assertTrue(course.getStringExtra("startPage"), course.getStringExtra("startPage").startsWith("http://www.app.example:8090/page/course/c2?"));
		assertEquals("c2", course.getStringExtra("source_id"));
		assertEquals("course", course.getStringExtra("source_type"));
	}

	/**
	 * An empty reply is refused on the phone and the screen stays open; a sent reply shows once
	 * the thread reloads.
	 */
	@Test
	public void replyRefusesEmptyTextAndASentReplyShowsWhenTheThreadReloads() throws Exception {
		Activity_Class_Mine_Feedback_Detail detail = myReplyThread();

		row(detail, 0).findViewById(R.id.reply_bt).performClick();
		Activity_Reply reply = open(detail, Activity_Reply.class);
		// The title joins the word for reply with the name of the row's author.
		assertEquals("回复张医生", text(root(reply), R.id.titlebar_title_text));
		reply.findViewById(R.id.confirm_bt).performClick();
		assertEquals("请填写回复内容", ShadowToast.getTextOfLatestToast());
		assertFalse(reply.isFinishing());

		replyTo(detail, 0, "谢谢医生");
		// Three rows: the two from before, with the new reply last.
		waitUntil(() -> rows(detail) == 3);
		assertTrue(shown(row(detail, 2)).contains("谢谢医生"));
	}

	/**
	 * A reply sent from the question detail or the experience detail joins that detail's own
	 * thread, last in the list.
	 */
	@Test
	public void repliesFromTheQuestionAndExperienceDetailsJoinTheirOwnThreads() throws Exception {
		Activity_Class_Homepage courses = loggedInCourses();
		String q = ask("c1", "练八段锦膝盖疼怎么办？");
		reply("u4", q, "小明", "动作幅度放小", "0");
		String e = share(GlobalInfo.userId, "c3", "3", "湿疹好了");
		reply("u2", e, "小明", "用的什么药？", "1");
		Activity_Class_Mine mine = mySchool(courses);

		Activity_Class_Mine_Question_Detail question = openRow(mine, 0, Activity_Class_Mine_Question_Detail.class);
		waitUntil(() -> rows(question) == 1);
		replyTo(question, 0, "谢谢李医生");
		waitUntil(() -> rows(question) == 2);
		assertTrue(shown(row(question, 1)).contains("谢谢李医生"));

		// Back on my school, the experience tab loads with its single row.
		tab(mine, R.id.my_exp_bt, 1);
		Activity_Class_Mine_Exp_Detail exp = openRow(mine, 0, Activity_Class_Mine_Exp_Detail.class);
		waitUntil(() -> rows(exp) == 1);
		replyTo(exp, 0, "炉甘石洗剂");
		waitUntil(() -> rows(exp) == 2);
		assertTrue(shown(row(exp, 1)).contains("炉甘石洗剂"));
	}

	/**
	 * The experience is deleted after my school has listed the reply to it, so its row is still
	 * there but the thread is gone.
	 */
	@Test
	public void aThreadDeletedMeanwhileShowsTheServersMessage() throws Exception {
		Activity_Class_Homepage courses = loggedInCourses();
		String e = share("u2", "c3", "0", "湿疹好多了");
		reply(GlobalInfo.userId, e, "小红", "用的什么药？", "1");
		Activity_Class_Mine mine = mySchool(courses);
		tab(mine, R.id.my_feedback_bt, 1);
		post("/online_courses/", "cmd", "del_online_course_experience", "usr_id", "u2", "id", e);

		Activity_Class_Mine_Feedback_Detail detail = openRow(mine, 0, Activity_Class_Mine_Feedback_Detail.class);
		// The server's message comes as a tip, and the thread shows no rows.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("该回复不存在", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, rows(detail));
		detail.findViewById(R.id.check_lesson_bt).performClick(); // no course is known: nothing opens
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}

	/**
	 * Pages call the native plugin through the web view's _cordovaNative interface;
	 * sceneChangeWithLocal opens the activity named by the package and class it is given.
	 */
	@Test
	public void pluginOpensTheDemoScreensByName() {
		Scene_WebView_Root page = launch(Scene_WebView_Root.class, new Intent().putExtra("startPage", "file:///android_asset/index.html"));
		CordovaWebView.NativeBridge bridge = (CordovaWebView.NativeBridge) shadowOf((CordovaWebView) page.findViewById(R.id.webview))
				.getJavascriptInterface("_cordovaNative");
		// The arguments are a JSON array holding one string that is itself JSON; com.app.phoenix.
		// joined with Activity_Class_Detail names the screen to open.
		bridge.exec("CDVMyPlugin", "sceneChangeWithLocal", "cb1",
				"[\"{\\\"classNameByAndroid\\\":\\\"Activity_Class_Detail\\\",\\\"packagePathByAndroid\\\":\\\"com.app.phoenix.\\\"}\"]");
		Activity_Class_Detail demo = open(page, Activity_Class_Detail.class);
		ViewGroup items = demo.findViewById(R.id.content_layout);
		// The demo detail shows two items, each with its own reply button.
		assertEquals(2, items.getChildCount());
		items.getChildAt(0).findViewById(R.id.reply_bt).performClick();
		Activity_Reply reply = open(demo, Activity_Reply.class);
		// With no row author given, the reply title is the bare word.
		assertEquals("回复", text(root(reply), R.id.titlebar_title_text));

		// bundleExtra is JSON once more, inside that string; its title becomes the text of the
		// opened screen's title bar.
		bridge.exec("CDVMyPlugin", "sceneChangeWithLocal", "cb2", "[\"{\\\"classNameByAndroid\\\":\\\"Activity_Detail\\\","
				+ "\\\"packagePathByAndroid\\\":\\\"com.app.phoenix.\\\",\\\"bundleExtra\\\":\\\"{\\\\\\\"title\\\\\\\":\\\\\\\"关于我们\\\\\\\"}\\\"}\"]");
		Activity_Detail detail = open(page, Activity_Detail.class);
		assertEquals("关于我们", text(root(detail), R.id.titlebar_title_text));
	}
}
