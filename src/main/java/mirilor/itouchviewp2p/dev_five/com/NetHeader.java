/*
 * Holds a fixed 20-byte header of five 32-bit integers and converts it to and from NIO buffers
 * through IMySerializable. objectToByteBuffer writes the fields in declaration order and
 * byteBufferToObject reads them back in the same order, so each field is placed only by position
 * and the two methods must change together.
 */
package mirilor.itouchviewp2p.dev_five.com;

import mirilor.itouchviewp2p.idev.IMySerializable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NetHeader implements IMySerializable {
	public static final int SIZE = 20;
	private int nFlag;
	private int dwCmd;
	private int dwErrorCode;
	private int dwBufSize;
	private int dwReserved;

	private NetHeader() {
	}

	public NetHeader(int dwCmd) {
		// Builds a header for a bare command: the buffer size is set to SIZE, so the header
		// announces only its own 20 bytes, and the error code and reserved fields stay 0.
		this(MsgConstantDevFive.HDVS_FLAG, dwCmd, 0, SIZE, 0);
	}
	
	public NetHeader(int nFlag, int dwCmd, int dwErrorCode, int dwBufSize,
			int dwReserved) {
		super();
		this.nFlag = nFlag;
		this.dwCmd = dwCmd;
		this.dwErrorCode = dwErrorCode;
		this.dwBufSize = dwBufSize;
		this.dwReserved = dwReserved;
	}


	public int getnFlag() {
		return nFlag;
	}


	public void setnFlag(int nFlag) {
		this.nFlag = nFlag;
	}


	public int getDwCmd() {
		return dwCmd;
	}


	public void setDwCmd(int dwCmd) {
		this.dwCmd = dwCmd;
	}


	public int getDwErrorCode() {
		return dwErrorCode;
	}


	public void setDwErrorCode(int dwErrorCode) {
		this.dwErrorCode = dwErrorCode;
	}


	public int getDwBufSize() {
		return dwBufSize;
	}


	public void setDwBufSize(int dwBufSize) {
		this.dwBufSize = dwBufSize;
	}


	public int getDwReserved() {
		return dwReserved;
	}


	public void setDwReserved(int dwReserved) {
		this.dwReserved = dwReserved;
	}


	/**
	 * Overwrites every field of this instance from the buffer's current position, using whatever
	 * byte order the caller set on it; it consumes 20 bytes and fails with
	 * BufferUnderflowException if fewer remain.
	 */
	@Override
	public Object byteBufferToObject(ByteBuffer byteBuffer) {
		nFlag = byteBuffer.getInt();
		dwCmd = byteBuffer.getInt();
		dwErrorCode = byteBuffer.getInt();
		dwBufSize = byteBuffer.getInt();
		dwReserved = byteBuffer.getInt();
		
		return this;
	}

	@Override
	public ByteBuffer objectToByteBuffer(ByteOrder byteOrder) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(SIZE);
		byteBuffer.order(byteOrder);
		
		byteBuffer.putInt(nFlag);
		byteBuffer.putInt(dwCmd);
		byteBuffer.putInt(dwErrorCode);
		byteBuffer.putInt(dwBufSize);
		byteBuffer.putInt(dwReserved);
		// Rewinding leaves position 0, so the caller can send array() or read the bytes from the
		// start.
		byteBuffer.rewind();
		
		return byteBuffer;
	}

	@Override
	public int sizeOf() {
		return SIZE;
	}
	
	/**
	 * Parses into a fresh instance through the private constructor and advances the given buffer
	 * by 20 bytes.
	 */
	public static Object createObjectByByteBuffer(ByteBuffer byteBuffer) {
		return new NetHeader().byteBufferToObject(byteBuffer);
	}

}
