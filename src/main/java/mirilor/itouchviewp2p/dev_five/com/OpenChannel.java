/*
 * Holds a 20-byte open-channel request of five 32-bit integers and converts it to and from NIO
 * buffers through IMySerializable. The write order in objectToByteBuffer must match the read order
 * in byteBufferToObject, because each field is placed purely by its position.
 */
package mirilor.itouchviewp2p.dev_five.com;

import mirilor.itouchviewp2p.idev.IMySerializable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class OpenChannel implements IMySerializable {
	/**
	 * Five four-byte ints give 5 x 4 = 20 bytes, which is both the size of the buffer
	 * objectToByteBuffer allocates and the number of bytes byteBufferToObject consumes.
	 */
	public static final int SIZE = 20;
	
	private int nID;
    private int nProtocolType;
    private int nStreamNo;   //指定打开哪个流
    private int nServChannel;  //视频通道号
    private int nUniqueID;       //唯一临时标识      
    
    private OpenChannel() {
    }

	public OpenChannel(int nID, int nProtocolType, int nStreamNo,
			int nServChannel, int nUniqueID) {
		super();
		this.nID = nID;
		this.nProtocolType = nProtocolType;
		this.nStreamNo = nStreamNo;
		this.nServChannel = nServChannel;
		this.nUniqueID = nUniqueID;
	}


	public int getnID() {
		return nID;
	}


	public void setnID(int nID) {
		this.nID = nID;
	}


	public int getnProtocolType() {
		return nProtocolType;
	}


	public void setnProtocolType(int nProtocolType) {
		this.nProtocolType = nProtocolType;
	}


	public int getnStreamNo() {
		return nStreamNo;
	}


	public void setnStreamNo(int nStreamNo) {
		this.nStreamNo = nStreamNo;
	}


	public int getnServChannel() {
		return nServChannel;
	}


	public void setnServChannel(int nServChannel) {
		this.nServChannel = nServChannel;
	}


	public int getnUniqueID() {
		return nUniqueID;
	}


	public void setnUniqueID(int nUniqueID) {
		this.nUniqueID = nUniqueID;
	}


	/**
	 * Fills this instance from the buffer's current position in the byte order set on it,
	 * consuming 20 bytes; the caller must set that order and supply at least that many bytes.
	 */
	@Override
	public Object byteBufferToObject(ByteBuffer byteBuffer) {
		nID = byteBuffer.getInt();
		nProtocolType = byteBuffer.getInt();
		nStreamNo  = byteBuffer.getInt();
        nServChannel = byteBuffer.getInt();
        nUniqueID = byteBuffer.getInt();
        
        return this;
	}

	@Override
	public ByteBuffer objectToByteBuffer(ByteOrder byteOrder) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(SIZE);
		byteBuffer.order(byteOrder);
		
		byteBuffer.putInt(nID);
		byteBuffer.putInt(nProtocolType);
		byteBuffer.putInt(nStreamNo);
		byteBuffer.putInt(nServChannel);
		byteBuffer.putInt(nUniqueID);

		// Rewinding leaves position 0, so the returned buffer can be sent or read from its first
		// byte.
		byteBuffer.rewind();
		
		return byteBuffer;
	}

	@Override
	public int sizeOf() {
		return SIZE;
	}
	
	/**
	 * The no-argument constructor is private, so parsing goes through this factory, which returns
	 * the filled instance as Object for the caller to cast.
	 */
	public static Object createObjectByByteBuffer(ByteBuffer byteBuffer) {
		return new OpenChannel().byteBufferToObject(byteBuffer);
	}
}
