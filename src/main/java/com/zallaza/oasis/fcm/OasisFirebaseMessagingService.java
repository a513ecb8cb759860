/*
 * Receives Firebase Cloud Messaging data messages and token refreshes. Each message's data map is
 * turned into JSON and parsed into a PushDto. The DTO gets a timestamp, is stored through
 * PushBoxManager, and is then shown as a system notification. Tapping that notification opens
 * MainActivity with the push title, message and landing URL as extras. A new token is saved to
 * preferences and posted to the push registration API.
 */
package com.zallaza.oasis.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.zallaza.oasis.R;
import com.zallaza.oasis.activityMain.MainActivity;
import com.zallaza.oasis.config.GlobalAppDefine;
import com.zallaza.oasis.config.OasisPreferenceManager;
import com.zallaza.oasis.database.PushBoxManager;
import com.zallaza.oasis.dto.PushDto;
import com.zallaza.oasis.network.NetworkRequest;
import com.zallaza.oasis.network.NetworkUtil;
import com.zallaza.oasis.utils.CustomLog;
import com.zallaza.oasis.utils.DateFormatUtil;
import com.zallaza.oasis.utils.Utils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONObject;

public class OasisFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        CustomLog.d("From: " + remoteMessage.getFrom());
        OasisPreferenceManager.getInstance().getIsMarketingPush();
        // getData() holds only the data payload's string key/value pairs; turning them into JSON
        // lets handlePushMessage reuse the shared NetworkUtil parser.
        JSONObject json = new JSONObject(remoteMessage.getData());
        handlePushMessage(json.toString());
    }

    public final void handlePushMessage(String jsonStr) {
        // A null result drops the message: nothing is stored and no notification is shown. A
        // parsed push is always stored before the notification is built, so a failed image
        // download never affects storage.
        PushDto pushDto = NetworkUtil.parse(jsonStr, PushDto.class);
        if (pushDto == null) {
            return;
        }

        // String time to long type
        if (TextUtils.isEmpty(pushDto.getSendDate())) {
            pushDto.setDate(System.currentTimeMillis());
        } else {
            // sendDate is parsed with DateFormatUtil's FORMAT_TIME_YYYYMMDDHHMMSS pattern. A value
            // it can't read gives a null calendar, and the receive time is used, as for an empty
            // value.
            Calendar calendar = DateFormatUtil.getCalendar(DateFormatUtil.FORMAT_TIME_YYYYMMDDHHMMSS, pushDto.getSendDate());
            pushDto.setDate(calendar == null ? System.currentTimeMillis() : calendar.getTimeInMillis());
        }

        // Every stored push has isread set to 1 before insertion.
        pushDto.setIsread(1);

        // When the stored user number is -1, the DTO keeps the user number it was parsed with;
        // otherwise the current user number is attached to the stored row.
        if (!OasisPreferenceManager.getInstance().getUserNo().equals(-1)) {
            pushDto.setUserNo(OasisPreferenceManager.getInstance().getUserNo());
        }

        // DB에 푸시정보 입력
        PushBoxManager.getInstance().insertPushData(pushDto);

        // 화면 깨우기
        int powerFlags = PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE;
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and
        // ON_AFTER_RELEASE keeps it on briefly after release. The package name serves as the lock
        // tag.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(powerFlags, getClass().getPackage().getName());
        wakeLock.acquire();
        wakeLock.acquire(10 * 1000L);
        wakeLock.release();

        // 노티 출력
        showNotification(pushDto);
   }

    @Override
    public void onNewToken(@NonNull String refreshedToken) {
        // FCM calls this when a registration token is created or rotated, so the saved token and
        // the server registration follow every change.
        CustomLog.d("Refreshed token: " + refreshedToken);
        registerPushToken(refreshedToken);
    }

    @Override
    public void onSendError(@NonNull String msgId, @NonNull Exception error) {
        // Both send callbacks only log the message id and then defer to the base class.
        CustomLog.e("onSendError() " + msgId + ", " + error.toString());
        super.onSendError(msgId, error);
    }

    @Override
    public void onMessageSent(@NonNull String msgId) {
        CustomLog.e("onMessageSent() " + msgId);
        super.onMessageSent(msgId);
    }


    /**
     * Notification (푸시 메시지 처리)
     * 
     * Notification 객체를 통해 푸시 메시지를 알림바에 표시합니다.
     * 
     * @param   pushDto    푸시 메시지 전달위한 객체
     * @return  없음
     */
    public final void showNotification(PushDto pushDto) {

        // PushDto에서 title, message 가져오기
        String _title = pushDto.getTitle();
        // A null or empty title falls back to the app name. The same value also goes into the tap
        // intent's extras.
        if(TextUtils.isEmpty(_title)){
            _title = getResources().getString(R.string.app_name);
        }

        String message = pushDto.getMessage();

        // 채널 정의(푸시 알림)
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        String channelId = "OASIS_03";
        String channelName = "OASIS_PUSH_3";

        // 무음 타입이 있을 경우 채널 분기
        if(pushDto.getSound() != null && pushDto.getSound() == 0){
            importance = NotificationManager.IMPORTANCE_LOW;
            channelId = "OASIS_01";
            channelName = "OASIS";
        }

        // 채널생성을 위해 NotificationManager 호출
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The device's default notification sound is attached to the channel, not to the builder,
        // so it applies only from Android 8.0 on.
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // 소리관련 설정
        AudioAttributes attr = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        // 채널생성(8.0 이상)
        NotificationCompat.Builder builder; 
        // Channels exist from Android 8.0. Recreating an existing id leaves its sound, vibration
        // and importance unchanged, so these settings take effect only the first time each id is
        // created. Older versions use the builder without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            // Pattern: wait 50 ms, then vibrate 100 ms.
            mChannel.setVibrationPattern(new long[]{50, 100});
            mChannel.enableVibration(true);
            mChannel.setSound(alarmSound, attr);
            mNotificationManager.createNotificationChannel(mChannel);
            builder = new NotificationCompat.Builder(OasisFirebaseMessagingService.this, channelId);
        }else{
            builder = new NotificationCompat.Builder(OasisFirebaseMessagingService.this);
        }

        // 이미지 가져오기
        String _imageUrl = pushDto.getImageUrl();
        // The download runs on the calling thread and can block for up to both 5-second timeouts.
        // A null or empty URL, an IOException or a body that can't be decoded yields null, which
        // selects the text-only layout.
        Bitmap httpImage = downloadBitmap(_imageUrl);

        // 이미지 확인및 타입 유무로 노티 구성하기
        if(httpImage != null){

            // IMG 타입이 존재하고 안드로이드 13 이상이면서 이미지가 존재할 경우(CollapsedTitle)
            String _imageType = pushDto.getCustomType();
            // Custom layouts are used only when the custom type is exactly "IMG" and the device
            // runs Android 13 or later. Any other downloaded image goes into the standard
            // big-picture style, with the large icon hidden when expanded.
            if("IMG".equals(_imageType) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                // Notification 기본구성
                RemoteViews remoteViewSmall = new RemoteViews(getPackageName(), R.layout.notification_small);
                RemoteViews remoteViewLarge = new RemoteViews(getPackageName(), R.layout.notification_large);

                // 해당데이터 매핑 CollapsedBody
                remoteViewSmall.setTextViewText(R.id.notification_title, _title);
                remoteViewSmall.setImageViewBitmap(R.id.notification_image, httpImage); // 이미지 데이터

                // 이미지 처리(ExpandedTitle)
                remoteViewLarge.setImageViewBitmap(R.id.notification_image, httpImage); // 이미지 데이터
                // The expanded view's title slot gets the message, not the title. The collapsed
                // view therefore shows title and image, and the expanded view shows message and
                // image.
                remoteViewLarge.setTextViewText(R.id.notification_title, message);

                // DecoratedCustomViewStyle keeps the system icon, app name and time around the
                // custom views; setColor tints the small icon.
                builder.setSmallIcon(R.drawable.noti_icon)
                        .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                        .setCustomContentView(remoteViewSmall)
                        .setColor(ContextCompat.getColor(OasisFirebaseMessagingService.this, R.color.color_icon))
                        .setCustomBigContentView(remoteViewLarge).build();

            }else{

                // 큰 이미지 유형 처리
                builder.setSmallIcon(R.drawable.noti_icon)
                            .setContentTitle(_title)
                            .setContentText(message)
                            .setLargeIcon(httpImage) // bitmap
                            .setColor(ContextCompat.getColor(OasisFirebaseMessagingService.this, R.color.color_icon))
                            .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(httpImage).bigLargeIcon(null))
                            .build();
            }
        }else{

            // 큰 이미지없이 일반유형 처리
            builder.setSmallIcon(R.drawable.noti_icon)
                    .setContentTitle(_title)
                    .setContentText(message)
                    .setColor(ContextCompat.getColor(OasisFirebaseMessagingService.this, R.color.color_icon))
                    .setStyle(new NotificationCompat.BigPictureStyle().bigLargeIcon(null))
                    .build();
        }

        // 푸시 클릭시 동작할 인텐트 설정
        Intent intent = new Intent(OasisFirebaseMessagingService.this, MainActivity.class);
        // PushEventReceiver puts the same four extras on its redirect intent.
        intent.putExtra(GlobalAppDefine.PUSH_IS_PUSH, true);
        intent.putExtra(GlobalAppDefine.PUSH_TITLE, _title);
        intent.putExtra(GlobalAppDefine.PUSH_MESSAGE, message);
        intent.putExtra(GlobalAppDefine.PUSH_LANDING_URL, pushDto.getLandingUrl());
        builder.setContentIntent(createPendingIntent(OasisFirebaseMessagingService.this, intent));

        // 구성알림 표시
        Notification notification = builder.build();
        // The id is a random int from 0 to 99, so separate pushes usually show as separate
        // notifications rather than replacing one another.
        mNotificationManager.notify((int)( Math.random() * 100 ), notification);
    }

    public final PendingIntent createPendingIntent(Context context, Intent intent) {

        if (intent != null) {
            PendingIntent pendingIntent;
            // When the app is running, the intent is raised onto the existing task; otherwise a
            // back stack is built so that Back from the opened screen stays in the app.
            boolean isAppRunning = Utils.isRunningApplication(context);
            if (isAppRunning) {
                CustomLog.d("PendingIntent App isRunning");
                int flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
                intent.addFlags(flags);

                // A random request code keeps each notification's PendingIntent distinct. With a
                // fixed code, intents that differ only in extras would match, and the later
                // notification would reuse the first one's extras. FLAG_IMMUTABLE is mandatory
                // when targeting Android 12 or later.
                pendingIntent = PendingIntent.getActivity(
                        context,
                        (int) (Math.random() * Integer.MAX_VALUE), intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                CustomLog.d("PendingIntent App Not Running");

                // The stack is MainActivity's manifest parents, then MainActivity cleared to the
                // top, then the push intent on top of it.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context.getApplicationContext());
                stackBuilder.addParentStack(MainActivity.class);

                Intent parentIntent = new Intent(context.getApplicationContext(), MainActivity.class);
                parentIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                stackBuilder.addNextIntent(parentIntent);
                stackBuilder.addNextIntent(intent);

                pendingIntent = stackBuilder.getPendingIntent((int) (Math.random() * Integer.MAX_VALUE), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                }
        return pendingIntent;
        }
    return null;
    }

    /**
     * 푸시 알림에 URL로부터 비트맵 이미지 가져오기
     *
     * @param   imageUrl    이미지 경로
     * @return  비트맵 이미지(실패시 null)
     */
    public final Bitmap downloadBitmap(String imageUrl) {
        // Returns null at once for a null or empty URL, without opening a connection.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            try {
                URL url = new URL(imageUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                // Connecting and reading each get a 5-second limit, so a slow host delays the
                // notification by at most about 10 seconds.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.connect();

                InputStream input = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                input.close();
                conn.disconnect();
                return bitmap;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 푸시서버 토큰 등록
     *
     * 푸시서버토큰을 가져와 등록
     *
     * @param   token 	푸시서버로부터 가져온 토큰(firebase, otheres...)
     * @return  없음
     */
    public final void registerPushToken(@NonNull String token) {
        // The token is saved locally before the request, so the stored value is current even if
        // the POST fails.
        OasisPreferenceManager.getInstance().setPushRegistID(token);
        NetworkRequest networkRequest = new NetworkRequest(this);
        networkRequest.addParam("registId", token);
        networkRequest.addParam("deviceType", "ANDROID");
        networkRequest.addParam("deviceId", Utils.getNewUUID());
        networkRequest.requestAPI(Request.Method.POST, GlobalAppDefine.URL_REQUEST_REGIST_PUSH, null);
    }
}
