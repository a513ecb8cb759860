package com.zallaza.oasis.dto;

import java.io.Serializable;

/**
 * Auto-payment state of a store counter. The Yn fields hold string flags.
 */
public class AutoCounterDto implements Serializable {



    String storeId;
    String counterNo;
    String autoPaymentYn; // Auto Payment Enable Yn
    String checkAutoPaymentKeyYn;
    Integer userNo;
    
    /**
     * checkAutoPaymentKeyYn and userNo stay null until set.
     */
    public AutoCounterDto(String storeId, String counterNo, String autoPaymentYn) {
    	this.storeId = storeId;
    	this.counterNo = counterNo;
		this.autoPaymentYn = autoPaymentYn;
	}
	public String getAutoPaymentYn() {
		return autoPaymentYn;
	}
	public String getCheckAutoPaymentKeyYn() {
		return checkAutoPaymentKeyYn;
	}
	
	public String getCounterNo() {
		return counterNo;
	}
	public String getStoreId() {
		return storeId;
	}
	public Integer getUserNo() {
		return userNo;
	}
	public void setAutoPaymentYn(String autoPaymentYn) {
		this.autoPaymentYn = autoPaymentYn;
	}
	public void setCheckAutoPaymentKeyYn(String checkAutoPaymentKeyYn) {
		this.checkAutoPaymentKeyYn = checkAutoPaymentKeyYn;
	}
	public void setCounterNo(String counterNo) {
		this.counterNo = counterNo;
	}
	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
	public void setUserNo(Integer userNo) {
		this.userNo = userNo;
	}


}
