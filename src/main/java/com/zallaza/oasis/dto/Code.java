package com.zallaza.oasis.dto;

/**
 * 공통 코드 DTO
 */

public class Code {

	 /**
	  * Fields of one common code entry and its group.
	  */
	 private String code;
	 private String codeGrp;
	 private String codeGrpNm; 
	 private String codeNm;
	 private String codeType;
	public String getCode() {
		return code;
	}
	public String getCodeGrp() {
		return codeGrp;
	}
	public String getCodeGrpNm() {
		return codeGrpNm;
	}
	public String getCodeNm() {
		return codeNm;
	}
	public String getCodeType() {
		return codeType;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setCodeGrp(String codeGrp) {
		this.codeGrp = codeGrp;
	}
	public void setCodeGrpNm(String codeGrpNm) {
		this.codeGrpNm = codeGrpNm;
	}
	public void setCodeNm(String codeNm) {
		this.codeNm = codeNm;
	}
	public void setCodeType(String codeType) {
		this.codeType = codeType;
	}	
	
	
}
