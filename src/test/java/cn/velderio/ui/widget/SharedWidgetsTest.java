/*
 * Checks that the shared progress overlay and the loading dialog find and fill their views through
 * the numeric ids in ViewIds. Each test builds a bare Activity whose content view is a FrameLayout
 * given the root view id, because the overlay is added as a child of that view.
 */
package cn.velderio.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.velderio.res.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The shared widgets inflate the app's packaged layouts by their pinned numeric ids.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedWidgetsTest
{
	/**
	 * Builds a set-up Activity and replaces its content with an empty FrameLayout carrying
	 * ViewIds.rootView, so the root starts with no children and any child counted later was added
	 * by the widget.
	 */
	private Activity hostWithRootView()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		root.setId(ViewIds.rootView);
		activity.setContentView(root);
		return activity;
	}

	@Test
	public void progressHudShowsOnceOverTheRootViewAndDismisses()
	{
		Activity activity = hostWithRootView();
		// A second show while the overlay is up must reuse it: the root still holds exactly one
		// child, and that child's text is replaced by the newer message.
		ProgressHud.show(activity, "加载中");
		ProgressHud.show(activity, "再次");
		assertTrue(ProgressHud.isShowing(activity));
		FrameLayout root = (FrameLayout) activity.findViewById(ViewIds.rootView);
		assertEquals(1, root.getChildCount());
		assertEquals("再次", ((TextView) activity.findViewById(ViewIds.textProgress)).getText().toString());
		ProgressHud.dismiss(activity);
		assertFalse(ProgressHud.isShowing(activity));
	}

	@Test
	public void loadingDialogShowsItsMessage()
	{
		Activity activity = hostWithRootView();
		LoadingDialog dialog = new LoadingDialog(activity);
		dialog.show("请稍候");
		// The dialog is a real Dialog, so its message view is looked up in the latest dialog
		// Robolectric recorded rather than in the activity.
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.waitingDlgMessage);
		assertEquals("请稍候", message.getText().toString());
		dialog.dismiss();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
