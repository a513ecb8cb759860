/*
 * Shows the marketing-push consent page: either button stores the choice in OasisPreferenceManager
 * and then asks PermissionActivity to move on, which finishes the flow with RESULT_OK.
 */
package com.zallaza.oasis.activityPermission;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.zallaza.oasis.R;
import com.zallaza.oasis.config.OasisPreferenceManager;

public class PermissionPushFragment extends Fragment implements View.OnClickListener {

    public PermissionActivity activity;
    public Button okButton, cancelButton;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_ok) {
            OasisPreferenceManager.getInstance().setMarketingPush(true);
        } else if (id == R.id.button_cancle) {
            OasisPreferenceManager.getInstance().setMarketingPush(false);
        }
        // Runs for both buttons, so declining still completes the flow.
        activity.nextPage(PermissionActivity.PermissionPush_Fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_permission_push, container, false);
        // The cast needs the fragment to be hosted by PermissionActivity; any other host throws
        // ClassCastException.
        activity = (PermissionActivity) getActivity();

        okButton = view.findViewById(R.id.button_ok);
        cancelButton = view.findViewById(R.id.button_cancle);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        return view;
    }

}
