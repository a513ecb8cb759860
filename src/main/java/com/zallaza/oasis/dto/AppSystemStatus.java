package com.zallaza.oasis.dto;

import com.zallaza.oasis.network.BaseResponse;

/**
 * Server system status: status "ON", or "OFF"/"OF" with a notice image at imgUrl.
 */
public class AppSystemStatus extends BaseResponse {

    private String status;
    private String imgUrl;

    public String getStatus() {
        return status;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
