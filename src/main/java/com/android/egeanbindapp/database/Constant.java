/*
 * Groups the integer codes the app shares across classes: device types, message types, send and
 * read statuses, list item kinds, file types and information categories. All are compile-time
 * constants, so callers compare raw ints against them.
 */
package com.android.egeanbindapp.database;

public class Constant {

	public static final int ERROR = 110;
	public static final int DEVICES_TYPE_BP = 1; // 血压
	public static final int DEVICES_TYPE_GLU = 2; // 血糖
	public static final int DEVICES_TYPE_ECG = 3; // 心电
	public static final int DEVICES_TYPE_SCALES = 4; // 体成份
	public static final int DEVICES_TYPE_BOX = 5; // 体温
	public static final int DEVICES_TYPE_CHEST_OXY = 7; // 胸带血氧
	public static final int DEVICES_TYPE_GPS = 8; //  手表手环
	public static final int DEVICES_TYPE_YJBJ = 19; //  血压设备
	public static final int DEVICES_TYPE_DDBJ = 21; //  血压设备
	/**
	 * Device type codes are not contiguous: 6 is declared last, and 19 and 21 follow 8, so no code
	 * should loop over a numeric range of them.
	 */
	public static final int DEVICES_TYPE_POX2 = 6; //  血氧 旧
	
	public static final int MESSAGE_COUNT = 16; // 未读消息数量
	public static final int MESSAGE_PERMISSIONS = 17; // 权限变更
	/**
	 * MESSAGE_TYPE_BAND has the same value 16 as MESSAGE_COUNT, so which meaning applies depends
	 * on where the number is read.
	 */
	public static final int MESSAGE_TYPE_BAND = 16; // 手环
	public static final int MESSAGE_TYPE_SOS = 15; // 一键求救
	public static final int MESSAGE_TYPE_LOCATION = 20; // 位置发送
	public static final int MESSAGE_TYPE_TEXT = 22; // 文字消息类型
	public static final int MESSAGE_FTP_FILE = 25; // FTP上传文件
	public static final int MESSAGETYPE_IMAGE = 1; // 发送图片消息类型
	public static final int MESSAGETYPE_VIDEO = 2; // 发送视频消息类型
	public static final int MESSAGETYPE_AUDIO = 3; // 发送音频消息类型
	public static final int MESSAGETYPE_FILE = 9; // 发送文件消息类型
	public static final int MESSAGETYPE_TXT = 13; // 发送文字消息类型

	public static final int STATUS_NOTSEND = 2; // 未发送状态
	public static final int STATUS_SEND = 1; // 已发送状态
	public static final int STATUS_RECEIVED = 0; // 已接收状态

	/**** 列表 **/
	public static final int ITEM_TITLE = 2; // 标题
	public static final int ITEM_CONTENT = 3; // 内容
	

	public static final int FILETYPE_IMAGE = 31; // 图片
	public static final int FILETYPE_VIDEO = 32; // 视频
	/**
	 * ContactsFragment.updateData compares stored message file types with FILETYPE_AUDIO and
	 * deletes the local file only for audio messages.
	 */
	public static final int FILETYPE_AUDIO = 33; // 音频
	public static final int FILETYPE_MAP = 34; // 定位
	
	public static final int SEND_ADD = 35;     //增加
	/**
	 * ContactsFragment.updateData passes the literal 36, equal to SEND_DECLINE, as the message
	 * type when notifying a removed friend.
	 */
	public static final int SEND_DECLINE = 36; //删除
	public static final int SEND_UPDATEPHOTO = 37; //更新图象
	
	public static final int FILETYPE_RC = 38;// 发送第三方录音文字后消息类型

	public static final int message_status_unread = 0; // 消息-未读
	public static final int message_status_read = 1; // 消息-已读
	public static final int message_status_unreads = 2;

	/********************* 咨询等**********************/
	public static final int system_type = 10; // 系统类型
	public static final int health_web_type = 11; // 权威健康网
	public static final int news_type = 12; // 资讯类型
	public static final int rate_type = 13; // 评价
	public static final int glu_type = 14; // 血糖
}
