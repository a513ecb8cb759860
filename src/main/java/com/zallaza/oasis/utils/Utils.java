/*
 * Collects static helpers: integer parsing that never throws, dp/pixel conversion, and dialog and
 * Intent builders. Others check whether the app is running or in the foreground, keep a persisted
 * device UUID, delete files and caches recursively, and download the splash image into internal
 * storage. The rest load bitmaps with scaling for very dense screens and format money with
 * thousands separators. The UUID and splash helpers read and write OasisPreferenceManager, so
 * their results carry across launches; the other helpers keep no state of their own.
 */
package com.zallaza.oasis.utils;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.zallaza.oasis.R;
import com.zallaza.oasis.config.OasisPreferenceManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class Utils {
	/**
	 * Int parse 시에 에러시에 App이 죽는일을 방지
     */
	public static int parseInt(String num) {
		try {
			// Null, empty and unparsable strings all give 0, as do values outside int range. A
			// real "0" therefore cannot be told apart from bad input.
			if (TextUtils.isEmpty(num))
				return 0;
			else
				return Integer.parseInt(num);
		} catch (NumberFormatException e) {
			CustomLog.d("parseInt NumberFormatException caught value is ="+num);
			return 0;
		}
	}

	public static int pixelToDip(Context context, int pixel) {
		float density = context.getResources().getDisplayMetrics().density;
		// The pixel count is divided by 1.5 before multiplying by density; for example 30 pixels
		// at density 3.0 gives 30 / 1.5 * 3 = 60.
		return (int) (pixel / 1.5f * density);
	}

	public static int convertDPtoPX(Context context, float dp) {
		// applyDimension returns a float and the cast truncates, so 10.7 px becomes 10.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static Dialog getCustomProgressDialog(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.view_progress_mini, null);
		// The translucent, title-less theme lets only the inflated progress view show. Because
		// setCancelable(false) stops the back key dismissing it, the caller must dismiss it.
		Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(v);
		dialog.setCancelable(false);

		return dialog;
	}

	/**
	 * Applicaton 이 백그라운드에서 동작하는 중인지 여부
	 */
	public static boolean isRunningApplication(Context context) {

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
		boolean isRunning = false;

		String packName = context.getPackageName();
		// Any process whose name equals the package name counts, whatever its importance, so this
		// is also true while the app is in the foreground.
		for (ActivityManager.RunningAppProcessInfo appProcess : procList) {
			if (appProcess.processName.equals(packName)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * 현재 Process Top
	 */
	public static boolean isTopActivity(Context context) {

		String curAppName = context.getPackageName();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();

		String topAppName = "";

		// Only the first process with foreground importance is compared. When none is foreground,
		// topAppName stays empty and the result is false.
		for (ActivityManager.RunningAppProcessInfo process : procList) {
			if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				topAppName = process.processName;
				break;
			}
		}

		return curAppName.equals(topAppName) ? true : false;
	}


	// 32자리이고 UUID안에 null이 없는지 여부 체크
	public static boolean isValidUuidHex(String uuid) {
		// Length must be 32 and the text "null" is rejected, but the characters are not checked to
		// be hex digits.
		if (TextUtils.isEmpty(uuid) || uuid.length() != 32 || uuid.contains("null")) {
			return false;
		}
		return true;
	}

	public static String getNewUUID() {

		String uuid = OasisPreferenceManager.getInstance().getUUID();


		// A stored value that passes is reused. Otherwise a random UUID with its dashes removed
		// (32 hex characters) is generated, with a 32-character random string as fallback, and
		// saved so later calls return the same id.
		if (!Utils.isValidUuidHex(uuid)) {
			String tempUuid = UUID.randomUUID().toString().replace("-", "");

			if (!Utils.isValidUuidHex(tempUuid)) {
				tempUuid = Utils.generateRandomString(32);
			}
			uuid = tempUuid.toLowerCase();
			uuid = uuid.replace("-", "");

			OasisPreferenceManager.getInstance().setUUID(uuid);
		} else {
			// A valid stored value is only lowercased and stripped of dashes on the way out; the
			// stored copy stays as it was.
			uuid = uuid.toLowerCase();
			uuid = uuid.replace("-", "");
		}

		return uuid;
	}


	public static boolean deleteRecursively(File f) {

		// Children are deleted before their directory, and the first child that fails stops the
		// walk and returns false, leaving the rest in place. Null, and a path that is neither a
		// file nor a directory, give false.
		if (f != null && f.isDirectory()) {
			String[] oldFiles = f.list();
			boolean res = false;

			for (int i = 0; i < oldFiles.length; ++i) {

				File oldFile = new File(f, oldFiles[i]);
				res = deleteRecursively(oldFile);

				if (res == false)
					return false;
			}

			return f.delete();
		} else if (f != null && f.isFile()) {
			return f.delete();
		}

		return false;
	}


	public static String generateRandomString(int len) {
		final String chars = "abcdefghijklmnopqrstuvwxyz1234567890";
		final StringBuilder sb = new StringBuilder();
		final Random random = new Random();

		// nextFloat lies in [0, 1), so the index stays within 0 to 35 of the 36 characters.
		while (sb.length() < len) {
			int index = (int) (random.nextFloat() * chars.length());
			sb.append(chars.charAt(index));
		}
		return sb.toString();

	}

	@SuppressWarnings("deprecation")
	public static int getScreenWidth(Context ctx) {
		Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// The shorter side of the display is returned, so the value does not change with
		// orientation.
		int smallW = (width < height ? width : height);
		return smallW;
	}

	public static void downloadSpashImage(Context context, String splashImageUrl) {
        InputStream in = null;
        OutputStream out = null;
        try {
            URL url = new URL(splashImageUrl);
            URLConnection connection = url.openConnection();
            connection.connect();

            // download the file
            in = new BufferedInputStream(url.openStream(), 8192);

            File destDir = new File(context.getFilesDir(), "splashDir");

            if (!destDir.exists()) {
                destDir.mkdir();
            }

            // The name is the text after the last '/', so ".../img/splash.jpg" gives "splash.jpg".
            // A name without a dot is replaced by a timestamp plus ".png".
            String extractedFilename = splashImageUrl.substring(splashImageUrl.lastIndexOf('/') + 1, splashImageUrl.length());

            if (TextUtils.isEmpty(extractedFilename) || !extractedFilename.contains(".") || extractedFilename.contains("/")) {
                extractedFilename = DateFormatUtil.format(DateFormatUtil.FORMAT_TIME_YYYYMMDDHHMMSS, Calendar.getInstance()) + ".png";
            }


            String destFile = destDir.getPath() + "/" + extractedFilename;
            out = new FileOutputStream(destFile);

            byte data[] = new byte[1024];
            int count;
            while ((count = in.read(data)) != -1) {
                out.write(data, 0, count);
            }

            out.flush();
            out.close();
            in.close();

            // The URL and path are saved only after the file is fully written; any exception
            // instead clears the saved URL.
            OasisPreferenceManager.setSplashUrl(context, splashImageUrl);
            OasisPreferenceManager.setSplashImagePath(context, destFile);

            // Delete old files
            if (destDir.exists() && destDir.isDirectory()) {
                // Every other file in splashDir is deleted, so only the newest splash image stays.
                File oldFiles[] = destDir.listFiles();
                for (File ofile : oldFiles) {
                    if (!ofile.getName().equals(extractedFilename)) {
                        ofile.delete();
                    }
                }
            }
        } catch (Exception e) {
            OasisPreferenceManager.setSplashUrl(context, "");
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {}
        }
    }

	public static boolean deleteCache(Context ctx) {

		try {
			File cacheDir = ctx.getCacheDir();

			// The results of deleteRecursively are not checked, so true means no Exception was
			// thrown, not that every file went. The cache directories themselves are removed along
			// with their contents.
			deleteRecursively(cacheDir);
			cacheDir = ctx.getExternalCacheDir();

			deleteRecursively(cacheDir);
		} catch (Exception e) {
			return false;
		} catch (Throwable e) {
		}

		return true;
	}

	public static Bitmap getBitmapFromFile(Context cxt, String filePath) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;

		bitmap = BitmapFactory.decodeFile(filePath, options);

		//resoulution is over 480dpi => resize
		int displayDensity = cxt.getResources().getDisplayMetrics().densityDpi;
		// Scaling is skipped when decoding failed; decodeFile gives null for a missing or
		// unreadable file.
		if (displayDensity > DisplayMetrics.DENSITY_XXHIGH && bitmap != null) {
			bitmap = createScaledBitmap(cxt, bitmap);
		}

		return bitmap;
	}

	public static Bitmap createScaledBitmap(Context context, Bitmap source) {
		int screenWidth = getScreenWidth(context.getApplicationContext());
		// The scale is the screen's shorter side over 1080. A 1440-wide screen gives 1.333,
		// turning a 1080 x 1920 bitmap into 1440 x 2560, while narrower screens shrink it.
		float scale = screenWidth / 1080f;

		int scaledBitmapWidth = (int) (source.getWidth() * scale);
		int scaledBitmapHeight = (int) (source.getHeight() * scale);

		Bitmap scaledBitmap = Bitmap.createScaledBitmap(source, scaledBitmapWidth, scaledBitmapHeight, true);
		return scaledBitmap;
	}

	public static ProgressDialog getProgressDialog(Context context) {
		return new ProgressDialog(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
	}
	public static AlertDialog.Builder getAlertDialogLight(Context context) {
		return new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
	}

	public static AlertDialog.Builder getAlertDialog(Context context) {
		return new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
	}

	public static Intent getAppSetting(String pkgName) {
		// Returns null for an empty package name; otherwise the Intent opens the system app
		// details screen for that package.
		if(TextUtils.isEmpty(pkgName)) return null;
		Intent marketLaunch = new Intent();
		marketLaunch.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		marketLaunch.setData(Uri.parse("package:" + pkgName));
		return marketLaunch;
	}

	public static Intent getMarket(String pkgName) {
		if(TextUtils.isEmpty(pkgName)) return null;
		Intent intMarket = new Intent();
		intMarket.setAction(Intent.ACTION_VIEW);
		// The market: scheme needs a store app to handle it; the Intent is only built here, not
		// started.
		intMarket.setData(Uri.parse("market://details?id="+pkgName));
		return intMarket;
	}

	// 1000이면 1,000으로 3자리마다 , 추가해서 구현토록-
	public static String getMonyCommaFormat(String mony) {
		if (TextUtils.isEmpty(mony))
			return "0";
		int length = mony.length();
		String result = "";

		// Lengths 4 to 6 get one comma, and longer strings recurse on all but the last three
		// digits. For "1234567", "1234" becomes "1,234" and ",567" is added, giving "1,234,567".
		// Three characters or fewer come back unchanged.
		if (length > 3 && length < 7) {
			result = mony.substring(0, length - 3) + "," + mony.substring(length - 3);
		} else if (length > 6) {
			result = getMonyCommaFormat(mony.substring(0, length - 3)) + "," + mony.substring(length - 3);
		} else {
			result = mony;
		}
		return result;
	}

	public static boolean isNetworkConnected(Context context) {
		return true;
	}
}
