package com.zallaza.oasis.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * PermissionUtil에 대한 클래스 입니다.<br>
 * Android 6.0에서의 Permission 확인 기능입니다.
 */
public class PermissionUtil {

    //외부저장소
    public final static String WRITE_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    //카메라
    public final static String CAMERA = Manifest.permission.CAMERA;
    //연락처
    public final static String READ_CONTACTS = Manifest.permission.READ_CONTACTS;
    //위치
    public final static String LOCATION_FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    //전화
    public final static String CALL_PHONE = Manifest.permission.CALL_PHONE;

    /**
     * 버전 확인 없이 항상 true를 반환합니다.<br>
     * @return 항상 true.
     */
    public static boolean isVersionMarshmallow() {
        // Because this always returns true, every has*Granted method below always returns the
        // result of the runtime check.
        return true;
    }

    /**
     * Only reads the current grant state and never asks the user. ContextCompat also answers on
     * devices older than 6.0.
     */
    public static boolean checkSelfPermission(Context context, String permissionName) {
        if (ContextCompat.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * 외부저장소에 대한 권한 부여가 되었는지 확인합니다.
     * @param context compat 버전에서는 app context를 쓰면 된다.
     * @return 구버전이거나 권한부여가 되어있으면 true
     */
    public static boolean hasStorageGranted(Context context) {
    	// Returns false until the user has granted the permission, even on first launch.
    	if(isVersionMarshmallow()) {
            return checkSelfPermission(context, WRITE_STORAGE);
    	}
        return true;
    }

    /**
     * 카메라에 대한 권한 부여가 되었는지 확인합니다.
     * @param context compat 버전에서는 app context를 쓰면 된다.
     * @return 구버전이거나 권한부여가 되어있으면 true
     */
    public static boolean hasCameraGranted(Context context) {
        if(isVersionMarshmallow()) {
            return checkSelfPermission(context, CAMERA);
        }
        return true;
    }

    /**
     * 연락처에 대한 권한 부여가 되었는지 확인합니다.
     * @param context compat 버전에서는 app context를 쓰면 된다.
     * @return 구버전이거나 권한부여가 되어있으면 true
     */
    public static boolean hasContactsGranted(Context context) {
        if(isVersionMarshmallow()) {
            return checkSelfPermission(context, READ_CONTACTS);
        }
        return true;
    }

    /**
     * 위치에 대한 권한 부여가 되었는지 확인합니다.
     * @param context compat 버전에서는 app context를 쓰면 된다.
     * @return 구버전이거나 권한부여가 되어있으면 true
     */
    public static boolean hasLocationGranted(Context context) {
        // Checks fine location only; a user who granted only coarse location gets false.
        if(isVersionMarshmallow()) {
            return checkSelfPermission(context, LOCATION_FINE);
        }
        return true;
    }

    /**
     * 전화에 대한 권한 부여가 되었는지 확인합니다.
     * @param context compat 버전에서는 app context를 쓰면 된다.
     * @return 구버전이거나 권한부여가 되어있으면 true
     */
    public static boolean hasPhoneGranted(Context context) {
        if(isVersionMarshmallow()) {
            return checkSelfPermission(context, CALL_PHONE);
        }
        return true;
    }
}
