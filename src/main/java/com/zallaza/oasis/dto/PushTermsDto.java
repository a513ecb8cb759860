package com.zallaza.oasis.dto;

import java.util.ArrayList;

public class PushTermsDto extends BaseBean {
	
	public ArrayList<Terms> terms;
	/**
	 * Inner, non-static class, so each instance needs an enclosing PushTermsDto.
	 */
	public class Terms {
		public String agreeYn;
		public String deviceId;
		public String deviceType;
		public String regDt;
		public String termsAlias;
	}

	
}
