package cn.velderio.yueduqi.ui.book_club;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.velderio.util.DateFormatter;
import cn.velderio.yueduqi.StubServerTest;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.model.bookclub.BookClubDetailPool;
import cn.velderio.yueduqi.model.bookclub.BookClubListBase;
import cn.velderio.yueduqi.ui.account.Screens;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import stubserver.AccountEndpoints;
import stubserver.ClubEndpoints;
import stubserver.StubServer;

/** What the club tests share: members, a fresh club state, and reading and tapping screens. */
public class Clubs {
	/**
	 * The club list and the detail pool are app-wide singletons that outlive one test's
	 * application, as the account is; the server's clubs go back to the seed and its request log
	 * starts empty.
	 */
	public static void freshState(StubServer server) throws Exception {
		ClubEndpoints.of(server).clear();
		synchronized (server) {
			server.received.clear();
		}
		Screens.freshAccount();
		Field instance = BookClubListBase.class.getDeclaredField("instance");
		instance.setAccessible(true);
		Constructor<?> make = Class.forName("cn.velderio.yueduqi.model.bookclub.BookClubList").getDeclaredConstructor();
		make.setAccessible(true);
		instance.set(null, make.newInstance());
		BookClubDetailPool.getInstance().clear();
	}

	/** Registers a member on the server and logs the app in as them, as the login screen does. */
	public static long logIn(StubServer server, String phone, String name) throws Exception {
		long mid = AccountEndpoints.addMember(server, phone, "pw", name);
		AccountManager.getInstance().login(phone, "pw", (ok, error) -> {
		});
		StubServerTest.waitFor(() -> AccountManager.getInstance().isLoggedIn());
		return mid;
	}

	/** Another member's token, for what that member does meanwhile (straight to the server). */
	public static String tokenOf(StubServer server, String phone, String name) throws Exception {
		AccountEndpoints.addMember(server, phone, "pw", name);
		return call(server, "/phone_login.php", new JSONObject().put("phone", phone).put("pw", DateFormatter.encode("pw")))
				.getString("token");
	}

	/** Posts a request to the stub server as the app does and returns its reply. */
	public static JSONObject call(StubServer server, String path, JSONObject request) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL("http://" + server.host() + path).openConnection();
		http.setDoOutput(true);
		http.getOutputStream().write(request.toString().getBytes(StandardCharsets.UTF_8));
		return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The row the list shows at position (headers left out), made by its adapter. */
	public static View row(ListView list, int position) {
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	public static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Taps a row as the list does. */
	public static void tapRow(ListView list, int position) {
		int at = position + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(at, null, list), at, 0);
	}

	/** Answers the ConfirmDialog laid over the screen. */
	public static void confirm(Activity activity, boolean ok) {
		if (!Screens.clickText(activity.getWindow().getDecorView(), ok ? "确定" : "取消")) {
			throw new AssertionError("no confirm dialog");
		}
	}

	public static boolean showsText(View root, String text) {
		if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
			return true;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (showsText(((ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
