package cn.velderio.yueduqi.ui.recommend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.velderio.util.DateFormatter;
import cn.velderio.yueduqi.StubServerTest;
import cn.velderio.yueduqi.model.account.AccountManager;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountEndpoints;

/** What the recommend tests do: log in, tap, read rows, follow started screens, post to the stub. */
public abstract class RecommendTestBase extends StubServerTest {
	private static int members;

	@Before
	public void loggedOut() throws Exception {
		Field instance = AccountManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Registers a new member (password "secret") on the stub; returns the phone. */
	static String member(String name) throws Exception {
		String phone = "1390000" + String.format("%04d", ++members);
		AccountEndpoints.addMember(server, phone, "secret", name);
		return phone;
	}

	/** Logs the app in as the member of the phone. */
	static void login(String phone) throws Exception {
		boolean[] done = new boolean[1];
		AccountManager.getInstance().login(phone, "secret", (ok, error) -> done[0] = ok);
		waitFor(() -> done[0]);
	}

	/** The token of the member logging in on another phone. */
	static String tokenElsewhere(String phone) throws Exception {
		JSONObject reply = post("/phone_login.php", new JSONObject().put("phone", phone).put("pw", DateFormatter.encode("secret")));
		return reply.getString("token");
	}

	/** Posts straight to the stub server, as another client would. */
	static JSONObject post(String path, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.host() + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts of the first TextView of each row view the list's adapter makes. */
	static List<String> rows(ListView list, int titleId) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null && row.findViewById(titleId) != null) {
				out.add(((TextView) row.findViewById(titleId)).getText().toString());
			}
		}
		return out;
	}

	/** Taps the first shown view under root that shows this text. */
	static boolean clickText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
			return root.performClick();
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (clickText(((ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Picks an item of the latest list dialog. */
	static void chooseInDialog(int which) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(which);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the activity to start another one and builds that one with its intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (!started[0].getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("started " + started[0].getComponent().getClassName());
		}
		return (T) Robolectric.buildActivity(type, started[0]).setup().get();
	}
}
