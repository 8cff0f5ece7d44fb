package cn.velderio.yueduqi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
	 * real endpoint, for restore in a finally block.
	 */
	public static StubServer.Endpoint refuse(String path) {
		return server.endpoints.put(path, req -> new JSONObject().put("sd_errno", 9).put("sd_errmsg", "服务器忙"));
	}

	public static void restore(String path, StubServer.Endpoint real) {
		server.endpoints.put(path, real);
	}
}
