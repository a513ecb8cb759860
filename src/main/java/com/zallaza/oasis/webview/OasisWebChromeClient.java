package com.zallaza.oasis.webview;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zallaza.oasis.R;
import com.zallaza.oasis.base.BaseWebView;
import com.zallaza.oasis.config.GlobalAppDefine;
import com.zallaza.oasis.utils.CustomLog;
import com.zallaza.oasis.utils.MaterialDialogUtil;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;

import java.util.Arrays;
import java.util.List;

/**
 * Shows page dialogs natively, asks for microphone access on demand and forwards other WebView
 * events to the optional listener.
 */
public class OasisWebChromeClient extends WebChromeClient {

    public Activity activity;

    /**
     * While null, forwarded events are dropped; every callback checks it first.
     */
    public BaseWebView.ListenerEx listener = null;

    // 음성 권한 요청을 임시로 저장할 변수
    public PermissionRequest pendingPermissionRequest;

    public OasisWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    public void setListener(BaseWebView.ListenerEx listener) {
        this.listener = listener;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {

        // The prompt is answered at once with the page's default value and no dialog is shown.
        // Returning true marks the result as handled.
        result.confirm(defaultValue);

        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        CustomLog.i("onJsAlert() called. message : " + message);

        // No dialog is shown while the activity is finishing, because its window is going away;
        // the alert is confirmed at once then.
        if (!activity.isFinishing()) {
            MaterialDialogUtil.onJsAlert(activity, null, message, activity.getString(R.string.ok),
                    new MaterialDialogUtil.OnPositiveListener() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();
                            // The page's alert() call stays blocked until the result is confirmed.
                            result.confirm();
                        }
                    }).show();
        } else {
            result.confirm();
        }

        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        CustomLog.i("onJsConfirm() called. message : " + message);

        if (!activity.isFinishing()) {

            MaterialDialogUtil.alert(activity, null, message, activity.getString(R.string.cancel), activity.getString(R.string.ok), new MaterialDialogUtil.OnNegativeListener() {
                @Override
                public void onNegative(MaterialDialog dialog) {
                    // Cancel makes the page's confirm() return false, and OK makes it return true.
                    result.cancel();
                }
            }, new MaterialDialogUtil.OnPositiveListener() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    result.confirm();
                }
            }).show();
        } else {
            result.cancel();
        }

        return true;
    }

    /**
     * Tell the client that a new window has been requested by this WebView. The
     * host application can create a new WebView to view this window, insert it
     * into the View system and send the supplied resultMsg message to its target
     * with the new WebView as an argument. If the host application chooses not to
     * honor the request, it may return false from this method. If the host
     * application does not implement this method, the WebView will try to open
     * the window itself. The default behavior is to return false.
     *
     * @param view          The WebView from which the request for a new window
     *                      originated.
     * @param isDialog      If true, the new window should be created as a
     *                      window to be displayed to the user, for example
     *                      with the contents of the window shown in a dialog.
     *                      Otherwise, the new window should be
     *                      incorporated in the current content view.
     * @param isUserGesture True if the request was initiated by a user gesture,
     *                      such as the user clicking a link.
     * @param resultMsg     The message to send when once a new WebView has been
     *                      created. resultMsg.obj is a WebViewTransport object.
     *                      This should be used to transport the new WebView, by
     *                      calling WebView.WebViewTransport.setWebView(WebView)
     *                      on the transport object.
     *                      <p>
     * @return This method should return true if the host application will create
     * a new WebView or false if it will not.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The value super returns is ignored; returning true tells WebView the listener supplies
        // the new window through resultMsg, so without a listener the request is refused.
        super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);

        if (listener != null) {
            listener.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        return listener != null;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);

        if (listener != null) {
            listener.onCloseWindow(window);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onPermissionRequest(PermissionRequest request) {

        CustomLog.d("onPermissionRequest called");

        // Only the shop's own pages may have the microphone, and only when they ask for it.
        Uri shop = Uri.parse(GlobalAppDefine.WEB_ADDRESS);
        Uri origin = request.getOrigin();
        if (!shop.getScheme().equalsIgnoreCase(origin.getScheme())
                || !shop.getAuthority().equalsIgnoreCase(origin.getAuthority())
                || !Arrays.asList(request.getResources()).contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
            request.deny();
            return;
        }

        // Only audio capture is granted here, whatever other resources the page asked for.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            request.grant(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE});
        } else {
            // Only the latest request is kept, and a new one replaces any unanswered one. It is
            // stored before asking because the answer arrives later in the permission listener.
            pendingPermissionRequest = request;

            // 권한요청 (TedPermission라이브러리 활용)
            requestAudioPermission();
        }
    }

    // 음성 권한 요청을 처리하는 추가 메소드
    public final void requestAudioPermission() {
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                // It is cleared after the answer so that each request is granted or denied only
                // once.
                if (pendingPermissionRequest != null) {
                    pendingPermissionRequest.grant(
                            new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE});
                    pendingPermissionRequest = null;
                }
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                // Shown on every denial, even when no request is waiting.
                Toast.makeText(activity, "음성인식을 사용하려면 마이크 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
                if (pendingPermissionRequest != null) {
                    pendingPermissionRequest.deny();
                    pendingPermissionRequest = null;
                }
            }
        };

        // The denied message is shown by TedPermission if the user refuses.
        TedPermission.create()
                .setPermissionListener(permissionListener)
                .setDeniedMessage("음성 검색을 위해 마이크 권한을 허용해주세요.")
                .setPermissions(Manifest.permission.RECORD_AUDIO)
                .check();
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);

        if (listener != null) {
            listener.onTitleReceive(view, title);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        if (listener != null) {
            listener.onProgressChanged(newProgress);
        }
    }

    /**
     * super is not called, so without a listener the custom view is never shown.
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (listener != null) {
            listener.onShowCustomView(view, callback);
        }
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();

        if (listener != null) {
            listener.onHideCustomView();
        }
    }
}
