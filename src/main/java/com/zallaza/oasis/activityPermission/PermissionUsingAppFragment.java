/*
 * Shows the app-permission page. Its OK button requests the notification permission where the
 * platform requires it, then records the app-permission flag and moves PermissionActivity to the
 * push page.
 */
package com.zallaza.oasis.activityPermission;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.zallaza.oasis.R;
import com.zallaza.oasis.config.OasisPreferenceManager;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;

import java.util.List;

public class PermissionUsingAppFragment extends Fragment {

    public PermissionActivity activity;
    public Button okButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_permission_using_app, container, false);
        // As in the push page, the host must be PermissionActivity or this cast throws.
        activity = (PermissionActivity) getActivity();

        okButton = view.findViewById(R.id.button_ok);
        okButton.setOnClickListener(v -> requestAppPermission());

        return view;
    }

    // 앱 권한 얻기
    private void requestAppPermission() {
        // API 33 이상에서만 알림 권한 요청
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) grantAppPermission();
        else
            TedPermission.create()
                    .setPermissionListener(permissionListener)
                    .setDeniedMessage("서비스 이용을 위해 아래 권한을 요청합니다. 권한은 마이페이지 설정에서 확인 가능합니다.")
                    .setPermissions(Manifest.permission.POST_NOTIFICATIONS)
                    .check();
    }

    /**
     * Below API 33 (TIRAMISU) no runtime request is made and this runs straight away; from 33 up
     * it runs from permissionListener after TedPermission's check.
     */
    public final void grantAppPermission() {

        OasisPreferenceManager.getInstance().setAppPermission(true);
        // Moves the pager to the push page through the fragment id, not the page position.
        activity.nextPage(PermissionActivity.PermissionUsingApp_Fragment);
    }

    /**
     * Both callbacks call grantAppPermission, so a denied POST_NOTIFICATIONS request still sets
     * the app-permission flag and advances to the push page.
     */
    public PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            grantAppPermission();
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            grantAppPermission();
        }
    };
}
