/*
 * Drives the main screen's web links to open the QR code and card scanner screens for a result,
 * plays a camera decode or recognized card text into them, and checks what each screen returns and
 * what the main page loads next. setUp saves a native login, grants the camera, gives the media
 * player shadow a provider for the beep and builds MainActivity. openFromMain keeps the started
 * request in a field, and returnToMain and later rebuilds reuse it, so a screen must be opened
 * through openFromMain before its result is handed back. Scanned codes point at the test server's
 * /qr endpoint, with the counter query URL-encoded into a single parameter.
 */
package com.zallaza.oasis;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.zallaza.oasis.activityCardInfoScan.CardInfoScanActivity;
import com.zallaza.oasis.activityMain.MainActivity;
import com.zallaza.oasis.activityQrCode.QrCodeScannerActivity;
import com.zallaza.oasis.base.BaseActivity;
import com.zallaza.oasis.config.OasisPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanTest extends AppTestBase {

    private MainActivity main;
    /**
     * The request from the last openFromMain; returnToMain sends its intent back to the main
     * screen, so it is null until a screen has been opened.
     */
    private ShadowActivity.IntentForResult request;

    @Before
    public void setUp() {
        OasisPreferenceManager.getInstance().setSaveLoginInfo("LOGIN_TYPE_NATIVE", "tester", "test1234", false, true, 1001);
        // Granted before any scanner opens, so the scanner screens find the camera permission
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // the scanner's beep plays on this host's media player
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // setup() runs create, start and resume, so the web view and its client exist before
        // openFromMain uses them.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
    }

    // The scanner screen as the main page's link opens it for a result.
    private <T extends Activity> T openFromMain(String menu, int requestCode, Class<T> screen) {
        WebView web = main.findViewById(R.id.mainWebview);
        // Calling the client directly plays a tap on the page's link without loading anything; the
        // main screen answers by starting the menu's screen for a result.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "oasiskr://app?menu=" + menu);
        request = shadowOf(main).getNextStartedActivityForResult();
        // The request code tells which screen the menu maps to and is what main matches when the
        // result comes back.
        assertEquals(requestCode, request.requestCode);
        // Built from the very intent main sent, so the screen sees the same extras the real start
        // would carry.
        return Robolectric.buildActivity(screen, request.intent).setup().get();
    }

    private void returnToMain(Activity screen) {
        // Hands the screen's result code and data to main as if the screen had finished, matched
        // to the recorded request.
        shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private String mainUrl() {
        return shadowOf((WebView) main.findViewById(R.id.mainWebview)).getLastLoadedUrl();
    }

    private BarcodeResult code(String counter) throws Exception {
        // Example: counter "storeId=101&counterNo=2" becomes base +
        // "/qr?data=storeId%3D101%26counterNo%3D2", so the whole counter query travels inside the
        // one data parameter.
        String text = server.baseUrl() + "/qr?data=" + URLEncoder.encode(counter, "UTF-8");
        return new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
    }

    private QrCodeScannerActivity scan(String counter) throws Exception {
        QrCodeScannerActivity qr = openFromMain("qrCode", BaseActivity.OFFLINE_ORDER, QrCodeScannerActivity.class);
        // Calling the scanner's callback directly stands for the camera decoding this code.
        qr.barcodeCallback.barcodeResult(code(counter));
        return qr;
    }

    private String popupText() {
        // The cast throws if the latest dialog is not a MaterialDialog.
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    @Test
    public void counterCodeWithAutoPaymentOpensTheCounterAndMainLoadsTheOrderPage() throws Exception {
        QrCodeScannerActivity qr = scan("storeId=101&counterNo=2&autoPaymentYn=Y");
        // With auto payment the screen finishes only after asynchronous work, hence the wait;
        // without it (next test) it is already finishing right after the scan.
        idleUntil("counter opened", qr::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(qr).getResultCode());
        returnToMain(qr);
        // storeId and counterNo reach the order page URL; autoPaymentYn does not.
        assertEquals(server.baseUrl() + "/offline/order?storeId=101&counterNo=2", mainUrl());
    }

    @Test
    public void counterCodeWithoutAutoPaymentReturnsTheScannedCounter() throws Exception {
        QrCodeScannerActivity qr = scan("storeId=202&counterNo=1&autoPaymentYn=N");
        assertTrue(qr.isFinishing());
        returnToMain(qr);
        assertEquals(server.baseUrl() + "/offline/order?storeId=202&counterNo=1", mainUrl());
    }

    @Test
    public void counterCodeErrors() throws Exception {
        // A code without counterNo is refused with a popup and the scanner stays open.
        QrCodeScannerActivity qr = scan("storeId=101&autoPaymentYn=Y");
        assertEquals(app.getString(R.string.auto_conter_qrcode_error), popupText());
        assertFalse(qr.isFinishing());
        // the camera keeps reporting a code in view: only a different one is handled
        Dialog shown = ShadowDialog.getLatestDialog();
        qr.barcodeCallback.barcodeResult(code("storeId=101&autoPaymentYn=Y"));
        // The same dialog is still latest, so the repeated code made no new popup.
        assertSame(shown, ShadowDialog.getLatestDialog());

        // storeId 999 carries a counterNo, so it passes the local check and is refused only by the
        // server, whose message the popup shows.
        qr = scan("storeId=999&counterNo=1&autoPaymentYn=Y");
        idleUntil("server refusal", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals("등록되지 않은 매장입니다.", popupText());
        assertFalse(qr.isFinishing());
    }

    @Test
    public void recognizedCardReturnsToMain() {
        CardInfoScanActivity card = openFromMain("cardScan", BaseActivity.CARD_INFO, CardInfoScanActivity.class);
        for (int frame = 0; frame < 6; frame++) {
            // Example: "1234 5678 9012 3456" and "VALID THRU 12/27" become the page call
            // setCardInfo('1234567890123456','12/27'), the spaces dropped from the number.
            card.addRecognizedText("SHOP BANK\n1234 5678 9012 3456\nVALID THRU 12/27");
        }
        idleUntil("card recognized", card::isFinishing);
        returnToMain(card);
        assertEquals("javascript:setCardInfo('1234567890123456','12/27')", mainUrl());
    }

    @Test
    public void unrecognizedCardClearsTheTextsAndScanningGoesOn() {
        CardInfoScanActivity card = openFromMain("cardScan", BaseActivity.CARD_INFO, CardInfoScanActivity.class);
        for (int frame = 0; frame < 6; frame++) {
            card.addRecognizedText("SHOP BANK\nHONG GILDONG");
        }
        // Text without a card number empties the collected texts instead of finishing, so later
        // frames start a new round.
        idleUntil("8888 answer", card.recognizedTexts::isEmpty);
        assertFalse(card.isFinishing());
    }

    @Test
    public void backAndManualInputCancelTheCardScan() {
        CardInfoScanActivity card = openFromMain("cardScan", BaseActivity.CARD_INFO, CardInfoScanActivity.class);
        card.findViewById(R.id.menuBack).performClick();
        assertTrue(card.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(card).getResultCode());

        // A fresh card screen is built from the same request intent, since the first one is
        // already finishing.
        card = Robolectric.buildActivity(CardInfoScanActivity.class, request.intent).setup().get();
        card.findViewById(R.id.manualInputBtn).performClick();
        assertTrue(card.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(card).getResultCode());
    }
}
