/*
 * Sets up process-wide state when the app starts and exposes it through static fields and getters:
 * the Volley request queue, a memory-plus-disk image cache behind a Volley ImageLoader, the app
 * context and a session token. It also keeps the push badge count, notifying registered listeners
 * on every setPushCount; the default listener broadcasts the count to the launcher icon. onCreate
 * order matters: the queue must exist before initImageCaches builds the ImageLoader on it, and the
 * preference manager must be initialised before restoreLoginToken reads it. checkSessionCookie
 * copies a session Set-Cookie header into mycookie and the WebView cookie store.
 */
package com.zallaza.oasis;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.multidex.MultiDexApplication;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zallaza.oasis.config.GlobalAppDefine;
import com.zallaza.oasis.config.OasisPreferenceManager;
import com.zallaza.oasis.database.DataContext;
import com.zallaza.oasis.database.PushBoxManager;
import com.zallaza.oasis.network.image.BitmapLruImageCache;
import com.zallaza.oasis.network.image.DiskLruImageCache;
import com.zallaza.oasis.network.image.ImageCacheManager;
import com.zallaza.oasis.utils.CustomLog;
import com.zallaza.oasis.utils.PackageUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.kakao.sdk.common.KakaoSdk;

import java.util.ArrayList;
import java.util.Map;

/**
 * This is the main Application class that is used to initialize the Volley RequestQueue and
 * ImageLoader.
 */
public class MyApplication extends MultiDexApplication implements DataContext {

    /**
     * Prefix a Set-Cookie header must start with before checkSessionCookie stores it.
     */
    public static final String SESSION_COOKIE 	= "JSESSIONID";
    public static final String COOKIE_KEY 		= "Cookie";
    public static final String SET_COOKIE_KEY 	= "Set-Cookie";

    public static MyApplication instance;

    /**
     * Change it through setPushCount; assigning the field directly skips the listener
     * notification.
     */
    public int pushCount = 0;

    public ArrayList<OnBadgeCountChangeListener> badgeListeners = new ArrayList<OnBadgeCountChangeListener>();

    public static Context appContext;

    /**
     * Filled by restoreLoginToken at start-up only when auto login is on and no token is already
     * held.
     */
    public static String _token;

    public static RequestQueue requestQueue;

    public static ImageLoader imageLoader;

    public static BitmapLruImageCache bitmapImageCache;

    public static DiskLruImageCache diskImageCache;

    public static ImageCacheManager imageCacheManager;

    /**
     * 서버에서 내려받은 쿠키 저장
     */
    public static String mycookie = "";

    static
    {
        // Runs once when the class loads, before any queue is created, so Volley's debug logging
        // is off from the start.
        VolleyLog.DEBUG = false; 						// volley log
    }

    /**
     * Returns null until onCreate has run.
     */
    public static MyApplication get()
    {
        return instance;
    }

    public static Context getContext()
    {
        return appContext;
    }

    public static ImageCacheManager get_sharedImageCacheManager()
    {
        return imageCacheManager;
    }

    public static BitmapLruImageCache get_sharedImgCache()
    {
        return bitmapImageCache;
    }

    public static ImageLoader get_sharedImgLoader()
    {
        return imageLoader;
    }

    public static RequestQueue get_sharedReqQueue()
    {
        return requestQueue;
    }

    /**
     * 이미지 다운로드 관련 초기화
     */
    public final void initImageCaches()
    {
        // The best approach is to default the maximum amount of memory available to the application
        // and divide by 2 in order to use no more than half of the user's memory for image caching:
        int memClass = ( (ActivityManager) getSystemService( Context.ACTIVITY_SERVICE) ).getMemoryClass();
        // Memory class is in megabytes, so this is half of it in bytes; example: 256 gives 1024 ×
        // 1024 × 256 / 2 = 134,217,728.
        int cacheSize = 1024 * 1024 * memClass / 2;
        bitmapImageCache = new BitmapLruImageCache(cacheSize);

        // 104857600 equals 100 × 1024 × 1024; images are written as PNG with quality 100.
        diskImageCache = new DiskLruImageCache(this,
                "CTK",
                104857600,
                Bitmap.CompressFormat.PNG,
                100
        );

        imageCacheManager = new ImageCacheManager(
                this,
                diskImageCache,
                bitmapImageCache
        );

        // Depends on requestQueue, which onCreate assigns before calling initImageCaches.
        imageLoader = new ImageLoader( requestQueue, imageCacheManager );
    }

    // pushCount 변경리스너
    public interface OnBadgeCountChangeListener {
        void onBadgeCountChanged();
    };

    /**
     * The default listener reads the current count back from the application and pushes it to the
     * launcher icon; it only takes effect once onCreate registers it.
     */
    public MyApplication()
    {
        //변경값을 알려주기 위한 리스너를 기본으로 추가함
        this.badgeCountListener = new OnBadgeCountChangeListener() {
            @Override
            public void onBadgeCountChanged() {
                int count = ((MyApplication)getApplicationContext()).getPushCount();
                updateIconBadge(count);
            }
        };
    }

    /**
     * 리스너 추가
     */
    public void addOnBadgeCountChangeListener(OnBadgeCountChangeListener listener) {
        // Registering the same listener twice is ignored, so each change notifies a listener once.
        if ( !badgeListeners.contains(listener) ) {
            badgeListeners.add(listener);
        }
    }

    public OnBadgeCountChangeListener badgeCountListener;

    /**
     * 리스너 제거
     */
    public void removeOnBadgeCountChangeListener(OnBadgeCountChangeListener listener) {
        if ( badgeListeners.contains(listener) ) {
            badgeListeners.remove(listener);
        }
    }

    /**
     * PUSH 수신한 뱃지카운트 반환
     */
    @Override
    public int getPushCount() {
        return pushCount;
    }

    /**
     * PUSH 수신한 뱃지카운트 변경
     */
    @Override
    public void setPushCount(int pushCount) {
        this.pushCount = pushCount;
        //변경값을 리스너들에게 알려줌
        notifyBadgeListeners();
    }

    /**
     * An in-memory token is never overwritten; the stored token is used only when auto login is
     * enabled.
     */
    public final void restoreLoginToken() {

        if( TextUtils.isEmpty(_token) && OasisPreferenceManager.getInstance().getAutoLogin() )
            _token = OasisPreferenceManager.getInstance().getUserToken();   // 자동로그인 체크시 인트로에서 저장된 Token 적용
    }

    /**
     * 변경값을 등록된 리스너들에게 알려방
     */
    public final void notifyBadgeListeners() {
        // An exception from one listener stops notification of the listeners after it for that
        // change; it is only printed.
        try {
            for(OnBadgeCountChangeListener listener : badgeListeners) {
                listener.onBadgeCountChanged();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        CustomLog.i( "Application Init" );
        instance = this;
        appContext = this;
        requestQueue = Volley.newRequestQueue(this);

        // Google Crashlytics 초기화
        FirebaseCrashlytics crashInstance = FirebaseCrashlytics.getInstance();
        crashInstance.setCrashlyticsCollectionEnabled(true);

        // 이미지 캐싱 초기화
        initImageCaches();

        // 설정값 객체 초기화
        OasisPreferenceManager.getInstance(instance);

        PushBoxManager.getInstance(this, this);

        // 푸시카운트 표시용 리스너  추가
        addOnBadgeCountChangeListener(badgeCountListener);

        // 카카오SNS 초기화
        KakaoSdk.init(this, getString(R.string.sns_kakao_app_key));

        // Token 복원 (자동로그인을 체크한경우.)
        restoreLoginToken();
    }

    /**
     * 푸쉬아이디콘 표시값 변경메소드
     */
    public void updateIconBadge(int count) {
        // Sends the count together with this package and its launcher class name, so a launcher
        // that listens for this action can tell which icon to update.
        Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        badgeIntent.putExtra("badge_count", count);
        badgeIntent.putExtra("badge_count_package_name", getPackageName());
        badgeIntent.putExtra("badge_count_class_name", PackageUtil.getLauncherClassName(this) );
        sendBroadcast(badgeIntent);
    }

    /**
     * 쿠키값 체크
     */
    public final void checkSessionCookie(Map<String, String> responseHeaders) {
        // 응답헤더에 쿠키가 등록되어 있을시
        if (responseHeaders.containsKey(SET_COOKIE_KEY) && responseHeaders.get(SET_COOKIE_KEY).startsWith(SESSION_COOKIE))
        {
            // Runs only for a non-empty header starting with JSESSIONID; the value goes into
            // mycookie and into the WebView cookie store for API_ADDRESS, with a sync before and
            // after setting it.
            String receiveCookie = responseHeaders.get(SET_COOKIE_KEY);

            if( receiveCookie != null ) {
                if ( receiveCookie.length() > 0 ) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    mycookie = receiveCookie;
                    CookieSyncManager.createInstance(getApplicationContext()).sync();
                    cookieManager.setCookie(GlobalAppDefine.API_ADDRESS, receiveCookie);
                    CookieSyncManager.getInstance().sync();
                }
            }
        }
    }
}
