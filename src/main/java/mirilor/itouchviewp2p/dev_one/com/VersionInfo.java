/*
 * Holds four version and build-time fields as raw byte arrays and converts them to and from a
 * 200-byte binary record. byteBufferToObject fills the fields from a caller's buffer, and
 * objectToByteBuffer writes them into a new buffer. Both use the same field order, with
 * MsgConstantDevOne.VERSION_INFO_M_LEN as the width of each field, so the two orders must change
 * together.
 */
package mirilor.itouchviewp2p.dev_one.com;

import mirilor.itouchviewp2p.idev.IMySerializable;
import mirilor.itouchviewp2p.util.ComUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * <p>Title: VersionInfo.java</p>
 * <p>Description: 版本信息对象</p>.
 */
public class VersionInfo implements IMySerializable
{
	/**
	 * 序列化后长度
	 */
	public static final int SIZE = 200;

	/**
	 * BSP版本
	 */
	private byte[] pStrBSPVer;

	/**
	 * APP版本
	 */
	private byte[] pStrAPPVer;

	/**
	 * BSP构建时间
	 */
	private byte[] pStrBSPBuildTime;

	/**
	 * APP构建时间
	 */
	private byte[] pStrAPPBuildTime;

	/**
	 * 默认构造方法
	 */
	private VersionInfo()
	{

	}

	/**
	 * 
	 * @param pStrBSPVer
	 *            BSP版本
	 * @param pStrAPPVer
	 *            APP版本
	 * @param pStrBSPBuildTime
	 *            BSP构建时间
	 * @param pStrAPPBuildTime
	 *            APP构建时间
	 */
	public VersionInfo(byte[] pStrBSPVer, byte[] pStrAPPVer,
			byte[] pStrBSPBuildTime, byte[] pStrAPPBuildTime)
	{
		// Stores the caller's arrays by reference, without length checks; the field widths are
		// applied only when encoding.
		this.pStrBSPVer = pStrBSPVer;
		this.pStrAPPVer = pStrAPPVer;
		this.pStrBSPBuildTime = pStrBSPBuildTime;
		this.pStrAPPBuildTime = pStrAPPBuildTime;
	}

	/* GET SET 方法 */
	public byte[] getpStrBSPVer()
	{
		return pStrBSPVer;
	}

	public void setpStrBSPVer(byte[] pStrBSPVer)
	{
		this.pStrBSPVer = pStrBSPVer;
	}

	public byte[] getpStrAPPVer()
	{
		return pStrAPPVer;
	}

	public void setpStrAPPVer(byte[] pStrAPPVer)
	{
		this.pStrAPPVer = pStrAPPVer;
	}

	public byte[] getpStrBSPBuildTime()
	{
		return pStrBSPBuildTime;
	}

	public void setpStrBSPBuildTime(byte[] pStrBSPBuildTime)
	{
		this.pStrBSPBuildTime = pStrBSPBuildTime;
	}

	public byte[] getpStrAPPBuildTime()
	{
		return pStrAPPBuildTime;
	}

	public void setpStrAPPBuildTime(byte[] pStrAPPBuildTime)
	{
		this.pStrAPPBuildTime = pStrAPPBuildTime;
	}

	/*
	 * 实现接口方法
	 */
	@Override
	public Object byteBufferToObject(ByteBuffer byteBuffer)
	{
		// Reads from the buffer's current position and advances it by four field widths. If too
		// few bytes remain, get throws BufferUnderflowException, and any fields read before that
		// point have already been replaced.
		pStrBSPVer = new byte[MsgConstantDevOne.VERSION_INFO_M_LEN];
		byteBuffer.get(pStrBSPVer);

		pStrAPPVer = new byte[MsgConstantDevOne.VERSION_INFO_M_LEN];
		byteBuffer.get(pStrAPPVer);

		pStrBSPBuildTime = new byte[MsgConstantDevOne.VERSION_INFO_M_LEN];
		byteBuffer.get(pStrBSPBuildTime);

		pStrAPPBuildTime = new byte[MsgConstantDevOne.VERSION_INFO_M_LEN];
		byteBuffer.get(pStrAPPBuildTime);

		return this;
	}

	/*
	 * 实现接口方法
	 */
	@Override
	public ByteBuffer objectToByteBuffer(ByteOrder byteOrder)
	{
		// Matches SIZE. allocate zero-fills, so any room left after the four fields stays zero.
		int maxByteLen = 200;
		ByteBuffer byteBuffer = ByteBuffer.allocate(maxByteLen);

		/* 设置字节顺序类型 */
		byteBuffer.order(byteOrder);

		/* 开始写数据 */
		byteBuffer.put(ComUtil.getBufByLen(pStrBSPVer, MsgConstantDevOne.VERSION_INFO_M_LEN));
		byteBuffer.put(ComUtil.getBufByLen(pStrAPPVer, MsgConstantDevOne.VERSION_INFO_M_LEN));
		byteBuffer.put(ComUtil.getBufByLen(pStrBSPBuildTime, MsgConstantDevOne.VERSION_INFO_M_LEN));
		byteBuffer.put(ComUtil.getBufByLen(pStrAPPBuildTime, MsgConstantDevOne.VERSION_INFO_M_LEN));

		/* 将当前位置设置为 0 */
		((Buffer) byteBuffer).rewind();

		// The rewind above leaves the limit at 200. A buffer that takes this one by put, as
		// WholeParam does, therefore copies all 200 bytes.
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
		// The private constructor is used only here, so objects built this way get every field
		// from the buffer.
		return new VersionInfo().byteBufferToObject(byteBuffer);
	}
}
