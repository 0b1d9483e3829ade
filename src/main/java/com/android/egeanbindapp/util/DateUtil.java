package com.android.egeanbindapp.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtil {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	/** 列表/聊天的时间标签: 当天 "HH:mm", 其他日期 "MM-dd"; 无法解析时原样返回 */
	public static String getlistMin(String time) {
		try {
			Date date = new SimpleDateFormat(PATTERN).parse(time);
			String day = new SimpleDateFormat("yyyy-MM-dd").format(date);
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			if (day.equals(today)) {
				return new SimpleDateFormat("HH:mm").format(date);
			}
			return new SimpleDateFormat("MM-dd").format(date);
		} catch (Exception e) {
			return time;
		}
	}

	/** 两个时间相差的分钟数 (later - earlier); 无法解析时为 0 */
	public static long getExpiredMin(String earlier, String later) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(PATTERN);
			return (sdf.parse(later).getTime() - sdf.parse(earlier).getTime()) / (60 * 1000);
		} catch (Exception e) {
			return 0;
		}
	}

	/** 当前时间 "yyyy-MM-dd HH:mm:ss" */
	public static String getCurrentTime() {
		return new SimpleDateFormat(PATTERN).format(new Date());
	}

	/** 当前时间 "yyyy-MM-dd HH:mm:ss" (定位数据的 GET_GPS_DATE) */
	public static String getCurrentDate() {
		return getCurrentTime();
	}
}
