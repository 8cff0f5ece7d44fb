/*
 * Tests in which a logged-in member edits the name, password, signature, bound phone, gender and
 * avatar through the account screens. Each check looks at both what the screens show and what the
 * stub server stored in server.members, which member() reads live. Before each test a new member
 * with a distinct phone number is added and logged in through AccountManager. The camera tests
 * register HostedMedia as the MediaStore provider, so the capture target URI in the camera intent
 * can be opened and written by the test.
 */
package cn.velderio.yueduqi.ui.account;

import static cn.velderio.yueduqi.ui.account.Screens.click;
import static cn.velderio.yueduqi.ui.account.Screens.next;
import static cn.velderio.yueduqi.ui.account.Screens.text;
import static cn.velderio.yueduqi.ui.account.Screens.toast;
import static cn.velderio.yueduqi.ui.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import cn.velderio.yueduqi.R;
import cn.velderio.yueduqi.StubServerTest;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.model.account.AvatarManager;
import cn.velderio.yueduqi.model.account.UserAvatar;
import cn.velderio.yueduqi.ui.account.zhanghao.ActivityModityPersonalSign;
import cn.velderio.yueduqi.ui.account.zhanghao.ActivityReBindByPhoneNumber;
import cn.velderio.yueduqi.ui.account.zhanghao.ActivityRebindByVerification_code;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.AccountEndpoints;
import stubserver.HostedMedia;

/** A logged-in member edits each profile field on the screens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends StubServerTest {
	/**
	 * Id of the member created for the current test; member() uses it to look up the stub's
	 * record.
	 */
	static long mid;
	/**
	 * Counter for distinct phone numbers: phones 0 gives 13900000010, then 13900000011, and so on.
	 */
	static int phones;

	/** A new member per test, logged in through the app's own login. */
	@Before
	public void logIn() throws Exception {
		Screens.freshAccount();
		String phone = "139000000" + (10 + phones++);
		mid = AccountEndpoints.addMember(server, phone, "pw", "阿明");
		AccountManager.getInstance().login(phone, "pw", (ok, message) -> { });
		waitFor(() -> AccountManager.getInstance().isLoggedIn());
	}

	/**
	 * Returns the stub's live record, so reads show what the server stored, not what the app
	 * cached.
	 */
	static JSONObject member() {
		return server.members.get(mid);
	}

	@Test
	public void eachFieldIsSavedAndShownAgainAfterReopening() throws Exception {
		Activity name = Robolectric.buildActivity(ActivityModifyAccountName.class).setup().get();
		assertEquals("阿明", text(name, R.id.input_edit));
		// Replaces the shown name, "阿明", with a new one, and saving reports RESULT_OK.
		type(name, R.id.input_edit, "新名字");
		click(name, R.id.bn_color_normal);
		waitFor(name::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(name).getResultCode());

		Activity password = Robolectric.buildActivity(ActivityModifyAccountPassword.class).setup().get();
		type(password, R.id.input_edit, "pw2");
		click(password, R.id.bn_color_normal);
		waitFor(password::isFinishing);
		// The server holds the new password in the same DateFormatter encoding used at login.
		assertEquals(cn.velderio.util.DateFormatter.encode("pw2"), member().getString("pw"));

		ActivityModityPersonalSign sign = Robolectric.buildActivity(ActivityModityPersonalSign.class).setup().get();
		((android.widget.EditText) sign.findViewById(R.id.input_edit)).append("每天读一章");
		// After the five characters of "每天读一章" are appended, the counter shows 25.
		assertEquals("25", text(sign, R.id.remainCount));
		click(sign, R.id.bnSave);
		waitFor(sign::isFinishing);

		ActivityReBindByPhoneNumber rebind = Robolectric.buildActivity(ActivityReBindByPhoneNumber.class).setup().get();
		type(rebind, R.id.phonenumber, "13911112222");
		// Submitting the phone starts the code screen; next() waits for it and builds it from the
		// intent that was started.
		click(rebind, R.id.bnNext);
		ActivityRebindByVerification_code code = next(rebind, ActivityRebindByVerification_code.class);
		// The code is read from the stub's codes map, keyed by the phone it was sent to.
		type(code, R.id.verification_code, AccountEndpoints.codes.get("13911112222"));
		click(code, R.id.bnNext);
		waitFor(code::isFinishing);

		ActivityAccountPersonalMessage profile = Robolectric.buildActivity(ActivityAccountPersonalMessage.class).setup().get();
		assertEquals("男", text(profile, R.id.person_mssage_sex));
		// Opens the gender picker; the two picture views are swapped according to the stored
		// gender.
		click(profile, R.id.person_mssage_sex_layout);
		// With "男" stored the man picture is on the left; the right one is the woman.
		click(profile, R.id.select_gril_view);
		waitFor(() -> "女".equals(text(profile, R.id.person_mssage_sex)));
		// The stub stores 2 for a woman.
		assertEquals(2, member().getInt("gender"));
		// Now the woman picture is on the left, and tapping it keeps "女".
		int asked = server.received("/account/set_member_info.php").size();
		click(profile, R.id.person_mssage_sex_layout);
		click(profile, R.id.select_boy_view);
		// Waits for the request and for the progress display to close, so the assert that follows
		// sees the finished save.
		waitFor(() -> server.received("/account/set_member_info.php").size() > asked && !cn.velderio.ui.widget.ProgressHud.isShowing(profile));
		assertEquals(2, member().getInt("gender"));

		// Reopened, and again after the app forgets the account (it reloads what it stored).
		Screens.freshAccount();
		// This reopen follows a reset of the account singleton, so the values must come from what
		// the app stored, not from the live AccountManager.
		Activity again = Robolectric.buildActivity(ActivityAccountPersonalMessage.class).setup().get();
		assertEquals("新名字", text(again, R.id.person_mssage_name));
		assertEquals("女", text(again, R.id.person_mssage_sex));
		assertEquals("每天读一章", text(again, R.id.person_mssage_sign));
		assertEquals("13911112222", text(again, R.id.person_mssage_phonenumber_binding));
		assertEquals("新名字", member().getString("name"));
	}

	@Test
	public void theNameIsCheckedAndAnUnchangedNameSendsNothing() throws Exception {
		Activity name = Robolectric.buildActivity(ActivityModifyAccountName.class).setup().get();
		// Baseline of name requests; none of the attempts below may add one.
		int asked = server.received("/set_member_name.php").size();
		// Spaces alone count as an empty name and give a toast.
		type(name, R.id.input_edit, "   ");
		click(name, R.id.bn_color_normal);
		assertEquals("昵称为空，请输入昵称", toast());
		// Twenty-one characters, one over the limit, give the length toast and keep the screen
		// open.
		type(name, R.id.input_edit, "一二三四五六七八九十一二三四五六七八九十一");
		click(name, R.id.bn_color_normal);
		assertEquals("昵称不能超过20个字", toast());
		assertFalse(name.isFinishing());
		// Saving the name already stored closes the screen with RESULT_CANCELED and sends nothing.
		type(name, R.id.input_edit, "阿明");
		click(name, R.id.bn_color_normal);
		assertTrue(name.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(name).getResultCode());
		assertEquals(asked, server.received("/set_member_name.php").size());
	}

	@Test
	public void anAvatarFromTheGalleryIsUploadedAndCanBeDownloaded() throws Exception {
		ActivityAccountPersonalMessage profile = Robolectric.buildActivity(ActivityAccountPersonalMessage.class).setup().get();
		click(profile, R.id.person_mssage_mugshot_layout);
		// The photo sheet's options are plain text views, so the gallery option is found and
		// tapped by its label.
		assertTrue(Screens.clickText(profile.getWindow().getDecorView(), "从手机相册中选择"));
		Intent pick = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File picture = new File(Reader.getInstance().getCachePath(), "picked.png");
		// The app's default avatar drawable is copied into the cache to stand as the picked
		// picture.
		Files.copy(new File("src/main/res/drawable/male_default.png").toPath(), picture.toPath());
		// Returns the picture as a file URI, as a gallery would.
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		waitFor(() -> "恭喜您，设置头像成功！".equals(toast()));

		long avatarId = member().getLong("avatar");
		assertTrue(avatarId > 0);
		UserAvatar avatar = AccountManager.getInstance().getAvatar();
		assertTrue(new File(avatar.getAvatarPath()).exists());
		// The local copy is named after the avatar id the stub assigned.
		assertTrue(avatar.getAvatarPath().endsWith("avatar_" + avatarId + ".jpg"));

		// Anyone else's copy comes from download_avatar.php.
		new File(avatar.getAvatarPath()).delete();
		// The stored avatar id is a long, and AvatarManager takes an int, so it is cast.
		UserAvatar seen = AvatarManager.getAvatar((int) avatarId);
		// A one-element array lets the listener lambda record the outcome.
		boolean[] done = new boolean[1];
		seen.addListener((ok, message) -> done[0] = ok);
		seen.downloadAvatar();
		waitFor(() -> done[0]);
		// A bitmap after the download shows the file came back readable.
		assertNotNull(seen.getBitmap());
	}

	@Test
	public void aCameraAvatarIsUploaded() throws Exception {
		// Registers HostedMedia as the MediaStore provider, so the output URI in the camera intent
		// can be opened for writing.
		Robolectric.setupContentProvider(HostedMedia.class, MediaStore.AUTHORITY);
		ActivityAccountPersonalMessage profile = Robolectric.buildActivity(ActivityAccountPersonalMessage.class).setup().get();
		click(profile, R.id.person_mssage_mugshot_layout);
		assertTrue(Screens.clickText(profile.getWindow().getDecorView(), "拍照"));
		Intent shot = shadowOf(profile).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// The camera writes its picture where the intent says.
		try (OutputStream out = profile.getContentResolver().openOutputStream(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			Files.copy(new File("src/main/res/drawable/male_default.png").toPath(), out);
		}
		// The result carries no data, so the upload can only come from the EXTRA_OUTPUT target
		// written above.
		shadowOf(profile).receiveResult(shot, Activity.RESULT_OK, null);
		waitFor(() -> "恭喜您，设置头像成功！".equals(toast()));
		assertTrue(member().getLong("avatar") > 0);
	}

	@Test
	public void aCameraAvatarIsUploadedWhenTheScreenWasRecreatedMeanwhile() throws Exception {
		Robolectric.setupContentProvider(HostedMedia.class, MediaStore.AUTHORITY);
		// The controller is kept so the activity can be recreated and its new instance obtained
		// with screen.get().
		ActivityController<ActivityAccountPersonalMessage> screen = Robolectric.buildActivity(ActivityAccountPersonalMessage.class).setup();
		click(screen.get(), R.id.person_mssage_mugshot_layout);
		assertTrue(Screens.clickText(screen.get().getWindow().getDecorView(), "拍照"));
		Intent shot = shadowOf(screen.get()).getNextStartedActivity();
		try (OutputStream out = screen.get().getContentResolver().openOutputStream(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			Files.copy(new File("src/main/res/drawable/male_default.png").toPath(), out);
		}
		// The system drops the screen while the camera is in front and builds it again for the result.
		screen.recreate();
		shadowOf(screen.get()).receiveResult(shot, Activity.RESULT_OK, null);
		waitFor(() -> "恭喜您，设置头像成功！".equals(toast()));
		assertTrue(member().getLong("avatar") > 0);
	}
}
