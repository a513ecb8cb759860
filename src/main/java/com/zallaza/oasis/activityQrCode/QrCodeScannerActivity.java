/*
 * Scans a QR or Code 39 code with the back camera and turns it into counter details
 * (AutoCounterDto) that are returned to the caller. From each decoded text the "data" query
 * parameter is taken, URL-decoded and parsed by StringUtil. handleCounter then rejects incomplete
 * results with a popup, finishes at once with the parsed details, or, when auto payment is
 * requested, posts them to the server and finishes with the details the server returns. scannedUrl
 * is shared state: it holds the launch extra, suppresses repeated decodes of the same text, and is
 * parsed directly once camera permission is granted. The scanner view is built before permission
 * is requested so that the permission callbacks can resume it.
 */
package com.zallaza.oasis.activityQrCode;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zallaza.oasis.R;
import com.zallaza.oasis.base.BaseActivity;
import com.zallaza.oasis.config.GlobalAppDefine;
import com.zallaza.oasis.config.OasisPreferenceManager;
import com.zallaza.oasis.dto.AutoCounterDto;
import com.zallaza.oasis.dto.PollingInfoRes;
import com.zallaza.oasis.network.NetworkRequest;
import com.zallaza.oasis.network.NetworkUtil;
import com.zallaza.oasis.utils.StringUtil;
import com.zallaza.oasis.utils.Utils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class QrCodeScannerActivity extends BaseActivity {
    /**
     * Serves both as the intent extra key for the launch value and as the name of the query
     * parameter read from scanned codes.
     */
    public static String DATA = "data";

    public DecoratedBarcodeView barcodeView;
    public BeepManager beepManager;
    /**
     * Last decoded text, or the launch value before any scan has happened.
     */
    public String scannedUrl = null;
    public Dialog progressDialog = null;

    public Context context;

    /**
     * decodeContinuous calls this for every successful decode, so the same code can arrive many
     * times in a row.
     */
    public BarcodeCallback barcodeCallback = new BarcodeCallback() {

        @Override
        public void barcodeResult(BarcodeResult result) {

            // scannedUrl is set before the code is checked, so a code that handleCounter rejects
            // stays ignored until a different text is decoded.
            if(result.getText() == null || result.getText().equals(scannedUrl)) {
                // Prevent duplicate scans
                return;
            }

            beepManager.playBeepSoundAndVibrate();
            scannedUrl = result.getText();

            Uri scannedUri = Uri.parse(scannedUrl);
            String value;
            value = scannedUri.getQueryParameter(DATA);

            if (value == null) {
                // No data parameter: treat as an invalid code
                handleCounter(null);
                return;
            }

            try {
                // Turns '+' into a space and %XX sequences into characters before parsing.
                value = URLDecoder.decode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {

                // UTF-8 is a charset every Java platform must support, so this path is not
                // expected to run.
                throw new RuntimeException(e);
            }
            AutoCounterDto autoCounterDto = StringUtil.getAutoCounterPram(value);

            handleCounter(autoCounterDto);
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    // ************************************************************************
    // ****************************** Static Method ***************************
    // ************************************************************************

    public static Intent getLocalIntent(Context context, String strData) {
        Intent intent = new Intent(context, QrCodeScannerActivity.class);
        // The value reaches scannedUrl through loadLaunchParam and is parsed once camera
        // permission is granted.
        intent.putExtra(DATA, strData);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    @Override
    public void loadLaunchParam(Intent launchParamIntent) {
        // Null when the extra is absent, which leaves the permission callback nothing to parse.
        scannedUrl = launchParamIntent.getStringExtra(DATA);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_scanner);
        setTopPadding(findViewById(android.R.id.content));
        // Both progressDialog and context are set before requestCameraPermission, whose callbacks
        // use context for the toast and can reach progressDialog through handleCounter.
        progressDialog = Utils.getCustomProgressDialog(QrCodeScannerActivity.this);
        context = QrCodeScannerActivity.this;

        setupScanner();
        requestCameraPermission();
    }


    @Override
    public void onResume() {
        super.onResume();
        barcodeView.setStatusText(null);
        // Camera preview and decoding run only between onResume and onPause.
        barcodeView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    private void requestCameraPermission() {

        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                if(barcodeView != null) {
                    barcodeView.resume();
                }

                // A launch value goes to StringUtil.getAutoCounterPram as it is, without the
                // query-parameter extraction and URL decoding applied to scanned codes.
                if(!TextUtils.isEmpty(scannedUrl)) {
                    AutoCounterDto autoCounterDto = StringUtil.getAutoCounterPram(scannedUrl);
                    handleCounter(autoCounterDto);
                }
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                Toast.makeText(context, "카메라 권한을 허용하셔야 무인점포 이용이 가능합니다.", Toast.LENGTH_SHORT).show();
                // The preview is resumed even when permission is denied.
                if(barcodeView != null) {
                    barcodeView.resume();
                }
            }

        };

        TedPermission.create()
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("카메라 정보를 가져오기 위해 아래 권한을 승인해주세요.")
                .setPermissions(Manifest.permission.CAMERA)
                .check();
    }

    private void setupScanner() {
        Collection<BarcodeFormat> qrScan;
        // Both formats are decoded, but only the text's "data" query parameter is used afterwards.
        qrScan = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);

        barcodeView = findViewById(R.id.qrCodeScanner);
        CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        try {
            // Uses the first back-facing camera that the camera2 API reports. If none is found,
            // the scanner keeps its default camera settings.
            for (String cameraId : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics
                        = cameraManager.getCameraCharacteristics(cameraId);
                Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                    CameraSettings cameraSettings = new CameraSettings();
                    // camera2 ids are strings. A non-numeric id throws here and, like any
                    // camera-service error, is caught below, which leaves the default settings in
                    // place.
                    cameraSettings.setRequestedCameraId(Integer.parseInt(cameraId));
                    barcodeView.getBarcodeView().setCameraSettings(cameraSettings);
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(qrScan));
        barcodeView.decodeContinuous(barcodeCallback);

        beepManager = new BeepManager(this);
    }

    /**
     * 자동정산기 카운터 정보 다음 화면으로 전달
     */
    public final void handleCounter(AutoCounterDto autoCounterDto) {
        // Example: a parsed result with a store id but no counter number takes this branch, so the
        // popup appears and the scanner stays open.
        if (autoCounterDto == null || autoCounterDto.getStoreId() == null || autoCounterDto.getCounterNo() == null) {
            showCommonPopup(getString(R.string.auto_conter_qrcode_error), null);
        } else {
            // Only an exact "Y" requests auto payment. A null, "N" or any other value finishes
            // with the scanned details.
            if("Y".equals(autoCounterDto.getAutoPaymentYn())) {
                requestAutoPayment(autoCounterDto);
            } else {
                finishWithCounter(autoCounterDto);
            }
        }
    }

    public final void requestAutoPayment(AutoCounterDto autoCounterDto) {
        // The request shows a dialog and its callbacks act on this activity, so nothing is sent
        // once the activity is finishing.
        if (isFinishing() || autoCounterDto == null) {
            return;
        }

        String strUrl = GlobalAppDefine.URL_REQUEST_AUTOCOUNTER_OPEN;

        if(!progressDialog.isShowing()) {
            progressDialog.show();
        }

        // The stored user number is sent as its decimal string.
        final String userNo = String.valueOf(OasisPreferenceManager.getInstance().getUserNo());

        NetworkRequest networkRequest = new NetworkRequest(this);
        networkRequest.addParam("storeId", autoCounterDto.getStoreId());
        networkRequest.addParam("counterNo", autoCounterDto.getCounterNo());
        networkRequest.addParam("userNo", userNo);
        networkRequest.addParam("autoPaymentYn", autoCounterDto.getAutoPaymentYn());

        networkRequest.requestNewAPI(Request.Method.POST, strUrl,  new NetworkRequest.OnNetworkResponseListener() {
            @Override
            public void onSuccess(String response) {
                // The response can arrive after the activity has finished, in which case nothing
                // is shown.
                if (isFinishing()) return;

                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                PollingInfoRes pollingInfoRes = NetworkUtil.parse(response, PollingInfoRes.class);
                // Success needs result code "0000" and a non-null polling info. The server's
                // object, not the scanned one, becomes the result.
                if(pollingInfoRes != null
                        && pollingInfoRes.getResultCode().equals("0000")
                        && pollingInfoRes.getPollingInfo() != null) {

                    AutoCounterDto autoPayResponseDto = pollingInfoRes.getPollingInfo();
                    finishWithCounter(autoPayResponseDto);
                } else {
                    // Uses the server's message when there is one. Otherwise, including when the
                    // body could not be parsed, it falls back to the network-disconnect text.
                    String errorMsg = pollingInfoRes == null ? null : pollingInfoRes.getMessage();
                    if(TextUtils.isEmpty(errorMsg)) {
                        errorMsg = getString(R.string.error_message_network_disconnect);
                    }
                    showCommonPopup(errorMsg, null);
                }

                }

            @Override
            public void onFailure(VolleyError error) {
                if (isFinishing()) {
                    return;
                }

                onNativeLoginFail();
                showCommonPopup(getString(R.string.error_message_network_disconnect), null);

                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public final void finishWithCounter(AutoCounterDto autoCounterDto) {
        Intent intent = new Intent();
        // AutoCounterDto goes through Intent.putExtra, so it travels as a Parcelable or
        // Serializable extra.
        intent.putExtra(GlobalAppDefine.WEB_KEY_AUTOCOUNTERDTO, autoCounterDto);
        setResult(RESULT_OK, intent);
        finish();
    }
}
