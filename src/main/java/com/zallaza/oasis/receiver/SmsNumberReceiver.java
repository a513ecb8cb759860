/*
 * Handles only the SMS Retriever broadcast and requires a SUCCESS status. It takes the first run
 * of four or more digits from the message text and passes it to the listener. Any other status is
 * only logged, and a message with no such run, or a missing listener, gives no callback.
 */
package com.zallaza.oasis.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.zallaza.oasis.utils.CustomLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS Retriever broadcast and hands the verification number in the message to the
 * listener.
 */
public class SmsNumberReceiver extends BroadcastReceiver {

    /**
     * The verification number: the first run of four or more digits in the message.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("\\d{4,}");

    /**
     * Stays null until set; a broadcast arriving before then is parsed and dropped.
     */
    private SmsNumberListener listener;

    public interface SmsNumberListener {
        void onSmsNumber(String smsNumber);
    }

    public void setSmsNumberListener(SmsNumberListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) return;
        Status status = intent.getParcelableExtra(SmsRetriever.EXTRA_STATUS);
        // Every other status code, such as a timeout, ends here.
        if (status == null || status.getStatusCode() != CommonStatusCodes.SUCCESS) {
            CustomLog.d("SmsNumberReceiver status : " + status);
            return;
        }
        String message = intent.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
        // A missing text is matched as empty, so no number is found. In "Your code is 123456." the
        // match is 123456, while "123" alone would not match.
        Matcher matcher = NUMBER_PATTERN.matcher(message == null ? "" : message);
        if (matcher.find() && listener != null) {
            listener.onSmsNumber(matcher.group());
        }
    }
}
