package com.zallaza.oasis.dto;

/**
 * Login result carrying tokens, user number and an optional follow-up URL.
 */
public class LoginDto extends BaseBean{
	private String token;
	private String refresh_token;
	/**
	 * False unless set.
	 */
	private boolean isOk;
	private Integer userNo;
	private String nextUrl;
	
	public String getNextUrl() {
		return nextUrl;
	}

	public String getRefresh_token() {
		return refresh_token;
	}
	public String getToken() {
		return token;
	}
	public Integer getUserNo() {
		return userNo;
	}
	public boolean isOk() {
		return isOk;
	}
	public void setNextUrl(String nextUrl) {
		this.nextUrl = nextUrl;
	}
	public void setOk(boolean isOk) {
		this.isOk = isOk;
	}
    public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}
    public void setToken(String token) {
		this.token = token;
	}
	public void setUserNo(Integer userNo) {
		this.userNo = userNo;
	}
}
