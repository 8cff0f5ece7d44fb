/*
 * Reacts to connectivity broadcasts. Only on the change from disconnected to connected does it
 * start the book update service (when the shelf has books), start a bookshelf sync and fetch user
 * info.
 */
package cn.velderio.yueduqi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.velderio.net.NetworkUtils;
import cn.velderio.util.AppLog;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.account.AccountManager;
import cn.velderio.yueduqi.model.bookshelf.BookshelfManager;
import cn.velderio.yueduqi.service.BookUpdateService;

public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.debug("enter");
        if (!NetworkUtils.isNetworkAvailable(context)) {
            AppLog.info("network not connected");
            // Clearing the flag lets the next connected broadcast count as a new connection.
            wasConnected = false;
            return;
        }

        // Repeated connected broadcasts do nothing until a disconnect has cleared the flag.
        if (wasConnected) {
            AppLog.info("network state not change");
            return;
        }
        wasConnected = true;

        BookshelfManager bookManager = Reader.getInstance().getBookshelfManager();
        if (0 != bookManager.size()) {
            BookUpdateService.start();
        }

        // The sync runs even when the shelf is empty.
        bookManager.startSync(false);

        AccountManager.getInstance().fetchUserInfo();
    }
    
    /**
     * Static, so the state is kept across broadcasts while the process lives.
     */
    private static boolean wasConnected;

}
