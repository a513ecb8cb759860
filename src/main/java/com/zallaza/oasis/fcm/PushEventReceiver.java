package com.zallaza.oasis.fcm;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.TaskStackBuilder;

import com.zallaza.oasis.activityMain.MainActivity;
import com.zallaza.oasis.config.GlobalAppDefine;
import com.zallaza.oasis.utils.CustomLog;
import com.zallaza.oasis.utils.Utils;

/**
 * 푸시 수신 이벤트 발생시 처리 클래스
 *
 * 브로드 케스트 수신시 설정된 인텐트로 정보를 전달합니다.
 */
public class PushEventReceiver extends BroadcastReceiver {
    /**
     * FCM 푸시 수신 이벤트 발생시 수신 명
     */
    public static final String EVENT_PUSH_INTENT = "com.zallaza.oasis.push.event";

    /**
     * Intent(Activity) 시작 펜딩 to pendingIntent.send();
     *
     * @param context   이벤트가 발생한 상위 컨텍스트
     * @param intent    해당 컨텍스트를 리다이렉트 할 인텐트 객체
     * @return Intent   flags를 가진 펜딩인텐트 객체 반환
     */
    public final PendingIntent createPendingIntent(Context context, Intent intent) {
        // Same flow as the service's createPendingIntent, except that it passes FLAG_MUTABLE and
        // request code 0: the intent is sent at once, and ONE_SHOT cancels it then.
        // Returns null when the intent is null.
        PendingIntent pendingIntent = null;
        if (intent != null) {
            boolean isAppRunning = Utils.isRunningApplication(context);
            if (isAppRunning) {
                CustomLog.d("PendingIntent App isRunning");
                int flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
                intent.addFlags(flags);

                // FLAG_ONE_SHOT means the intent can be sent once. Sending it again raises
                // CanceledException.
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT
                        | PendingIntent.FLAG_MUTABLE);
            } else {
                CustomLog.d("PendingIntent App Not Running");

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context.getApplicationContext());
                stackBuilder.addParentStack(MainActivity.class);
                Intent parentIntent = new Intent(context.getApplicationContext(), MainActivity.class);
                parentIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                stackBuilder.addNextIntent(parentIntent);
                stackBuilder.addNextIntent(intent);

                pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT
                        | PendingIntent.FLAG_MUTABLE);

            }
        }
        return pendingIntent;
    }

    /**
     * 수신 Brocast 이벤트 발생시 처리
     *
     * @param context   이벤트가 발생한 상위 컨텍스트
     * @param intent    수신된 인텐트 객체
     */
	@Override
	public void onReceive(Context context, Intent intent) {
        // Copies title, message and landing URL from the broadcast onto a fresh MainActivity
        // intent. Missing extras are passed on as null.
        String title = intent.getStringExtra(GlobalAppDefine.PUSH_TITLE);
        String message = intent.getStringExtra(GlobalAppDefine.PUSH_MESSAGE);
        String landingUrl = intent.getStringExtra(GlobalAppDefine.PUSH_LANDING_URL);

        // 푸시 클릭시 동작할 인텐트 설정
        Intent redirectIntent = new Intent(context.getApplicationContext(), MainActivity.class);
        redirectIntent.putExtra(GlobalAppDefine.PUSH_IS_PUSH, true);
        redirectIntent.putExtra(GlobalAppDefine.PUSH_TITLE, title);
        redirectIntent.putExtra(GlobalAppDefine.PUSH_MESSAGE, message);
        redirectIntent.putExtra(GlobalAppDefine.PUSH_LANDING_URL, landingUrl);

        PendingIntent pendingIntent = createPendingIntent(context.getApplicationContext(), redirectIntent);
        if(pendingIntent != null){
            try {
                // Starts MainActivity right away instead of waiting for a tap. A cancelled intent
                // is only logged.
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
	 }
}
