package com.zallaza.oasis.database;

import android.content.Context;

import com.zallaza.oasis.dto.PushDto;

import java.util.List;

/**
 * Process-wide front for PushBoxDB. It keeps the badge (unread count) and reports changes to the
 * DataContext.
 */
public class PushBoxManager {
	public static Context context;
	public static PushBoxDB pushBoxDB;
	public static PushBoxManager instance = null;
	public DataContext dataContext;

    /**
     * Sentinel from PushBoxDB meaning the unread count did not change.
     */
    public static final int RESULT_CODE_EXECUTE_PUSH_BOX_NOT_CHANGED = 36867; // 0x9003
	
	/**
	 * unread push message count.
	 */
	public static int badgeNumber = 0;
	
    public PushBoxManager(Context context, DataContext dataContext) {
		PushBoxManager.context = context;
		this.dataContext = dataContext;
		// Opening the database also prunes old pushes. badgeNumber stays 0 until the first update
		// call.
		initDatabase();
	}
    
    /**
     * Singleton instance getter
     * @param context
     * @return PushBoxManager singleton instance
     */
    public static PushBoxManager getInstance(Context context, DataContext dataContext) {
        // Only the first caller's context and dataContext are used; later arguments are ignored.
        if(instance == null) {
            synchronized (PushBoxManager.class) {
                if(instance == null) {
                    instance = new PushBoxManager(context, dataContext);
                }
            }
        }
        return instance;
    }

    /**
     * Singleton instance getter
     *
     * @return PushBoxManager singleton instance
     */
    public static PushBoxManager getInstance() {
        // Null until the two-argument getInstance has run.
        return instance;
    }

    
	public final void initDatabase() {
		pushBoxDB = PushBoxDB.getInstance(PushBoxManager.context);
		pushBoxDB.pushboxIsArrange();
	}
	
	public List<PushDto> getAllPushMessage() {
		return pushBoxDB.getAllPushMessage();
	}
	public int getBadgeNumber() {
		return badgeNumber;
	}
    
	public void insertPushData(PushDto dto) {
        pushBoxDB.insertPushData(dto);

        // dataContext is told only when the count actually changed.
        if (updateBadgeNumber()) {
            dataContext.setPushCount(getBadgeNumber());
        }
    }

    public void updateAllPushStatus() {
        pushBoxDB.updateAllPushStatus();

        if (updateBadgeNumber()) {
            dataContext.setPushCount(getBadgeNumber());
        }
    }
    
	public boolean updateBadgeNumber() {
		int newBadgeNumber = pushBoxDB.getPushMeesageNotReadNumber(badgeNumber);
		// Returns true and stores the new value only when the count differs from badgeNumber.
		if (newBadgeNumber == RESULT_CODE_EXECUTE_PUSH_BOX_NOT_CHANGED) {
			return false;
		} else {
			badgeNumber = newBadgeNumber;
			return true;
		}
	}
	
	public void updateContact(int id){
		pushBoxDB.updateContact(id);
	}
	
}
