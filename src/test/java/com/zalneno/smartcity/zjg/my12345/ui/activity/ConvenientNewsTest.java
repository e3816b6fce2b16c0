/*
 * Drives ConvenientNewsActivity against the server's news list. It checks the first rows' title
 * and date, and opening an item in ConvenientNewsInfo with its HTML in a WebView. It also checks
 * loading the next page when the list is scrolled to its end.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;

import org.junit.Test;

/** The 便民信息 tile's screens: the server's news list, page by page, and one item's text. */
public class ConvenientNewsTest extends HomeTestCase {

	@Test
	public void listShowsTheServersNewsAndARowOpensItsText() {
		ConvenientNewsActivity news = start(ConvenientNewsActivity.class);
		ListView list = (ListView) news.findViewById(R.id.convenient_news_content);
		// Waits for the server's first page to fill the list.
		waitFor(() -> list.getCount() > 0);
		View first = row(list, 0);
		assertEquals("市民服务热线受理时间调整的通知", ((TextView) first.findViewById(R.id.title_name)).getText().toString());
		assertEquals("2015-03-12", ((TextView) first.findViewById(R.id.time_name)).getText().toString());

		list.performItemClick(row(list, 1), 1, 1);
		ConvenientNewsInfo info = nextStarted(news, ConvenientNewsInfo.class);
		assertEquals("春季流感预防小贴士", text(info, R.id.titleView));
		// The item's body is read as the data last passed to loadDataWithBaseURL.
		String html = shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		assertEquals("<p>勤洗手、常通风，出现发热症状请及时到医院发热门诊就诊。</p>", html);

		click(info, R.id.returnButton3);
		assertTrue(info.isFinishing());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() {
		ConvenientNewsActivity news = start(ConvenientNewsActivity.class);
		ListView list = (ListView) news.findViewById(R.id.convenient_news_content);
		waitFor(() -> list.getCount() >= 10);
		// Scrolling the last row into view triggers the request for the next page.
		row(list, list.getCount() - 1);
		// The list then grows to twelve rows, and row 11 is the last of them.
		waitFor(() -> list.getCount() == 12);
		assertEquals("垃圾分类投放指引", ((TextView) row(list, 11).findViewById(R.id.title_name)).getText().toString());
		// The log shows a KNOWLEDGE_BASE_ANOUNCE request with code 000000, the code that
		// BaseActivityTest treats as success.
		assertTrue(server.log().contains("/KNOWLEDGE_BASE_ANOUNCE 000000"));
	}
}
