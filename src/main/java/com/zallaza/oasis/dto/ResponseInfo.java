package com.zallaza.oasis.dto;

import com.zallaza.oasis.network.BaseResponse;

/**
 * Base of responses carrying result_code ("0000" on success) and message.
 */
public class ResponseInfo extends BaseResponse {

    private String result_code;
    private String message;

    public String getResultCode() {
        return result_code;
    }

    public String getMessage() {
        return message;
    }
}
