package com.zallaza.oasis.customDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.zallaza.oasis.R;
import com.squareup.picasso.Picasso;

/**
 * App System 서비스공지 Dialog.
 */
public class AppSystemStatusDialog extends Dialog implements View.OnClickListener {
    // 생성자로 전달받은 변수들.
    public Context context;
    public AppSystemStatusListener listener;
    public String imageUrl;

    /**
     * 생성자.
     *
     * @param context - 부른 이의 context
     */
    public AppSystemStatusDialog(Context context, String imageUrl, AppSystemStatusListener listener) {
        super(context);
        this.context = context;
        this.imageUrl = imageUrl;
        this.listener = listener;
        // The layout is not inflated here but in onCreate, so views exist only once the dialog is
        // shown.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.positive_btn:
                if (listener != null) {
                    // The listener runs before the dialog is dismissed.
                    listener.dialogOk();
                }
                dismiss();
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_system_status);
        // Back and outside taps do not close it, so the positive button is the only way out.
        setCancelable(false);

        ImageView imageView = findViewById(R.id.guideImg);
        findViewById(R.id.positive_btn).setOnClickListener(this);

        // With a null or empty URL, the image view is left as the layout defines it.
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.with(context).load(imageUrl).into(imageView);
        }

    }

    public interface AppSystemStatusListener {
        void dialogOk();
    }
}
