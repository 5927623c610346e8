/*
 * Turns an order expiry delay into a delayed local reminder in two passes through the same
 * service. An intent whose EXTRA_WHAT is EXTRA_VALUE_NOTIFY sets a one-shot wake-up alarm at two
 * thirds of the EXPIRY_PARAMS delay. That alarm sends this service a new intent marked
 * EXTRA_VALUE_START_LOCAL_NOTIF, which posts a high-priority notification. run() builds the same
 * notification without any intent, and both paths post under ID 1, so each new reminder replaces
 * the one before.
 */
package id.co.bralerio.android.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import id.co.bralerio.android.R;
import id.co.bralerio.android.dev.GALog;

public class GAOrderNotificationService extends IntentService  implements Runnable {
    public static final String ORDER_TAG = "order";
    /**
     * Given to IntentService as the name of its worker thread; it is not an intent extra key.
     */
    private static final String CLASS_NAME = "bralerio:ga-order-notification-service:class";
    /**
     * Extra key for a long delay that is scaled and added to System.currentTimeMillis(), so it is
     * read as milliseconds.
     */
    public static final String EXPIRY_PARAMS = "expiry";
    public static final String EXTRA_WHAT = "bralerio:ga-order-notification-service:EXTRA_WHAT";
    /**
     * Values of EXTRA_WHAT. A missing extra reads as 0, which matches neither value, so such
     * intents do nothing.
     */
    public static final int EXTRA_VALUE_START_LOCAL_NOTIF= 1;
    public static final int EXTRA_VALUE_NOTIFY=2;
    private NotificationManager manager;

    public GAOrderNotificationService(){
        super(CLASS_NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Stays 0 when the extra is missing, so the alarm is set for the current time and fires at
        // once.
        long expiry = 0;
        if(intent!=null&&intent.hasExtra(EXPIRY_PARAMS)){
            expiry = intent.getLongExtra(EXPIRY_PARAMS, 0);
        }
        GALog.d("PANGGIL 2 : "+intent);
        if(intent!=null&&intent.getIntExtra(EXTRA_WHAT, 0)== EXTRA_VALUE_NOTIFY){
            GALog.d("CREATE ALARM ");
            // Multiplying before dividing keeps more of the integer result. Expiry 90000 gives
            // 180000/3 = 60000 ms, and expiry 5 gives 3 rather than the 2 that 2*(5/3) would give.
            long trigger = 2*expiry/3;
            Intent myIntent = new Intent(this, GAOrderNotificationService.class);
            // Marks the alarm's intent so that its delivery takes the notification branch instead
            // of scheduling again.
            myIntent.putExtra(EXTRA_WHAT, EXTRA_VALUE_START_LOCAL_NOTIF);
            // AlarmManager.set replaces any pending alarm whose PendingIntent matches this one
            // with request code 3.
            PendingIntent pendingIntent = PendingIntent.getService(this, 3, myIntent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + trigger, pendingIntent);
            this.stopSelf();
        }else if(intent!=null&&intent.getIntExtra(EXTRA_WHAT, 0)== EXTRA_VALUE_START_LOCAL_NOTIF){
            GALog.d("CREATE NOTIFICATION");
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).
                    setSmallIcon(R.drawable.ic_push_ticker)
                    .setLargeIcon(BitmapFactory.decodeResource(
                            getResources(), R.drawable.ic_launcher))
                    .setContentTitle(getResources().getString(R.string.warn_order_notification_description_wording))
                    .setTicker(getResources().getString(R.string.warn_order_notification_description_wording))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getResources().getString(R.string.warn_order_notification_description_wording)))
                    .setContentText(getResources().getString(R.string.warn_order_notification_description_wording))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true);
            // Fixed ID 1, so posting again replaces the earlier notification instead of adding
            // another; auto-cancel removes it when tapped.
            manager.notify(1, mBuilder.build());

        }
    }

    @Override
    public void run() {
        this.manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).
                setSmallIcon(R.drawable.ic_push_ticker)
                .setLargeIcon(BitmapFactory.decodeResource(
                        getResources(), R.drawable.ic_launcher))
                .setContentTitle(getResources().getString(R.string.warn_order_notification_description_wording))
                .setTicker(getResources().getString(R.string.warn_order_notification_description_wording))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getResources().getString(R.string.warn_order_notification_description_wording)))
                .setContentText(getResources().getString(R.string.warn_order_notification_description_wording))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);
        manager.notify(1, mBuilder.build());

        this.stopSelf();
    }
}
