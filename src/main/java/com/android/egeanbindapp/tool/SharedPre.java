/*
 * Key names and static helpers over one SharedPreferences file, whose name is held in shared_name.
 * save stores a string and writes it synchronously; get reads it back, or returns null when the
 * key is absent; clear removes every key. The key fields are public and non-final, so any code can
 * reassign them, and later reads and writes then use the new names.
 */
package com.android.egeanbindapp.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPre {
	/**
	 * All three methods open the file named by this field, so reassigning it at runtime points
	 * later reads and writes at a different preferences file.
	 */
	public static String shared_name="shared";
	public static String user_pn="user_pn";
	public static String user_pwd="user_pwd";
	public static String user_account="user_account";
	public static String user_name="user_name";
	public static String user_status="user_status";
	public static String isStart="isStart";
	public static String user_isremember="user_isremember";
	public static String user_id="user_id";
	public static String user_service_address="user_service_address";
	//个人资料
	public static String MOBILE="MOBILE";
	public static String PHONE="PHONE";
	public static String ID_NUMBER="ID_NUMBER";
	public static String BIRTHDAY="BIRTHDAY";
	public static String HEIGHT="HEIGHT";
	public static String WEIGHT="WEIGHT";
	public static String WAISTLINE="WAISTLINE";
	public static String SEX="SEX";
	public static String boodtype="boodtype";
	public static String ADDRESS="ADDRESS";
	public static String EMAIL="EMAIL";
	public static String IMAGE_NAME="IMAGE_NAME";
	public static String SCORE="SCORE";
	public static String MCARD_NO="MCARD_NO";
	public static String BALANCE="BALANCE";
	public static String NATIONALITY="NATIONALITY";
	public static String cp1="cp1";
	public static String cp2="cp2";
	public static String cptel1="cptel1";
	public static String cptel2="cptel2";
	public static String relation1="relation1";
	public static String relation2="relation2";
	
	public static String STEP="STEP";
	
	
	public static String user_comsn="user_comsn";
	public static String user_gpstime="user_gpstime";
	public static String user_gpslasttime="user_gpslasttime";
	public static String user_gpsstaut="user_gpsstaut";
	public static String user_measuring_data_info_time="user_measuring_data_info_time";
	public static String user_measuring_data_info_day="user_measuring_data_info_day";
	public static String user_frequency="user_frequency";
	
    public static String lodiaog_staus="lodiaog_staus";
	
	// 设备限忙设置
	public static String user_device_service_bp_limite="user_device_service_bp_limite";
	public static String user_device_service_glu_limite="user_device_service_glu_limite";
	public static String user_device_service_chest_limite="user_device_service_chest_limite";
	public static String user_device_service_box_limite="user_device_service_box_limite";
	public static String user_device_service_scales_limite="user_device_service_scales_limite";
	public static String user_device_service_ecg_limite="user_device_service_ecg_limite";
	public static String user_level="user_level";
	public static String user_update_status="user_update_status";
	// 省电模式
	public static String power_saving_mode="power_saving_mode";
	public static String power_saving_status="power_saving_status";
	@SuppressLint("InlinedApi")
	public static void save(Context context, String m_key, String m_value){
		// save opens the file with MODE_PRIVATE while get uses MODE_MULTI_PROCESS; both calls name
		// the same file.
		SharedPreferences preferences=context.getSharedPreferences(shared_name,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=preferences.edit();
		editor.putString(m_key, m_value);
		// commit writes to disk before returning and returns a success flag, which is ignored
		// here; on the main thread this call blocks for the write.
		editor.commit();
	}
	@SuppressLint("InlinedApi")
	public static String get(Context context,String m_key){
		String m_value=null;
		// MODE_MULTI_PROCESS asks the framework to reload the file when another process has
		// changed it, so this read may see writes made outside this process.
		SharedPreferences preferences=context.getSharedPreferences(shared_name,Context.MODE_MULTI_PROCESS);
		// Returns null for a missing key; a key stored with a non-string type makes getString
		// throw ClassCastException.
		m_value=preferences.getString(m_key, null);
		return m_value;
	}
	@SuppressLint("InlinedApi")
	public static void clear(Context context){
		Common.systemPrint("----------清空-------");
		SharedPreferences preferences=context.getSharedPreferences(shared_name,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=preferences.edit();
		// Wipes every key in the file, including login, account and service-address entries, not
		// only profile data.
		editor.clear();
		editor.commit();
	}
}
