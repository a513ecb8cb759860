/*
 * Produces current-date strings and the option arrays for month, birth-year and day pickers. It
 * also checks that yyyyMMdd text is a real calendar date within the last 150 years. Each method
 * reads the clock through getCurentDate in the default time zone. The arrays put a label at index
 * 0, so real values start at index 1.
 */
package com.zallaza.oasis.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ValidDateCheck {

    public static Date getCurentDate() {
        return Calendar.getInstance().getTime();
    }

    public static String getCurDateStr() {
        Date now = getCurentDate();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String stringNow = formatter.format(now);
        return stringNow;
    }

    public static String getCurDateStrFull() {
        Date now = getCurentDate();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
        String stringNow = formatter.format(now);
        return stringNow;
    }

    public static String[] getMonth() {
        int size = 12 + 1;
        String[] month = new String[size];

        month[0] = "월";
        // Months are zero-padded, giving "01" to "12" at indexes 1 to 12.
        for (int i = 1; i <= 12; i++) {
            if (i < 10) {
                month[i] = "0" + String.valueOf(i);
            } else {
                month[i] = String.valueOf(i);
            }
        }

        return month;
    }

    public static String[] getYears() {
        int year = getCurrentYear();
        // Index 0 holds the label and indexes 1 to 100 hold this year down to year - 99; in 2025
        // that is 2025 at index 1 and 1926 at index 100.
        int size = 99 + 1 + 1;
        String[] str = new String[size];
        int j = 1;
        int min = year - 99;
        str[0] = "생년";
        while (true) {
            if (year < min) {
                break;
            }
            str[j] = String.valueOf(year);
            year--;
            j++;
        }

        return str;
    }

    public static int getCurrentYear() {
        Date now = ValidDateCheck.getCurentDate();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
        String stringNow = formatter.format(now);

        return Integer.parseInt(stringNow);
    }

    public static boolean isValidYear(int year) {
        int thisYear = ValidDateCheck.getCurrentYear();
        if (year > thisYear) {
            return false;
        }

        // Years from 150 years ago up to the current year pass; future years fail.
        int minYear = thisYear - 150;
        if (year < minYear) {
            return false;
        }

        return true;
    }

    public static boolean isValidDate(String date) {
        // Exactly eight characters after trimming are required, but the substrings below are taken
        // from the untrimmed text.
        if (date == null || date.trim().length() != 8) {
            return false;
        }

        int year, month, day;
        try {
            year = Integer.parseInt(date.substring(0, 4));
            month = Integer.parseInt(date.substring(4, 6));
            day = Integer.parseInt(date.substring(6, 8));
        } catch (NumberFormatException e) {
            return false;
        }

        if (!isValidYear(year)) {
            return false;
        }

        if (month < 1 || month > 12) {
            return false;
        }

        // 각 월의 일수
        int[] days = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31,
                30, 31};

        // 2월은 윤년일 때 29일로 설정
        if (month == 2 && ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0))) {
            days[1] = 29;
        }
        // For "19000229", 1900 is divisible by 100 but not 400, so February keeps 28 days and the
        // date fails, while "20000229" passes.
        int maxDay = days[month - 1];

        if (day <= 0 || day > maxDay) {
            return false;
        }
        return true;
    }

    public static String[] getDays(String date) {
        // Expects yyyyMM with a numeric year and a month from 1 to 12; any other length returns
        // null.
        if (date == null || date.trim().length() != 6) {
            return null;
        }

        int year = Integer.parseInt(date.substring(0, 4));
        int month = Integer.parseInt(date.substring(4, 6));

        // 각 월의 일수
        int[] dayCountArr = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31,
                30, 31};

        // 2월은 윤년일 때 29일로 설정
        if (month == 2 && ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0))) {
            dayCountArr[1] = 29;
        }
        int maxDay = dayCountArr[month - 1];
        // One extra slot holds the label, so "202402" gives 30 entries: the label, then "01" to
        // "29".
        String[] days = new String[maxDay + 1];
        days[0] = "일";
        for (int i = 1; i <= maxDay; i++) {
            if (i < 10) {
                days[i] = "0" + String.valueOf(i);
            } else {
                days[i] = String.valueOf(i);
            }
        }

        return days;
    }

    public static String dotFormatDate(String date) {
        // "20120304" becomes "2012.03.04", and everything after the sixth character is taken as
        // the day. Null or fewer than six characters makes substring throw, which is caught, and
        // the input comes back unchanged.
        try {
            // 20120304
            String year = date.substring(0, 4);
            String month = date.substring(4, 6);
            String day = date.substring(6);
            return year + "." + month + "." + day;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }
}
