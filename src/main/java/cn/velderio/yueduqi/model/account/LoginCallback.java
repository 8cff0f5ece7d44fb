/*
 * Applies the reply to Account.fetchUserInfo. pendingRequest is cleared first, whatever the
 * outcome, so a new fetch can start. On success it stores the new token, profile and unread
 * counts, saves them and starts bookshelf sync.
 */
package cn.velderio.yueduqi.model.account;

import cn.velderio.net.ApiTask;
import cn.velderio.net.TaskCallback;
import cn.velderio.yueduqi.model.Reader;

class LoginCallback implements TaskCallback {

	final Account account;

	LoginCallback(Account account) {
		this.account = account;
	}

	@Override
	public void onTaskFinished(ApiTask request) {
		this.account.pendingRequest = null;

		if (request.result.success) {
			this.account.token = request.result.body.optString("token");
			this.account.applyUserInfo(request.result.body);
			Reader.getInstance().getMessageCenter().setUnread(request.result.body.optInt("unread_replies"),
					request.result.body.optInt("unread_messages"));
			this.account.saveToPrefs();
			this.account.notifyChanged();
		} else if (401 == request.result.statusCode) {
			this.account.logout();
		}
	}

}
