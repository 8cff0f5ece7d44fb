/*
 * Starts the stub server and points the app at it, then launches the main activity under
 * Robolectric and builds the activity it starts next. It idles the main looper for about three
 * seconds, switches to tab start.tab (default 0), idles again, and saves a 480×800 PNG of the
 * window.
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import cn.velderio.yueduqi.ActivityMain;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's host (README): runs the app in Robolectric from its launcher activity
 * against the stub server, lets the splash go, shows the tab -Dstart.tab=N (0 the shelf), and
 * writes a PNG of the screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { HostedTabs.Host.class, HostedTabs.Spec.class, HostedTabs.Group.class, HostedTabs.Activity.class, HostedTabs.Manager.class })
public class AppStart {
	@Test
	public void start() throws Exception {
		StubServer server = new StubServer().start();
		server.pointAppHere();
		Robolectric.setupContentProvider(HostedMedia.class, MediaStore.AUTHORITY);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("cn.velderio.yueduqi", ActivityMain.class.getName());
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class, launcher).setup().get();
		Intent splash = shadowOf((Activity) main).getNextStartedActivity();
		Activity shown = Robolectric.buildActivity(Class.forName(splash.getComponent().getClassName()).asSubclass(Activity.class), splash).setup().get();
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		System.out.println("splash finished: " + shown.isFinishing());
		main.getTabHost().setCurrentTab(Integer.getInteger("start.tab", 0));
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		View screen = main.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("start.png", "target/app-start.png")).getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("stub server: http://" + server.host() + "/");
		System.out.println("main screen: " + png);
		server.stop();
	}
}
