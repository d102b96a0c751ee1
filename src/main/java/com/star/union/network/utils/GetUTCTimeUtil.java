/*
 * Time-text helpers. getLocalTimeFromUTC and getUTCTimeStr share one static "yyyy-MM-dd HH:mm"
 * formatter. getLocalTimeFromUTC sets that formatter's zone to UTC to parse and to GMT-8 to print,
 * so its zone persists between calls. getUTCTimeStr shifts local time to UTC and uses the shared
 * formatter only to check the built text. timeStamp2Date makes its own formatter per call.
 */
package com.star.union.network.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 获取UTC时间
 */
public final class GetUTCTimeUtil {
    /**
     * Uses the default zone until getLocalTimeFromUTC first changes it; afterwards it keeps GMT-8,
     * or UTC if a parse failed.
     */
    private static DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * 将时间字符串转换为 GMT-8 时区的时间
     */
    public static String getLocalTimeFromUTC(String utcTime) {

        Date d = null;
        try {
            // The zone has to be set before parse, since parse reads the text in the formatter's
            // current zone.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            d = format.parse(utcTime);
            // The input is parsed as UTC and printed in GMT-8, eight hours behind GMT: "10:00"
            // prints as "02:00".
            format.setTimeZone(TimeZone.getTimeZone("GMT-8"));
            return format.format(d);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only when parsing fails, for example on "2013/09/21".
        return null;
    }

    /**
     * 获取UTC时间
     * 将时间转成UTC的String
     *
     * @param localMillis 本地时间毫秒数
     * @return 结果样例 2013-9-21 15:04，解析失败时为 null
     */
    public static String getUTCTimeStr(long localMillis) {
        StringBuffer utcTime = new StringBuffer();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(localMillis);
        // Subtracting the zone and DST offsets moves the wall-clock fields to UTC: at UTC+8 with
        // no DST, 15:04 local becomes 07:04.
        cal.add(Calendar.MILLISECOND, -(cal.get(Calendar.DST_OFFSET) + cal.get(Calendar.ZONE_OFFSET)));
        int year = cal.get(Calendar.YEAR);
        // Calendar months start at 0, so September arrives as 8.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        // Date parts are not zero-padded, giving "2013-9-21", while hour and minute are padded to
        // two digits.
        utcTime.append(year).append("-").append(month).append("-").append(day);
        if (hour < 10) {
            utcTime.append(" ").append(("0" + hour)).append(":");
        } else {
            utcTime.append(" ").append(hour).append(":");
        }
        if (minute < 10) {
            utcTime.append("0" + minute);
        } else {
            utcTime.append(minute);
        }

        try {
            // The parsed Date is discarded; the parse only checks that the text matches the
            // pattern.
            format.parse(utcTime.toString());
            return utcTime.toString();
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

    }


    public static String timeStamp2Date(String seconds, String format) {
        // Null, empty and the literal text "null" all yield an empty string.
        if (seconds == null || seconds.isEmpty() || seconds.equals("null")) {
            return "";
        }
        if (format == null || format.isEmpty()) format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Appending "000" turns seconds into milliseconds as text, so "1700000000" becomes
        // 1700000000000. Non-numeric input throws NumberFormatException, and the output uses the
        // default time zone.
        return sdf.format(new Date(Long.valueOf(seconds + "000")));
    }
}
