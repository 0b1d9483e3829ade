/*
 * Holds an 8-byte header of two ints, nFlag at offset 0 and nSize at offset 4, and converts it to
 * and from bytes. Decoding reads both in the caller's buffer's current byte order and advances it
 * by 8. Encoding writes them into a new 8-byte buffer in the chosen order and rewinds it so
 * reading starts at the flag.
 */
package mirilor.itouchviewp2p.dev_five.com;

import mirilor.itouchviewp2p.idev.IMySerializable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NetDataHeader implements IMySerializable {
	public static final int SIZE = 8;
	
	private int nFlag; //标记
	private int nSize;//大小
	
	private NetDataHeader (){}
	
	
	public NetDataHeader(int nFlag, int nSize) {
		super();
		this.nFlag = nFlag;
		this.nSize = nSize;
	}


	public int getnFlag() {
		return nFlag;
	}

	public void setnFlag(int nFlag) {
		this.nFlag = nFlag;
	}

	public int getnSize() {
		return nSize;
	}

	public void setnSize(int nSize) {
		this.nSize = nSize;
	}
	
	@Override
	public Object byteBufferToObject(ByteBuffer byteBuffer) {
		// With fewer than 8 bytes remaining this throws BufferUnderflowException; if only 4
		// remain, nFlag has already been replaced when it throws.
		nFlag = byteBuffer.getInt();
		nSize = byteBuffer.getInt();
		return this;
	}

	@Override
	public ByteBuffer objectToByteBuffer(ByteOrder byteOrder) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(SIZE);
		byteBuffer.order(byteOrder);
		byteBuffer.putInt(nFlag);
		byteBuffer.putInt(nSize);
		byteBuffer.rewind();
		return byteBuffer;
	}

	@Override
	public int sizeOf() {
		return SIZE;
	}
	
	/**
	 * 供其他类调用myserializable的静态工厂,解析所需消息类的值
	 */
	public static Object createObjectByByteBuffer(ByteBuffer byteBuffer) {
		return new NetDataHeader().byteBufferToObject(byteBuffer);
	}
}
