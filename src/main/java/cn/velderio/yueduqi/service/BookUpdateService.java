/*
 * Checks bookshelf books for updates on a repeating schedule. Each start checks for updates and
 * sets a wake-up alarm that starts this service again after the shelf's update interval. The chain
 * stops once the shelf is empty.
 */
package cn.velderio.yueduqi.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.velderio.util.AppLog;
import cn.velderio.yueduqi.model.Reader;
import cn.velderio.yueduqi.model.bookshelf.BookshelfManager;

public class BookUpdateService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.debug("enter");
        BookshelfManager bookshelf = Reader.getInstance().getBookshelfManager();
        int bookNumber = bookshelf.size();
        // With an empty shelf nothing is checked and no alarm is set, so the chain ends until
        // start is called again.
        if (0 == bookNumber) {
            AppLog.info("bookshelf is empty");
            // START_STICKY asks the system to recreate the service if it is killed.
            return START_STICKY;
        }
        
        bookshelf.checkBookUpdates();
        
        long timeout = bookshelf.getUpdateIntervalMillis();
        this.scheduleNextUpdate(timeout);
        
        return START_STICKY;
    }
    
    private void scheduleNextUpdate(long timeoutMillis) {
        AppLog.debug("timeout_ms: " + timeoutMillis);
        Intent intent = new Intent(this, BookUpdateService.class);
        // The same request code and intent each time give a matching PendingIntent, so set
        // replaces any earlier alarm rather than adding another.
        PendingIntent pending = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
        // Wall-clock trigger; an interval of 3600000 ms fires one hour after now and wakes the
        // device.
        long triggerAt = System.currentTimeMillis() + timeoutMillis;
        manager.set(AlarmManager.RTC_WAKEUP, triggerAt, pending);
    }
    
    
    /**
     * Uses the application instance as the context for startService.
     */
    public static void start() {
        Context context = Reader.getInstance();
        context.startService(new Intent(context, BookUpdateService.class));
    }
}
