/*
 * Lets page JavaScript speak text and stop speech through one TextToSpeech engine; the constructor
 * starts it and sets Korean once it reports success.
 */
package com.zallaza.oasis.webview;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.webkit.JavascriptInterface;

import java.util.Locale;

public class TTSBridge {

    public TextToSpeech tts;

    public TTSBridge(Context context) {
        tts = new TextToSpeech(context, status -> {
            if (status == TextToSpeech.SUCCESS) {
                tts.setLanguage(Locale.KOREAN);    // 한국어 설정
            }
        });
    }

    @JavascriptInterface
    public void speak(String text) {

        if (tts != null) {
            // QUEUE_FLUSH drops speech still queued or playing, so each call replaces the last.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
        }
    }

    @JavascriptInterface
    public void stop() {

        if (tts != null) {
            tts.stop();
        }
    }
}
