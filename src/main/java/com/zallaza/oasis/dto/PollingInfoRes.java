package com.zallaza.oasis.dto;

/**
 * Wraps one AutoCounterDto, which is null until set.
 */
public class PollingInfoRes extends ResponseInfo {

	 private AutoCounterDto pollingInfo;
	public AutoCounterDto getPollingInfo() {
		return pollingInfo;
	}
	public void setPollingInfo(AutoCounterDto pollingInfo) {
		this.pollingInfo = pollingInfo;
	}

	
}
