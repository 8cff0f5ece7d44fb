/*
 * Drives the account screens end to end against the stub server: registration across three
 * screens, logout from the settings screen, login, a three-screen password reset, and login with
 * the old and then the new password. Screens are chained by taking the activity each one started,
 * and after a finishing screen its result is handed back down to the screen below. The first test
 * is one ordered scenario in which later steps rely on the account, password and AccountManager
 * singleton state left by earlier ones. The other tests check refusals and tell local checks from
 * server replies by counting the requests the server received.
 */
package cn.velderio.yueduqi.ui.account.zhanghao;

import static cn.velderio.yueduqi.ui.account.Screens.click;
import static cn.velderio.yueduqi.ui.account.Screens.next;
import static cn.velderio.yueduqi.ui.account.Screens.passResult;
import static cn.velderio.yueduqi.ui.account.Screens.toast;
import static cn.velderio.yueduqi.ui.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import cn.velderio.ui.widget.ProgressHud;
import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.StubServerTest;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.ui.account.ActivityAccountSetting;
import cn.velderio.yueduqi.ui.account.Screens;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.AccountEndpoints;

/** Register, log out, log in, reset the password and log in with the new one, all on the screens. */
@RunWith(RobolectricTestRunner.class)
public class SignInFlowTest extends StubServerTest {
	@Before
	public void logOut() throws Exception {
		// Runs before every test, so each starts with a fresh, logged-out account whatever an
		// earlier test left in the AccountManager singleton.
		Screens.freshAccount();
	}

	/**
	 * Builds a new login screen, fills both fields and presses login, then returns without
	 * waiting, because callers differ: some wait for the screen to finish, some for a server
	 * toast, and some read a local toast at once.
	 */
	private ActivityAccountLogin login(String phone, String password) throws Exception {
		ActivityAccountLogin login = Robolectric.buildActivity(ActivityAccountLogin.class).setup().get();
		type(login, com.adsmogo.adsmogobanner.R.id.et_phone, phone);
		type(login, com.adsmogo.adsmogobanner.R.id.et_passwords, password);
		click(login, com.adsmogo.adsmogobanner.R.id.bn_login);
		return login;
	}

	@Test
	public void registerLogOutLogInResetAndLogInAgain() throws Exception {
		ActivityAccountLogin start = Robolectric.buildActivity(ActivityAccountLogin.class).setup().get();
		click(start, com.adsmogo.adsmogobanner.R.id.registered_bn);
		ActivityRegisterPhoneNumber phone = next(start, ActivityRegisterPhoneNumber.class);
		type(phone, R.id.phonenumber, "13800000001");
		click(phone, R.id.bnNext);
		ActivityRegisterVerification_code code = next(phone, ActivityRegisterVerification_code.class);
		// The verification screen's tip must contain the number typed on the previous screen,
		// which shows the phone was carried over in the intent.
		assertTrue(((TextView) code.findViewById(R.id.tips)).getText().toString().contains("13800000001"));
		// Reads the code the stub server issued for this number rather than fixing one in the
		// test.
		type(code, R.id.verification_code, AccountEndpoints.codes.get("13800000001"));
		click(code, R.id.bnNext);
		ActivityRegisterFinish finish = next(code, ActivityRegisterFinish.class);
		type(finish, R.id.registerusername, "小书虫");
		type(finish, R.id.registerpassword, "secret1");
		// The gender picked here is the one AccountManager later reports as 2.
		click(finish, R.id.selectGril);
		click(finish, R.id.registerbutton);
		// The registration reply arrives after the click returns, so the result code is read only
		// once the screen is finishing.
		waitFor(finish::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(finish).getResultCode());
		AccountManager am = AccountManager.getInstance();
		assertTrue(am.isLoggedIn());
		assertEquals("小书虫", am.getUserName());
		assertEquals(2, am.getGender());
		// RESULT_OK goes back down the chain and closes the login screen too.
		passResult(code, finish);
		passResult(phone, code);
		passResult(start, phone);
		assertTrue(start.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(start).getResultCode());

		ActivityAccountSetting setting = Robolectric.buildActivity(ActivityAccountSetting.class).setup().get();
		// Logout asks for confirmation: the account stays logged in until the dialog's button is
		// pressed through clickText, and only then does the settings screen close.
		click(setting, R.id.account_view_logout);
		assertTrue(Screens.clickText(setting.getWindow().getDecorView(), "退出登录"));
		assertFalse(am.isLoggedIn());
		assertTrue(setting.isFinishing());

		// Logging in with the registered password shows the account was stored on the stub server
		// and not only in AccountManager.
		ActivityAccountLogin again = login("13800000001", "secret1");
		waitFor(again::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		assertTrue(am.isLoggedIn());
		// Logs out directly so the reset flow below begins without a session.
		am.logout();

		ActivityAccountLogin forgot = Robolectric.buildActivity(ActivityAccountLogin.class).setup().get();
		click(forgot, com.adsmogo.adsmogobanner.R.id.forget_password);
		ActivityFindPasswordByPhoneNumber byPhone = next(forgot, ActivityFindPasswordByPhoneNumber.class);
		type(byPhone, com.adsmogo.adsmogobanner.R.id.et_phone, "13800000001");
		click(byPhone, com.adsmogo.adsmogobanner.R.id.bn_next);
		ActivityFindPassByVerification_code byCode = next(byPhone, ActivityFindPassByVerification_code.class);
		// The reset screens check the same per-number code store that registration used.
		type(byCode, com.adsmogo.adsmogobanner.R.id.et_code, AccountEndpoints.codes.get("13800000001"));
		click(byCode, com.adsmogo.adsmogobanner.R.id.bn_next);
		ActivityFindPasswordFinish newPassword = next(byCode, ActivityFindPasswordFinish.class);
		type(newPassword, com.adsmogo.adsmogobanner.R.id.newPass, "secret2");
		click(newPassword, com.adsmogo.adsmogobanner.R.id.bn_submit);
		waitFor(newPassword::isFinishing);
		// The success toast is read only after the finishing wait, because it follows the server's
		// reply.
		assertEquals("修改密码成功！", toast());
		// As with registration, the OK result is passed back down the chain until the first login
		// screen finishes too.
		passResult(byCode, newPassword);
		passResult(byPhone, byCode);
		passResult(forgot, byPhone);
		assertTrue(forgot.isFinishing());
		am.logout();

		// The old password must now be refused: the screen stays open with RESULT_CANCELED, and
		// the wait is on the server's wrong-credentials toast.
		ActivityAccountLogin old = login("13800000001", "secret1");
		waitFor(() -> "手机号或密码错误".equals(toast()));
		assertFalse(old.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(old).getResultCode());
		ActivityAccountLogin withNew = login("13800000001", "secret2");
		waitFor(withNew::isFinishing);
		// The user name chosen at registration survives the password change.
		assertEquals("小书虫", am.getUserName());
	}

	@Test
	public void loginChecksThePhoneAndPasswordBeforeAsking() throws Exception {
		// Counts the login requests already received, so the last assertion can prove that none of
		// the three bad inputs reached the server.
		int asked = server.received("/phone_login.php").size();
		// Each call breaks one rule in turn: an empty phone, a seven-digit phone, then an
		// eleven-digit phone with an empty password; the toasts are read without waiting because
		// the checks are local.
		login("", "x");
		assertEquals("手机号为空，请输入手机号", toast());
		login("1380000", "x");
		assertEquals("手机号不合法，请输入正确的手机号", toast());
		login("13800000009", "");
		assertEquals("密码为空，请输入密码", toast());
		assertEquals(asked, server.received("/phone_login.php").size());
	}

	@Test
	public void aWrongCodeStopsRegistrationAndTheResendWaitsAMinute() throws Exception {
		ActivityRegisterPhoneNumber phone = Robolectric.buildActivity(ActivityRegisterPhoneNumber.class).setup().get();
		type(phone, R.id.phonenumber, "13800000002");
		click(phone, R.id.bnNext);
		ActivityRegisterVerification_code code = next(phone, ActivityRegisterVerification_code.class);
		// Picks a code that is sure to be wrong: "000000", unless that is the real code, in which
		// case "111111".
		type(code, R.id.verification_code, "000000".equals(AccountEndpoints.codes.get("13800000002")) ? "111111" : "000000");
		click(code, R.id.bnNext);
		assertEquals("验证码错误,请重新输入验证码!", toast());
		// A wrong code must not open the next screen.
		assertNull(shadowOf(code).getNextStartedActivity());

		TextView resend = (TextView) code.findViewById(R.id.reSend);
		// Just after the first code is sent, the resend link is disabled and counting down from
		// 59.
		assertFalse(resend.isEnabled());
		assertEquals("重新发送(59)", resend.getText().toString());
		// Advancing the main looper by 60 seconds runs the countdown to its end, after which the
		// link is enabled again and drops the number.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(resend.isEnabled());
		assertEquals("重新发送", resend.getText().toString());
		// Keeps the first code before resending, because the resend replaces this number's entry
		// in the code store.
		String first = AccountEndpoints.codes.get("13800000002");
		resend.performClick();
		assertEquals("重新发送(59)", resend.getText().toString());
		// The progress HUD clearing marks the new code's arrival, so typing happens only after it.
		waitFor(() -> !ProgressHud.isShowing(code));
		// The screen now checks against the new code's hash.
		type(code, R.id.verification_code, first);
		click(code, R.id.bnNext);
		// The old code may pass only if the server happened to issue the same code again;
		// otherwise no screen must have been started.
		assertTrue(first.equals(AccountEndpoints.codes.get("13800000002")) || shadowOf(code).getNextStartedActivity() == null);
		type(code, R.id.verification_code, AccountEndpoints.codes.get("13800000002"));
		click(code, R.id.bnNext);
		assertEquals(ActivityRegisterFinish.class.getName(), shadowOf(code).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registeringATakenPhoneAndResettingWithAnEmptyPasswordAreRefused() throws Exception {
		// Seeds a member straight on the stub server so that this number is already taken.
		AccountEndpoints.addMember(server, "13800000003", "pw", "老用户");
		ActivityRegisterPhoneNumber phone = Robolectric.buildActivity(ActivityRegisterPhoneNumber.class).setup().get();
		type(phone, R.id.phonenumber, "13800000003");
		click(phone, R.id.bnNext);
		// The refusal comes from the server, so the test waits for its toast instead of reading it
		// at once.
		waitFor(() -> "该手机号已注册".equals(toast()));

		// Opens the last reset screen directly with a phone number and the code "123456", skipping
		// the two screens before it.
		android.content.Intent intent = new android.content.Intent()
				.putExtra(ActivityFindPasswordFinish.KEY_PHONE, "13800000003").putExtra(ActivityFindPasswordFinish.KEY_CODE, "123456");
		ActivityFindPasswordFinish finish = Robolectric.buildActivity(ActivityFindPasswordFinish.class, intent).setup().get();
		int asked = server.received("/account/phone_set_password.php").size();
		click(finish, com.adsmogo.adsmogobanner.R.id.bn_submit);
		// An empty password is refused locally: the request count stays the same.
		assertEquals("密码为空，请输入密码", toast());
		assertEquals(asked, server.received("/account/phone_set_password.php").size());
		type(finish, com.adsmogo.adsmogobanner.R.id.newPass, "newpw");
		click(finish, com.adsmogo.adsmogobanner.R.id.bn_submit);
		// With a password filled in, the request is sent and the server rejects the code, so the
		// screen stays open.
		waitFor(() -> "验证码错误".equals(toast()));
		assertFalse(finish.isFinishing());
	}
}
