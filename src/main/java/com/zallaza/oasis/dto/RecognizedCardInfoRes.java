package com.zallaza.oasis.dto;

/**
 * Response holding one RecognizedCardInfo, which is null until set.
 */
public class RecognizedCardInfoRes extends ResponseInfo {
	
	public RecognizedCardInfo getData() {
		return data;
	}

	public void setData(RecognizedCardInfo data) {
		this.data = data;
	}

	private RecognizedCardInfo data;	

}
