package cn.velderio.yueduqi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubserver.StubServer;

/**
 * Base of the tests that talk to the stub server: it starts one per test class on loopback and
 * points the app's online parameters at it.
 */
public abstract class StubServerTest {
	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new StubServer().start();
		server.pointAppHere();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (background requests finish on it). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * Has the server answer path as a busy server does, HTTP 200 with sd_errno 9, and returns the
	 * real endpoint, for restore in a finally block. The server's Endpoint type is package-private,
	 * so no lambda can stand in for it here: the stand-in is a proxy and the map is used raw.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Object refuse(String path) {
		Map endpoints = server.endpoints;
		Object real = endpoints.get(path);
		endpoints.put(path, Proxy.newProxyInstance(real.getClass().getClassLoader(), real.getClass().getInterfaces(),
				(proxy, method, args) -> new JSONObject().put("sd_errno", 9).put("sd_errmsg", "服务器忙")));
		return real;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void restore(String path, Object real) {
		((Map) server.endpoints).put(path, real);
	}
}
