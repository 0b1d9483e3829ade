/*
 * Gathers the integer constants shared by this package's message classes: buffer lengths, pan-tilt
 * command codes, error codes, search states, protocol and server types, and network command and
 * error numbers. Several lengths fix the wire layout of other classes, whose hardcoded SIZE values
 * add them up. For example, MAX_NAME_LEN and MAX_PASS_LEN give LoginUser its 32 + 32 + 32 = 96
 * bytes, so changing a length here also means changing those SIZE values.
 */
package mirilor.itouchviewp2p.dev_five.com;

public final class MsgConstantDevFive {
	/**
	 * Bounds for a socket port, from 1024 up to 0xffff (65535), the largest value a 16-bit port
	 * number can hold.
	 */
	public final static int MIN_SOCK_PORT = 1024;
	public final static int MAX_SOCK_PORT = 0xffff;

	// 最大名字长度
	public final static int MAX_NAME_LEN = 32;
	// 最大密码长度
	public final static int MAX_PASS_LEN = 32;
	// 最大IP长度
	public final static int MAX_IP_LEN = (4 * 4);
	// 最大路径长度
	public final static int MAX_CC_LEN = 64;
	// 最大邮箱长度
	public final static int MAX_EMAIL_LEN = 128;
	// 最大服务器名字长度
	public final static int MAX_SERVER_LEN = 64;

	// 最大用户数
	public final static int MAX_USER_COUNT = 10;
	// 最大通道数
	public final static int MAX_CH_COUNT = 32;
	public final static int MAX_PTZ_NUM = 80; // 80个云台指令
	public final static int MAX_PTZ_NAME = 32;

	/**
	 * Declared as short, unlike the int constants around it, so it can be assigned to a short
	 * without a cast.
	 */
	public final static short DEF_MOVE_SPEED = 5;

	public final static int CMD_NOT_SUPPORT = 0x10000;
	public final static int CTRL_PTZ = 0x10122;

	// 云台控制常量
	public final static int UP_START = 0x00;
	/**
	 * Each *_STOP code is its *_START code plus one, and every START code is even; for example,
	 * LEFT_START 0x04 pairs with LEFT_STOP 0x05.
	 */
	public final static int UP_STOP = 0x01;

	public final static int DOWN_START = 0x02;
	public final static int DOWN_STOP = 0x03;

	public final static int LEFT_START = 0x04;
	public final static int LEFT_STOP = 0x05;

	public final static int RIGHT_START = 0x06;
	public final static int RIGHT_STOP = 0x07;

	public final static int ROTATION_START = 0x08;
	public final static int ROTATION_STOP = 0x09;

	public final static int AADD_START = 0x0a;
	public final static int AADD_STOP = 0x0b;

	public final static int ADEC_START = 0x0c;
	public final static int ADEC_STOP = 0x0d;

	public final static int FADD_START = 0x0e;
	public final static int FADD_STOP = 0x0f;

	public final static int FDEC_START = 0x10;
	public final static int FDEC_STOP = 0x11;

	public final static int DADD_START = 0x12;
	public final static int DADD_STOP = 0x13;

	public final static int DDEC_START = 0x14;
	public final static int DDEC_STOP = 0x15;

	public final static int LIGHT_START = 0x16;
	public final static int LIGHT_STOP = 0x17;

	public final static int RAIN_START = 0x18;
	public final static int RAIN_STOP = 0x19;

	public final static int TRACK_START = 0x1a;
	public final static int TRACK_STOP = 0x1b;

	public final static int IO_START = 0x1c;
	public final static int IO_STOP = 0x1d;

	/**
	 * These three continue the sequence after IO_STOP (0x1d) as single codes with no start/stop
	 * pairing, ending at 0x20.
	 */
	public final static int SET_POINT = 0x1e;
	public final static int GOTO_POINT = 0x1f;
	public final static int CLEAR_POINT = 0x20;

	// 错误码定义
	public static final int DVSNET_ERR_OK = 0; // 正确
	/**
	 * Error codes run contiguously from -1 down to -18, and only DVSNET_ERR_OK is zero, so any
	 * negative result means failure.
	 */
	public static final int DVSNET_ERR_FAIL = -1; // 错误
	public static final int DVSNET_ERR_INVALIDPARAM = -2; // 无效的参数
	public static final int DVSNET_ERR_INVALIDHANDLE = -3; // 句柄无效
	public static final int DVSNET_ERR_ALLOCMEMORY = -4; // 申请内存失败
	public static final int DVSNET_ERR_CREATETHREAD = -5; // 创建线程失败
	public static final int DVSNET_ERR_SEARCHING = -6; // 正在搜索
	public static final int DVSNET_ERR_CREATESOCKET = -7; // 创建套接字失败
	public static final int DVSNET_ERR_CONNECT = -8; // 连接失败
	public static final int DVSNET_ERR_SEND = -9; // 发送数据失败
	public static final int DVSNET_ERR_RECV = -10; // 接收数据失败
	public static final int DVSNET_ERR_RIGHT = -11; // 权限不匹配
	public static final int DVSNET_ERR_USER_PSW = -12; // 用户名或者密码错
	public static final int DVSNET_ERR_LOGON_FULL = -13; // 登录满
	public static final int DVSNET_ERR_NOTLOGINED = -14; // 未登录
	public static final int DVSNET_ERR_DISKNOTEXISTS = -15; // 硬盘不存在
	public static final int DVSNET_ERR_UPDATEING = -16; // 正在更新
	public static final int DVSNET_ERR_LOGOIMAGESIZE = -17; // 图片大小只能为128x128
	public static final int DVSNET_ERR_OPENFILE = -18; // 打开文件错误

	// 录像文件查找状态
	public static final int SEARCHFILE_NOTSEARCH = -1; // 还未开始查找
	/**
	 * There are two separate scales for search state. These run from -1 to 1, while the
	 * SEARCH_STATUS_* set below runs from 1 to 3. The value 1 means finished here but not started
	 * there, so the two sets must not be mixed.
	 */
	public static final int SEARCHFILE_SEARCHING = 0; // 正在查找
	public static final int SEARCHFILE_END = 1; // 查找结束

	public static final int SEARCH_STATUS_NOTSEARCH = 1;
	public static final int SEARCH_STATUS_SEARCHING = 2;
	public static final int SEARCH_STATUS_END = 3;

	// 编码类型 0-h264,1-MJPEG,2-MPEG4
	public static final int CODETYPE_H264 = 0;
	public static final int CODETYPE_MJPEG = 1;
	public static final int CODETYPE_MPEG4 = 2;

	// protocal type 连接协议
	// 0-tcp,1-udp,2-multicast
	public static final int PROTOCOL_TCP = 0;
	public static final int PROTOCOL_UDP = 1;
	public static final int PROTOCOL_MULTICAST = 2;

	// server type 6001d 6004c
	public static final int SERVER_TYPE_6001D = 1;
	public static final int SERVER_TYPE_6004C = 2;

	// HDVSFLAG
	public static final int HDVS_FLAG = 0x53564448;

	// talk rec mod
	public static final int TALKREC_SERVER = 1;
	/**
	 * TALKREC_ALL (3) equals TALKREC_SERVER | TALKREC_CLIENT (1 | 2).
	 */
	public static final int TALKREC_CLIENT = 2;
	public static final int TALKREC_ALL = 3;

	// net command define
	public static final int NETCMD_BASE = 0x8000; // 32768
	public static final int NETCMD_LOGON = (NETCMD_BASE + 1); // 32769
	public static final int NETCMD_LOGOFF = (NETCMD_BASE + 2); // 32770
	public static final int NETCMD_OPEN_CHANNEL = (NETCMD_BASE + 4); // 32772
	public static final int NETCMD_CLOSE_CHANNEL = (NETCMD_BASE + 5); // 32773

	public static final int NETCMD_SERVER_MSG = (NETCMD_BASE + 17); // 32785
	/**
	 * Declared after SERVER_MSG even though its offset, 15, is lower; the order of declarations
	 * carries no meaning.
	 */
	public static final int NETCMD_KEEP_ALIVE = (NETCMD_BASE + 15); // 32783
	public static final int NETCMD_DEV_DATA = (NETCMD_BASE + 18); // 32786

	// user command
	public static final int NETCMD_USER_BASE = (NETCMD_BASE + 1280); // 34048
	/**
	 * User commands start at NETCMD_BASE + 1280, which is 0x8500.
	 */
	public static final int NETCMD_USER_CMD = (NETCMD_USER_BASE + 1); // 34049

	// net error define
	public static final int NETERR_BASE = 0x9000;
	/**
	 * Unlike the other NETERR_* values, success is plain 0 rather than an offset from NETERR_BASE.
	 * The error codes themselves run from 0x9001 to 0x900B.
	 */
	public static final int NETERR_SUCCESS = 0;
	public static final int NETERR_NOT_USER = (NETERR_BASE + 1); // 36865
	public static final int NETERR_USER_PSW = (NETERR_BASE + 2); // 36866
	public static final int NETERR_LOGON_FULL = (NETERR_BASE + 3); // 36867
	public static final int NETERR_CHANNEL_FULL = (NETERR_BASE + 4); // 36868
	public static final int NETERR_NOT_HDVS_DATA = (NETERR_BASE + 5); // 36869
	public static final int NETERR_NOT_SUPPORT = (NETERR_BASE + 6); // 36870
	public static final int NETERR_ILLEGAL_PARAM = (NETERR_BASE + 7); // 36871
	public static final int NETERR_NOT_LOGON = (NETERR_BASE + 8); // 36872
	public static final int NETERR_TALK = (NETERR_BASE + 9); // 36873
	public static final int NETERR_NOT_SUPPORT_PROTOCAL = (NETERR_BASE + 10); // 36874
	public static final int NETERR_NO_AUTHORITY = (NETERR_BASE + 11); // 36875

	public final static int PACK_SIZE = 1300;
	public final static int MAX_CMD_SIZE = 64;

	/**
	 * DvsnetSystemParam reads and writes its serial-number array with this length, and its SIZE of
	 * 256 counts these 48 bytes, so the two must change together.
	 */
	public static final int MAX_SERIALNO_LEN = 48; // 序列号长度
	public static final int MAX_DOMAIN_LEN = 128; // 域名长度
	
}
