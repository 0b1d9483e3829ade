/*
 * Encodes and decodes a 376-byte device parameter block. It holds a name, five address slots,
 * three ports, a video standard flag, a language byte, a hardware address, a reserved short and a
 * serial, followed by an embedded WholeDDNS record and a VersionInfo record. byteBufferToObject
 * reads the flat fields in order and then hands the same, already advanced buffer to the nested
 * decoders. objectToByteBuffer writes in the same order and appends the buffers returned by the
 * nested encoders. The read and write orders must be edited together, since nothing else marks
 * where one field ends and the next begins.
 */
package mirilor.itouchviewp2p.dev_one.com;

import mirilor.itouchviewp2p.idev.IMySerializable;
import mirilor.itouchviewp2p.util.ComUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * <p>Title: WholeParam.java</p>
 * <p>Description: P2pParmeterConfig  </p>.
 */
public class WholeParam implements IMySerializable
{
	/**
	 * 序列化后长度
	 */
	public static final int SIZE = 376;

	/**
	 * 系统名称
	 */
	private byte[] m_servername;

	/**
	 * 主机IP地址
	 */
	private byte[] m_serverip;

	/**
	 * 子网掩码
	 */
	private byte[] m_servermask;

	/**
	 * 网关
	 */
	private byte[] m_gatewayAddr;

	/**
	 * DNS地址
	 */
	private byte[] m_dnsaddr;

	/**
	 * 多播地址
	 */
	private byte[] m_multiAddr;

	/**
	 * 服务器端口
	 */
	private short m_serport;

	/**
	 * 多播端口
	 */
	private short m_mulport;

	/**
	 * Web 端口
	 */
	private short m_webport;

	/**
	 * m_isPAL 1:PAL | 0:NTSC
	 */
	private byte m_isPAL;

	/**
	 * 多语言
	 */
	private byte m_launage;

	/**
	 * MAC地址
	 */
	private byte[] m_phyAddr;

	/**
	 * 对齐
	 */
	private short m_reserved;

	/**
	 * 序列号
	 */
	private byte[] m_serial;

	/**
	 * P2P部分参数
	 */
	WholeDDNS m_ddns;

	/**
	 * p2p 中版本信息
	 */
	VersionInfo m_version;

	/**
	 * 默认构造方法
	 */
	private WholeParam()
	{

	}

	/**
	 * 构造方法
	 * 
	 * @param m_servername
	 *            系统名称
	 * @param m_serverip
	 *            主机IP地址
	 * @param m_servermask
	 *            子网掩码
	 * @param m_gatewayAddr
	 *            网关
	 * @param m_dnsaddr
	 *            DNS地址
	 * @param m_multiAddr
	 *            多播地址
	 * @param m_serport
	 *            服务器端口
	 * @param m_mulport
	 *            多播端口
	 * @param m_webport
	 *            Web 端口
	 * @param m_isPAL
	 *            m_isPAL 1:PAL | 0:NTSC
	 * @param m_launage
	 *            多语言
	 * @param m_phyAddr
	 *            MAC地址
	 * @param m_reserved
	 *            对齐
	 * @param m_serial
	 *            序列号
	 * @param m_ddns
	 *            P2P部分参数
	 * @param m_version
	 *            p2p 中版本信息
	 */
	public WholeParam(byte[] m_servername, byte[] m_serverip,
			byte[] m_servermask, byte[] m_gatewayAddr, byte[] m_dnsaddr,
			byte[] m_multiAddr, short m_serport, short m_mulport,
			short m_webport, byte m_isPAL, byte m_launage, byte[] m_phyAddr,
			short m_reserved, byte[] m_serial, WholeDDNS m_ddns,
			VersionInfo m_version)
	{
		// Keeps references as given. m_ddns and m_version must be non-null before
		// objectToByteBuffer, which calls methods on both.
		this.m_servername = m_servername;
		this.m_serverip = m_serverip;
		this.m_servermask = m_servermask;
		this.m_gatewayAddr = m_gatewayAddr;
		this.m_dnsaddr = m_dnsaddr;
		this.m_multiAddr = m_multiAddr;
		this.m_serport = m_serport;
		this.m_mulport = m_mulport;
		this.m_webport = m_webport;
		this.m_isPAL = m_isPAL;
		this.m_launage = m_launage;
		this.m_phyAddr = m_phyAddr;
		this.m_reserved = m_reserved;
		this.m_serial = m_serial;
		this.m_ddns = m_ddns;
		this.m_version = m_version;
	}

	/* GET SET 方法 */
	public byte[] getM_servername()
	{
		return m_servername;
	}

	public void setM_servername(byte[] m_servername)
	{
		this.m_servername = m_servername;
	}

	public byte[] getM_serverip()
	{
		return m_serverip;
	}

	public void setM_serverip(byte[] m_serverip)
	{
		this.m_serverip = m_serverip;
	}

	public byte[] getM_servermask()
	{
		return m_servermask;
	}

	public void setM_servermask(byte[] m_servermask)
	{
		this.m_servermask = m_servermask;
	}

	public byte[] getM_gatewayAddr()
	{
		return m_gatewayAddr;
	}

	public void setM_gatewayAddr(byte[] m_gatewayAddr)
	{
		this.m_gatewayAddr = m_gatewayAddr;
	}

	public byte[] getM_dnsaddr()
	{
		return m_dnsaddr;
	}

	public void setM_dnsaddr(byte[] m_dnsaddr)
	{
		this.m_dnsaddr = m_dnsaddr;
	}

	public byte[] getM_multiAddr()
	{
		return m_multiAddr;
	}

	public void setM_multiAddr(byte[] m_multiAddr)
	{
		this.m_multiAddr = m_multiAddr;
	}

	public short getM_serport()
	{
		return m_serport;
	}

	public void setM_serport(short m_serport)
	{
		this.m_serport = m_serport;
	}

	public short getM_mulport()
	{
		return m_mulport;
	}

	public void setM_mulport(short m_mulport)
	{
		this.m_mulport = m_mulport;
	}

	public short getM_webport()
	{
		return m_webport;
	}

	public void setM_webport(short m_webport)
	{
		this.m_webport = m_webport;
	}

	public byte getM_isPAL()
	{
		return m_isPAL;
	}

	public void setM_isPAL(byte m_isPAL)
	{
		this.m_isPAL = m_isPAL;
	}

	public byte getM_launage()
	{
		return m_launage;
	}

	public void setM_launage(byte m_launage)
	{
		this.m_launage = m_launage;
	}

	public byte[] getM_phyAddr()
	{
		return m_phyAddr;
	}

	public void setM_phyAddr(byte[] m_phyAddr)
	{
		this.m_phyAddr = m_phyAddr;
	}

	public short getM_reserved()
	{
		return m_reserved;
	}

	public void setM_reserved(short m_reserved)
	{
		this.m_reserved = m_reserved;
	}

	public byte[] getM_serial()
	{
		return m_serial;
	}

	public void setM_serial(byte[] m_serial)
	{
		this.m_serial = m_serial;
	}

	public WholeDDNS getM_ddns()
	{
		return m_ddns;
	}

	public void setM_ddns(WholeDDNS m_ddns)
	{
		this.m_ddns = m_ddns;
	}

	public VersionInfo getM_version()
	{
		return m_version;
	}

	public void setM_version(VersionInfo m_version)
	{
		this.m_version = m_version;
	}

	/*
	 * 实现接口方法
	 */
	@Override
	public Object byteBufferToObject(ByteBuffer byteBuffer)
	{
		// Fields are read strictly in record order from the buffer's current position. Each get
		// advances the position, so the nested records below start right after the serial.
		m_servername = new byte[MsgConstantDevOne.SERVER_NAME_LEN];
		byteBuffer.get(m_servername);

		m_serverip = new byte[MsgConstantDevOne.MAX_IP_LEN];
		byteBuffer.get(m_serverip);

		m_servermask = new byte[MsgConstantDevOne.MAX_IP_LEN];
		byteBuffer.get(m_servermask);

		m_gatewayAddr = new byte[MsgConstantDevOne.MAX_IP_LEN];
		byteBuffer.get(m_gatewayAddr);

		m_dnsaddr = new byte[MsgConstantDevOne.MAX_IP_LEN];
		byteBuffer.get(m_dnsaddr);

		m_multiAddr = new byte[MsgConstantDevOne.MAX_IP_LEN];
		byteBuffer.get(m_multiAddr);

		// These three shorts take their byte order from the caller's buffer; the two single bytes
		// that follow have no byte order.
		m_serport = byteBuffer.getShort();
		m_mulport = byteBuffer.getShort();
		m_webport = byteBuffer.getShort();
		m_isPAL = byteBuffer.get();
		m_launage = byteBuffer.get();

		m_phyAddr = new byte[MsgConstantDevOne.PHY_ADDRESS_LEN];
		byteBuffer.get(m_phyAddr);

		// The alignment short is read and kept so that the serial and the nested records start at
		// the same offsets the encoder writes them to. Skipping it would shift them by 2 bytes.
		m_reserved = byteBuffer. getShort();

		m_serial = new byte[MsgConstantDevOne.SERIAL_LEN];
		byteBuffer.get(m_serial);

		// The nested decoders share this buffer and continue from its position, DDNS first and
		// then version, matching the write order below.
		m_ddns = (WholeDDNS) WholeDDNS.createObjectByByteBuffer(byteBuffer);

		m_version = (VersionInfo) VersionInfo.createObjectByByteBuffer(byteBuffer);

		return this;
	}

	/*
	 * 实现接口方法
	 */
	@Override
	public ByteBuffer objectToByteBuffer(ByteOrder byteOrder)
	{
		// Matches SIZE. The nested records take 48 + 200 = 248 bytes, leaving 128 for the flat
		// fields; 10 of those are the three ports, the two single bytes and the reserved short.
		int maxByteLen = 376;
		ByteBuffer byteBuffer = ByteBuffer.allocate(maxByteLen);

		/* 设置字节顺序类型 */
		byteBuffer.order(byteOrder);

		/* 开始写数据 */
		byteBuffer.put(ComUtil.getBufByLen(m_servername, MsgConstantDevOne.SERVER_NAME_LEN));
		byteBuffer.put(ComUtil.getBufByLen(m_serverip, MsgConstantDevOne.MAX_IP_LEN));
		byteBuffer.put(ComUtil.getBufByLen(m_servermask, MsgConstantDevOne.MAX_IP_LEN));
		byteBuffer.put(ComUtil.getBufByLen(m_gatewayAddr, MsgConstantDevOne.MAX_IP_LEN));
		byteBuffer.put(ComUtil.getBufByLen(m_dnsaddr, MsgConstantDevOne.MAX_IP_LEN));
		byteBuffer.put(ComUtil.getBufByLen(m_multiAddr, MsgConstantDevOne.MAX_IP_LEN));

		// The order here mirrors byteBufferToObject exactly, and the ports use the byteOrder set
		// above.
		byteBuffer.putShort(m_serport);
		byteBuffer.putShort(m_mulport);
		byteBuffer.putShort(m_webport);
		byteBuffer.put(m_isPAL);
		byteBuffer.put(m_launage);

		byteBuffer.put(ComUtil.getBufByLen(m_phyAddr, MsgConstantDevOne.PHY_ADDRESS_LEN));
		// Written even though it only aligns the record, so that the serial lands at the offset
		// the decoder expects.
		byteBuffer.putShort(m_reserved);
		byteBuffer.put(ComUtil.getBufByLen(m_serial, MsgConstantDevOne.SERIAL_LEN));

		// put(ByteBuffer) copies from the nested buffer's position to its limit. Each nested
		// encoder rewinds and keeps the limit at its full size, so all 48 bytes are copied here.
		byteBuffer.put(m_ddns.objectToByteBuffer(byteOrder));
		// Copies the 200-byte version record the same way; a total past 376 bytes would throw
		// BufferOverflowException.
		byteBuffer.put(m_version.objectToByteBuffer(byteOrder));
		/* 结束写数据 */

		/* 将当前位置设置为 0 */
		((Buffer) byteBuffer).rewind();

		// After the rewind the caller reads from 0 up to the 376-byte limit.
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
		// Builds through the private constructor, so every field, the nested ones included, comes
		// from the buffer.
		return new WholeParam().byteBufferToObject(byteBuffer);
	}
}
