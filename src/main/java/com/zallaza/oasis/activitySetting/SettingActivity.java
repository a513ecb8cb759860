/*
 * Runs the app's settings screen, with runtime-permission toggles, a marketing-push switch, a
 * cache-clear action and app version info. onCreate builds the views, asks the server for the
 * marketing-push agreement to set the push switch, and compares the installed version with the
 * newest version kept in preferences. Every click goes through onClick, which dispatches on the
 * view id. The permission buttons either request the permission or offer the system app-settings
 * page, and onResume and onRequestPermissionsResult re-read the real grant state into them. The
 * push switch changes its stored preference and its selected state only after the server answers
 * with code 200.
 */
package com.zallaza.oasis.activitySetting;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.zallaza.oasis.R;
import com.zallaza.oasis.base.BaseActivity;
import com.zallaza.oasis.config.GlobalAppDefine;
import com.zallaza.oasis.config.OasisPreferenceManager;
import com.zallaza.oasis.dto.BaseBean;
import com.zallaza.oasis.dto.PushTermsDto;
import com.zallaza.oasis.network.NetworkRequest;
import com.zallaza.oasis.network.NetworkUtil;
import com.zallaza.oasis.utils.DateFormatUtil;
import com.zallaza.oasis.utils.MaterialDialogUtil;
import com.zallaza.oasis.utils.PermissionUtil;
import com.zallaza.oasis.utils.StringUtil;
import com.zallaza.oasis.utils.Utils;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

/**
 * Serves as the single click listener for every view that initViews registers, so adding a
 * clickable view needs both a setOnClickListener(this) there and a branch in onClick.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    public TextView currentVersionText;
    public TextView newVersionText;
    /**
     * These buttons act as switches through their selected state rather than a checked state. They
     * stay null until initViews runs, which is why the setters check for null.
     */
    public Button callPhonePermissionButton;
    public Button storagePermissionButton;
    public Button marketingPushButton;

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an instance already on the back stack and clears the
     * activities above it, instead of stacking a second settings screen.
     */
    public static Intent getLocalIntent(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Empty override: this screen reads nothing from its launch intent.
     */
    @Override
    public void loadLaunchParam(Intent intent) {
    }

    /**
     * Must run after setContentView, because every findViewById here needs the inflated
     * activity_setting layout.
     */
    private void initViews() {
        ((TextView) findViewById(R.id.text_title)).setText(getString(R.string.string_setting));
        findViewById(R.id.imagebutton_back).setOnClickListener(this);
        findViewById(R.id.button_cache_delete).setOnClickListener(this);
        callPhonePermissionButton = findViewById(R.id.switch_choice_permission_telephony);
        callPhonePermissionButton.setOnClickListener(this);
        storagePermissionButton = findViewById(R.id.switch_choice_permission_storage);
        storagePermissionButton.setOnClickListener(this);
        marketingPushButton = findViewById(R.id.switch_push);
        // The push switch starts from the locally stored value, and requestPushTerms may later
        // overwrite it with the server's agreement.
        marketingPushButton.setSelected(OasisPreferenceManager.getInstance().getIsMarketingPush());
        marketingPushButton.setOnClickListener(this);
        currentVersionText = findViewById(R.id.text_app_current_version);
        // Both the version text and the info label lead to checkAppUpdate, while newVersionText
        // only displays and gets no listener.
        currentVersionText.setOnClickListener(this);
        newVersionText = findViewById(R.id.text_app_new_version);
        findViewById(R.id.text_app_info_label).setOnClickListener(this);
        // On Q and above the storage row is hidden, which matches checkStoragePermission doing
        // nothing on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            findViewById(R.id.storagePermission).setVisibility(View.GONE);
        }
    }


    /**
     * Re-reads the actual grant state through PermissionUtil instead of reading grantResults, so a
     * denial or a dismissed prompt leaves the button unselected. The request codes must match the
     * ones passed to requestPermissions in the check methods.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 4097:
                setCallPhoneSwitchChecked(PermissionUtil.hasPhoneGranted(getApplicationContext()));
                break;
            case 4098:
                setStorageSwitchChecked(PermissionUtil.hasStorageGranted(getApplicationContext()));
                break;
            default:
                break;
        }
    }

    /**
     * If CALL_PHONE is not granted, this asks for it and the answer arrives in
     * onRequestPermissionsResult with code 4097. If it is already granted, a dialog offers to open
     * the app's settings page from Utils.getAppSetting, and onResume refreshes the button when the
     * user comes back.
     */
    public final void checkCallPhonePermission() {
        if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            //마시멜로 이상 권한 체크
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 4097);
        } else {
            //권한이 있다면 해당 설정으로 가기 위한 다이얼로그 띄우기
            if (!isFinishing()) {
                // Guarded by isFinishing so the dialog is not attached to an activity that is
                // closing.
                MaterialDialogUtil.alert(SettingActivity.this, getString(R.string.string_popup_title),
                        getString(R.string.string_permission_off_message), getString(R.string.cancel), getString(R.string.ok),
                        true, new MaterialDialogUtil.OnNegativeListener() {
                            @Override
                            public void onNegative(MaterialDialog materialDialog) {
                            }
                        }, new MaterialDialogUtil.OnPositiveListener() {
                            @Override
                            public void onPositive(MaterialDialog materialDialog) {
                                final Intent intent = Utils.getAppSetting(getPackageName());
                                startActivity(intent);
                            }
                        }).show();
            }
        }
    }

    /**
     * Acts only below Q. It checks WRITE_EXTERNAL_STORAGE but requests both the read and write
     * permissions under code 4098. When the permission is held, it shows the same app-settings
     * dialog as checkCallPhonePermission.
     */
    public final void checkStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //마시멜로 이상 권한 체크
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4098);
            } else {
                //권한이 있다면 해당 설정으로 가기 위한 다이얼로그 띄우기
                if (!isFinishing()) {
                    MaterialDialogUtil.alert(SettingActivity.this, getString(R.string.string_popup_title),
                            getString(R.string.string_permission_off_message), getString(R.string.cancel), getString(R.string.ok),
                            true, new MaterialDialogUtil.OnNegativeListener() {
                                @Override
                                public void onNegative(MaterialDialog materialDialog) {
                                }
                            }, new MaterialDialogUtil.OnPositiveListener() {
                                @Override
                                public void onPositive(MaterialDialog materialDialog) {
                                    final Intent intent = Utils.getAppSetting(getPackageName());
                                    startActivity(intent);
                                }
                            }).show();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here covers a return from the system settings page, where the user may have
        // changed either permission.
        setCallPhoneSwitchChecked(PermissionUtil.hasPhoneGranted(getApplicationContext()));
        setStorageSwitchChecked(PermissionUtil.hasStorageGranted(getApplicationContext()));
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == R.id.imagebutton_back) {
            finish();
        } else if (viewId == R.id.button_cache_delete) {
            sendRemoveCache();
        } else if (viewId == R.id.switch_choice_permission_telephony) {
            checkCallPhonePermission();
        } else if (viewId == R.id.switch_choice_permission_storage) {
            checkStoragePermission();
        } else if (viewId == R.id.text_app_info_label || viewId == R.id.text_app_current_version) {
            checkAppUpdate();
        } else if (viewId == R.id.switch_push) {
            // With no connection, only the network error popup is shown and the switch keeps its
            // state.
            if (NetworkUtil.isNetworkConnected(this)) {
                final Dialog progressDialog = Utils.getCustomProgressDialog(SettingActivity.this);
                progressDialog.show();

                // The requested state is the inverse of the current selection. The switch itself
                // is not flipped until the server confirms, so a failed call leaves the screen
                // unchanged.
                final boolean isMarketingPush = !v.isSelected();
                requestMarketingPush(isMarketingPush, new NetworkRequest.OnNetworkResponseListener() {
                    @Override
                    public void onSuccess(String Json) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        try {
                            final BaseBean response = NetworkUtil.parse(Json, BaseBean.class);
                            if (response != null) {

                                final int statusCode = response.getResCode();
                                final String statusMessage = response.getResMsg();

                                // Only code 200 commits the change, in this order: save the
                                // preference, show the dated confirmation popup, then update the
                                // switch.
                                if (statusCode == 200) {
                                    OasisPreferenceManager.getInstance().setMarketingPush(isMarketingPush);
                                    showPushAlertView(isMarketingPush);   // 참여 알림 뷰 보여 주기
                                    v.setSelected(isMarketingPush);
                                } else {
                                    // If the server sends no message, the generic disconnect text
                                    // is used, so the popup is never blank.
                                    final String message = TextUtils.isEmpty(statusMessage) ? getString(R.string.error_message_network_disconnect) : statusMessage;
                                    showCommonPopup(message, null);
                                }
                            }
                        } catch (JsonSyntaxException e) {
                            // Malformed JSON gets the same popup as a network failure. The
                            // progress dialog was already dismissed before parsing.
                            showNetworkErrorPopup();
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        // A transport failure shows the error and dismisses the progress dialog.
                        // The switch and the preference stay unchanged.
                        showNetworkErrorPopup();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
            } else {
                showNetworkErrorPopup();
            }
        }
    }


    // 푸시 메세지 받기 상태 보여 주기
    public void showPushAlertView(Boolean isPush) {
        // The message is the ok or cancel string, a space, then the current date from
        // DateFormatUtil, so the user sees when the choice took effect.
        String currentDate = DateFormatUtil.getCurrentDateFormatOriginal();

        String message;
        if (isPush) {
            message = getString(R.string.string_push_ok_setting) + " " + currentDate;
        } else {
            message = getString(R.string.string_push_cancel_setting) + " " + currentDate;
        }

        showCommonPopup(message, null);
    }

    /**
     * Compares the installed versionName with the newest version stored in preferences. An update
     * popup appears only when the installed version is older. For example, installed 1.5.10
     * against stored 1.6 gives a negative order and the store popup; any order of 0 or above shows
     * the toast instead.
     */
    public final void checkAppUpdate() {
        String currentVersion = "";
        int versionOrder = 0;
        try {
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            final String newVersion = OasisPreferenceManager.getInstance().getNewVersion();

            // The version strings are compared number by number, not as text.
            versionOrder = compareVersions(currentVersion, newVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // If the package lookup throws, the order stays 0. No update is offered and the "latest
        // version" toast is shown.
        if (versionOrder < 0) {
            showCommonPopup(getString(R.string.string_app_version_check_updateable_version), new MaterialDialogUtil.OnNegativeListener() {
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    },
                    new MaterialDialogUtil.OnPositiveListener() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();
                            // First tries the store intent from Utils.getMarket. If no activity
                            // handles it, the code falls back to the store's web page for this
                            // package. If nothing resolves that either, the click does nothing
                            // further.
                            final Intent intent = Utils.getMarket(getPackageName());
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException activityNotFoundException) {
                                final Intent webIntent = new Intent(Intent.ACTION_VIEW);
                                webIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));

                                if (webIntent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(webIntent);
                                }
                            }
                        }
                    });
        } else {
            Toast.makeText(this, getString(R.string.string_app_version_check_latest_version), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the user's push-terms agreement once, from onCreate. On code 200 it hands the
     * response to applyMarketingPushTerms. Any other code shows the server message or a fallback,
     * and a null parse or bad JSON shows the network error popup.
     */
    public final void requestPushTerms() {
        if (NetworkUtil.isNetworkConnected(this)) {
            final Dialog progressDialog = Utils.getCustomProgressDialog(SettingActivity.this);
            progressDialog.show();

            requestMarketingPushReceiveYn(new NetworkRequest.OnNetworkResponseListener() {
                @Override
                public void onSuccess(String Json) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    try {
                        final PushTermsDto response = NetworkUtil.parse(Json, PushTermsDto.class);
                        if (response != null) {

                            final int statusCode = response.getResCode();
                            final String statusMessage = response.getResMsg();
                            if (statusCode == 200) {
                                applyMarketingPushTerms(response);
                            } else {
                                final String message = TextUtils.isEmpty(statusMessage) ? getString(R.string.error_message_network_disconnect) : statusMessage;
                                showCommonPopup(message, null);
                            }
                        } else {
                            showNetworkErrorPopup();
                        }
                    } catch (JsonSyntaxException e) {
                        showNetworkErrorPopup();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    showNetworkErrorPopup();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        } else {
            showNetworkErrorPopup();
        }
    }

    /**
     * Scans the terms for the first entry whose alias matches the marketing alias, ignoring case.
     * It selects the push switch exactly when agreeYn is "Y", ignoring case, and stops at that
     * entry. The preference is not written here, and with no matching entry the switch keeps its
     * preference-based state.
     */
    public final void applyMarketingPushTerms(PushTermsDto response) {
        if (response != null) {
            ArrayList<PushTermsDto.Terms> termsList = response.terms;
            for (PushTermsDto.Terms terms : termsList) {
                if (terms != null && GlobalAppDefine.PUSH_TERMS_ALIAS_MARKETING.equalsIgnoreCase(terms.termsAlias)) {
                    if (marketingPushButton != null) {
                        marketingPushButton.setSelected("Y".equalsIgnoreCase(terms.agreeYn));
                    }
                    break;
                }
            }
        }

    }


    /**
     * Compares dotted versions number by number, each number by StringUtil.returnNumbersOnly, so
     * 1.5.10 is older than 1.6 and a missing number counts as 0.
     */
    private static int compareVersions(String version, String other) {
        String[] numbers = version.split("\\."), others = other.split("\\.");
        // Runs to the longer array's length, padding the shorter one with 0. So "1.6" against
        // "1.6.0" compares 1=1, 6=6, 0=0 and returns 0, meaning equal. The first unequal number
        // decides the result through Integer.compare's sign.
        for (int i = 0; i < Math.max(numbers.length, others.length); i++) {
            int order = Integer.compare(i < numbers.length ? StringUtil.returnNumbersOnly(numbers[i]) : 0,
                    i < others.length ? StringUtil.returnNumbersOnly(others[i]) : 0);
            if (order != 0) {
                return order;
            }
        }
        return 0;
    }

    /**
     * Puts the installed version, with a leading space, into currentVersionText. newVersionText
     * shows the stored newest version only when it is newer than the installed one. When the
     * stored value is empty, or the app is already current, it shows the fixed
     * string_version_new_info text.
     */
    public final void showVersionInfo() {
        // If the package lookup fails, currentVersion stays "" and is still compared below.
        String currentVersion = "";
        String newVersion = "";
        try {
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            currentVersionText.setText(" " + currentVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        final String productVersion = OasisPreferenceManager.getInstance().getNewVersion();

        if (TextUtils.isEmpty(productVersion)) {
            //값이 세팅되어 있지 않은 경우
            newVersion = getString(R.string.string_version_new_info);
        } else {
            // Only a strictly newer stored version is displayed. An equal version, such as 2.0
            // against 2.0.0, counts as current.
            if (compareVersions(currentVersion, productVersion) < 0) {
                //신규 버전이 있는 경우
                newVersion = productVersion;
            } else {
                //최신 버전인 경우
                newVersion = getString(R.string.string_version_new_info);
            }
        }

        newVersionText.setText(newVersion);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, and initViews must come before showVersionInfo,
        // which writes to currentVersionText and newVersionText without null checks.
        setContentView(R.layout.activity_setting);
        setTopPadding(findViewById(android.R.id.content));
        initViews();

        // Runs after initViews so the switch exists when the response is applied. The network
        // answer arrives later and may replace the preference-based selection set in initViews.
        requestPushTerms();
        //앱 버전 표시
        showVersionInfo();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    /**
     * Clears nothing itself. It broadcasts the CLEAR_CACHE action, which only receivers holding
     * INTENT_PERMISSION can get, and shows no confirmation.
     */
    public void sendRemoveCache() {
        Intent intent = new Intent(GlobalAppDefine.CLEAR_CACHE);
        sendBroadcast(intent, GlobalAppDefine.INTENT_PERMISSION);

    }

    /**
     * Does nothing if called before initViews has assigned the button.
     */
    public void setCallPhoneSwitchChecked(Boolean isChecked) {
        if (callPhonePermissionButton != null) {
            callPhonePermissionButton.setSelected(isChecked);
        }
    }

    /**
     * Does nothing if called before initViews has assigned the button. On Q and above it still
     * updates the hidden button.
     */
    public void setStorageSwitchChecked(Boolean isChecked) {
        if (storagePermissionButton != null) {
            storagePermissionButton.setSelected(isChecked);
        }
    }
}
