/*
 * Runs the launch screen that decides where the app goes after start-up. After the splash image
 * loads, a background read fetches the system status. An "OFF" status shows a dialog whose confirm
 * button closes the task; otherwise the flow passes through the stored permission flag (or
 * PermissionActivity, resumed in onActivityResult) to the version check. The version check saves
 * version data, refreshes the splash image and then either offers an update or tries auto login
 * from the stored login type. Each login outcome ends in startMainActivity, and each error popup's
 * confirm button closes the whole task with finishAffinity.
 */
package com.zallaza.oasis;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zallaza.oasis.activityMain.MainActivity;
import com.zallaza.oasis.activityPermission.PermissionActivity;
import com.zallaza.oasis.base.BaseActivity;
import com.zallaza.oasis.config.GlobalAppDefine;
import com.zallaza.oasis.config.OasisPreferenceManager;
import com.zallaza.oasis.customDialog.AppSystemStatusDialog;
import com.zallaza.oasis.dto.AppSystemStatus;
import com.zallaza.oasis.dto.VersionDto;
import com.zallaza.oasis.network.NetworkRequest;
import com.zallaza.oasis.network.NetworkUtil;
import com.zallaza.oasis.ui.ScaleImageView;
import com.zallaza.oasis.utils.ApplicationVersionCheck;
import com.zallaza.oasis.utils.CustomLog;
import com.zallaza.oasis.utils.ImageDownloader;
import com.zallaza.oasis.utils.MaterialDialogUtil;
import com.zallaza.oasis.utils.UrlUtil;
import com.zallaza.oasis.utils.Utils;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.util.Random;

public class IntroActivity extends BaseActivity {

	// 퍼미션 엑티비티 호출시 사용되는 request code
	public static final int REQUEST_CODE_PERMISSION_ACTIVITY = 10001;

	/**
	 * Looked up in onCreate before loadSplashImage fills it, so loadSplashImage must not run
	 * earlier.
	 */
	public ScaleImageView splashImage = null;

	/**
	 * Set only from a version reply with resCode 200 and saved to preferences at the same time.
	 */
	public String version = "";

	/**
	 * Copied from the version reply; "none" (any case) goes straight to auto login, and any other
	 * value opens the update dialog, where "major" and "minor" change what Cancel does.
	 */
	public String priority = "";
	
	public final void checkSystemStatus() {
		new Thread(new Runnable() {
			public void run() {

				// The read runs on a new thread, off the main thread; the rest is posted to the main
				// looper, as it shows dialogs and starts activities. The format slot gets a fresh
				// random int on each call, so repeated requests use different URLs.
				final String response = UrlUtil.getUrlJsonParser(String.format(GlobalAppDefine.URL_REQUEST_SYSTEM_STATUS, new Random().nextInt()));
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						// An empty status response skips the status check entirely and carries on
						// to the permission check, so a failed status read does not block
						// start-up.
						if (!TextUtils.isEmpty(response)) {
							AppSystemStatus dto = NetworkUtil.parse(response, AppSystemStatus.class);
							if (dto == null) {
								// json파싱 오류라 팝업 출력
								showCommonPopup(getString(R.string.error_message_network_disconnect),
										new MaterialDialogUtil.OnPositiveListener(){

											@Override
											public void onPositive(MaterialDialog dialog) {
												ActivityCompat.finishAffinity(IntroActivity.this );
											}

										});
								return;
							}
							// Both "OFF" and "OF" count as a shutdown status, and returning here
							// stops the flow before the permission check.
							if ("OFF".equals(dto.getStatus()) || "OF".equals(dto.getStatus())) {
								showAppSystemErrorPopup(dto.getImgUrl());
								return;
							}
						}

						checkPermissionAndProceed();
					}
				});
			}
		}).start();
	}

	public final void showAppSystemErrorPopup(final String imageUrl) {

		// With no image URL no dialog is built, and the method returns without doing anything
		// else.
		if (TextUtils.isEmpty(imageUrl)) {
			return;
		}
		CustomLog.d("appSystemErrorPopup "+imageUrl);
		// Posted to the main looper, where the dialog must be built.
		new Handler(Looper.getMainLooper()).postDelayed( new Runnable() {
			@Override
			public void run() {
				Dialog dialog = new AppSystemStatusDialog(IntroActivity.this, imageUrl, new AppSystemStatusDialog.AppSystemStatusListener() {
					@Override
					public void dialogOk() {
						ActivityCompat.finishAffinity(IntroActivity.this );
					}
				});
				dialog.show();

				// Copies the shown window's current attributes so only the size changes: full
				// screen width, with the height fitted to the content.
				WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
				lpWindow.copyFrom(dialog.getWindow().getAttributes());
				lpWindow.width = WindowManager.LayoutParams.MATCH_PARENT;
				lpWindow.height = WindowManager.LayoutParams.WRAP_CONTENT;
				dialog.getWindow().setAttributes(lpWindow);
			}
		}, 0 );

	}

	/**
	 * Sends the installed version name with type "android"; every outcome either continues the
	 * start-up flow or ends in a popup that closes the task.
	 */
	public final void requestVersionCheck() {
		// 최신버전체크
		String version = ApplicationVersionCheck.getVersionName(this);

		NetworkRequest request = new NetworkRequest( this );
		request.addParam( "type", "android" );
		request.addParam( "version", version );

		request.requestAPI( Request.Method.POST, GlobalAppDefine.URL_REQUEST_VERSION, new NetworkRequest.OnNetworkResponseListener() {

			@Override
			public void onSuccess(String data) {
				try {
					VersionDto versionDto = NetworkUtil.parse(data, VersionDto.class);
					if( versionDto != null ) {
						// Only resCode 200 continues; other codes show the server's resMsg, or the
						// network-error text when resMsg is empty.
						if (versionDto.getResCode() == 200) {
							IntroActivity.this.priority = versionDto.priority;
							IntroActivity.this.version = versionDto.version;

							OasisPreferenceManager.getInstance().setSaveVersion(IntroActivity.this.version);

							// A null path counts as empty. Example: stored "a.png", new "b.png"
							// starts a download; new "a.png" does nothing; an empty path clears
							// both the stored URL and the stored image path.
							String newImageUrl = versionDto.introImagePath == null ? "" : versionDto.introImagePath;
							String currentImageUrl = OasisPreferenceManager.getSplashUrl();

							// 단말에 저장된 스플래시 URL과 다를경우에만 다운로드 (다를때만 다시 다운)
							if ( !TextUtils.isEmpty(newImageUrl) && !newImageUrl.equals(currentImageUrl) ) {
								ImageDownloader downloader = new ImageDownloader(IntroActivity.this);
								downloader.execute(newImageUrl);
							} else if ( TextUtils.isEmpty(newImageUrl) ) {
								// json에서 값이 전달되지 않은경우 스플래시 이미지를 지운다.
								OasisPreferenceManager.setSplashUrl(IntroActivity.this, "");
								OasisPreferenceManager.setSplashImagePath(IntroActivity.this, "");
							}

							// Saves the reply's codes through setPrevUrl before the flow branches,
							// so both branches see the saved value.
							OasisPreferenceManager.getInstance().setPrevUrl(versionDto.getCodes());

							//@ 팝업처리
							//
							// 최신버전 체킹로직.
							if ("none".equalsIgnoreCase(IntroActivity.this.priority)) {
								//@ 자동로그인 체킹
								getAutoLoginCheck();
							} else {
								showUpdateDialog(IntroActivity.this.priority);
							}
						} else {
							String strMessage = versionDto.getResMsg();
							if (TextUtils.isEmpty(strMessage)) {
								strMessage = getString(R.string.error_message_network_disconnect);
							}
							showCommonPopup(strMessage,
													 new MaterialDialogUtil.OnPositiveListener(){

														 @Override
														 public void onPositive(MaterialDialog dialog) {
															 ActivityCompat.finishAffinity(IntroActivity.this );
														 }

							                         });
						}
					} else {
						//@ A reply that parses to nothing is a version error too.
						showCommonPopup(getString(R.string.version_error_msg),
								new MaterialDialogUtil.OnPositiveListener(){

									@Override
									public void onPositive(MaterialDialog dialog) {
										ActivityCompat.finishAffinity(IntroActivity.this );
									}

								}) ;
					}
				} catch (JsonSyntaxException e) {
					//@ Version Parsing Error
					showCommonPopup(getString(R.string.version_error_msg),
							new MaterialDialogUtil.OnPositiveListener(){

								@Override
								public void onPositive(MaterialDialog dialog) {
									ActivityCompat.finishAffinity(IntroActivity.this );
								}

							}) ;
				}
			}

			@Override
			public void onFailure(VolleyError error) {
				showCommonPopup(getString(R.string.error_message_network_disconnect),
						new MaterialDialogUtil.OnPositiveListener(){

					@Override
					public void onPositive(MaterialDialog dialog) {
						ActivityCompat.finishAffinity(IntroActivity.this );
					}
				});
			}
		});
	}
	
	/**
	 * CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity, and finish() keeps the intro
	 * screen out of the back stack.
	 */
	public final void startMainActivity() {
		Intent intent = new Intent(IntroActivity.this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
        finish();
	}

	/**
	 * 업데이트 팝업을 화면에 보여줌
	 */
	public final void showUpdateDialog(final String updateType) {

		// Skips the dialog once the activity is finishing, so no dialog is attached to a closing
		// window.
		if( !isFinishing() ) {
			MaterialDialogUtil.alert(this,
									 getString(R.string.string_update_title),
									 getString(R.string.update_msg),
									 getString(R.string.cancel),
									 getString(R.string.ok),
									 true,
									 new MaterialDialogUtil.OnNegativeListener() {

										 @Override
										 public void onNegative(MaterialDialog dialog) {
											 dialog.dismiss();

											 // Cancel on a "major" update closes the task, and on
											 // "minor" it continues to auto login; any other value
											 // only dismisses the dialog.
											 if ("major".equals(updateType)) {
												 ActivityCompat.finishAffinity(IntroActivity.this);
											 } else if ("minor".equals(updateType)) {
												 getAutoLoginCheck();
											 }
										 }
									 },
									 new MaterialDialogUtil.OnPositiveListener() {

										 @Override
										 public void onPositive(MaterialDialog dialog) {
											 dialog.dismiss();

											 // Tries the store intent first; if no activity
											 // handles it, falls back to the web store page, but
											 // only when something can open that page. The intro
											 // finishes either way.
											 Intent intent = Utils.getMarket(getPackageName());
											 try {
												 startActivity(intent);
											 } catch (ActivityNotFoundException e) {
												 intent = new Intent(Intent.ACTION_VIEW);
												 intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName()));
												 if (intent.resolveActivity(getPackageManager()) != null) {
													 startActivity(intent);
												 }
											 }

											 finish();
										 }
									 }).show();
		}
	}

	/**
	 * 퍼미션 팝업 확인
	 */
	public final void checkPermissionAndProceed() {
		// A stored flag says permissions were already handled, so the permission screen is shown
		// only until that flag is set.
		if( OasisPreferenceManager.getInstance().getIsAppPermission() ) {

			requestVersionCheck();

		} else {

			// Checked so the permission screen is not started from an activity that is already
			// closing.
			if (!isFinishing()) {
				Intent permissionIntent = new Intent(this, PermissionActivity.class);
				startActivityForResult(permissionIntent, REQUEST_CODE_PERMISSION_ACTIVITY);
				overridePendingTransition(R.anim.load_fade_in, R.anim.load_fade_out);
			}
		}
	}

	/**
	 * Intentionally empty: the intro screen reads no launch parameters.
	 */
	@Override
	public void loadLaunchParam(Intent intent) {

	}

	/*
	 * 자동 로그인 Check
	 */
	public void getAutoLoginCheck(){

		// Login type matching ignores case; an unknown type is treated like a failed login.
		if( OasisPreferenceManager.getInstance().getAutoLogin() ){
			String tempLoginType = OasisPreferenceManager.getInstance().getLoginType();

			if (OasisPreferenceManager.KEY_LOGIN_TYPE_NATIVE.equalsIgnoreCase(tempLoginType)) {
				requestNativeIDPWLogin(
						OasisPreferenceManager.getInstance().getLoginID(),
						OasisPreferenceManager.getInstance().getLoginPasswd(),
						true,
						false );

			} else if (OasisPreferenceManager.KEY_LOGIN_TYPE_SNS.equalsIgnoreCase(tempLoginType)) {
				requestNativeSNSLogin(
						OasisPreferenceManager.getInstance().getLoginSNSName(),
						OasisPreferenceManager.getInstance().getLoginSNSToken(),
						true,
						false );

			} else if (OasisPreferenceManager.KEY_LOGIN_TYPE_TOKEN.equalsIgnoreCase(tempLoginType)) {
				// Token login is tried only with a stored user token. An empty token, like any
				// other login type, fails the auto login.
				if(!TextUtils.isEmpty( OasisPreferenceManager.getInstance().getUserToken() )){
					requestWebTokenLogin(false);
				} else {
					onNativeLoginFail();
				}
			} else {
				onNativeLoginFail();
			}
		}else{

			// With auto login off, the stored credentials are blanked while the login type is
			// kept, the token is cleared, and the user goes to the main screen logged out.
			String tempLoginType = OasisPreferenceManager.getInstance().getLoginType();
			OasisPreferenceManager.getInstance().setSaveLoginInfo(tempLoginType, "", "", false, false, -1); 						// 로그인 정보 저장
			OasisPreferenceManager.getInstance().setUserToken( "" );
			//@ 메인화면.
			startMainActivity();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		setTopPadding( findViewById(android.R.id.content) );	// 전체화면으로 변경

		splashImage = findViewById(R.id.introImg);
		loadSplashImage();

		new Handler().postDelayed(new Runnable() {

			public void run() {
				checkSystemStatus();
			}
		}, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch( requestCode ) {

			// 퍼미션 팝업창 리턴값
			case REQUEST_CODE_PERMISSION_ACTIVITY :
				// RESULT_OK continues to the version check; any other result, including backing
				// out of the permission screen, closes the whole task.
				if( resultCode == RESULT_OK ) {
					requestVersionCheck();
				} else {
					ActivityCompat.finishAffinity(this );
				}
				break;
			default :
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onNativeLoginSuccess() {
		startMainActivity();
	}

	@Override
	public void onNativeLoginFail() {
		String tempLoginType = OasisPreferenceManager.getInstance().getLoginType();
		OasisPreferenceManager.getInstance().setSaveLoginInfo(tempLoginType, "", "", false, false, -1); 						// 로그인 정보 저장
		OasisPreferenceManager.getInstance().setUserToken( "" );
		//@ 메인화면.
		startMainActivity();
	}

	/**
	 * The stored splash file is used only if its path is non-empty and the file exists; otherwise,
	 * or on any exception, the bundled intro drawable is shown.
	 */
	public void loadSplashImage() {

		new Handler().post( new Runnable(){
			@Override
			public void run() {
				try{
					String imagePath = OasisPreferenceManager.getSplashImagePath();

					if ( !TextUtils.isEmpty(imagePath) && new File(imagePath).exists() ) {

						Glide.with(getApplicationContext())
								.load(imagePath)
								.centerCrop()
								.into(splashImage);

					} else {

						Glide.with(getApplicationContext())
								.load(R.drawable.intro)
								.centerCrop()
								.into(splashImage);

					}
				} catch(Exception e) {
					Glide.with(getApplicationContext())
							.load(R.drawable.intro)
							.centerCrop()
							.into(splashImage);
				}
			}
		});
	}
}
