/*
 * Lets an activity pick a phone contact and read back its name and number.
 * startActivityContactPhone opens the phone-number picker with the caller's request code. If that
 * launch throws, it retries with the general contacts list, and it shows a toast if both attempts
 * fail. The caller then passes the result Intent to getPhonContactInfo, which queries the returned
 * URI for display name and number and wraps them in a ContactInfo.
 */
package com.zallaza.oasis.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.zallaza.oasis.dto.ContactInfo;

public class ContactUtil {

	/***
	 * 연락처 선택후 연락처 정보 얻기
	 */
	public static ContactInfo getPhonContactInfo(Activity activity, Intent data) {
		Cursor cursor = null;
		String name = "";
		String number = "";
		ContactInfo info;

		try {
			String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
			Uri contentUri = data.getData();
			cursor = activity.getContentResolver().query(contentUri, projection, null, null, null);
			// A null cursor, an empty result or a missing column throws on this line or the next
			// two and becomes a null return; the finally block still closes any cursor that was
			// opened.
			cursor.moveToFirst();
			name = cursor.getString(0);
			number = cursor.getString(1);
			info = new ContactInfo(name, number);

		} catch (Exception ignored) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return info;
	}

	/***
	 * 주소록 호출
	 */
	public static void startActivityContactPhone(Activity activity, int intentActionPhoneRequest) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		try {
			intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			activity.startActivityForResult(intent, intentActionPhoneRequest);
		} catch (Exception e) {
			try {
				intent.setData(ContactsContract.Contacts.CONTENT_URI);
				activity.startActivityForResult(intent, intentActionPhoneRequest);
			} catch (Exception ex) {
				Toast.makeText(activity, "주소록 호출이 실패하였습니다", Toast.LENGTH_SHORT).show();
			}
		}	
	}

}
