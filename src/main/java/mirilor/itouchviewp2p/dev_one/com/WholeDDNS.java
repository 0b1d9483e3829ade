/*
 * Holds a DDNS enable flag, server address bytes, a server port and a local mapped port, and
 * converts them to and from a 48-byte binary record. Both directions use the same order: the int
 * flag, then DDNS_SERVER_IP_LEN address bytes, then the server port short, then the local port
 * short. The byte order of the numbers comes from the buffer.
 */
package mirilor.itouchviewp2p.dev_one.com;

import mirilor.itouchviewp2p.idev.IMySerializable;
import mirilor.itouchviewp2p.util.ComUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * <p>Title: WholeDDNS.java</p>
 * <p>Description: DDNS 对象</p>.
 */
public class WholeDDNS implements IMySerializable
{
	/**
	 * 序列化后长度
	 */
	public static final int SIZE = 48;

	/**
	 * 是否使用DDNS
	 */
	private int bUseDDNS;

	/**
	 * DDNS服务器地址
	 */
	private byte[] DDNSSerIp;

	/**
	 * DDNS服务器端口
	 */
	private short DDNSSerPort;

	/**
	 * 本地映射端口
	 */
	private short LocalMapPort;

	/**
	 * 默认构造方法
	 */
	private WholeDDNS()
	{

	}

	/**
	 * 构造方法
	 * 
	 * @param bUseDDNS
	 *            是否使用DDNS
	 * @param DDNSSerIp
	 *            DDNS服务器地址
	 * @param DDNSSerPort
	 *            DDNS服务器端口
	 * @param LocalMapPort
	 *            本地映射端口
	 */
	public WholeDDNS(int bUseDDNS, byte[] DDNSSerIp, short DDNSSerPort,
			short LocalMapPort)
	{
		this.bUseDDNS = bUseDDNS;
		this.DDNSSerIp = DDNSSerIp;
		this.DDNSSerPort = DDNSSerPort;
		this.LocalMapPort = LocalMapPort;
	}

	/* GET SET 方法 */
	public int getbUseDDNS()
	{
		return bUseDDNS;
	}

	public void setbUseDDNS(int bUseDDNS)
	{
		this.bUseDDNS = bUseDDNS;
	}

	public byte[] getDDNSSerIp()
	{
		return DDNSSerIp;
	}

	public void setDDNSSerIp(byte[] dDNSSerIp)
	{
		DDNSSerIp = dDNSSerIp;
	}

	public short getDDNSSerPort()
	{
		return DDNSSerPort;
	}

	public void setDDNSSerPort(short dDNSSerPort)
	{
		DDNSSerPort = dDNSSerPort;
	}

	public short getLocalMapPort()
	{
		return LocalMapPort;
	}

	public void setLocalMapPort(short localMapPort)
	{
		LocalMapPort = localMapPort;
	}

	/*
	 * 实现接口方法
	 */
	@Override
	public Object byteBufferToObject(ByteBuffer byteBuffer)
	{
		// getInt and getShort follow the order set on the caller's buffer, which must match the
		// order passed to objectToByteBuffer. Reading moves the position by 8 plus
		// DDNS_SERVER_IP_LEN bytes.
		bUseDDNS = byteBuffer.getInt();
		DDNSSerIp = new byte[MsgConstantDevOne.DDNS_SERVER_IP_LEN];
		byteBuffer.get(DDNSSerIp);
		DDNSSerPort = byteBuffer.getShort();
		LocalMapPort = byteBuffer.getShort();

		return this;
	}

	/*
	 * 实现接口方法
	 */
	@Override
	public ByteBuffer objectToByteBuffer(ByteOrder byteOrder)
	{
		// Matches SIZE. The int and the two shorts take 8 bytes, so an address slot wider than 40
		// bytes would throw BufferOverflowException, and any unused bytes stay zero.
		int maxByteLen = 48;
		ByteBuffer byteBuffer = ByteBuffer.allocate(maxByteLen);

		/* 设置字节顺序类型 */
		byteBuffer.order(byteOrder);

		/* 开始写数据 */
		byteBuffer.putInt(bUseDDNS);
		byteBuffer.put(ComUtil.getBufByLen(DDNSSerIp, MsgConstantDevOne.DDNS_SERVER_IP_LEN));
		byteBuffer.putShort(DDNSSerPort);
		byteBuffer.putShort(LocalMapPort);

		/* 结束写数据 */

		/* 将当前位置设置为 0 */
		((Buffer) byteBuffer).rewind();

		// After the rewind the position is 0 and the limit is 48, so all 48 bytes are readable.
		return byteBuffer;
	}

	/*
	 * 实现接口方法
	 */
	@Override
	public int sizeOf()
	{
		return SIZE;
	}

	/**
	 * 简单的创建方式
	 * 
	 * @param byteBuffer
	 * @return
	 */
	public static Object createObjectByByteBuffer(ByteBuffer byteBuffer)
	{
		// Decodes into a fresh instance made by the private constructor and advances the given
		// buffer past the record.
		return new WholeDDNS().byteBufferToObject(byteBuffer);
	}

}
