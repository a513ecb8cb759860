/*
 * Builds and inspects the web URLs the app loads. It turns relative pages into absolute ones, adds
 * the stored user token to the login and logout addresses, picks the target URL out of a deep
 * link, and fetches a page body over the network. It also turns a login callback URL into a
 * LoginDto, saving the token in preferences and in MyApplication._token along the way. The
 * isXxxUrlLoading checks match by substring, some against fixed GlobalAppDefine addresses and
 * others against the code list from OasisPreferenceManager.getPrevUrl, so those results depend on
 * that list having been stored.
 */
package com.zallaza.oasis.utils;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zallaza.oasis.MyApplication;
import com.zallaza.oasis.config.GlobalAppDefine;
import com.zallaza.oasis.config.OasisPreferenceManager;
import com.zallaza.oasis.dto.Code;
import com.zallaza.oasis.dto.CodeDto;
import com.zallaza.oasis.dto.DeepLinkInfo;
import com.zallaza.oasis.dto.LoginDto;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class UrlUtil {
	/**
	 * base url 생성
     */
	public static String getBaseNextUrl(String nextPage){
		if(!TextUtils.isEmpty(nextPage) && !nextPage.startsWith("http://") && !nextPage.startsWith("https://")) {
			nextPage = GlobalAppDefine.WEB_ADDRESS + nextPage;
		}
		return  nextPage;
	}

	public static String getLoginUrl(String nextPage){
		String resultUrl = GlobalAppDefine.URL_WEB_LOGIN;
		String token = OasisPreferenceManager.getInstance().getUserToken();
		// With no stored token the bare login address is returned and nextPage is dropped, so the
		// page target only travels along with a token.
		if(!TextUtils.isEmpty(token)){
			resultUrl = resultUrl + "?token=" + token;
			if(!TextUtils.isEmpty(nextPage)){
				try {
					// nextPage is appended twice: once as given under nextPage, and once passed
					// through StringUtil.encodeForURL under enCodePage. The catch only guards the
					// UTF-8 encode used for the log line below.
					resultUrl = resultUrl + "&nextPage=" + nextPage + "&enCodePage=" + StringUtil.encodeForURL(nextPage);
					CustomLog.i("getLoginUrl  nextPage : " + nextPage + " " + URLEncoder.encode(nextPage,"UTF-8"));
				} catch (UnsupportedEncodingException e) {
				}
			}
		}
		CustomLog.d("getLoginUrl : "+resultUrl);
		return  resultUrl;
	}

	public static String getLogoutUrl(){
		String resultUrl = GlobalAppDefine.URL_WEB_LOGOUT;
		String token = OasisPreferenceManager.getInstance().getUserToken();
		if(!TextUtils.isEmpty(token)){
			resultUrl = resultUrl + "?token=" + token;
		}
		CustomLog.d("getLoginUrl : "+resultUrl);
		return  resultUrl;
	}

	public static String getUrlDeepLinkParser(Uri uri){
		String url = null;
		if(uri != null)	{
			// Both substrings are looked for anywhere in the full URI text, not only in the host
			// or in query parameter names.
			if(uri.toString().contains("kbank") && uri.toString().contains("encInfo")){
				// The text after the first "encInfo=" becomes str[1], up to any second occurrence.
				// It keeps any later parameters such as "&a=b", and that whole piece is formatted
				// into the join template.
				String[] str = uri.toString().split("encInfo=");
				if (str.length > 1){
					url = String.format(GlobalAppDefine.URL_WEB_KBANK_JOIN, str[1]) ;
				}else{
					// An "encInfo" mention not followed by "=" falls back to the same nextUrl
					// query parameter used for every other deep link.
					url = uri.getQueryParameter(DeepLinkInfo.NEXTURL);
				}
			}else{
				url = uri.getQueryParameter(DeepLinkInfo.NEXTURL);
			}
		}
		return url;
	}

	public static String getUrlJsonParser(String url){
		CustomLog.d("appSystemStatus " + url);
		// Try-with-resources closes the stream on both return paths. The read is blocking network
		// I/O, which Android refuses on the main thread.
		try (InputStream in = new URL(url).openStream()) {
			BufferedReader bfReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String temp = null;
			StringBuffer urlHtml = new StringBuffer();
			// readLine strips line breaks and they are not added back, so a multi-line body comes
			// out joined as one line.
			while ((temp = bfReader.readLine()) != null)
			{
				urlHtml.append(temp);
			}

			String URLHtml = urlHtml.toString();
			CustomLog.d("appSystemStatus " + URLHtml);
			return URLHtml;

		} catch (IOException e) {
			e.printStackTrace();

		}
		// Reached only after an IOException, including a malformed URL, so callers must handle
		// null.
		return null;
	}

	public static LoginDto getWebLoginParse(String html){
		CustomLog.d("\n================Login URL================\n" + html + "\n=======================================");
		if(!TextUtils.isEmpty(html)){
			// The whole string is parsed as a URI so the token, next URL and user number can be
			// read as query parameters. Token and userNo must both be present or null is returned.
			Uri uri = Uri.parse(html);
			CustomLog.d("\n================Login URL================\n" + uri + "\n=======================================");
			if(uri!=null) {
				String token = uri.getQueryParameter(GlobalAppDefine.INTENT_TOKEN);
				String nextUrl = uri.getQueryParameter(GlobalAppDefine.WEB_KEY_NEXT_URL);
				String userNo = uri.getQueryParameter(GlobalAppDefine.WEB_KEY_USER_NO);
				if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userNo)) {
					MyApplication._token = token;
					OasisPreferenceManager.getInstance().setUserToken(token);
					// userNo must be a decimal integer, or Integer.parseInt throws
					// NumberFormatException. That throw would come after the token has already
					// been written to MyApplication and preferences.
					OasisPreferenceManager.getInstance().setSaveLoginInfo(OasisPreferenceManager.KEY_LOGIN_TYPE_TOKEN, null, null, true, true, Integer.parseInt(userNo));

					LoginDto dto = new LoginDto();
					dto.setToken(token);
					dto.setUserNo(Integer.parseInt(userNo));
					if (!TextUtils.isEmpty(nextUrl)) {
						// nextUrl is prefixed with WEB_ADDRESS as given; when it is empty the DTO
						// carries no next URL.
						dto.setNextUrl(GlobalAppDefine.WEB_ADDRESS + nextUrl);
					}
					dto.setOk(true);
					return dto;
				}
			}
		}

		return null;
	}

	/**
	 * Scheme is OasisKr
	 * @return isValidSchme
     */
	public static boolean isValidWebScheme(@NonNull Uri schemeUri){
		String scheme = schemeUri.getScheme();
		// The comparison ignores case, so a scheme differing from SCHEME_OASISKR only in letter
		// case still matches. A URI without a scheme gives null, which counts as no match.
		if(GlobalAppDefine.SCHEME_OASISKR.equalsIgnoreCase(scheme)){
			return true;
		}
		return false;
	}

	public static boolean isLoginUrlLoading(String url){
		CustomLog.d("isLoginUrlLoading : "+url);
		if(TextUtils.isEmpty(url)) return false;
		if(url.contains(GlobalAppDefine.URL_WEB_LOGIN) || url.contains(GlobalAppDefine.URL_WEB_LOGIN_COMPARE)) return true;
		return false;
	}

	public static boolean isJoinCompleteUrlLoading(String url){
		CustomLog.d("isJoinCompleteUrlLoading : "+url);
		if(TextUtils.isEmpty(url))	return false;
		if(url.contains(GlobalAppDefine.URL_WEB_SIGN_UP_COMPLETE)) return true;
		return false;
	}

	public static boolean isHomeUrlLoading(String url){
		CustomLog.d("isHomeUrlLoading : "+url);
		if(TextUtils.isEmpty(url))	return false;

		// The case-insensitive exact comparison catches a main URL differing only in letter case.
		// The two contains checks catch it inside longer URLs.
		if(GlobalAppDefine.URL_WEB_MAIN.equalsIgnoreCase(url)
				||	url.contains(GlobalAppDefine.URL_WEB_MAIN)
				|| url.contains(GlobalAppDefine.URL_WEB_MAIN_DUMMY_1)){
			return true;
		}

		return false;
	}

	public static boolean isBackUrlLoading(String url){
		CustomLog.d("isBackUrlLoading : "+url);
		if(TextUtils.isEmpty(url))	return false;

		// Only stored entries in group "HID" are considered, and those whose group name is "BACK"
		// are skipped. The first code name found inside the URL gives true; no stored list, an
		// empty list or no match gives false.
		CodeDto dto = OasisPreferenceManager.getInstance().getPrevUrl();
		if(dto !=null && dto.getCodes()!=null && dto.getCodes().size()!=0){
			ArrayList<Code> codeList = dto.getCodes();
			for(Code code : codeList){
				if(!"HID".equals(code.getCodeGrp())){
					continue;
				}

				if("BACK".equals(code.getCodeGrpNm())){
					continue;
				}
				if(url.contains(code.getCodeNm())){
					return true;
				}
			}
		}

		return false;
	}

	public static boolean isPayUrlLoading(String url){
		CustomLog.d("isPayUrlLoading : "+url);
		if(TextUtils.isEmpty(url))	return false;

		// Same scan as isBackUrlLoading but without the "BACK" exclusion, so every "HID" code
		// counts.
		CodeDto dto = OasisPreferenceManager.getInstance().getPrevUrl();
		if(dto !=null && dto.getCodes()!=null && dto.getCodes().size()!=0){
			ArrayList<Code> codeList = dto.getCodes();
			for(Code code : codeList){
				if(!"HID".equals(code.getCodeGrp())){
					continue;
				}

				if(url.contains(code.getCodeNm())){
					return true;
				}
			}
		}

		return false;
	}

	public static boolean isSattleBankUrlLoading(String url){
		CustomLog.d("isHomeUrlLoading : "+url);
		if(TextUtils.isEmpty(url))	return false;

		CodeDto dto = OasisPreferenceManager.getInstance().getPrevUrl();
		if(dto !=null && dto.getCodes()!=null && dto.getCodes().size()!=0){
			ArrayList<Code> codeList = dto.getCodes();
			for(Code code : codeList){
				// Only entries in group "TOP" are compared here.
				if(!"TOP".equals(code.getCodeGrp())){
					continue;
				}

				if(url.contains(code.getCodeNm())){
					return true;
				}
			}
		}

		return false;
	}
}
