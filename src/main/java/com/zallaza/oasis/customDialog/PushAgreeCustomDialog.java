package com.zallaza.oasis.customDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zallaza.oasis.R;
import com.zallaza.oasis.utils.DateFormatUtil;

/**
 * One-button message dialog with title, body and optional info text. The views are ready right
 * after construction.
 */
public class PushAgreeCustomDialog extends Dialog implements android.view.View.OnClickListener {

	public Button okButton;
	public TextView titleView,bodyView,infoView;
	public Context context;
    public PushAgreeCustomDialog(Context context) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.push_agree_custom_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		okButton = findViewById(R.id.button_ok);
		// By default OK only dismisses.
		okButton.setOnClickListener(this);
		titleView = findViewById(R.id.pop_title);
		bodyView = findViewById(R.id.pop_message);
		infoView = findViewById(R.id.info_message);
	}

    public String getCurrentDateFormat() {
    	return DateFormatUtil.getCurrentDateFormatOriginal();
    }
    
    @Override
	public void onClick(View v) {
		// Only the OK button is handled; clicks from any other view are ignored.
		if(v.equals(okButton)) {
			this.dismiss();
		}
		
	}
    public void setBodymsg(CharSequence body) {
    	bodyView.setText(body);
    }

    /**
     * GONE, not INVISIBLE, so the hidden info line takes no space.
     */
    public void setInfoMessageVisibility(boolean isVisible) {
        if(isVisible) {
            infoView.setVisibility(View.VISIBLE);
        } else {
            infoView.setVisibility(View.GONE);
        }
    }
    public void setInfomsg(CharSequence info) {
        infoView.setText(info);
    }


	/**
	 * Replaces the default dismiss listener. After this call OK no longer closes the dialog unless
	 * the new listener does.
	 */
	public void setOkButton(android.view.View.OnClickListener onClickListener) {
    	okButton.setOnClickListener(onClickListener);
    }
 
	public void setTitlemsg(CharSequence title) {
    	titleView.setText(title);
    }
	
}
