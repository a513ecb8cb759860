package com.zallaza.oasis.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zallaza.oasis.config.OasisPreferenceManager;
import com.zallaza.oasis.dto.PushDto;
import com.zallaza.oasis.utils.DateFormatUtil;

import java.util.ArrayList;

/**
 * Single SQLite store for received pushes. In the pushbox table, isread = 1 marks a message as
 * unread and 0 as read.
 */
public class PushBoxDB extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "oasisAppKR.db";    
	private static final int DATABASE_VERSION = 3;
	
	public static int notReadCount;
	
	public static volatile PushBoxDB instance = null;
	public static SQLiteDatabase database = null;
	
	public PushBoxDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
    
	
    public static PushBoxDB getInstance(Context context) {
        
        if(instance == null) {
            // Uses the same lock as PushBoxManager.getInstance.
            synchronized (PushBoxManager.class) {
                if(instance == null) {
                    PushBoxDB helper = new PushBoxDB(context);
                    // A single writable handle, kept in a static and shared by every method. It is
                    // open before the instance is published, so no caller sees it null.
                    database = helper.getWritableDatabase();
                    instance = helper;
                }
            }
        }
        return instance;
    }
    
    /**
     * Returns null until getInstance(Context) has run.
     */
    public static PushBoxDB getsInstance(){
		return instance;
	}
	
    
	/**
	 * Only the current user's rows, newest date first.
	 */
	public ArrayList<PushDto> getAllPushMessage() {
		open();
		ArrayList<PushDto> datas = new ArrayList<PushDto>();
		Integer user = OasisPreferenceManager.getInstance().getUserNo();
		
		Cursor cursor = database.rawQuery("select * from pushbox where userNo= " + user +" order by date desc ", null);

		cursor.moveToFirst();		
		// An empty result leaves the cursor after the last row at once, so an empty list is
		// returned.
		while (cursor.isAfterLast() == false) {
			PushDto dto = new PushDto();
			dto.setId(cursor.getInt(cursor.getColumnIndex("id")));
			dto.setContentNo(cursor.getString(cursor.getColumnIndex("contentno")));
			dto.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			dto.setMessage(cursor.getString(cursor.getColumnIndex("message")));
			dto.setDate(cursor.getLong(cursor.getColumnIndex("date")));
			dto.setIsread(cursor.getInt(cursor.getColumnIndex("isread")));
			dto.setLandingUrl(cursor.getString(cursor.getColumnIndex("landingurl")));
			dto.setImageUrl(cursor.getString(cursor.getColumnIndex("imageurl")));
			dto.setPushType(cursor.getString(cursor.getColumnIndex("pushtype")));
			dto.setUserNo(cursor.getInt(cursor.getColumnIndex("userNo")));
			
			datas.add(dto);
			cursor.moveToNext();
		}
		cursor.close();
		return datas;
	}
	
	/**
	 * Returns the sentinel when the unread count equals badgeNumber, otherwise the count itself.
	 * Badge 3 with count 3 gives 36867; badge 3 with count 5 gives 5.
	 */
	public int getPushMeesageNotReadNumber(int badgeNumber) {

		return ((badgeNumber == notReadCount) ? PushBoxManager.RESULT_CODE_EXECUTE_PUSH_BOX_NOT_CHANGED : notReadCount);
	}
	
	public boolean insertPushData(PushDto dto) {
		open();
		
		// Empty fields get defaults before storing; the title falls back to a fixed label.
		if (TextUtils.isEmpty(dto.getTitle()))
			dto.setTitle("제목없음");
		if (TextUtils.isEmpty(dto.getMessage()))
			dto.setMessage("");
		if (TextUtils.isEmpty(dto.getLandingUrl()))
			dto.setLandingUrl("");
		
		ContentValues values = new ContentValues();
		values.put("contentno", dto.getContentNo());
		values.put("title", dto.getTitle());
		values.put("message", dto.getMessage());
		values.put("date", dto.getDate());
		values.put("isread", dto.getIsread());
		values.put("landingurl", dto.getLandingUrl());
		values.put("imageurl", dto.getImageUrl());
		values.put("pushtype", dto.getPushType());
		values.put("userNo", dto.getUserNo());
		database.insert("pushbox", null, values);

		// Refreshes notReadCount so the next badge check sees the new row.
		updatePushMeesageNotReadNumber();
		
		// Always true; insert failures are not reported.
		return true;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table pushbox (id integer primary key, contentno text, title text, message text, date integer, " +
				"isread integer, landingurl text, imageurl text, pushtype text, userNo integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every version bump drops the table, and all stored pushes with it.
		db.execSQL("DROP TABLE IF EXISTS pushbox");
		onCreate(db);
	}
	
	public void open() {
		if(!database.isOpen()) {
			instance.onOpen(database);
		}
	}
	
	public void pushboxIsArrange() {
		// Deletes rows older than the cutoff from getTodayAgoDays(14), then recounts unread rows.
		long cutoffDate = DateFormatUtil.getTodayAgoDays(14);
		database.delete("pushbox", "date < ?", new String[] {String.valueOf(cutoffDate)});
		updatePushMeesageNotReadNumber();
	}

	public void updateAllPushStatus() {
		open();
		ContentValues values = new ContentValues();
		values.put("isread", 0);

		// Flips every unread row to read.
		database.update("pushbox", values, "isread = ?" ,new String[] {"1"});	
		
		updatePushMeesageNotReadNumber();
	}
	
	/**
	 * Marks a single message as read by its id.
	 */
	public void updateContact(int id) {
		open();
		ContentValues values = new ContentValues();
		values.put("isread", 0);

		database.update("pushbox", values, "id = ?" ,new String[] {String.valueOf(id)});	
		
		updatePushMeesageNotReadNumber();

	}
	
    public void updatePushMeesageNotReadNumber() {
    	open();
		// Counts unread rows; the result lands in the static notReadCount.
		Cursor cursor = database.rawQuery("select count(*) from pushbox where isread = 1", null);
    	cursor.moveToFirst();
    	notReadCount = cursor.getInt(0);
    	cursor.close();
    }
	

}
