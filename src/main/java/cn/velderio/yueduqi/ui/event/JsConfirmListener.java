/*
 * Click handler for JavaScript alert dialogs: any button click confirms the pending JsResult, so
 * the waiting page script resumes; the chrome client is only stored.
 */
package cn.velderio.yueduqi.ui.event;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmListener implements DialogInterface.OnClickListener {
	
	final EventChromeClient chromeClient;
	
	
	
	private final JsResult result;
	JsConfirmListener(EventChromeClient client, JsResult result) {
		this.chromeClient = client;
		this.result = result;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		result.confirm();
	}

}
