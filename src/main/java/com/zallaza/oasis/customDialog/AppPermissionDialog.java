package com.zallaza.oasis.customDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageButton;

import com.zallaza.oasis.R;

/**
 * Dialog whose OK and cancel buttons are wired by the caller. The layout is inflated in the
 * constructor, so both buttons exist as soon as the object is built.
 */
public class AppPermissionDialog extends Dialog {

	public AppPermissionDialog(Context context) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_permission_dialog);
		// A transparent window background lets the layout's own background show without the
		// default dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	  	
	  	
	  	okButton = findViewById(R.id.button_ok);		
	  	cancelButton = findViewById(R.id.button_cancle);
	  	
	}
	public Context context;
	public ImageButton okButton,cancelButton;
	
    /**
     * Replaces any earlier listener. Nothing here dismisses the dialog, so the listener must do
     * it.
     */
    public void setOkButton(android.view.View.OnClickListener onClickListener) {
    	okButton.setOnClickListener(onClickListener);
    }
    public void setCancleButton(android.view.View.OnClickListener onClickListener) {
    	cancelButton.setOnClickListener(onClickListener);
    }
	
	public static AppPermissionDialog uniqueInstance;

}
