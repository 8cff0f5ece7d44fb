package cn.velderio.yueduqi.ui.recommend;

import static org.junit.Assert.assertEquals;

import cn.velderio.ui.widget.list.RefreshList;
import cn.velderio.yueduqi.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The lists tab: new and hot lists, tags, reports, the mine panel. */
@RunWith(RobolectricTestRunner.class)
public class RecommendHomeTest extends RecommendTestBase {
	@Test
	public void newAndHotTabsShowTheServersLists() throws Exception {
		ActivityRecommend home = Robolectric.buildActivity(ActivityRecommend.class).setup().get();
		RefreshList list = home.findViewById(R.id.list_view);
		waitFor(() -> !home.loadingDialog.isShowing());
		assertEquals(Arrays.asList("林秋作品集", "都市夜读", "远行的少年"), rows(list, R.id.recommend_item_title));
		home.findViewById(R.id.favorite_tab).performClick();
		waitFor(() -> !home.loadingDialog.isShowing());
		assertEquals(Arrays.asList("都市夜读", "远行的少年", "林秋作品集"), rows(list, R.id.recommend_item_title));
	}
}
