package com.zallaza.oasis.dto;

import java.util.ArrayList;

/**
 * Version check result. codes stays null unless set.
 */
public class VersionDto extends BaseBean{
	
    public String version;
    public String introImagePath;
    public String priority;
	public ArrayList<Code> codes ;

    public ArrayList<Code> getCodes() {
		return codes;
	}
	public String getIntroImagePath() {
		return introImagePath;
	}
	public String getPriority() {
		return priority;
	}
	public String getVersion() {
		return version;
	}
	public void setCodes(ArrayList<Code> codes) {
		this.codes = codes;
	}
	public void setIntroImagePath(String introImagePath) {
		this.introImagePath = introImagePath;
	}
	public void setPriority(String priority) {
		this.priority = priority;
	}
	public void setVersion(String version) {
		this.version = version;
	}
}
