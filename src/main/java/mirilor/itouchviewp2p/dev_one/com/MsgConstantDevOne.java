package mirilor.itouchviewp2p.dev_one.com;

/**
 * Wire constants for this device family. The length constants fix the text slots of the header and
 * user structs. Those structs hard-code their SIZE values from these lengths, so changing a length
 * here means updating SIZE there.
 */
public class MsgConstantDevOne {
    /**
     * Both masks are above 0x7FFFFFFF, so Java stores them as negative ints. Compare them with an
     * int read from the stream, not with a value widened to long.
     */
    public static final int MSGHEAD_MASK1=0x123AB678;
    public static final int MSGHEAD_MASK2=0x876CD321;
    public static final int SERIAL_LEN=8;
    /**
     * Fixes the password slot in MsgParamHeader and NetsdkUser, which together with MAX_NAME_LEN
     * gives NetsdkUser its 40 bytes.
     */
    public static final int MAX_PASS_LEN	=20;
    public static final int MAX_NAME_LEN	=20;
    public static final int MAX_IP_LEN	=16;
    public static final int FILE_MASK_LEN =16;
    public static final int VERSION_INFO_M_LEN= 50;
    public static final int DDNS_SERVER_IP_LEN						=40;
    public static final int APP_PASSWORD_LENGTH=20;//登录应用时的密码长度
    public static final int PHY_ADDRESS_LEN=6;//物理地址的长度
    public static final int LAN_NET_MSG_SIZE=2032;
    /**
     * Fixes the server name slot that opens both headers after the first mask. A change moves
     * every later field and invalidates SIZE 88 and SIZE 48.
     */
    public static final int SERVER_NAME_LEN=24;

    public static final short NET_CMD_LINK=1;//用户请求,回复连接(内部调用)
    public static final short NET_CMD_CHANVIEW=0x78;//请求接收客户端音视频

    public static final short NET_CMD_CHANNTCP=2;//连接(内部调用)
    public static final short NET_CMD_HEARTBEET=5;//派发心跳消息
    public static final short NET_CMD_PTZCTRL=6;//前端云台控制
    public static final short NET_CMD_PTZADDRESS=7;//获取前端云台地址
    public static final short NET_CMD_OUTPUTCTRL=8;//输出控制


    /**
     * Each movement code n from 0 to 9 has its stop code at n + 14, for example PTZ_UP 2 and
     * PTZ_UPSTOP 16, PTZ_ZOOMDEC 9 and PTZ_ZOOMDECSTOP 23.
     */
    public static final short PTZ_LEFT			        = 0;			// direction - left
    public static final short PTZ_RIGHT			        = 1;			// direction - right
    public static final short PTZ_UP			        = 2;			// direction - up
    public static final short PTZ_DOWN			        = 3;			// direction - down
    public static final short PTZ_IRISADD			    = 4;			// iris aperture - plus
    public static final short PTZ_IRISDEC			    = 5;			// iris aperture - minus
    public static final short PTZ_FOCUSADD			    = 6;			// focus - plus
    public static final short PTZ_FOCUSDEC			    = 7;			// focus - minus
    public static final short PTZ_ZOOMADD			    = 8;			// zoom(focus length) - plus
    public static final short PTZ_ZOOMDEC			    = 9;			// zoom(focus length) - minus
    public static final short PTZ_GOTOPOINT	    	    = 10;			// go to the point
    public static final short PTZ_SETPOINT		        = 11;			// set point
    public static final short PTZ_AUTO			        = 12;			// auto positon
    public static final short PTZ_STOP			        = 13;			// stop all
    public static final short PTZ_LEFTSTOP		        = 14;			// left stop
    public static final short PTZ_RIGHTSTOP		        = 15;			// right stop
    public static final short PTZ_UPSTOP			    = 16;			// up stop
    public static final short PTZ_DOWNSTOP			    = 17;			// down stop
    public static final short PTZ_IRISADDSTOP			= 18;			// iris add stop
    public static final short PTZ_IRISDECSTOP			= 19;			// iris dec stop
    public static final short PTZ_FOCUSADDSTOP          = 20;			// foucus stop
    public static final short PTZ_FOCUSDECSTOP          = 21;			// foucus stop
    public static final short PTZ_ZOOMADDSTOP			= 22;			// zoom(focus length) add stop
    public static final short PTZ_ZOOMDECSTOP			= 23;			// zoom(focus length) dec stop
    /**
     * Values 24 to 29 are not defined in this table.
     */
    public static final short PTZ_DEVOPEN		        = 30;			// open device
    public static final short PTZ_DECCLOSE              = 31;			// close device
    public static final short PTZ_AUTOSTOP              = 32;			// auto stop
    public static final short PTZ_CLEARPOINT            = 33;		// clear point
    public static final short NET_CMD_GOBALPARAM		= 108;			// request of reading, replay writing global parameter
    public static final short NET_CMD_GETSERIALNO       = 122;
    public static final short DEF_MOVE_SPEED            = 5;

    public static final short NET_CMD_MEDIADATA=19;//发送媒体数据
    /**
     * These head ids are negative as Java ints, for example 0xB2010000. Match them against an int
     * field read with the same byte order.
     */
    public static final int ETI_FRAME_HEAD_ID		= 0xB2010000;
    public static final int ETI_BRV_FRAME_HEAD_ID	= 0xB2010001;
    public static final int ETI_DVR_FRAME_HEAD_ID	= 0xB3010000;
    /**
     * Each DVR frame flag is a single distinct bit, so flags can be tested with a bitwise AND. Bit
     * 0x4 is not assigned here.
     */
    public static final int ETI_DVR_FRAME_KEY_MASK	= 0x00000001;		//key frame
    public static final int ETI_DVR_FRAME_PFRAME_MASK = 0x00000002;		//P frame
    public static final int ETI_DVR_FRAME_BFRAME_MASK = 0x00000008;		//B frame
    public static final int ETI_DVR_FRAME_AUDIO		= 0x00000010;		//Audio
    public static final int ETI_DVR_FRAME_FILEHEAD	= 0x00000020;		//File Header
    public static final int ETI_FRAME_VIDEOSIZE_LEN	= 4;
    public static final int ETI_FRAME_VIDEOSIZE_MAXK	= 64;
    /**
     * This flag reuses bit 0x10 of ETI_DVR_FRAME_AUDIO, and ETI_FRAME_KEY_MASK reuses 0x20 of
     * ETI_DVR_FRAME_FILEHEAD. A flag word read against the wrong group still yields a plausible
     * answer.
     */
    public static final int	ETI_FRAME_TIMERESET	= 0x00000010;				//time reset flag
    /**
     * The literal is just 0xff80, covering bits 7 to 15; the leading zeros add no width.
     */
    public static final int ETI_FRAME_DATA_MASK	= 0x00000000ff80;	//data mask
    /**
     * Keeps the low four bits, so channels run 0 to 15. For example, 0x23 & 0x0f gives channel 3.
     */
    public static final int	ETI_FRAME_CH_MASK		= 0x0000000f;		//channel mask
    public static final int	ETI_FRAME_KEY_MASK    = 0x00000020;		//key frame

    /**
     * Success is 0 and every error is negative, running from -101 to -117 with no gaps.
     */
    public static final int NET_RET_OK	=				0;//正确
    public static final int NET_ERR_FAILED=				-101;//操作失败
    public static final int NET_ERR_INVALIDUSER=		-102;//无效用户
    public static final int NET_ERR_USEROVER	=		-103;//用户数超过最大数
    public static final int NET_ERR_TALKBUSY	=		-104;//语音对讲已经使用
    public static final int NET_ERR_CHANNELOVER=		-105;//通道数超过最大数
    public static final int NET_ERR_CHANNELERR	=		-106;//通道未建立，必须先建立主通道
    public static final int NET_ERR_INVALIDPARAM=		-107;//无效参数
    public static final int NET_ERR_NOTSUPPORT	=		-108;//不支持
    public static final int NET_ERR_NOTRIGHTS	=		-109;//无权限
    public static final int NET_ERR_VERSIONERR	=		-110;//软件版本不匹配
    public static final int NET_ERR_MEMORY	=			-111;//内存不足或无内存
    public static final int NET_ERR_NOSERVER	=		-112;//无服务器对象
    public static final int NET_ERR_PTZFILESIZE	=		-113;//云台配置文件大小错误
    public static final int NET_ERR_NODISK	=			-114;//硬盘不存在
    public static final int NET_ERR_NOTHISFILE	=		-115;//文件不存在
    public static final int NET_ERR_OPENFILEERR	=		-116;//打开文件出错
    public static final int NET_ERR_FORMATDISKERR=		-117;//硬盘格式化出错


}
