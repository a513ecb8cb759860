package com.zallaza.oasis;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.zallaza.oasis.activityMain.MainActivity;
import com.zallaza.oasis.base.BaseActivity;
import com.zallaza.oasis.webview.TTSBridge;
import com.zallaza.oasis.webview.WebViewBridge;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PageBridgesTest extends MainScreenBase {

    @Test
    public void otpSendThenRetrievedSmsCodeGoesToPage() {
        startMain();
        // Kept so later checks can prove that nothing new was loaded.
        String before = loaded();
        // The screen handles the link itself and starts no activity, so the code has to come from
        // the broadcast below.
        assertTrue(link("oasiskr://web?menu=otpSend"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // A timeout status is ignored even though the text holds a code, so the page keeps its
        // last URL.
        sms(CommonStatusCodes.TIMEOUT, "인증번호 [482913]");
        assertEquals(before, loaded());
        // On success only the digits inside the brackets, 482913, are passed to setOTPNumber as a
        // quoted string.
        sms(CommonStatusCodes.SUCCESS, "[Web발신] 인증번호 [482913]를 입력해 주세요.");
        assertEquals("javascript:setOTPNumber('482913')", loaded());
    }

    @Test
    public void pageDataGoesToOpenPopupWindow() {
        startMain();
        String before = loaded();
        // Once a popup window is open, replies to the page go to the popup and the main view's
        // last URL stays as before.
        WebView popup = openWindow();
        link("oasiskr://web?menu=getNotiInfo");
        assertEquals("javascript:setNotiInfo('0')", shadowOf(popup).getLastLoadedUrl());
        // A four-digit code is passed on just like a six-digit one.
        sms(CommonStatusCodes.SUCCESS, "인증번호 [5521]");
        assertEquals("javascript:setOTPNumber('5521')", shadowOf(popup).getLastLoadedUrl());
        assertEquals(before, loaded());
    }

    private void sms(int status, String message) {
        // Sent as the system would send a retrieved message, with its status and text as extras.
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(status))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message));
        // Runs the queued receivers and main-thread work so the resulting load happens before the
        // caller's checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void getContactsPicksContactAndHandsItToPage() {
        // Registered before the screen starts so the lookup after the pick reads this row;
        // MatrixCursor rejects a row whose length differs from the column count, so the screen's
        // projection must have exactly two columns, name then number.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                MatrixCursor cursor = new MatrixCursor(projection);
                // The apostrophe checks that the name is escaped before it goes into a script
                // string.
                cursor.addRow(new Object[]{"Kim O'Hara", "010-2345-6789"});
                return cursor;
            }

            @Override public boolean onCreate() { return true; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        MainActivity activity = startMain();
        link("oasiskr://web?menu=getContacts");
        // The link starts a phone-contact pick for a result rather than reading contacts directly.
        ShadowActivity.IntentForResult pick = started(activity);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.intent.getData());
        assertEquals(BaseActivity.REQUEST_CODE_CONTACT, pick.requestCode);

        // The result data names contact row 7, but the provider above answers every query with the
        // same row.
        shadowOf(activity).receiveResult(pick.intent, BaseActivity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7")));
        // The quote in the name arrives backslash-escaped, so the script literal stays intact.
        assertEquals("javascript:setContacts('Kim O\\'Hara','010-2345-6789')", loaded());
    }

    @Test
    public void pageAlertAndConfirmShowAsDialogs() {
        startMain();
        // A one-element array lets the lambdas store the result, which a plain local cannot.
        Boolean[] answer = new Boolean[1];
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // True means the screen shows its own dialog instead of the WebView's default.
        assertTrue(chrome.onJsAlert(web, loaded(), "품절되었습니다", new JsResult(r -> answer[0] = r.getResult())));
        assertEquals("품절되었습니다", dialog().getContentView().getText().toString());
        // The positive button confirms the alert, so its receiver gets true.
        click(dialog(), DialogAction.POSITIVE);
        assertTrue(answer[0]);

        JsResult confirm = new JsResult(r -> answer[0] = r.getResult());
        assertTrue(chrome.onJsConfirm(web, loaded(), "삭제할까요?", confirm));
        assertEquals("삭제할까요?", dialog().getContentView().getText().toString());
        // The negative button cancels the confirm rather than confirming it with false.
        click(dialog(), DialogAction.NEGATIVE);
        assertTrue(shadowOf(confirm).wasCancelled());
    }

    // A page's media request, whose answers are noted in the list.
    private static PermissionRequest pageRequest(String origin, String resource, List<String> answers) {
        return new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse(origin); }
            @Override public String[] getResources() { return new String[]{resource}; }
            @Override public void grant(String[] resources) { answers.add(Arrays.toString(resources)); }
            @Override public void deny() { answers.add("denied"); }
        };
    }

    @Test
    public void pageMicrophoneRequestAsksPermissionThenGrantsAudio() {
        MainActivity activity = startMain();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        List<String> answers = new ArrayList<>();
        // The origin is the page's own loaded URL.
        chrome.onPermissionRequest(pageRequest(loaded(), PermissionRequest.RESOURCE_AUDIO_CAPTURE, answers));
        Intent asked = started(activity).intent;
        // The request goes through TedPermission, asking only for RECORD_AUDIO, and the page gets
        // no answer until that screen replies.
        assertEquals("[" + Manifest.permission.RECORD_AUDIO + "]", Arrays.toString(asked.getStringArrayExtra("permissions")));
        assertEquals("[]", answers.toString());

        // Granting in the shadow app first lets TedPermissionActivity report the permission as
        // granted when it runs.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Robolectric.buildActivity(TedPermissionActivity.class, asked).setup();
        // Only the audio resource is granted, once.
        assertEquals("[[" + PermissionRequest.RESOURCE_AUDIO_CAPTURE + "]]", answers.toString());

        // another site's page, or a shop page not asking for the microphone, is refused
        answers.clear();
        chrome.onPermissionRequest(pageRequest("https://other.example/voice", PermissionRequest.RESOURCE_AUDIO_CAPTURE, answers));
        chrome.onPermissionRequest(pageRequest(loaded(), PermissionRequest.RESOURCE_VIDEO_CAPTURE, answers));
        assertEquals("[denied, denied]", answers.toString());
    }

    @Test
    public void pageScriptsSpeakAndToggleRefreshThroughBridges() {
        MainActivity activity = startMain();
        // The interfaces are registered under these names, and TTSBridge's tts field is its
        // TextToSpeech, whose shadow records what was spoken.
        TTSBridge tts = (TTSBridge) shadowOf(web).getJavascriptInterface("TTSBridge");
        tts.speak("주문이 완료되었습니다");
        assertEquals("주문이 완료되었습니다", shadowOf(tts.tts).getLastSpokenText());
        tts.stop();
        assertTrue(shadowOf(tts.tts).isStopped());

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeToRefresh);
        WebViewBridge menu = (WebViewBridge) shadowOf(web).getJavascriptInterface("OasisAndroidBridge");
        // The idles run whatever the bridge queued on the main thread; an open menu turns
        // pull-to-refresh off and a closed one turns it back on.
        menu.onMenuOpened();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(swipe.isEnabled());
        menu.onMenuClosed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(swipe.isEnabled());
    }

    @Test
    public void pushCountChangeSendsBadgeAndPageReadsUnreadCount() {
        startMain();
        ((MyApplication) app).setPushCount(3);
        Intent badge = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).reduce((a, b) -> b).get();
        assertEquals(3, badge.getIntExtra("badge_count", -1));
        assertEquals(app.getPackageName(), badge.getStringExtra("badge_count_package_name"));
        // The badge names IntroActivity, not the main screen.
        assertEquals(IntroActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));

        link("oasiskr://web?menu=getNotiInfo");
        // The page reads the same count, 3, through getNotiInfo.
        assertEquals("javascript:setNotiInfo('3')", loaded());
    }
}
