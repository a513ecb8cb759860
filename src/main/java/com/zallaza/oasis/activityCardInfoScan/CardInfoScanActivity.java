/*
 * Scans a payment card with the back camera: once the CAMERA permission is granted, CameraX binds
 * a preview and an analysis stream whose frames go through ML Kit Latin text recognition on one
 * background thread. Each non-empty recognized text is appended to recognizedTexts, and once more
 * than five are held every further addition posts the whole list to the card-recognition endpoint.
 * A 0000 reply with a valid card number and expiry ends the screen with RESULT_OK and the card
 * info, while 8888 empties the list so collection starts over. The executor and recognizer are
 * released in onDestroy.
 */
package com.zallaza.oasis.activityCardInfoScan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.camera.camera2.interop.Camera2Interop;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zallaza.oasis.R;
import com.zallaza.oasis.base.BaseActivity;
import com.zallaza.oasis.config.GlobalAppDefine;
import com.zallaza.oasis.dto.RecognizedCardInfo;
import com.zallaza.oasis.dto.RecognizedCardInfoRes;
import com.zallaza.oasis.network.NetworkRequest;
import com.zallaza.oasis.utils.CustomLog;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 카드 정보 스캔화면 Activity
*/
public class CardInfoScanActivity extends BaseActivity implements View.OnClickListener {

    public PreviewView previewView;
    public Button manualInputButton;
    public CameraMaskView maskView;
    public ImageView menuBackButton;
    public ExecutorService cameraExecutor;
    /**
     * One recognizer serves every frame; it is closed with the screen.
     */
    public com.google.mlkit.vision.text.TextRecognizer recognizer;
    public Context context;
    /**
     * Raw OCR strings in arrival order; it is emptied only when the server answers 8888, so each
     * request resends every string collected so far.
     */
    public ArrayList recognizedTexts = new ArrayList();

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an instance of this screen already on the back stack
     * instead of stacking a second one.
     */
    public static Intent getLocalIntent(Context context) {
        Intent intent = new Intent(context, CardInfoScanActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    public void loadLaunchParam(Intent intent) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_info_scan);

        previewView = findViewById(R.id.previewView);
        menuBackButton = findViewById(R.id.menuBack);
        manualInputButton = findViewById(R.id.manualInputBtn);
        maskView = findViewById(R.id.maskView);
        context = this;

        // A single thread, so the analyzer handles one frame at a time.
        cameraExecutor = Executors.newSingleThreadExecutor();
        recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
        setClickListeners();
        // The camera is bound only from the grant callback; a denial just shows a toast and leaves
        // the preview empty.
        requestCameraPermission();

    }

    public final void requestCameraPermission(){
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                bindCamera();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                Toast.makeText(context,"카메라 권한을 허용하셔야 카드스캔 이용이 가능합니다.",Toast.LENGTH_SHORT).show();
            }
        };

        TedPermission.create()
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("카메라 정보를 가져오기 위해 아래 권한을 승인해주세요.")
                .setPermissions(Manifest.permission.CAMERA)
                .check();
    }

    @SuppressLint("RestrictedApi")
    public final void bindCamera() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        // The listener runs on the main executor once the provider future has finished, so get()
        // returns without blocking.
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();

                // Preview 생성 및 AF 설정
                Preview.Builder previewBuilder = new Preview.Builder();
                Camera2Interop.Extender ext = new Camera2Interop.Extender(previewBuilder);
                ext.setCaptureRequestOption(CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                ext.setCaptureRequestOption(CaptureRequest.CONTROL_AE_MODE,
                        CaptureRequest.CONTROL_AE_MODE_ON);
                // Exposure compensation of -1 means one compensation step darker than the
                // auto-exposure default.
                ext.setCaptureRequestOption(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION,-1);
                ext.setCaptureRequestOption(CaptureRequest.CONTROL_AWB_MODE,CaptureRequest.CONTROL_AWB_MODE_AUTO);
                // The focus region is the mask view's rectangle in view pixels, read at the moment
                // the provider becomes ready; if the mask has not been laid out yet this is an
                // empty rectangle.
                MeteringRectangle focusRect =
                        new MeteringRectangle(maskView.getCardRect(), MeteringRectangle.METERING_WEIGHT_MAX);
                ext.setCaptureRequestOption(CaptureRequest.CONTROL_AF_REGIONS,
                        new MeteringRectangle[]{focusRect});


                Preview preview = previewBuilder.build();
                preview.setSurfaceProvider(previewView.getSurfaceProvider());

                // With KEEP_ONLY_LATEST the analyzer gets a new frame only after the current
                // ImageProxy is closed, and older frames are dropped, so slow OCR never builds a
                // queue.
                ImageAnalysis imageAnalysis =
                        new ImageAnalysis.Builder()
                                .setTargetResolution(new Size(1920, 1080))
                                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                                .build();

                imageAnalysis.setAnalyzer(cameraExecutor, imageProxy -> {
                    recognizeText(imageProxy);
                });

                // Unbinding first keeps a repeated permission grant from binding the use cases
                // twice.
                cameraProvider.unbindAll();
                // Binding to this activity's lifecycle starts and stops the camera with the
                // screen.
                cameraProvider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageAnalysis);

            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(this));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        cameraExecutor.shutdown();
        recognizer.close();
    }

    public final void setClickListeners(){
        menuBackButton.setOnClickListener(this);
        manualInputButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Both buttons close the screen without setting a result, so the caller receives
        // RESULT_CANCELED.
        if(id == R.id.menuBack || id == R.id.manualInputBtn){
            finish();
            overridePendingTransition(0, R.anim.slide_bottom_out);
        }
    }


    /* OCR 감지 */
    public final void recognizeText(ImageProxy imageProxy) {
        // Passing the frame's rotation lets ML Kit read the text upright whatever the sensor
        // orientation.
        InputImage image = InputImage.fromMediaImage(
                Objects.requireNonNull(imageProxy.getImage()),
                imageProxy.getImageInfo().getRotationDegrees()
        );

        // The proxy is closed in the completion listener, which fires after success or failure.
        // This frees the frame so the analyzer receives the next one.
        recognizer.process(image)
                .addOnSuccessListener(visionText -> {

                    handleRecognizedText(visionText);

                })
                .addOnFailureListener(e -> Log.e("OCR", "Error: " + e.getMessage()))
                .addOnCompleteListener(task -> imageProxy.close());
    }


    public final void handleRecognizedText(Text fullText) {
        String resultText = fullText.getText();
        // Frames where no text was found are dropped and never count toward the list.
        if(!TextUtils.isEmpty(resultText)){
            CustomLog.d("OCR 인식된 전체 텍스트: " + resultText);

            addRecognizedText(resultText);
        }
    }

    public final void addRecognizedText(String recognizedValue) {
        CustomLog.d("OCR 인식된 전체 텍스트: " + recognizedValue);
        recognizedTexts.add(recognizedValue);
        // Size above 5 means the sixth string triggers the first request. Every later string sends
        // another, so the seventh posts seven strings.
        if(recognizedTexts.size() > 5){
            NetworkRequest networkRequest = new NetworkRequest(this);
            networkRequest.addBodyParam(buildRequestBody());
            networkRequest.jsonRequestAPI(Request.Method.POST, GlobalAppDefine.URL_REQUEST_RECOGNIZE_CARD, new NetworkRequest.OnNetworkResponseListener() {
                @Override
                public void onSuccess(String response) {
                    Gson gson = new Gson();
                    RecognizedCardInfoRes recognizedCardInfoRes = gson.fromJson(response, RecognizedCardInfoRes.class);
                    if(recognizedCardInfoRes != null){
                        // 0000 is the only code that can end the screen and 8888 resets
                        // collection. Any other code, and any network failure, changes nothing, so
                        // the next recognized text simply retries.
                        if("0000".equals(recognizedCardInfoRes.getResultCode())){
                            if(recognizedCardInfoRes.getData() != null){
                                // Accepts only a 16-character card number and an expiry that
                                // contains a slash and splits on it into exactly two parts: 12/27
                                // passes, 1227 and 12/2/7 do not. A reply that fails this leaves
                                // scanning running.
                                if(!TextUtils.isEmpty(recognizedCardInfoRes.getData().getCardNumber()) &&
                                        !TextUtils.isEmpty(recognizedCardInfoRes.getData().getExpireDate()) &&
                                        recognizedCardInfoRes.getData().getCardNumber().length() == 16 &&
                                        recognizedCardInfoRes.getData().getExpireDate().contains("/") &&
                                        recognizedCardInfoRes.getData().getExpireDate().split("/").length == 2) {

                                    returnCardInfo(recognizedCardInfoRes.getData());

                                }
                            }
                        }else if("8888".equals(recognizedCardInfoRes.getResultCode())){
                            // 리스트 초기화후 스캔재개.
                            recognizedTexts.clear();
                        }
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                }
            });
        }
    }

    /* 결과 리턴후 액티비티 종료 */
    public final void returnCardInfo(RecognizedCardInfo recognizedCardInfo) {
        Intent resultIntent = new Intent();
        // The card info is stored as an intent extra under WEB_KEY_CARD_INFO, so it must be
        // Parcelable or Serializable to travel back to the caller.
        resultIntent.putExtra(GlobalAppDefine.WEB_KEY_CARD_INFO, recognizedCardInfo);
        setResult(RESULT_OK, resultIntent);
        finish();
    }


    public final JSONObject buildRequestBody() {
        JSONObject jsonBody = new JSONObject();
        try {
            // new JSONArray(Collection) wraps every collected string in order. The array is sent
            // under the key cardDataList.
            JSONArray listParams = new JSONArray(recognizedTexts);
            jsonBody.putOpt("cardDataList", listParams);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        CustomLog.d("JOSON BODY" + jsonBody);
        return jsonBody;
    }

}
