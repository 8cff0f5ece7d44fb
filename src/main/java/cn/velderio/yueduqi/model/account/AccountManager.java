package cn.velderio.yueduqi.model.account;

import android.content.SharedPreferences;

/**
 * The signed-in member's state. Account is the only implementation; getInstance() creates it on
 * first use, which reads the stored account from Reader's preferences.
 */
public abstract class AccountManager {

	private static Account instance;

	public static Account getInstance() {
		if (null == instance) instance = new Account();
		return instance;
	}

	public abstract boolean isLoggedIn();

	public abstract long getUserId();

	public abstract String getToken();

	public abstract String getUserName();

	public abstract UserAvatar getAvatar();

	public abstract int getGender();

	public abstract String getPhoneNumber();

	public abstract String getSign();

	public abstract SharedPreferences getPreferences();

	public abstract void refresh();

	public abstract void fetchUserInfo();

	public abstract void logout();

	public abstract void updateName(String name, CompletionCallback callback);

	public abstract void updatePassword(String password, RefreshCallback callback);

	public abstract void setSex(int sex, SaveCallback callback);
}
