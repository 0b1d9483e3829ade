/*
 * Holds a logon record of three fixed 32-byte fields (user name, password and server name) and
 * converts it to and from a 96-byte block, where SIZE = 32 + 32 + 32. Decoding copies each field
 * into a new array from the caller's buffer. Encoding passes each field through
 * ComUtil.getBufByLen with its fixed length, so the layout relies on those results being exactly
 * 32 bytes.
 */
package mirilor.itouchviewp2p.dev_five.com;

import mirilor.itouchviewp2p.idev.IMySerializable;
import mirilor.itouchviewp2p.util.ComUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LoginUser implements IMySerializable {
	public static final int SIZE = 96;

	private byte[] sUserName;// [MAX_NAME_LEN];
	/**
	 * Kept and written as raw bytes, exactly like the two name fields; this class applies no
	 * transformation to it.
	 */
	private byte[] sPasswd;// [MAX_PASS_LEN];
	private byte[] sServerName;// [MAX_NAME_LEN];

	private LoginUser() {
	}
	
	public LoginUser(byte[] sUserName, byte[] sPasswd, byte[] sServerName) {
		super();
		this.sUserName = sUserName;
		this.sPasswd = sPasswd;
		this.sServerName = sServerName;
	}
	
	

	public byte[] getsUserName() {
		return sUserName;
	}

	public void setsUserName(byte[] sUserName) {
		this.sUserName = sUserName;
	}

	public byte[] getsPasswd() {
		return sPasswd;
	}

	public void setsPasswd(byte[] sPasswd) {
		this.sPasswd = sPasswd;
	}

	public byte[] getsServerName() {
		return sServerName;
	}

	public void setsServerName(byte[] sServerName) {
		this.sServerName = sServerName;
	}
	

	@Override
	public Object byteBufferToObject(ByteBuffer byteBuffer) {
		// Each get advances the buffer by 32 bytes. With fewer than 96 remaining,
		// BufferUnderflowException is thrown partway, after earlier fields have already been
		// replaced.
		sUserName = new byte[MsgConstantDevFive.MAX_NAME_LEN];
		byteBuffer.get(sUserName);
		
		sPasswd = new byte[MsgConstantDevFive.MAX_PASS_LEN];
		byteBuffer.get(sPasswd);

		sServerName = new byte[MsgConstantDevFive.MAX_NAME_LEN];
		byteBuffer.get(sServerName);

		return this;
	}

	@Override
	public ByteBuffer objectToByteBuffer(ByteOrder byteOrder) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(SIZE);
		byteBuffer.order(byteOrder);
		byteBuffer.put(ComUtil.getBufByLen(sUserName,MsgConstantDevFive.MAX_NAME_LEN));
		byteBuffer.put(ComUtil.getBufByLen(sPasswd,MsgConstantDevFive.MAX_PASS_LEN));
		byteBuffer.put(ComUtil.getBufByLen(sServerName,MsgConstantDevFive.MAX_NAME_LEN));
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
		return new LoginUser().byteBufferToObject(byteBuffer);
	}

}
