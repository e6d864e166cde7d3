package com.ta.ihealthkonnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.StandIns.waitFor;

import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServers;
import support.StandIns;

@RunWith(RobolectricTestRunner.class)
public class WellnessTipsTest {

	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	private static List<String> pagesAsked() {
		return StandInServers.BACKEND.received("wellness/getAllWellnessTips.php").stream()
				.map(sent -> sent.optString("page")).collect(Collectors.toList());
	}

	@Test
	public void tipsLoadTenAPageUntilAShortPageAndOpenTheirDetails() throws Exception {
		// Requests made before this test are counted here so the later sublist holds only the
		// pages this test caused.
		int asked = pagesAsked().size();
		HomeScreen home = HomeScreenTest.openHome();
		HomeScreenTest.choose(home, R.string.lbl_menu_wellness_tips);
		RecyclerView list = (RecyclerView) home.findViewById(R.id.wellness_tips_recyclerview);
		waitFor("first page", () -> list.getAdapter().getCount() == 10);

		// The test expects that selecting the last row loads the next page: 10 rows become 20
		// after page 2, then 23 after page 3, which holds only 3 tips.
		for (int count : new int[] { 20, 23 }) {
			list.setSelection(list.getAdapter().getCount() - 1);
			waitFor(count + " tips", () -> list.getAdapter().getCount() == count);
		}
		// Row 22 is the last of 23; selecting it again after a short page must not ask for page 4,
		// and settle gives any such request time to arrive.
		list.setSelection(22);
		StandIns.settle();
		assertEquals("a short page ends the paging", List.of("1", "2", "3"),
				pagesAsked().subList(asked, pagesAsked().size()));

		list.getAdapter().getView(0, null, list).performClick();
		WellnessTipDetails details = StandIns.openNextScreen();
		// The details screen hands the tip's HTML to loadDataWithBaseURL, and the shadow keeps the
		// data of that last call.
		String html = shadowOf((WebView) details.findViewById(R.id.wellness_tip_webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<h2>Sleep</h2>"));
		assertEquals("Sleep", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.row_wellness_tip_title_tv)).getText().toString());
	}
}
