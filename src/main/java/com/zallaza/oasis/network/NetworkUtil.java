package com.zallaza.oasis.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zallaza.oasis.utils.CustomLog;
import com.google.gson.Gson;

/**
 * NetworkUtil.java
 *
 * here we define method for network.
 */
public class NetworkUtil {

    /**
     * isSuccess compares a return code against this value, ignoring case.
     */
    public static final String RETURN_CODE_SUCCESS = "200";
    /**
     * Set on the fallback object by parse when JSON parsing throws, so isSuccess reports false.
     */
    public static final String RETURN_CODE_PARSING_FAILED = "PARSING_FAILED";  //json 파싱 실패

    public static final String RETURN_CODE_FAIL = "FAIL";
    public static final String RETURN_MSG_PARSING_FAILED = "PARSING_FAILED";


    /**
     * 기기 인터넷 연결 유무를 판별합니다 .
     *
     * @param context context
     * @return boolean, 가능하면 true 아니면 false 반환.
     */
    public static boolean isNetworkConnected(Context context) {
        // Returns true only when a mobile, Wi-Fi or WiMAX network is connected. Returns false when
        // no ConnectivityManager is available.
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgr != null) {
            NetworkInfo mobile = mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo wimax = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
            if ((mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected()) || (wimax != null && wimax.isConnected())) {
                return true;
            }
        }
        return false;
    }

    /**
     * BaseResponse 데이터가 유효한지 판단해주는 메서드
     * @param response 검증할 데이터
     * @return 유효한 데이터면 true, 그 이외엔 false 반환.
     */
    public static boolean isSuccess(BaseResponse response) {
        // parse can return null, for example for empty input, and that counts as failure.
        if (response == null) return false;

        CustomLog.w(response.toString());
        return response.getReturnCode().equalsIgnoreCase(RETURN_CODE_SUCCESS);
    }

    /**
     * 주어진 Element 형태로 reponse데이터를 파싱해주는 메서드
     * @param response json응답값
     * @param element 파싱할 Element형태의 응답값.
     * @param <T> 파싱 결과 타입
     * @return 파싱 결과, 파싱 실패 시 PARSING_FAILED 응답 또는 null
     */
    public static <T> T parse(String response, Class<T> element) {
        // Gson returns null for null or empty input. When parsing throws, the method returns a new
        // element instance marked PARSING_FAILED instead. element must extend BaseResponse and have
        // an accessible no-arg constructor, or the result is null.
        Gson gson = new Gson();
        T result = null;
        try {
            result = gson.fromJson(response, element);

        } catch (Exception e) {
            e.printStackTrace();

            try {
                BaseResponse base = (BaseResponse) Class.forName(element.getName()).newInstance();
                base.setReturnCode(RETURN_CODE_PARSING_FAILED);
                base.setReturnMsg(RETURN_MSG_PARSING_FAILED);

                return element.cast(base);

            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
            } catch (InstantiationException e1) {
                e1.printStackTrace();
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            } catch (ClassCastException e1) {
                // An element that is not a BaseResponse has no return code to mark, so it is null.
                e1.printStackTrace();
            }
        }

        CustomLog.w("response =" + response);
        return result;
    }

}
