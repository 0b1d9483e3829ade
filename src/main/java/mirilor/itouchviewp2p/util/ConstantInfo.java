/*
 * Shared constants: device type codes used by DevFactory's switch, and the default what and arg1
 * values for video response messages.
 */
package mirilor.itouchviewp2p.util;

public class ConstantInfo {

	public static final int DEV_TYPES_NONE = -1;
	public static final int DEV_TYPES_ONE_X = 1;
	public static final int DEV_TYPES_FIVE_X = 5;
	
	/**
	 * DevFactory's first sendMyMsg fills what and arg1 with these values and puts the caller's
	 * value in arg2.
	 */
	public static final int VIDEO_RESPOND_MSG_ID = 0x1001;
	public static final int VIDEO_RESPOND_MSG_MASK = 0x1F;
	
	public static final int VIDEO_RESPOND_FAILED = 0;
	public static final int VIDEO_RESPOND_SUCCESS = 1;
	
	public static final int MAX_SOCKET_ERROR_NUMS = 10;
	
	public static final int PANT_TIME = 30000;
	public static final int TIME_OUT = 30000;
}
