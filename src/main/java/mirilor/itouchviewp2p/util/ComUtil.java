package mirilor.itouchviewp2p.util;

public class ComUtil {

	/** 恰好 len 个字节: src 截断或以 0 补齐, src 为 null 时全为 0 */
	public static byte[] getBufByLen(byte[] src, int len) {
		byte[] buf = new byte[len];
		if (src != null) {
			System.arraycopy(src, 0, buf, 0, Math.min(src.length, len));
		}
		return buf;
	}
}
