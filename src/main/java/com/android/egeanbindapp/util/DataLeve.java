/*
 * Turns comma-separated measurement messages (blood pressure, glucose, pill box, heart rate,
 * scales) into display text and numeric level codes. Each judge_* method splits the message on
 * commas, reads fixed field positions and picks a string resource from a private id table,
 * choosing one of several wording variants at random. The level methods return plain ints instead
 * of text. The box and scales methods look up the contact by pn through DataBaseAdapter for the
 * name and gender. All methods are static and share only the constant resource tables, so no call
 * order is needed.
 */
package com.android.egeanbindapp.util;

import android.content.Context;

import com.android.egeanbindapp.R;
import com.android.egeanbindapp.database.DataBaseAdapter;
import com.android.egeanbindapp.database.FriendsBean;
import com.android.egeanbindapp.tool.Common;

public class DataLeve {

	/**
	 * 血压健康提示文案，每个等级两条
	 */
	private static int[] bp_description = new int[] { R.string.alarmday_one_1,
			R.string.alarmday_one_2, R.string.alarmday_two_1,
			R.string.alarmday_two_2, R.string.alarmday_three_1,
			R.string.alarmday_three_2, R.string.alarmday_four_1,
			R.string.alarmday_four_2, R.string.alarmday_five_1,
			R.string.alarmday_five_2, R.string.alarmday_six_1,
			R.string.alarmday_six_2, R.string.alarmday_seven_1,
			R.string.alarmday_seven_2, };

	public static String judge_bp_health(Context context, String pn,
			String message, String time) {
		String bpCon = "";
		String[] types = message.split(",");
		// Field 3 is a 1-based level; level 3 gives tag 2, so the text comes from index 4 or 5. A
		// level outside 1 to 7 throws ArrayIndexOutOfBoundsException and a non-number throws
		// NumberFormatException.
		int tag = Integer.parseInt(types[3]) - 1;
		// (int)(random*10) is 0 to 9, and %2 picks the first or second variant with equal odds.
		int position = (int) (Math.random() * 10) % 2;
		bpCon = context.getResources().getString(bp_description[tag * 2 + position]);
		bpCon = context.getResources().getString(R.string.alarmday) + bpCon;

		// Fields 0, 1 and 2 follow the bp_hps, bp_lps and bp_hrs labels, so the message needs at
		// least four fields.
		message = context.getResources().getString(R.string.bp_hps)
				+ types[0]
				+ "mmhg\n"
				+ context.getResources().getString(R.string.bp_lps) + types[1]
				+ "mmhg\n"
				+ context.getResources().getString(R.string.bp_hrs) + types[2]
				+ "/分钟\n" + "测量时间:" + time + "\n" + bpCon;
		return message;
	}

	/**
	 * 判断血压的等级
	 * 
	 * @param message
	 * @return 0，为正常
	 */
	public static int bp_leve(String message) {
		int result = 0;
		try {
			String[] types = message.split(",");
			// Reads the last field, so "120,80,70,2" yields 2; a null, empty or non-numeric
			// message lands in the catch and leaves 0.
			result = Integer.parseInt(types[types.length - 1]);
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * 血糖健康提示
	 * 
	 * @param context
	 * @param pn
	 * @param message
	 * @param time
	 * @return
	 */
	public static String judge_glu_health(Context context, String pn,
			String message, String time) {
		String glu_disc = "";
		String[] types = message.split(",");
		// Only field 0 is used; as a double it prints with a decimal point, so "6" appears as 6.0.
		double GLUCOSEVALUE = Double.parseDouble(types[0]);
		Common.systemPrint("++");
		message = context.getResources().getString(R.string.glu_unified_description);
		glu_disc = "血糖:" + GLUCOSEVALUE + "mmol/L\n" + "测量时间:" + time + "\n"
				+ "请点击查看血糖标准！";
		return glu_disc;
	}
	/**
	 * 药盒提示文案：前三条为已服药，后三条为未服药
	 */
	private static int[] box_description = new int[]{
			R.string.take_medicine_1,R.string.take_medicine_2,R.string.take_medicine_3,
			R.string.no_medication_1,R.string.no_medication_2,R.string.no_medication_3
	};
	public static String judge_box_health(Context context, String pn,
			String message, String time) {
		String box_disc = "";
		String[] types = message.split(",");
		// The message needs at least five fields; the time shown comes from field 4, not from the
		// time argument.
		box_disc = BOXLimite(context, pn, types[0], types[3], types[4]);
		return box_disc;
	}
	/**
	 * 判断药盒服药提示的等级
	 * @param context
	 * @param pn
	 * @param message
	 * @param time
	 * @return
	 */
	public static int judge_box_leve(Context context, String pn,
			String message, String time) {
		// Defaults to 6; only a switch field equal to exactly "1" gives 1, so "0", " 1" or "2" all
		// give 6.
		int pill_leve = 6;
		String[] types = message.split(",");
		if("1".equals(types[3])){
			pill_leve = 1;
		}
		return pill_leve;
	}
	/**
	 * 药盒的提醒信息类，封装,根据开关返回 信息了
	 * 
	 * @param box_no
	 *            素质的
	 * @param box_swatch
	 *            开关状态
	 * @param time
	 *            时间
	 * @return 信息内容
	 */
	public static String BOXLimite(Context context, String pn, String box_no,
			String box_swatch, String time) {
		DataBaseAdapter allDataBaseAdapter = new DataBaseAdapter(context);
		// The contact stored under pn supplies the name used in the not-taken text.
		FriendsBean attentionEntity = allDataBaseAdapter.queryFriendPn(pn);
		String pn_name = attentionEntity.name;
		// (int)(random*10)%3 maps 0..9 to 0,1,2,0,1,2,0,1,2,0, so variant 0 comes up 4 times in 10
		// and the others 3 each.
		int position = (int) (Math.random() * 10) % 3;
		String messagecontext = "";
		// Switch "1" uses the first three entries, prefixed by alarmday and then by the
		// take_medicine_date label and time; any other value uses entries 3 to 5.
		if ("1".equals(box_swatch)) {
			messagecontext = context.getResources().getString(box_description[position]);
			messagecontext = context.getResources().getString(R.string.alarmday) + messagecontext;
			messagecontext = context.getResources().getString(R.string.take_medicine_date)
					+ time + "\n" + messagecontext;
		} else {
			Common.systemPrint("date=" + time);
			messagecontext = context.getResources().getString(box_description[3+position]);
			// The resource's format placeholders receive the contact name first, then the time.
			messagecontext = String.format(messagecontext, pn_name, time);
			messagecontext = context.getResources().getString(R.string.alarmday) + messagecontext;
			
			Common.systemPrint("result=" + messagecontext);
		}
		return messagecontext;
	}

	/**
	 * 心率提示文案：正常、过快、过慢各三条
	 */
	private static int[] heart_description = new int[]{
			R.string.normal_heart_rate_1,R.string.normal_heart_rate_2,R.string.normal_heart_rate_3,
			R.string.tachycardia_1,R.string.tachycardia_2,R.string.tachycardia_3,
			R.string.bradycardia_1,R.string.bradycardia_2,R.string.bradycardia_1
	};
	public static String judge_heart_health(Context context, String pn,
			String message, String time) {
		String heartCon = "";
		String[] types = message.split(",");
		// Only field 0, the heart-rate value, is passed on together with the caller's time.
		heartCon = HeartLimite(context, pn, types[0], time);
		return heartCon;
	}

	/**
	 * 计算用户的健康提示信息
	 * 
	 * @param h
	 *            心率值
	 */
	public static String HeartLimite(Context context, String pn, String h,
			String time) {
		String healthcontext = "";
		// Must be an integer string; "72.5" throws NumberFormatException.
		int heart_data = Integer.parseInt(h);
		int position = (int) (Math.random() * 10) % 3;
		int tag;
		// Below 60 is tag 2, above 100 tag 1, and 60 to 100 inclusive tag 0; with three variants
		// per band, 45 picks index 6, 7 or 8 and 72 picks 0, 1 or 2.
		if (heart_data < 60) {
			tag = 2;
		} else if (heart_data > 100) {
			tag = 1;
		} else {
			tag = 0;
		}
		healthcontext = context.getResources().getString(heart_description[tag * 3 + position]);
		// The normal-range resource is a format string filled with the time; the other bands get a
		// fixed time line and the alarmday prefix instead.
		if (tag == 0) {
			healthcontext = "心率:" + heart_data + "/分钟\n"
					+ String.format(healthcontext, time);
		} else {
			healthcontext = "心率:" + heart_data + "/分钟\n" + "心率测量时间:"
					+ time + "\n"
					+ context.getResources().getString(R.string.alarmday) + healthcontext;
		}
		return healthcontext;
	}
	/**
	 * 判断心率的等级
	 * @param message
	 * @return
	 */
	public static int HeartLevel(String message){
		int result = 6;
		try {
			System.out.println("value=" + message);
			String[] types = message.split(",");
			// Field 1 is the level; values above 1 become 6, so "75,1" gives 1, "75,3" gives 6,
			// and 0 or negatives pass through. A missing or non-numeric field keeps the default 6.
			result = Integer.parseInt(types[1]);
			if(result > 1){
				result = 6;
			}
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Eight resource ids, two variants for each of four body-fat bands in ascending order.
	 */
	private static int[] scales_description = new int[]{
		R.string.scales_description_1_1,R.string.scales_description_1_2,R.string.scales_description_2_1,
		R.string.scales_description_2_2,R.string.scales_description_3_1,R.string.scales_description_3_2,
		R.string.scales_description_4_1,R.string.scales_description_4_2
	};
	public static String judge_Scales_health(Context context, String pn,
			String message, String time) {
		String result_scales = null;
		String[] types = message.split(",");
		// Field 2 goes into bfd, the value that selects the band; field 1 goes into zfl.
		double weight = Double.parseDouble(types[0]);
		double bfd = Double.parseDouble(types[2]);
		double zfl = Double.parseDouble(types[1]);
		DataBaseAdapter allDataBaseAdapter = new DataBaseAdapter(context);
		FriendsBean attentionEntity = allDataBaseAdapter.queryFriendPn(pn);
		String pn_name = attentionEntity.name;
		String gendere = attentionEntity.gendere;
		// 0 or 1 with about equal odds, selecting the variant within a band.
		int random = Math.random() > 0.5 ? 1 : 0;
		// Gender "M" or "1" uses the first set of thresholds; anything else, null included, uses
		// the second.
		if ("M".equals(gendere) || "1".equals(gendere)) {
			// Bands: 0 up to below 10 use base 0, 10 to 20 base 2, above 20 to 25 base 4, above 25
			// base 6; 15 picks index 2 or 3. Every non-negative value matches a branch.
			if (bfd == 0) {
				result_scales = context.getResources().getString(scales_description[random]);
			} else if (bfd > 0 && bfd < 10) {
				result_scales = context.getResources().getString(scales_description[random]); 
			} else if (bfd >= 10 && bfd <= 20) {
				result_scales = context.getResources().getString(scales_description[random+2]);
			} else if (bfd > 20 && bfd <= 25) {
				result_scales = context.getResources().getString(scales_description[random+4]);
			} else if (bfd > 25) {
				result_scales = context.getResources().getString(scales_description[random+6]);
			}
		} else {
			// Bands: below 18, 18 to 28, above 28 to 30, above 30; 29 picks index 4 or 5.
			if (bfd == 0) {
				result_scales = context.getResources().getString(scales_description[random]);
			} else if (bfd > 0 && bfd < 18) {
				result_scales = context.getResources().getString(scales_description[random]); 
			} else if (bfd >= 18 && bfd <= 28) {
				result_scales = context.getResources().getString(scales_description[random+2]);
			} else if (bfd > 28 && bfd <= 30) {
				result_scales = context.getResources().getString(scales_description[random+4]);
			} else if (bfd > 30) {
				result_scales = context.getResources().getString(scales_description[random+6]);
			}
		}
		result_scales = context.getResources().getString(R.string.alarmday) + result_scales;
		StringBuilder sb = new StringBuilder();
		// bfd is printed after the sc_zfl label and zfl after sc_jrhl, followed by the time and
		// the chosen advice.
		sb.append(context.getResources().getString(R.string.sc_tz))
				.append(weight).append("kg").append("\n")
				.append(context.getResources().getString(R.string.sc_zfl)).append(bfd).append("%\n")
				.append(context.getResources().getString(R.string.sc_jrhl)).append(zfl).append("%\n")
				.append("测量时间:").append(time).append("\n").append(result_scales);
		return sb.toString();
	}

}
