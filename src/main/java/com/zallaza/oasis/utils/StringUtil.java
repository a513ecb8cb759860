/*
 * Collects string helpers for the app. They cover tagging image URLs with a modification marker
 * and stripping it off, lenient number parsing that falls back to zero, URL encoding, query-string
 * parsing, and date and time formatting. Only encodeIfNeed writes shared state: it recompiles the
 * two static patterns on each call before using them. getAutoCounterPram chains URL building,
 * getQueryMap and AutoCounterDto construction to pull storeId, counterNo and autoPaymentYn from a
 * relative link.
 */
package com.zallaza.oasis.utils;

import com.zallaza.oasis.config.GlobalAppDefine;
import com.zallaza.oasis.dto.AutoCounterDto;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    public static Pattern koreanPattern = null;
    public static Pattern spacePattern = null;

    /**
     * Joins a URL to its modification value, so img.png with X becomes img.png_md::X. It holds no
     * regex metacharacters, so split treats it literally.
     */
    public final static String MODIFY_DATE_SAPERATOR = "_md::";

    // image url with modify date
    public static String getUrlContainModifyDate(String url, String lastmoddate) {
        String finalUrl = url;

        if (lastmoddate == null || lastmoddate.isEmpty()) return finalUrl;

        finalUrl = finalUrl  + MODIFY_DATE_SAPERATOR + lastmoddate;

        return finalUrl;
    }

    // remove modify date from url
    public static String getUrlWithoutModifyDate(String mdUrl) {
        String finalUrl = "";
        if (mdUrl == null || mdUrl.isEmpty()) return finalUrl;

        // Keeps the text before the first separator; a URL without one comes back whole.
        String[] splited = mdUrl.split(MODIFY_DATE_SAPERATOR);
        finalUrl = splited[0];

        return finalUrl;
    }

    public static int returnNumbersOnly(final String str) {
        try {
            String pattern = "[^0-9]";
            // Drops every non-digit before parsing, so a1b2 gives 12. Input with no digits, a
            // null, or a value past int range falls to the catch and returns 0.
            return Integer.valueOf(str.replaceAll(pattern, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int convertToInt(final String str) {
        try {
            return Integer.valueOf(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static float convertToFloat(final String str) {
        try {
            // Removes every 점 character first, so 4.5점 parses as 4.5; anything that cannot be
            // parsed gives 0.
            return Float.valueOf(str.replace("점",""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0f;
    }

    public static String checkNullString(String str) {
        // Treats the literal text null, in any letter case, the same as a real null.
        if (str == null || str.equalsIgnoreCase("null")) return "";
        return str;
    }

    public static String encodeForURL(String str) {
        if(str == null || str.length() == 0) return "";

        // Strings starting with these already-encoded prefixes are returned as they are, so they
        // are not encoded a second time.
        if(str.startsWith("https%3A%2F%2F") || str.startsWith("http%3A%2F%2F")|| str.startsWith("https://m.shop.example%2F")|| str.startsWith("https://shop.example%2F")|| str.startsWith("https://www.shop.example%2F")) return str;
        String returnStr;
        try {
            // After UTF-8 encoding, &, = and ? are put back so query separators survive. For
            // example, a b&c=d becomes a+b&c=d.
            returnStr = URLEncoder.encode(str, "UTF-8").replace("%26", "&").replace("%3D", "=").replace("%3F","?");
        } catch (Exception e) {
            e.printStackTrace();
            returnStr = str;
        }
        return returnStr;
    }

    public static String encodeIfNeed(String link) {
        if (link == null || link.isEmpty()) return link;
        String returnStr = "";
        try {
            // Assigned on every call, so the static fields hold freshly compiled patterns for the
            // loops below.
            koreanPattern = Pattern.compile("[\\x{1100}-\\x{11FF}\\x{3131}-\\x{3163}\\x{AC00}-\\x{D7A3}]");
            spacePattern = Pattern.compile("[\\x{0020}]");
        } catch (Exception e) {
            e.printStackTrace();
        }

        returnStr=link;

        //공백
        Matcher spacePatternMatcher = spacePattern.matcher(link);
        // Each match is a single space, and replace swaps all of them in one pass, so a b becomes
        // a%20b.
        while (spacePatternMatcher.find()) {
            String word = spacePatternMatcher.group();
            try {
                returnStr = returnStr.replace(word, "%20");
            } catch (Exception e) {}
        }

        //한글
        Matcher koreanPatternMatcher = koreanPattern.matcher(returnStr);
        while (koreanPatternMatcher.find()) {
            String koreanWord = koreanPatternMatcher.group();
            try {
                returnStr = returnStr.replace(koreanWord, URLEncoder.encode(koreanWord,"UTF-8"));
            } catch (UnsupportedEncodingException e) {}
        }

        return returnStr;
    }

    public static Map<String, String> getQueryMap(final String queryString) {
        if(queryString == null) return null;

        // Only the text after the first ? is parsed; without a ? the whole string is treated as
        // the query.
        int idx = queryString.indexOf("?");

        String queryStr = "";

        if(idx >= 0)
        {
            queryStr = queryString.substring(idx + 1);
        }else
        {
            queryStr = queryString;
        }

        String[] params = queryStr.split("&");
        Map<String, String> map = new HashMap<String, String>();
        for (String param : params) {
            // Example: x?a=1&b gives {a=1, b=}. A repeated name keeps its last value, and a value
            // with a second = keeps only the part before it.
            String[] pair = param.split("=");
            String name = pair[0];
            String value = pair.length > 1 ? pair[1] : "";
            map.put(name, value);
        }

        return map;
    }

    public static AutoCounterDto getAutoCounterPram(final String autoPaymentUrl) {
        String url = GlobalAppDefine.URL_WEB_OFFLINE_ORDER + autoPaymentUrl;
        Map<String, String> urlParamMap;
        String storeId = null;
        String counterId = null;
        String autoPaymentYn = null;

        String query;

        try {
            // getQuery returns null when the URL has no query, and getQueryMap turns that into a
            // null result here.
            query = new URL(url).getQuery();

            urlParamMap = getQueryMap(query);

            if (urlParamMap == null) return null;

            for (String key : urlParamMap.keySet()) {
                if (key.equals("storeId")) storeId = urlParamMap.get(key);
                if (key.equals("counterNo")) counterId = urlParamMap.get(key);
                if (key.equals("autoPaymentYn")) autoPaymentYn = urlParamMap.get(key);

                // Cuts the flag to its first character, so Yes becomes Y. Keys that never appear
                // stay null in the DTO.
                if(autoPaymentYn != null && autoPaymentYn.length() >1) autoPaymentYn = autoPaymentYn.substring(0,1);
            }
        } catch (MalformedURLException e) {
            return null;
        }

        AutoCounterDto autoCounterDto = new AutoCounterDto(storeId, counterId, autoPaymentYn);

        return autoCounterDto;
    }

    public static String getNowDate() {
        // Formatted in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        Date currentTime = new Date();
        String mTime = sdf.format(currentTime);

        return mTime;
    }

    public static String convertSecondStringToTimeText(final long seconds) {
        if (seconds == 0) return "00 : 00";

        String timeText = "";
        try {
            // The cast binds to seconds before the division. Example: 125 gives 0 hours, 2 minutes
            // and 5 seconds, printed as 02 : 05; the text carries only minutes and seconds.
            int hours = (int) seconds / 3600;
            int mins = ((int) seconds - hours * 3600) / 60;
            int secs = (int) seconds - hours * 3600 - mins * 60;

            if (mins > 0) {
                timeText = timeText + (mins < 10 ? "0" + mins : mins) + " : ";
            } else {
                timeText = timeText + "00 : ";
            }

            if (timeText.length() > 0) {
                timeText = timeText + (secs < 10 ? "0" + secs : secs);
            }else {
                timeText = timeText + secs;
            }
        } catch (Exception e) {
            e.printStackTrace();
            timeText = "";
        }

        return timeText;
    }

    public static String convertDateWithFormat(final String dateString, final String format) {
        String formatString;
        if(format == null || format.isEmpty())
        {
            formatString = "yyyy.MM.dd";
        }
        else
        {
            formatString = format;
        }

        try {
            // Input must match yyyy-MM-dd hh:mm:ss; otherwise the ParseException is caught and an
            // empty string is returned. A null or empty format falls back to yyyy.MM.dd.
            final Date joinDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(dateString);
            return  new SimpleDateFormat(formatString).format(joinDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }
}
