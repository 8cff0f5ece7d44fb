package stubserver;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for a tab host in Robolectric, which records tabs without running them and
 * can't launch embedded activities: TabHost and TabActivity run as on a device, and the
 * LocalActivityManager launches each tab's activity through Robolectric, as the child of its
 * group. Use with {@code @Config(shadows = {HostedTabs.Host.class, HostedTabs.Spec.class,
 * HostedTabs.Group.class, HostedTabs.Activity.class, HostedTabs.Manager.class})}.
 */
public class HostedTabs {
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class Activity extends ShadowActivity {
	}

	@Implements(LocalActivityManager.class)
	public static class Manager {
		@RealObject
		LocalActivityManager real;
		android.app.Activity current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			Class<? extends android.app.Activity> screen = Class.forName(intent.getComponent().getClassName())
					.asSubclass(android.app.Activity.class);
			ActivityController<? extends android.app.Activity> child = Robolectric.buildActivity(screen, intent);
			child.create().start().postCreate(null).resume();
			current = child.get();
			Shadows.shadowOf(current).setParent(ReflectionHelpers.getField(real, "mParent"));
			return current.getWindow();
		}

		@Implementation
		protected android.app.Activity getCurrentActivity() {
			return current;
		}
	}
}
