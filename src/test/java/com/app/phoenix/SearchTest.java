/*
 * Tests the search screen under Robolectric. It is reached from the homepage search button or from
 * an illness tile, and the tests check the titles the result list shows, paging, row taps and the
 * empty-query toast. openSearch and search are shared by the tests. rows reads titles from the
 * adapter and skips position 0, so its indexes are one less than list positions. Results are
 * awaited with waitUntil rather than read right after the click.
 */
package com.app.phoenix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import plugins.webview.Scene_WebView_Root;

public class SearchTest extends AppTest {

	/**
	 * Goes through the homepage's search button, so the search screen starts from the intent the
	 * homepage builds rather than a bare launch.
	 */
	private static Activity_Search openSearch() {
		Activity_Homepage home = launch(Activity_Homepage.class, null);
		home.findViewById(R.id.search_bt).performClick();
		return launch(Activity_Search.class, nextStarted(home));
	}

	private static void search(Activity_Search s, String query) {
		type(root(s), R.id.search_edit, query);
		s.findViewById(R.id.search_bt).performClick();
	}

	/** The titles of the rows the list shows (the list's first item is its header gap). */
	private static List<String> rows(ListView list) {
		List<String> titles = new ArrayList<>();
		// Starting at 1 skips the header gap, so a list holding only that gap yields no titles,
		// and getCount() == 1 means no results.
		for (int i = 1; i < list.getCount(); i++) {
			// Each row view is built fresh with no recycled view, so titles can be read for
			// positions that are off screen too.
			View row = list.getAdapter().getView(i, null, list);
			titles.add(((TextView) row.findViewById(R.id.title_text)).getText().toString());
		}
		return titles;
	}

	@Test
	public void searchListsArticlesAndCasesPageByPageAndRowOpensItsPage() {
		Activity_Search s = openSearch();
		ListView list = s.findViewById(R.id.list);
		search(s, "感冒");
		// The first page holds five rows, and scrolling to the end brings in three more for eight.
		waitUntil(() -> rows(list).size() == 5);
		assertEquals(List.of("感冒发烧怎么办", "小儿感冒的家庭护理", "感冒后咳嗽老不好", "中耳炎的早期信号", "淋雨后感冒高烧"), rows(list));

		scrollToEnd(list);
		waitUntil(() -> rows(list).size() == 8);
		assertEquals(List.of("换季感冒流鼻涕", "两岁宝宝感冒发烧", "感冒三天了还在咳嗽，需要吃消炎药吗？"), rows(list).subList(5, 8));

		// List position 7 is rows index 6 because of the header, which is the second title of the
		// second page, and the opened scene's title must match it.
		list.performItemClick(null, 7, 7);
		Intent next = nextStarted(s);
		assertEquals(Scene_WebView_Root.class.getName(), next.getComponent().getClassName());
		Scene_WebView_Root scene = launch(Scene_WebView_Root.class, next);
		assertEquals("两岁宝宝感冒发烧", text(root(scene), R.id.titlebar_title_text));
		assertEquals("http://www.app.example:8090/page/case/k3", shadowOf((android.webkit.WebView) scene.findViewById(R.id.webview)).getLastLoadedUrl());

		// A query with no match must shrink the list to its header instead of keeping the earlier
		// rows.
		search(s, "没有这种病");
		waitUntil(() -> list.getCount() == 1);
	}

	@Test
	public void eachIllnessTileSearchesItsIllnessAndMoreFoldsTheTiles() {
		Activity_Homepage home = launch(Activity_Homepage.class, null);
		Intent last = null;
		// Tile i is found by the name ill_i_layout and must send GlobalInfo.illArray entry i - 1
		// as searchKey.
		for (int i = 1; i <= 14; i++) {
			home.findViewById(home.getResources().getIdentifier("ill_" + i + "_layout", "id", home.getPackageName())).performClick();
			last = nextStarted(home);
			assertEquals(Activity_Search.class.getName(), last.getComponent().getClassName());
			assertEquals(GlobalInfo.illArray.get(i - 1), last.getStringExtra("searchKey"));
		}
		Activity_Search s = launch(Activity_Search.class, last);
		assertEquals("中耳炎", text(root(s), R.id.search_edit));
		ListView list = s.findViewById(R.id.list);
		waitUntil(() -> list.getCount() > 1);
		assertEquals(List.of("中耳炎的早期信号"), rows(list));

		View tiles = home.findViewById(R.id.ill_search_layout);
		TextView more = home.findViewById(R.id.more_bt);
		// Each tap toggles the tiles: the first hides them and swaps the right-hand compound
		// drawable (index 2) to the on arrow, and the second restores both.
		more.performClick();
		assertEquals(View.GONE, tiles.getVisibility());
		assertEquals(R.drawable.robot_arrow_on, shadowOf(more.getCompoundDrawables()[2]).getCreatedFromResId());
		more.performClick();
		assertEquals(View.VISIBLE, tiles.getVisibility());
		assertEquals(R.drawable.robot_arrow, shadowOf(more.getCompoundDrawables()[2]).getCreatedFromResId());
	}

	@Test
	public void tappingARowWhileTheNextSearchIsOnItsWayIsHarmless() {
		Activity_Search s = openSearch();
		ListView list = s.findViewById(R.id.list);
		search(s, "感冒");
		waitUntil(() -> list.getChildCount() > 1);
		search(s, "中耳炎");
		// Child 0 is the header gap, so child 1 is the first result row.
		View row = list.getChildAt(1); // a 感冒 row, tapped before the 中耳炎 reply is in
		tap(list, row);
		waitUntil(() -> rows(list).equals(List.of("中耳炎的早期信号")));
	}

	@Test
	public void emptyQueryAsksForText() {
		Activity_Search s = openSearch();
		// Old toasts are cleared so the check below can only see the one the empty query raises.
		ShadowToast.reset();
		search(s, "");
		assertEquals("请输入您要搜索的内容", ShadowToast.getTextOfLatestToast());
	}
}
