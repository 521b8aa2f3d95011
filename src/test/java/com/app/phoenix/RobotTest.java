/*
 * Robolectric tests of the robot-doctor screens: the hub, the illness catalogue with its
 * description and sample cases, the diagnose screen and its second variant, disease search, the
 * diagnosis result with progress records and star rating, the diagnosis history and the
 * categorized case list. The picker helpers click a button on the caller and launch the started
 * screen with that intent. They drive that screen, then pass its result code and intent back to
 * the caller through receiveResult under the same request intent. Several tests log in, create
 * diagnoses directly with post(), and then open result screens by the returned id.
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
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RobotTest extends AppTest {

	/** Taps the option of the action sheet that is showing. */
	private static void choose(String option) {
		ViewGroup options = ShadowDialog.getLatestDialog().findViewById(R.id.content_layout);
		for (int i = 0; i < options.getChildCount(); i++) {
			// Clicks the first content button whose text equals the option and stops there. The
			// sheet's confirm button is not searched, so "无" cannot be chosen here.
			if (options.getChildAt(i) instanceof Button && option.equals(((Button) options.getChildAt(i)).getText().toString())) {
				options.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no option " + option);
	}

	/** Opens the catalogue item's illness screen, as the catalogue does (flat positions of the list). */
	private static Activity_Robot_Ill_Detail illness(Activity_Robot robot, int groupPos, int childPos) {
		ExpandableListView groups = robot.findViewById(R.id.list);
		// Positions are flat, so they count the children of whichever group is expanded when the
		// click happens. childPos must therefore be computed after groupPos's group has expanded;
		// with group 0 at position 0, position 1 is its first child.
		groups.performItemClick(null, groupPos, 0);
		groups.performItemClick(null, childPos, 0);
		return open(robot, Activity_Robot_Ill_Detail.class);
	}

	/** Picks 我/男/适中/北京 in the patient picker and hands its result to the caller. */
	private static void pickPatient(Activity caller) {
		caller.findViewById(R.id.who_bt).performClick();
		Intent req = nextStarted(caller);
		Activity_Question_Who who = launch(Activity_Question_Who.class, req);
		// picks[i] is the option chosen after clicking buttons[i], so the two arrays must stay
		// aligned.
		String[] picks = { "我", "男", "适中", "北京" };
		int[] buttons = { R.id.who_bt, R.id.sex_bt, R.id.body_bt, R.id.area_bt };
		for (int i = 0; i < buttons.length; i++) {
			who.findViewById(buttons[i]).performClick();
			choose(picks[i]);
		}
		who.findViewById(R.id.confirm_bt).performClick();
		shadowOf(caller).receiveResult(req, shadowOf(who).getResultCode(), shadowOf(who).getResultIntent());
	}

	/** Searches the disease, taps the first match and hands the search's result to the caller. */
	private static void pickDisease(Activity caller, String query) {
		caller.findViewById(R.id.ill_bt).performClick();
		Intent req = nextStarted(caller);
		Activity_Robot_Search search = launch(Activity_Robot_Search.class, req);
		type(root(search), R.id.search_edit, query);
		search.findViewById(R.id.search_bt).performClick();
		ListView list = search.findViewById(R.id.list);
		// Search replies arrive asynchronously. The helper waits for a match, taps the first one,
		// and waits for the search screen to finish before passing on its result.
		waitUntil(() -> list.getAdapter().getCount() > 0);
		list.performItemClick(null, 0, 0);
		waitUntil(search::isFinishing);
		shadowOf(caller).receiveResult(req, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
	}

	private static Button symptom(Activity diagnose, int i) {
		LinearLayout symptoms = diagnose.findViewById(R.id.content_layout);
		// Each child of content_layout is a Robot_Ill_Button wrapper. Index i counts buttons,
		// which differs from the symptom index when some symptoms get no button.
		return ((Robot_Ill_Button) symptoms.getChildAt(i)).button;
	}

	/** Logs in and hands the caller the search's reply for 感冒 whose first two symptoms, lacking answers or a name, get no button. */
	private static void pickIllnessWithSkippedSymptoms(Activity caller) {
		caller.findViewById(R.id.ill_bt).performClick();
		loginInDialog("13800000000", "123456");
		// After login this click starts the search screen. Its intent is then answered directly,
		// with code 1001 and a hand-built reply, instead of driving the search.
		caller.findViewById(R.id.ill_bt).performClick();
		// Of the three entries, "病程" has no answers and the second entry has no name, so only "咳嗽"
		// gets a button; button 0 therefore stands for symptom 2.
		String assist = "[{\"name\":\"病程\",\"name_en\":\"duration\"},{\"name_en\":\"nose\",\"answers\":[{\"res\":\"流清涕\",\"id\":\"131\"}]},"
				+ "{\"name\":\"咳嗽\",\"name_en\":\"cough\",\"answers\":[{\"res\":\"有痰\",\"id\":\"121\"}]}]";
		shadowOf(caller).receiveResult(nextStarted(caller), 1001,
				new Intent().putExtra("disease_id", "s1").putExtra("illName", "感冒").putExtra("result", assist));
	}

	/** Stores a diagnosis of 感冒 for the logged-in user, as the diagnose screen sends it. */
	private static String diagnosis(String name) throws Exception {
		// Creates the diagnosis with a fixed fever answer, patient "我", male, 30, and answer id
		// 113, then returns the new id from the reply.
		return post("/robot_doctor/", "cmd", "add_robot_doctor", "usr_id", GlobalInfo.userId, "disease_id", "s1",
				"disease_name", name, "conditions", "{\"fever\":\"高烧（38℃以上）\"}",
				"patient_msg", "{\"usr_name\":\"称呼：我\",\"age\":\"30\",\"gender\":\"M\"}", "answer_ids", "[113]").getString("id");
	}

	private static Activity_Robot_Diagnose_Result result(String id) {
		Activity_Robot_Diagnose_Result r = launch(Activity_Robot_Diagnose_Result.class,
				new Intent().putExtra("title", "诊断结果").putExtra("id", id));
		// The result screen loads asynchronously; it counts as ready once the program's result
		// text is no longer empty.
		waitUntil(() -> !((Robot_Diagnose_Result_Program) r.findViewById(R.id.program_layout)).result_text.getText().toString().isEmpty());
		return r;
	}

	private static Dialog_Evaluate rating(Activity_Robot_Diagnose_Result r) {
		r.findViewById(R.id.score_bt).performClick();
		return (Dialog_Evaluate) ShadowDialog.getLatestDialog();
	}

	private static void login() {
		launch(Activity_Homepage.class, null).findViewById(R.id.user_bt).performClick();
		loginInDialog("13800000000", "123456");
	}

	@Test
	public void hubOpensCatalogueAndConstitutionTest() {
		Activity_Homepage home = launch(Activity_Homepage.class, null);
		home.findViewById(R.id.robot_bt).performClick();
		Activity_Robot_Homepage hub = open(home, Activity_Robot_Homepage.class);
		assertEquals("玩转中医", text(root(hub), R.id.titlebar_title_text));

		hub.findViewById(R.id.test_bt).performClick();
		// The test button opens Activity_Test_Sorry, titled "体质测试". The robot button opens the
		// catalogue, which has 8 groups.
		assertEquals("体质测试", text(root(open(hub, Activity_Test_Sorry.class)), R.id.titlebar_title_text));
		hub.findViewById(R.id.robot_bt).performClick();
		Activity_Robot robot = open(hub, Activity_Robot.class);
		assertEquals("机器人看病", text(root(robot), R.id.titlebar_title_text));
		assertEquals(8, ((ExpandableListView) robot.findViewById(R.id.list)).getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void catalogueIllnessShowsDescriptionSamplesAndCase() throws Exception {
		launch(Activity_Homepage.class, null);
		Activity_Robot robot = launch(Activity_Robot.class, null);
		ExpandableListView groups = robot.findViewById(R.id.list);
		// Group 1 is expanded first, so the test can check that expanding group 0 collapses it
		// again.
		groups.performItemClick(null, 1, 0);
		Activity_Robot_Ill_Detail cold = illness(robot, 0, 1);
		assertTrue(groups.isGroupExpanded(0));
		assertFalse(groups.isGroupExpanded(1));
		assertEquals("大人感冒发烧", text(root(cold), R.id.titlebar_title_text));

		// Reads the page from the URL the description web view last loaded and checks its text.
		String page = shadowOf(((Robot_Ill_Desc) cold.findViewById(R.id.desc_layout)).webview).getLastLoadedUrl();
		String html = new String(new URL(page).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(html, html.contains("感冒是最常见的上呼吸道感染"));

		cold.findViewById(R.id.right_top_bt).performClick();
		Robot_Sample samples = cold.findViewById(R.id.sample_layout);
		// The list has 3 entries here, and the empty image stays hidden. The stroke case below
		// shows that one entry remains even when there are no cases.
		waitUntil(() -> samples.list.getCount() == 3);
		assertEquals(View.INVISIBLE, samples.null_img.getVisibility());
		samples.list.performItemClick(null, 1, 0);
		Activity_Robot_Detail detail = open(cold, Activity_Robot_Detail.class);
		waitUntil(() -> shown(root(detail)).contains("普通感冒"));
		// The top-right button on the detail screen shows the ticket: the patient line, the
		// answers and the progress records.
		detail.findViewById(R.id.right_top_bt).performClick();
		String ticket = shown(detail.findViewById(R.id.ticket_layout));
		assertTrue(ticket, ticket.contains("我    男    35|"));
		assertTrue(ticket, ticket.contains("发烧情况：|高烧（38℃以上）|"));
		assertTrue(ticket, ticket.contains("2016-02-17 08:00|已痊愈|已经完全好了。|"));

		// 急病 → 中风 has no sample cases
		Activity_Robot_Ill_Detail stroke = illness(robot, 4, 2);
		assertEquals("中风", text(root(stroke), R.id.titlebar_title_text));
		stroke.findViewById(R.id.right_top_bt).performClick();
		Robot_Sample none = stroke.findViewById(R.id.sample_layout);
		waitUntil(() -> none.null_img.getVisibility() == View.VISIBLE);
		assertEquals(1, none.list.getCount());
	}

	@Test
	public void diagnoseStoresPatientAndAnswersAndOpensTheResult() {
		launch(Activity_Homepage.class, null);
		Activity_Robot_Ill_Detail cold = illness(launch(Activity_Robot.class, null), 0, 1);
		cold.findViewById(R.id.diagnose_bt).performClick();
		// The first diagnose click opens the login dialog; only the second click, after login,
		// starts the diagnose screen.
		loginInDialog("13800000000", "123456");
		cold.findViewById(R.id.diagnose_bt).performClick();
		Activity_Robot_Diagnose diagnose = open(cold, Activity_Robot_Diagnose.class);
		assertEquals("机器人大夫", text(root(diagnose), R.id.titlebar_title_text));

		pickPatient(diagnose);
		assertEquals("称呼：我，性别：男，30岁", text(root(diagnose), R.id.who_bt));
		pickDisease(diagnose, "发烧");
		assertEquals("感冒", text(root(diagnose), R.id.ill_bt));
		View confirm = diagnose.findViewById(R.id.confirm_bt);
		Button fever = symptom(diagnose, 0);
		assertEquals("发烧情况", fever.getText().toString());
		// Confirm stays disabled until at least one symptom has an answer.
		assertFalse(confirm.isEnabled());

		fever.performClick();
		choose("低烧（38℃以下）");
		assertTrue(confirm.isEnabled());
		fever.performClick();
		// The sheet's confirm button clears the answer, which restores the label and disables
		// confirm again; choose() cannot reach it because it only scans content buttons.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_bt).performClick(); // 无
		assertEquals("发烧情况", fever.getText().toString());
		assertFalse(confirm.isEnabled());
		fever.performClick();
		choose("高烧（38℃以上）");
		symptom(diagnose, 1).performClick();
		choose("有痰");

		confirm.performClick();
		Activity_Robot_Diagnose_Result result = open(diagnose, Activity_Robot_Diagnose_Result.class);
		// Confirming finishes the diagnose screen and opens the result, whose ticket must show the
		// patient and both answers.
		assertTrue(diagnose.isFinishing());
		waitUntil(() -> shown(root(result)).contains("普通感冒"));
		String ticket = shown(result.findViewById(R.id.ticket_layout));
		assertTrue(ticket, ticket.contains("我    男    30|"));
		assertTrue(ticket, ticket.contains("发烧情况：|高烧（38℃以上）|咳嗽：|有痰|"));
	}

	@Test
	public void changingTheIllnessSendsOnlyTheNewIllnessAnswers() {
		Activity_Robot_Diagnose diagnose = launch(Activity_Robot_Diagnose.class, new Intent().putExtra("title", "机器人大夫"));
		diagnose.findViewById(R.id.ill_bt).performClick();
		loginInDialog("13800000000", "123456");
		pickPatient(diagnose);
		pickDisease(diagnose, "胃炎");
		symptom(diagnose, 0).performClick();
		choose("饭后");
		pickDisease(diagnose, "失眠");
		// Changing the disease drops the earlier disease's answers. Confirm stays disabled until a
		// "失眠" symptom is answered, and the result must not contain "饭后".
		assertFalse(diagnose.findViewById(R.id.confirm_bt).isEnabled()); // 胃炎's answer went with it
		symptom(diagnose, 0).performClick();
		choose("早醒");

		diagnose.findViewById(R.id.confirm_bt).performClick();
		Activity_Robot_Diagnose_Result result = open(diagnose, Activity_Robot_Diagnose_Result.class);
		waitUntil(() -> shown(result.findViewById(R.id.ticket_layout)).contains("睡眠问题：|早醒|"));
		assertFalse(shown(result.findViewById(R.id.ticket_layout)).contains("饭后"));
	}

	@Test
	public void aSymptomTapShowsItsOwnAnswersWhenEarlierOnesGotNoButton() {
		Activity_Robot_Diagnose diagnose = launch(Activity_Robot_Diagnose.class, new Intent().putExtra("title", "机器人大夫"));
		pickIllnessWithSkippedSymptoms(diagnose);
		// Button 0 stands for "咳嗽" here. Its sheet must list that symptom's own answers, so
		// choosing "有痰" succeeds and becomes the label.
		symptom(diagnose, 0).performClick();
		choose("有痰");
		assertEquals("有痰", symptom(diagnose, 0).getText().toString());
	}

	@Test
	public void tappingAnEarlierRowWhileTheNextSearchIsOnItsWayIsHarmless() {
		Activity_Robot_Search search = launch(Activity_Robot_Search.class, null);
		ListView list = search.findViewById(R.id.list);
		type(root(search), R.id.search_edit, "发烧");
		search.findViewById(R.id.search_bt).performClick();
		waitUntil(() -> list.getChildCount() > 0);
		type(root(search), R.id.search_edit, "胃痛");
		search.findViewById(R.id.search_bt).performClick();
		// The row is tapped while the second reply is still pending.
		View row = list.getChildAt(0); // 发烧's row, tapped before the 胃痛 reply is in
		tap(list, row);
		// The list must still end up holding only the "胃炎" reply.
		waitUntil(() -> shown(list).equals("胃炎|"));
	}

	@Test
	public void searchRefusesEmptyTextAndNoMatchOffersToAsk() {
		Activity_Robot_Search search = launch(Activity_Robot_Search.class, null);
		// Searching with empty text shows a toast and starts nothing.
		search.findViewById(R.id.search_bt).performClick();
		assertEquals("请输入您要搜索的内容", ShadowToast.getTextOfLatestToast());

		type(root(search), R.id.search_edit, "骨折");
		search.findViewById(R.id.search_bt).performClick();
		View tips = search.findViewById(R.id.tips_layout);
		// When nothing matches, the tips appear and the list is hidden. The tips button starts the
		// ask screen titled "我的提问" and finishes the search screen.
		waitUntil(() -> tips.getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, search.findViewById(R.id.list).getVisibility());
		search.findViewById(R.id.tips_bt).performClick();
		Intent ask = nextStarted(search);
		assertEquals(Activity_Question.class.getName(), ask.getComponent().getClassName());
		assertEquals("我的提问", ask.getStringExtra("title"));
		assertTrue(search.isFinishing());
	}

	@Test
	public void resultRecordsProgressAndIsRatedOnce() throws Exception {
		login();
		String id = diagnosis("感冒");
		Activity_Robot_Diagnose_Result r = result(id);
		assertTrue(shown(r.findViewById(R.id.ticket_layout)).contains("发烧情况：|高烧（38℃以上）|"));
		r.findViewById(R.id.program_layout).findViewById(R.id.right_top_bt).performClick();
		View record = r.findViewById(R.id.record_layout);
		assertEquals(View.VISIBLE, record.getVisibility());
		View send = record.findViewById(R.id.confirm_bt);
		assertFalse(send.isEnabled());
		// The status button is clicked twice; the stored record shown later reads "无变化".
		record.findViewById(R.id.status_bt).performClick();
		record.findViewById(R.id.status_bt).performClick();
		type(record, R.id.feedback_edit, "还是低烧");
		send.performClick();
		waitForToast("提交成功");
		// A successful send finishes the result screen; reopening it by the same id shows the new
		// record.
		assertTrue(r.isFinishing());

		Activity_Robot_Diagnose_Result again = result(id);
		assertTrue(shown(again.findViewById(R.id.record_layout)).contains("|无变化|还是低烧|"));
		Dialog_Evaluate stars = rating(again);
		stars.findViewById(R.id.star1_bt).performClick();
		stars.findViewById(R.id.confirm_bt).performClick();
		// One star is not sent and the dialog stays open; four stars are sent, and the screen
		// finishes.
		assertEquals("", ShadowToast.getTextOfLatestToast());
		assertTrue(stars.isShowing());
		stars.findViewById(R.id.star4_bt).performClick();
		stars.findViewById(R.id.confirm_bt).performClick();
		waitUntil(again::isFinishing);

		Dialog_Evaluate rated = rating(result(id));
		// Once rated, the reopened dialog is read-only: confirm and every star are disabled. Stars
		// up to the given rating show star_on; for a rating of 4, star 4 is on and star 5 is off.
		assertFalse(rated.findViewById(R.id.confirm_bt).isEnabled());
		for (int star : new int[] { R.id.star1_bt, R.id.star4_bt, R.id.star5_bt }) {
			assertFalse(rated.findViewById(star).isEnabled());
		}
		ImageButton fourth = rated.findViewById(R.id.star4_bt), fifth = rated.findViewById(R.id.star5_bt);
		assertEquals(R.drawable.star_on, shadowOf(fourth.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.star, shadowOf(fifth.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void historyListsMyDiagnosesPagedAndOpensOne() throws Exception {
		launch(Activity_Homepage.class, null);
		Activity_Robot robot = launch(Activity_Robot.class, null);
		robot.findViewById(R.id.right_img_bt).performClick();
		loginInDialog("13800000000", "123456");
		// Six diagnoses are created after login, so the history needs a second page.
		for (int i = 1; i <= 6; i++) {
			diagnosis("感冒" + i);
		}
		robot.findViewById(R.id.right_img_bt).performClick();
		Activity_Robot_Mine mine = open(robot, Activity_Robot_Mine.class);
		ListView list = mine.findViewById(R.id.list);
		// Each count includes one extra entry: 1+5 for the first page, then 1+6 once the next page
		// arrives.
		waitUntil(() -> list.getCount() == 1 + 5);
		list.setSelection(5);
		waitUntil(() -> list.getLastVisiblePosition() == 5);
		// setSelection does not fire the scroll callback on its own here. The idle state is passed
		// to the listener directly, as if a user's scroll had stopped at the last row, and that
		// triggers paging.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitUntil(() -> list.getCount() == 1 + 6);

		// Position 1 is the newest diagnosis, "感冒6", the last one created.
		list.performItemClick(null, 1, 0);
		Intent row = nextStarted(mine);
		assertEquals(Activity_Robot_Diagnose_Result.class.getName(), row.getComponent().getClassName());
		assertEquals("感冒6", row.getStringExtra("title"));
		assertTrue(shown(root(result(row.getStringExtra("id")))).contains("我    男    30|"));
	}

	@Test
	public void robot2CategoriesListTheirCasesAndOpenThem() {
		launch(Activity_Homepage.class, null);
		Activity_Robot2 robot = launch(Activity_Robot2.class, new Intent().putExtra("title", "机器人看病"));
		ListView list = robot.findViewById(R.id.list);
		List<View> heads = shadowOf(list).getHeaderViews();
		// Headers are Robot_Button wrappers: index 0 is "成人常见病" and index 4 is the second category
		// tapped below.
		Button adult = ((Robot_Button) heads.get(0)).button, children = ((Robot_Button) heads.get(4)).button;
		assertEquals("成人常见病", adult.getText().toString());

		adult.performClick();
		waitUntil(() -> list.getCount() == 1 + 7 + 5);
		children.performClick();
		// The count is the header rows plus the category's cases plus one closing row; here that
		// is 5 headers, 2 cases and 1 line.
		waitUntil(() -> list.getCount() == 5 + 2 + 1);
		list.performItemClick(null, 5 + 2, 0); // the line under the cases opens nothing
		// Clicking the closing row starts nothing, so the next intent started comes from this
		// first-case click.
		list.performItemClick(null, 5, 0);
		Intent next = nextStarted(robot);
		assertEquals(Activity_Robot_Detail.class.getName(), next.getComponent().getClassName());
		assertEquals("两岁宝宝感冒发烧", next.getStringExtra("title"));
		Activity_Robot_Detail detail = launch(Activity_Robot_Detail.class, next);
		waitUntil(() -> shown(root(detail)).contains("普通感冒"));
	}

	@Test
	public void diagnose2OpensAnEmptySheetAndTheResultOfDiagnosisOne() {
		Activity_Robot_Diagnose2 d2 = launch(Activity_Robot_Diagnose2.class, new Intent().putExtra("title", "机器人大夫"));
		d2.findViewById(R.id.ill_bt).performClick();
		loginInDialog("13800000000", "123456");
		pickPatient(d2);
		// In this variant confirm is already enabled after the patient pick, before any disease is
		// chosen.
		assertTrue(d2.findViewById(R.id.confirm_bt).isEnabled());
		pickDisease(d2, "发烧");
		symptom(d2, 0).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet instanceof Dialog_ActionSheet);
		// The symptom's action sheet opens with no options in it.
		assertEquals(0, ((ViewGroup) sheet.findViewById(R.id.content_layout)).getChildCount());

		d2.findViewById(R.id.confirm_bt).performClick();
		Intent next = nextStarted(d2);
		assertEquals(Activity_Robot_Diagnose_Result.class.getName(), next.getComponent().getClassName());
		// Confirming opens the result for id "1", whose record shows "已痊愈".
		assertEquals("1", next.getStringExtra("id"));
		Activity_Robot_Diagnose_Result one = result(next.getStringExtra("id"));
		assertTrue(shown(one.findViewById(R.id.record_layout)).contains("|已痊愈|已经好了。|"));
	}

	@Test
	public void diagnose2SymptomTapFindsItsOwnEntryWhenEarlierOnesGotNoButton() {
		Activity_Robot_Diagnose2 d2 = launch(Activity_Robot_Diagnose2.class, new Intent().putExtra("title", "机器人大夫"));
		pickIllnessWithSkippedSymptoms(d2);
		symptom(d2, 0).performClick();
		// Even when the earlier symptoms got no button, tapping button 0 must still open an action
		// sheet.
		assertTrue(ShadowDialog.getLatestDialog() instanceof Dialog_ActionSheet);
	}
}
