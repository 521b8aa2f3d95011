/*
 * Robolectric tests of the homepage activity: the feed's titled sections, its pager and a card
 * that opens a web page, the illness-record dialog that appears after logging in, and the back
 * button asking before quitting. Each test launches the activity itself and drives it with clicks.
 * It then checks started intents, the latest dialog or data read back from the backend, using
 * helpers inherited from AppTest.
 */
package com.app.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import plugins.webview.Scene_WebView_Root;

public class HomepageTest extends AppTest {

	/**
	 * Scans only direct children, in layout order, and returns the first one that is an instance
	 * of cls, so subclasses match too. If nothing matches it throws an AssertionError naming the
	 * class, so an absent block fails the test with a clear message instead of a null.
	 */
	private static <T extends View> T first(LinearLayout data, Class<T> cls) {
		for (int i = 0; i < data.getChildCount(); i++) {
			if (cls.isInstance(data.getChildAt(i))) {
				return cls.cast(data.getChildAt(i));
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	@Test
	public void feedShowsTitledSectionsCardsAndPagersAndCardOpensItsPage() {
		Activity_Homepage home = launch(Activity_Homepage.class, null);
		LinearLayout data = home.findViewById(R.id.data_layout);
		// The feed fills in asynchronously, so nothing is read until at least one child has been
		// added.
		waitUntil(() -> data.getChildCount() > 0);

		// Titles are collected in layout order, so the assertion checks both which sections appear
		// and the order they appear in.
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < data.getChildCount(); i++) {
			if (data.getChildAt(i) instanceof Block_Title) {
				titles.add(((Block_Title) data.getChildAt(i)).title_text.getText().toString());
			}
		}
		assertEquals(List.of("新手推荐", "健康提示", "学堂开课"), titles);

		Block_Layout pager = first(data, Block_Layout.class);
		// There must be one indicator dot per pager page; for example, 3 pages need 3 indicator
		// children.
		int pages = pager.mJazzy.getAdapter().getCount();
		assertTrue(pages > 1);
		assertEquals(pages, pager.indicator.getChildCount());

		Block_Base card = first(data, Block_Base.class);
		// The click must start the web view scene with the card's own title, an http start page
		// and a non-empty footer.
		card.root_layout.performClick();
		Intent next = nextStarted(home);
		assertEquals(Scene_WebView_Root.class.getName(), next.getComponent().getClassName());
		assertEquals(card.title_text.getText().toString(), next.getStringExtra("title"));
		assertTrue(next.getStringExtra("startPage").startsWith("http://"));
		assertFalse(next.getStringExtra("footer").isEmpty());
	}

	@Test
	public void openIllnessRecordPopsUpAndSendingItUpdatesTheRecord() throws Exception {
		Activity_Homepage home = launch(Activity_Homepage.class, null);
		// The user button brings up the login dialog; once login succeeds, the record dialog is
		// expected to pop up on its own.
		home.findViewById(R.id.user_bt).performClick();
		loginInDialog("13800000001", "123456");
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof Dialog_Record);

		Dialog record = ShadowDialog.getLatestDialog();
		// Send starts out disabled; the test picks a status and types feedback before sending.
		assertFalse(record.findViewById(R.id.confirm_bt).isEnabled());
		record.findViewById(R.id.status_bt).performClick();
		type(record, R.id.feedback_edit, "烧退了");
		record.findViewById(R.id.confirm_bt).performClick();
		waitForToast("病情记录提交成功");

		// The record is read back from the backend for disease "d0", so the test checks stored
		// data and does not rely on the toast alone.
		String records = post("/robot_doctor/", "cmd", "get_robot_doctor_detail", "usr_id", GlobalInfo.userId,
				"disease_id", "d0").getJSONArray("records").toString();
		assertTrue(records, records.contains("烧退了"));
	}

	@Test
	public void backAsksBeforeQuitting() {
		Activity_Homepage home = launch(Activity_Homepage.class, null);
		// Back must show the quit dialog and leave the activity running.
		home.onBackPressed();
		assertTrue(ShadowDialog.getLatestDialog() instanceof Dialog_Quit);
		assertFalse(home.isFinishing());
	}
}
