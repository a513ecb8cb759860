package com.zallaza.oasis.dto;

import java.io.Serializable;

/**
 * A card recognized by the server: number and expiry date (MM/YY).
 */
public class RecognizedCardInfo implements Serializable {

    private String cardNumber;
    private String expireDate;

    public String getCardNumber() {
        return cardNumber;
    }

    public String getExpireDate() {
        return expireDate;
    }
}
