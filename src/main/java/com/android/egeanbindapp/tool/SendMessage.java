/*
 * Builds JSON text for outgoing messages by appending fields into a StringBuffer by hand, with no
 * JSON library. Free-text fields (VALUE, SCHEDULE_NAME, SCHEDULE_CONTENT, address) go through
 * string2Json for escaping. Every other argument is inserted exactly as given, so callers must
 * supply text that is already valid at that position.
 */
package com.android.egeanbindapp.tool;

/**
 * 发送消息结构
 */
public class SendMessage {
	public static String objectToJson(String PN,String VALUE,int devtceType,String account,String messageId,String date,String fromAccount){
		StringBuffer messsages=new StringBuffer();
		messsages.append("{\"PN\":");
		// PN is written without quotes, so it must already be a JSON number or literal; a null PN
		// produces the bare token null.
		messsages.append(PN+",");
		messsages.append("\"DEVICE_TYPE\":");
		messsages.append(devtceType+",");
		messsages.append("\"VALUE\":");
		// string2Json calls s.length() on its argument, so a null VALUE throws
		// NullPointerException here instead of producing "null".
		messsages.append("\""+string2Json(VALUE)+"\",");
		messsages.append("\"DATE\":");
		messsages.append("\""+date+"\",");
		messsages.append("\"RELATIVES_ACCOUNT\":");
		messsages.append("\""+account+"\",");
		messsages.append("\"LEVEL\":");
		messsages.append("\"0\",");
		messsages.append("\"FROM_ACCOUNT\":");
		messsages.append("\""+fromAccount+"\",");
		messsages.append("\"PROJECT\":");
		messsages.append("\""+Common.PROJECT_SN+"\",");
		messsages.append("\"MESSAGEID\":");
		messsages.append("\""+messageId+"\"}");
		return messsages.toString();
	}
	public static String objectToJsonFile(int devtceType,String path) {
		StringBuffer messsages=new StringBuffer();
		messsages.append("{\"type\":");
		messsages.append(devtceType+",");
		messsages.append("\"downloadurl\":");
		messsages.append("\""+path+"\"}");
		// The single object is wrapped in brackets, giving a one-element JSON array such as
		// [{"type":3,"downloadurl":"..."}].
		return "["+messsages.toString()+"]";
	}
	public static String objectToJsonMap(String lat_string,String lon_string,String address) {
		StringBuffer messsages=new StringBuffer();
		messsages.append("{\"lat_string\":");
		messsages.append("\""+lat_string+"\",");
		messsages.append("\"lon_string\":");
		messsages.append("\""+lon_string+"\",");
		messsages.append("\"address\":");
		// String.valueOf turns a null address into the text "null" before escaping, so this field
		// never throws on null.
		messsages.append("\""+string2Json(String.valueOf(address))+"\"}");
		return "["+messsages.toString()+"]";
	}
	public static String objectRCToJson(String PN,String SET_PN,String SCHEDULE_NAME,String VALUE,String messageId,String date) {
		StringBuffer messsages=new StringBuffer();
		messsages.append("{\"PN\":");
		messsages.append(PN+",");
		messsages.append("\"SET_PN\":");
		messsages.append("\""+SET_PN+"\",");
		messsages.append("\"SET_USER_ID\":");
		messsages.append("0,");
		messsages.append("\"SCHEDULE_NAME\":");
		messsages.append("\""+string2Json(SCHEDULE_NAME)+"\",");
		messsages.append("\"SCHEDULE_TYPE\":");
		messsages.append("3,");
		messsages.append("\"LAUNCH_DATE\":");
		messsages.append("\""+date+"\",");
		messsages.append("\"SCHEDULE_CONTENT\":");
		messsages.append("\""+string2Json(VALUE)+"\",");
		messsages.append("\"GUID\":");
		messsages.append("\""+messageId+"\"}");
		return messsages.toString();
	}
	/**
	 * Escapes quote, backslash, slash and the control characters \b \f \n \r \t; every other
	 * character is copied unchanged, including other characters below 0x20. For example, the input
	 * a"b plus a newline becomes a\"b\n.
	 */
	public static String string2Json(String s) {        
		StringBuffer sb = new StringBuffer ();        
		for (int i=0; i<s.length(); i++) {            
			char c = s.charAt(i);            
			switch (c) {            
			case '\"':  
				sb.append("\\\""); break;            
			case '\\':                
				sb.append("\\\\"); break;            
			case '/':                
				sb.append("\\/"); 
				break;
			case '\b': 
				sb.append("\\b"); 
				break; 
			case '\f':                
				sb.append("\\f"); 
				break; 
			case '\n':                
				sb.append("\\n"); 
				break; 
			case '\r':                
				sb.append("\\r"); 
				break; 
			case '\t':                
				sb.append("\\t"); 
				break;
			default: 
				sb.append(c); 
			}  
		}        
		return sb.toString();    
	} 
}
