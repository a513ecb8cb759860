package com.zallaza.oasis.dto;

import com.zallaza.oasis.utils.UrlUtil;

/**
 * One push message. The same object is used for stored rows, where isread = 1 means unread.
 */
public class PushDto extends BaseBean {
	
	public int id;
	public String contentNo;
	public String title;
	public String message;
	/**
	 * Epoch time used for ordering and for the age cutoff in PushBoxDB.
	 */
	public long date;
	public int isread;
	public String landingUrl;
	public String imageUrl;
	
	public String iconUrl;
	public Integer userNo;

	public String sendDate;

	public Integer sound;
	public String pushType;
	
	public String customType;

	public String getContentNo() {
		return contentNo;
	}
	public String getCustomType() {
		return customType;
	}
	public long getDate() {
		return date;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public int getId() {
		return id;
	}
	public String getImageUrl() {
		return imageUrl;
	}	
	
	public int getIsread() {
		return isread;
	}
	/**
	 * Returns the value passed through UrlUtil.getBaseNextUrl, not the raw field, and this is what
	 * PushBoxDB stores.
	 */
	public String getLandingUrl() {
		return UrlUtil.getBaseNextUrl(landingUrl);
	}
	public String getMessage() {
		return message;
	}
	
	public String getPushType() {
		return pushType;
	}
	public String getSendDate() {
		return sendDate;
	}
	public Integer getSound() {
		return sound;
	}
	public String getTitle() {
		return title;
	}
	public Integer getUserNo() {
		return userNo;
	}
	
	
	public void setContentNo(String contentNo) {
		this.contentNo = contentNo;
	}
	public void setCustomType(String customType) {
		this.customType = customType;
	}
	public void setDate(long date) {
		this.date = date;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public void setIsread(int isread) {
		this.isread = isread;
	}
	public void setLandingUrl(String landingUrl) {
		this.landingUrl = landingUrl;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setPushType(String pushType) {
		this.pushType = pushType;
	}
	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}
	public void setSound(Integer sound) {
		this.sound = sound;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setUserNo(Integer userNo) {
		this.userNo = userNo;
	}
	/**
	 * Values of pushType.
	 */
	public static final String PUSH_TYPE_UPDATE = "P1";
	public static final String PUSH_TYPE_NEWS = "P2";
	public static final String PUSH_TYPE_COUPON = "P3";
	
	
}
