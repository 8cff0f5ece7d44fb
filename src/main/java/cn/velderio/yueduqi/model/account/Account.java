/*
 * Holds the signed-in member's identity, credentials and profile, saving them as one JSON string
 * under the "AccountImpl" preference key and restoring them in the constructor. Login state
 * depends only on memberId being non-zero. refreshAuth pushes memberId, password and token to the
 * shared ApiClient, so it runs after each change to them. fetchUserInfo keeps at most one
 * authenticated request in flight through pendingRequest, and LoginCallback applies its result.
 * The remaining public methods each wrap one task object that is given this account and the
 * caller's callback.
 */
package cn.velderio.yueduqi.model.account;

import android.content.Context;
import android.content.SharedPreferences;

import cn.velderio.net.ApiClient;
import cn.velderio.net.ApiTask;
import cn.velderio.net.AuthenticatedTask;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.ServerUrls;
import cn.velderio.yueduqi.model.bookshelf.BookshelfSyncManager;
import cn.velderio.yueduqi.model.bookclub.BookClubListBase;

import org.json.JSONException;
import org.json.JSONObject;

public class Account extends AccountManager {

	private long memberId;
	private String nickname;
	private int gender;
	private String phone;
	private String signature;
	long avatarId;
	/**
	 * Built lazily from avatarId, which is 0 when there is no avatar; it is dropped whenever a new
	 * avatar id arrives.
	 */
	UserAvatar avatar;
	String password;
	String token;
	/**
	 * Written by SendVerifyCodeTask after a successful code request and passed back to its
	 * callback.
	 */
	String verifyHash;
	/**
	 * Per-member preferences, cached on the first getPreferences call made while logged in; logout
	 * sets it to null so the next member opens their own file.
	 */
	private SharedPreferences prefs;
	private final AccountFundManager cache;
	/**
	 * Non-null while the fetchUserInfo request is running; LoginCallback clears it, and until then
	 * further fetchUserInfo calls return at once.
	 */
	ApiTask pendingRequest;

	@Override
	public boolean isLoggedIn() {
		return 0 != this.memberId;
	}

	@Override
	public UserAvatar getAvatar() {
		// Returns null when avatarId is 0; otherwise the same UserAvatar is reused until
		// applyUserInfo sees a different id.
		if (null == this.avatar && 0 != this.avatarId) this.avatar = new UserAvatar(this.avatarId);
		return this.avatar;
	}

	@Override
	public String getUserName() {
		return this.nickname;
	}

	@Override
	public int getGender() {
		return this.gender;
	}

	@Override
	public String getPhoneNumber() {
		return this.phone;
	}

	@Override
	public String getSign() {
		return this.signature;
	}

	public void refresh() {
		// Only a logged-in member's credentials are pushed here; logout calls refreshAuth itself
		// to push the cleared values.
		if (!this.isLoggedIn()) return;
		this.refreshAuth();
	}

	public String getToken() {
		return this.token;
	}

	public long getUserId() {
		return this.memberId;
	}

	public void fetchUserInfo() {
		if (!this.isLoggedIn()) return;
		if (null != this.pendingRequest) return;
		ApiClient client = Reader.getInstance().getNetworkHelper();
		String nonceUrl = ServerUrls.getApiUrl("nonce.php");
		String authUrl = ServerUrls.getApiUrl("auth.php");
		JSONObject headers = new JSONObject();
		ServerUrls.addHeaders(headers);

		// The task gets the nonce and auth URLs, the member id and stored password, and common
		// headers; LoginCallback handles the reply.
		this.pendingRequest = new AuthenticatedTask(nonceUrl, authUrl, client,
				this.memberId, this.password, headers, new LoginCallback(this));
		this.pendingRequest.start();
	}

	public void logout() {
		// Fields are cleared before saveToPrefs so the stored record has memberId 0, and before
		// refreshAuth so the client gets the cleared credentials.
		this.memberId = 0;
		this.password = null;
		this.token = null;
		this.avatar = null;
		this.prefs = null;
		this.cache.resetBalance();
		this.saveToPrefs();
		this.refreshAuth();
		BookClubListBase.getInstance().invalidate();
	}

	public SharedPreferences getPreferences() {
		if (null != this.prefs) return this.prefs;

		// Logged-out callers get the app-wide preferences, which are not cached, so the member
		// file is opened once a login exists.
		if (!AccountManager.getInstance().isLoggedIn()) {
			return Reader.getInstance().getPreferences();
		}

		// Member id 42, for example, opens the private file "member_42".
		String name = "member_" + AccountManager.getInstance().getUserId();
		this.prefs = Reader.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
		return this.prefs;
	}

	/**
	 * With no saved record the account starts with memberId 0, so it is logged out.
	 */
	protected Account() {
		this.cache = new AccountFundManager();
		this.loadFromPrefs();
	}

	/**
	 * Headers are rebuilt on every call; after logout this passes id 0 with a null password and
	 * token.
	 */
	final void refreshAuth() {
		ApiClient client = Reader.getInstance().getNetworkHelper();
		String nonceUrl = ServerUrls.getApiUrl("nonce.php");
		String authUrl = ServerUrls.getApiUrl("auth.php");
		JSONObject headers = new JSONObject();
		ServerUrls.addHeaders(headers);
		client.setCredentials(nonceUrl, authUrl, this.memberId, this.password,
				this.token, headers);
	}

	final void notifyChanged() {
		BookshelfSyncManager.getInstance().startSyncIfNeeded();
	}

	/**
	 * Each method from here to setPasswordByPhone creates one task bound to this account and the
	 * given callback and starts it at once; results come back only through that callback.
	 */
	public void loadPageList(int version, ActionListener callback) {
		PrivacyVbrSetter task = new PrivacyVbrSetter(this, version, callback);
		task.submit();
	}

	public void loadBookList(int channel, ErrorCallback callback) {
		PrivacyVbsSetter task = new PrivacyVbsSetter(this, channel, callback);
		task.submit();
	}

	public void setSex(int page, SaveCallback callback) {
		GenderSetter task = new GenderSetter(this, page, callback);
		task.submit();
	}

	public void loadUserBooks(long sex, JsonResponseCallback callback) {
		BookshelfLoader task = new BookshelfLoader(this, sex, callback);
		task.requestBookshelf();
	}

	public void loadBookDetail(long bookId, JsonReplyCallback callback) {
		ProfileLoader task = new ProfileLoader(this, bookId, callback);
		task.requestProfile();

	}

	public void loadChapters(long paging, JsonDataCallback callback) {
		RecommendLoader task = new RecommendLoader(this, paging, callback);
		task.requestRecommend();

	}

	public void loadPageSource(JsonCallback callback) {
		PrivacyLoader task = new PrivacyLoader(this, callback);
		task.requestPrivacy();
	}

	public void requestVerifyCode(String code, HashCodeCallback callback) {
		SendVerifyCodeTask task = new SendVerifyCodeTask(this, code, callback);
		task.send();
	}

	public void updateName(String username, CompletionCallback callback) {
		NameSetter task = new NameSetter(this, username, callback);
		task.submit();
	}

	public void updatePassword(String username, RefreshCallback callback) {
		PasswordSetter task = new PasswordSetter(this, username, callback);
		task.submit();
	}

	public void requestRegister(String phone, LoadCallback callback) {
		SignatureSetter task = new SignatureSetter(this, phone, callback);
		task.submit();
	}

	public void requestReset(String username, StringPairCallback callback) {
		BindCodeRequester task = new BindCodeRequester(this, username, callback);
		task.submit();
	}

	public void requestProfile(String phone, TwoStringCallback callback) {
		RegisterCodeRequester task = new RegisterCodeRequester(this, phone, callback);
		task.submit();
	}

	public void uploadAvatar(String code, ErrorListener callback) {
		AvatarUploader task = new AvatarUploader(this, code, callback);
		task.submit();

	}

	public void registerAccount(String code, String verifyCode, int gender, String nickName, String password,
			ResultListener callback) {
		PhoneRegisterTask task = new PhoneRegisterTask(this, code, verifyCode, gender, password, nickName, callback);
		task.submit();
	}

	public void login(String oldPassword, String newPasswd, ActionCallback callback) {
		PhoneLoginTask task = new PhoneLoginTask(this, oldPassword, newPasswd, callback);
		task.submit();
	}

	public void bindAccount(String phone, String verifyHash, DataCallback callback) {
		PhoneBindTask task = new PhoneBindTask(this, phone, verifyHash, callback);
		task.submit();
	}

	public void setPasswordByPhone(String phone, String verifyCode, String password, StatusCallback callback) {
		SetPasswordTask task = new SetPasswordTask(this, phone, verifyCode, password, callback);
		task.send();
	}

	/**
	 * opt* calls do not throw, so a JSONException can only come from parsing, and then every field
	 * keeps its default value. Absent string keys load as empty strings, not null.
	 */
	private void loadFromPrefs() {
		String data = Reader.getInstance().getPreferences().getString("AccountImpl", null);
		if (null == data) return;

		try {
			JSONObject obj = new JSONObject(data);
			this.memberId = obj.optLong("mid");
			this.password = obj.optString("pw");
			this.token = obj.optString("tk");
			this.nickname = obj.optString("n");
			this.gender = obj.optInt("s", 0);
			this.phone = obj.optString("p");
			this.signature = obj.optString("si");
			this.avatarId = obj.optLong("av");

		} catch (JSONException error) {}
	}

	final void saveToPrefs() {
		JSONObject obj = new JSONObject();
		try {
			// JSONObject.put with a null value removes the key, so a null password or token is
			// simply absent from the saved string.
			obj.put("mid", this.memberId);
			obj.put("pw", this.password);
			obj.put("tk", this.token);
			obj.put("n", this.nickname);
			obj.put("s", this.gender);
			obj.put("p", this.phone);
			obj.put("si", this.signature);
			obj.put("av", this.avatarId);
		} catch (JSONException error) {}

		SharedPreferences.Editor editor = Reader.getInstance().getPreferences().edit();
		editor.putString("AccountImpl", obj.toString());
		// commit writes synchronously, so the record is on disk when this returns.
		editor.commit();
	}

	/**
	 * A reply without "user_info" leaves the profile unchanged. The cached avatar is dropped only
	 * when the id changes: old 7 and new 7 keeps it, while new 9 nulls it so getAvatar rebuilds
	 * it.
	 */
	final void applyUserInfo(JSONObject root) {
		JSONObject userinfo = root.optJSONObject("user_info");
		if (null == userinfo) return;

		this.nickname = userinfo.optString("name");
		long oldId = this.avatarId;
		this.avatarId = userinfo.optLong("avatar");

		this.gender = userinfo.optInt("gender");
		this.phone = userinfo.optString("phone");
		this.signature = userinfo.optString("sign");

		if (oldId == this.avatarId) return;
		this.avatar = null;
	}

	final boolean applyLoginResponse(JSONObject result) {

		// memberId is overwritten first, so a reply with no or zero "mid" leaves the account
		// logged out, with password and token untouched, and returns false.
		this.memberId = result.optLong("mid");

		if (!this.isLoggedIn()) return false;

		this.password = result.optString("pw");
		this.token = result.optString("token");
		// Credentials reach the client before the bookshelf, recommendation and book club data are
		// reset and reloaded for the new member.
		this.refreshAuth();

		BookshelfSyncManager.getInstance().reset();
		Reader.getInstance().getShelfManagerImpl().getMyLists().loadRecommendations();
		BookClubListBase.getInstance().invalidate();
		return true;
	}

}
