/*
 * Opens the reading screen on online book 101 and checks its last-page ad panel. The panel asks
 * get_ad_info for three apps at place 2, lists them and reports an et 1 event for each. A row tap
 * puts an install prompt in front of installing, and the test follows that prompt's details path.
 * The test then uses the third row's own install button, which toasts and reports without asking.
 */
package cn.velderio.yueduqi.ui.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.ui.read.ActivityRead;
import cn.velderio.yueduqi.ui.read.ReadMode;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewLastPageAdTest extends AdServerTest {

	@Test
	public void theLastPagePanelListsAppsAndAsksBeforeInstalling() throws Exception {
		Intent intent = new Intent(Reader.getInstance(), ActivityRead.class).putExtra("book_id", 101)
				.putExtra("book_type", ReadMode.kOnlineBook.ordinal());
		ActivityRead read = Robolectric.buildActivity(ActivityRead.class, intent).setup().get();
		ViewLastPageAd panel = read.lastPageAd;
		ViewGroup apps = (ViewGroup) panel.findViewById(R.id.vgApps);
		// Rows are added only after the ad reply arrives, so the test polls until all three are
		// there.
		waitFor(() -> apps.getChildCount() == 3);
		// Other get_ad_info requests can be in the log too, so the one with type 2 is picked out
		// by filtering.
		JSONObject asked = received("/get_ad_info.php").stream().filter(r -> r.optInt("type") == 2).findFirst().get();
		assertEquals(2, asked.getInt("place"));
		assertEquals(3, asked.getInt("limit"));
		LastPageItemView row = (LastPageItemView) apps.getChildAt(0);
		assertEquals("单词卡片", row.titleView.getText().toString());
		waitFor(() -> adEvents().containsAll(java.util.List.of("11:1", "12:1", "13:1")));

		// A tap asks first; a second tap while asking does nothing.
		row.performClick();
		assertTrue(panel.expanded);
		// The prompt is added as the panel's last child. The repeated tap below is checked by that
		// last child staying the same view.
		InstallPromptView prompt = (InstallPromptView) panel.getChildAt(panel.getChildCount() - 1);
		assertEquals("是否安装单词卡片?", ((TextView) prompt.findViewById(R.id.alertMessage)).getText().toString());
		row.performClick();
		assertEquals(prompt, panel.getChildAt(panel.getChildCount() - 1));
		// Choosing details folds the panel and hides the prompt. It also starts ActivityAppInfo
		// with the tapped row's ad id, 11, under the "ad id" extra.
		prompt.findViewById(R.id.checkDetalsButton).performClick();
		assertFalse(panel.expanded);
		assertEquals(View.GONE, prompt.getVisibility());
		Intent detail = shadowOf(read).getNextStartedActivity();
		assertEquals(ActivityAppInfo.class.getName(), detail.getComponent().getClassName());
		assertEquals(11L, detail.getLongExtra("ad id", 0));

		((ViewGroup) apps.getChildAt(2)).findViewById(R.id.bnInstallApp).performClick();
		assertEquals("正在下载记账本", ShadowToast.getTextOfLatestToast());
		waitFor(() -> adEvents().contains("13:4"));
	}
}
