package com.zallaza.oasis.database;

/**
 * Receives the unread push count, but only when it has changed.
 */
public interface DataContext {
	
	public void setPushCount(int count);
	public int getPushCount();

}
