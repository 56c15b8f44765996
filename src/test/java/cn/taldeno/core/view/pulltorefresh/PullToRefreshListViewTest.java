/*
 * Calls the list's scroll callback by hand to check when it asks for more. With the footer shown,
 * a scroll whose visible rows reach the end calls onFooterRefresh, but not while a load is marked
 * as running. A failed load turns the footer row into a retry that calls it again.
 */
package cn.taldeno.core.view.pulltorefresh;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.taldeno.core.R;
import cn.taldeno.core.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PullToRefreshListViewTest {
	private int header, footer;

	@Test
	public void lastItemLoadsMoreOnlyWithTheFooterShownAndAFailedLoadOffersRetry() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView list = new PullToRefreshListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "1", "2", "3" }));
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onHeaderRefresh() {
				header++;
			}

			public void onFooterRefresh() {
				footer++;
			}
		});
		ListView lv = list.getRefreshableView();

		// First 0 plus 4 visible reaches the total of 4, yet there is no call, because the footer
		// loading view is not shown yet.
		list.onScroll(lv, 0, 4, 4);
		assertEquals(0, footer);
		list.showFooterLoadingView();
		list.onScroll(lv, 1, 3, 4);
		assertEquals(1, footer);
		list.setMoreLoading(true);
		list.onScroll(lv, 2, 2, 4);
		assertEquals(1, footer);

		list.onRefreshComplete(false);
		// Row 3, after the three strings, is the footer.
		View more = lv.getAdapter().getView(3, null, lv);
		assertEquals("加载失败，点击重试", ((TextView) more.findViewById(R.id.tv_more)).getText().toString());
		more.performClick();
		assertEquals(2, footer);
		assertEquals(0, header);
	}
}
