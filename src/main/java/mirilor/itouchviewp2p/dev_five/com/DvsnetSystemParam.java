/*
 * Holds one device-information record and converts it to and from a fixed 256-byte block that has
 * no tags or length fields, so each field is found by its position alone. Decoding fills this
 * instance from a caller's buffer in that buffer's current byte order. Encoding writes the same
 * fields, in the same order and widths, into a new buffer in a byte order the caller picks. The
 * two methods must be changed together, and SIZE must follow any change of field widths or of the
 * MsgConstantDevFive lengths used for the two byte arrays.
 */
package mirilor.itouchviewp2p.dev_five.com;

import mirilor.itouchviewp2p.idev.IMySerializable;
import mirilor.itouchviewp2p.util.ComUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DvsnetSystemParam implements IMySerializable {
	/**
	 * Size of the encoded block, also returned by sizeOf. The encoded fields add up to 32 + 48 +
	 * 10*4 + 8 + 4 + 31*4 = 256 bytes.
	 */
	public static final int SIZE = 256;

	/**
	 * Occupies bytes 0 to 31 of the block. Decoding always replaces it with a new MAX_NAME_LEN
	 * (32) array, and encoding writes whatever ComUtil.getBufByLen returns for length 32, so the
	 * layout assumes that result is exactly 32 bytes.
	 */
	private byte[] strDeviceName; // [NAME_LEN]; //设备名称
	/**
	 * Occupies bytes 32 to 79, which is MAX_SERIALNO_LEN (48) bytes, and is handled the same way
	 * as the device name.
	 */
	private byte[] strSerialNo;// [SERIALNO_LEN]; //设备序列号
	/**
	 * The ten int fields from here through nAudioEncType fill bytes 80 to 119, four bytes each, in
	 * the buffer's byte order.
	 */
	private int nLanguage; // language type DVS_LANGUAGE_*
	private int nHardwareVersion; // hardware version
	private int nSoftwareVersion; // software version
	private int nSoftwareBuildDate; // build date 格式：yyyymmmddhh
	private int nCpuType; // CPU type
	private int nCpuFreq; // CPU base frequence
	private int nRamSize; // RAM size
	private int nChnNum; // channel number
	private int nVideoEncType; // 0-H264 1-MJPEG
	private int nAudioEncType; // 0-none 1-four kbit/s 2-eight kbit/s 3-sixteen kbit/s
	/**
	 * The eight byte fields from here through byUSBNum take one byte each at offsets 120 to 127.
	 * Byte order does not affect them, and Java bytes are signed, so a wire value above 127 reads
	 * back negative.
	 */
	private byte byDeviceType; // device type DVS_DEVICETYPE_*
	private byte byAlarmInNum; // alarm in number
	private byte byAlarmOutNum; // alarm out number
	private byte byRS232Num; // rs232 number
	private byte byRS485Num; // rs485 number
	private byte byDiskNum; // disk number
	private byte byVGANum; // VGA number
	private byte byUSBNum; // USB number
	/**
	 * Sits at offsets 128 to 131, directly after the eight single bytes, with no padding in
	 * between.
	 */
	private int nFlag; //服务器标志
	/**
	 * Fills bytes 132 to 255 as 31 ints. Encoding reads indices 0 to 30, so the array must hold at
	 * least 31 elements: null gives NullPointerException and a shorter array gives
	 * ArrayIndexOutOfBoundsException. Anything past index 30 is not written.
	 */
	private int[] nReserve; // reserve

	private DvsnetSystemParam() {
	}
	
	

	/**
	 * Stores the given arrays by reference, so later changes the caller makes to them appear in
	 * the next encoding. No lengths are checked here; problems surface only when
	 * objectToByteBuffer runs.
	 */
	public DvsnetSystemParam(byte[] strDeviceName, byte[] strSerialNo,
			int nLanguage, int nHardwareVersion, int nSoftwareVersion,
			int nSoftwareBuildDate, int nCpuType, int nCpuFreq, int nRamSize,
			int nChnNum, int nVideoEncType, int nAudioEncType,
			byte byDeviceType, byte byAlarmInNum, byte byAlarmOutNum,
			byte byRS232Num, byte byRS485Num, byte byDiskNum, byte byVGANum,
			byte byUSBNum, int nFlag, int[] nReserve) {
		super();
		this.strDeviceName = strDeviceName;
		this.strSerialNo = strSerialNo;
		this.nLanguage = nLanguage;
		this.nHardwareVersion = nHardwareVersion;
		this.nSoftwareVersion = nSoftwareVersion;
		this.nSoftwareBuildDate = nSoftwareBuildDate;
		this.nCpuType = nCpuType;
		this.nCpuFreq = nCpuFreq;
		this.nRamSize = nRamSize;
		this.nChnNum = nChnNum;
		this.nVideoEncType = nVideoEncType;
		this.nAudioEncType = nAudioEncType;
		this.byDeviceType = byDeviceType;
		this.byAlarmInNum = byAlarmInNum;
		this.byAlarmOutNum = byAlarmOutNum;
		this.byRS232Num = byRS232Num;
		this.byRS485Num = byRS485Num;
		this.byDiskNum = byDiskNum;
		this.byVGANum = byVGANum;
		this.byUSBNum = byUSBNum;
		this.nFlag = nFlag;
		this.nReserve = nReserve;
	}
	
	

	/**
	 * Returns the stored array itself rather than a copy, so writing into it changes this object.
	 */
	public byte[] getStrDeviceName() {
		return strDeviceName;
	}

	public void setStrDeviceName(byte[] strDeviceName) {
		this.strDeviceName = strDeviceName;
	}

	public byte[] getStrSerialNo() {
		return strSerialNo;
	}

	public void setStrSerialNo(byte[] strSerialNo) {
		this.strSerialNo = strSerialNo;
	}

	public int getnLanguage() {
		return nLanguage;
	}

	public void setnLanguage(int nLanguage) {
		this.nLanguage = nLanguage;
	}

	public int getnHardwareVersion() {
		return nHardwareVersion;
	}

	public void setnHardwareVersion(int nHardwareVersion) {
		this.nHardwareVersion = nHardwareVersion;
	}

	public int getnSoftwareVersion() {
		return nSoftwareVersion;
	}

	public void setnSoftwareVersion(int nSoftwareVersion) {
		this.nSoftwareVersion = nSoftwareVersion;
	}

	public int getnSoftwareBuildDate() {
		return nSoftwareBuildDate;
	}

	public void setnSoftwareBuildDate(int nSoftwareBuildDate) {
		this.nSoftwareBuildDate = nSoftwareBuildDate;
	}

	public int getnCpuType() {
		return nCpuType;
	}

	public void setnCpuType(int nCpuType) {
		this.nCpuType = nCpuType;
	}

	public int getnCpuFreq() {
		return nCpuFreq;
	}

	public void setnCpuFreq(int nCpuFreq) {
		this.nCpuFreq = nCpuFreq;
	}

	public int getnRamSize() {
		return nRamSize;
	}

	public void setnRamSize(int nRamSize) {
		this.nRamSize = nRamSize;
	}

	public int getnChnNum() {
		return nChnNum;
	}

	public void setnChnNum(int nChnNum) {
		this.nChnNum = nChnNum;
	}

	public int getnVideoEncType() {
		return nVideoEncType;
	}

	public void setnVideoEncType(int nVideoEncType) {
		this.nVideoEncType = nVideoEncType;
	}

	public int getnAudioEncType() {
		return nAudioEncType;
	}

	public void setnAudioEncType(int nAudioEncType) {
		this.nAudioEncType = nAudioEncType;
	}

	public byte getByDeviceType() {
		return byDeviceType;
	}

	public void setByDeviceType(byte byDeviceType) {
		this.byDeviceType = byDeviceType;
	}

	public byte getByAlarmInNum() {
		return byAlarmInNum;
	}

	public void setByAlarmInNum(byte byAlarmInNum) {
		this.byAlarmInNum = byAlarmInNum;
	}

	public byte getByAlarmOutNum() {
		return byAlarmOutNum;
	}

	public void setByAlarmOutNum(byte byAlarmOutNum) {
		this.byAlarmOutNum = byAlarmOutNum;
	}

	public byte getByRS232Num() {
		return byRS232Num;
	}

	public void setByRS232Num(byte byRS232Num) {
		this.byRS232Num = byRS232Num;
	}

	public byte getByRS485Num() {
		return byRS485Num;
	}

	public void setByRS485Num(byte byRS485Num) {
		this.byRS485Num = byRS485Num;
	}

	public byte getByDiskNum() {
		return byDiskNum;
	}

	public void setByDiskNum(byte byDiskNum) {
		this.byDiskNum = byDiskNum;
	}

	public byte getByVGANum() {
		return byVGANum;
	}

	public void setByVGANum(byte byVGANum) {
		this.byVGANum = byVGANum;
	}

	public byte getByUSBNum() {
		return byUSBNum;
	}

	public void setByUSBNum(byte byUSBNum) {
		this.byUSBNum = byUSBNum;
	}

	public int getnFlag() {
		return nFlag;
	}

	public void setnFlag(int nFlag) {
		this.nFlag = nFlag;
	}

	public int[] getnReserve() {
		return nReserve;
	}

	public void setnReserve(int[] nReserve) {
		this.nReserve = nReserve;
	}

	@Override
	public Object byteBufferToObject(ByteBuffer byteBuffer) {
		// Reads in the buffer's current byte order and advances its position by 256 bytes. If
		// fewer bytes remain, BufferUnderflowException is thrown after the earlier fields have
		// already been overwritten.
		strDeviceName = new byte[MsgConstantDevFive.MAX_NAME_LEN];
		// get(byte[]) copies exactly the array's length, 32 bytes, starting at the buffer's
		// current position.
		byteBuffer.get(strDeviceName);

		strSerialNo = new byte[MsgConstantDevFive.MAX_SERIALNO_LEN];
		byteBuffer.get(strSerialNo);

		// The first int sits at block offset 80. Each getInt uses the buffer's order, so a block
		// written little-endian must be read from a buffer that has been set to little-endian.
		nLanguage = byteBuffer.getInt();
		nHardwareVersion = byteBuffer.getInt();
		nSoftwareVersion = byteBuffer.getInt();
		nSoftwareBuildDate = byteBuffer.getInt();
		nCpuType = byteBuffer.getInt();
		nCpuFreq = byteBuffer.getInt();
		nRamSize = byteBuffer.getInt();
		nChnNum = byteBuffer.getInt();
		nVideoEncType = byteBuffer.getInt();
		nAudioEncType = byteBuffer.getInt();

		byDeviceType = byteBuffer.get();
		byAlarmInNum = byteBuffer.get();
		byAlarmOutNum = byteBuffer.get();
		byRS232Num = byteBuffer.get();
		byRS485Num = byteBuffer.get();
		byDiskNum = byteBuffer.get();
		byVGANum = byteBuffer.get();
		byUSBNum = byteBuffer.get();
		nFlag = byteBuffer.getInt();

		// A new array of exactly 31 elements is built on every decode, replacing any earlier one.
		// 31 × 4 = 124 bytes, which carries the block from offset 132 to its end at 256.
		nReserve = new int[31];
		for (int i = 0; i < 31; i++) {
			nReserve[i] = byteBuffer.getInt();
		}

		return this;
	}

	@Override
	public ByteBuffer objectToByteBuffer(ByteOrder byteOrder) {
		// A new heap buffer starts zero-filled with its limit at 256. The writes below total
		// exactly 256 bytes, so any extra put would throw BufferOverflowException.
		ByteBuffer byteBuffer = ByteBuffer.allocate(SIZE);
		// Set before any putInt so that every int follows the requested order. The byte arrays and
		// single bytes come out the same in either order.
		byteBuffer.order(byteOrder);
		
		byteBuffer.put(ComUtil.getBufByLen(strDeviceName, MsgConstantDevFive.MAX_NAME_LEN));
		byteBuffer.put(ComUtil.getBufByLen(strSerialNo, MsgConstantDevFive.MAX_SERIALNO_LEN));
		
		byteBuffer.putInt(nLanguage);
		byteBuffer.putInt(nHardwareVersion);
		byteBuffer.putInt(nSoftwareVersion);
		byteBuffer.putInt(nSoftwareBuildDate);
		byteBuffer.putInt(nCpuType);
		byteBuffer.putInt(nCpuFreq);
		byteBuffer.putInt(nRamSize);
		byteBuffer.putInt(nChnNum);
		byteBuffer.putInt(nVideoEncType);
		byteBuffer.putInt(nAudioEncType);
		
		byteBuffer.put(byDeviceType);
		byteBuffer.put(byAlarmInNum);
		byteBuffer.put(byAlarmOutNum);
		byteBuffer.put(byRS232Num);
		byteBuffer.put(byRS485Num);
		byteBuffer.put(byDiskNum);
		byteBuffer.put(byVGANum);
		byteBuffer.put(byUSBNum);
		byteBuffer.putInt(nFlag);

		// Writes only the first 31 entries, matching the fixed count that decoding reads back.
		for (int i = 0; i < 31; i++) {
			byteBuffer.putInt(nReserve[i]);
		}
		
		// Position goes back to 0 and the limit stays at 256, so a reader gets the whole block.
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
		// The no-argument constructor is private, so this factory and the full constructor are the
		// only ways to create an instance. The buffer needs at least 256 bytes remaining.
		return new DvsnetSystemParam().byteBufferToObject(byteBuffer);
	}
	

}
