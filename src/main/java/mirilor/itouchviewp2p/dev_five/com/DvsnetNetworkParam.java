/*
 * Holds a device's network settings and converts them to and from a 100-byte record. The settings
 * are an int flag, five fixed-width byte fields for addresses, three 16-bit ports, a 6-byte
 * physical address and a reserved int. Decoding gives every byte field a new array filled from the
 * buffer, so the decoded arrays are separate from the buffer. Encoding passes each byte field
 * through ComUtil.getBufByLen with its slot width, and the later offsets hold only if that returns
 * exactly that many bytes. Read and write follow the same sequence, which must match the layout.
 */
package mirilor.itouchviewp2p.dev_five.com;

import mirilor.itouchviewp2p.idev.IMySerializable;
import mirilor.itouchviewp2p.util.ComUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 *
 * 协议内容之 网络配置参数
 *
 *          +-----------------------+
 *
 *  0       |                  bDHCP         |
 *          +-----------------------+
 *
 *  4       |                  sServerIp[16] |
 *          +-----------------------+
 *
 * 20       |                  sServerMask[16] |
 *          +-----------------------+
 *
 * 36       |                  sGateway[16]            |
 *          +-----------------------+
 *
 * 52       |                  sDnsAddr[16] |
 *          +-----------------------+
 *
 * 68       |                  sMultiAddr[16]          |
 *          +-----------------------+
 *
 * 84       |                  wServerPort  |          wMultiPort         |
 *          +--------+--------+-------+-----+
 *
 * 88       |                  wWebPort     |         bPhyAddr[0-1]       |
 *          +--------+--------+-------+-----+
 *
 * 92       |                  bPhyAddr[2-5]                              |
 *          +--------+--------+-------+-----+
 *
 * 96       |                  dwReserved                                 |
 *          +--------+--------+-------+-----------------+-----+
 *
 * 100
 *
 */
public class DvsnetNetworkParam implements IMySerializable
{
    /**
     * 4 + 5 × 16 + 3 × 2 + 6 + 4 = 100, which holds only while MAX_IP_LEN is 16. Any other value
     * shifts every later field and leaves the 100-byte buffer too small or not fully used.
     */
    public static final int SIZE = 100;
    int bDHCP;		// if is DHCP
    byte[] sServerIp;// 16
    byte[] sServerMask;// 16
    byte[] sGateway; // 16
    byte[] sDnsAddr; // 16
    byte[] sMultiAddr; // 16
    /**
     * The ports are signed shorts, so values above 32767 read back negative; for example, 65535 is
     * stored as -1, and (port & 0xFFFF) gives the unsigned number.
     */
    short wServerPort;
    short wMultiPort;
    short wWebPort;
    byte[] bPhyAddr;// 6
    int dwReserved;



    private DvsnetNetworkParam(){}

    /**
     * Keeps the caller's arrays themselves, not copies, so later changes to those arrays show up
     * in the encoding. Their lengths are not checked here.
     */
    public DvsnetNetworkParam(int bDHCP, byte[] sServerIp, byte[] sServerMask, byte[] sGateway, byte[] sDnsAddr, byte[] sMultiAddr, short wServerPort, short wMultiPort, short wWebPort, byte[] bPhyAddr, int dwReserved) {
        this.bDHCP = bDHCP;
        this.sServerIp = sServerIp;
        this.sServerMask = sServerMask;
        this.sGateway = sGateway;
        this.sDnsAddr = sDnsAddr;
        this.sMultiAddr = sMultiAddr;
        this.wServerPort = wServerPort;
        this.wMultiPort = wMultiPort;
        this.wWebPort = wWebPort;
        this.bPhyAddr = bPhyAddr;
        this.dwReserved = dwReserved;
    }

    public int getbDHCP() {
        return bDHCP;
    }

    public void setbDHCP(int bDHCP) {
        this.bDHCP = bDHCP;
    }

    public byte[] getsServerIp() {
        return sServerIp;
    }

    /**
     * Like every byte-array setter here, this keeps the array by reference.
     */
    public void setsServerIp(byte[] sServerIp) {
        this.sServerIp = sServerIp;
    }

    public byte[] getsServerMask() {
        return sServerMask;
    }

    public void setsServerMask(byte[] sServerMask) {
        this.sServerMask = sServerMask;
    }

    public byte[] getsGateway() {
        return sGateway;
    }

    public void setsGateway(byte[] sGateway) {
        this.sGateway = sGateway;
    }

    public byte[] getsDnsAddr() {
        return sDnsAddr;
    }

    public void setsDnsAddr(byte[] sDnsAddr) {
        this.sDnsAddr = sDnsAddr;
    }

    public byte[] getsMultiAddr() {
        return sMultiAddr;
    }

    public void setsMultiAddr(byte[] sMultiAddr) {
        this.sMultiAddr = sMultiAddr;
    }

    public short getwServerPort() {
        return wServerPort;
    }

    public void setwServerPort(short wServerPort) {
        this.wServerPort = wServerPort;
    }

    public short getwMultiPort() {
        return wMultiPort;
    }

    public void setwMultiPort(short wMultiPort) {
        this.wMultiPort = wMultiPort;
    }

    public short getwWebPort() {
        return wWebPort;
    }

    public void setwWebPort(short wWebPort) {
        this.wWebPort = wWebPort;
    }

    public byte[] getbPhyAddr() {
        return bPhyAddr;
    }

    public void setbPhyAddr(byte[] bPhyAddr) {
        this.bPhyAddr = bPhyAddr;
    }

    public int getDwReserved() {
        return dwReserved;
    }

    public void setDwReserved(int dwReserved) {
        this.dwReserved = dwReserved;
    }

    /**
     * Reads in the buffer's own byte order and needs the full record remaining. On
     * BufferUnderflowException, the fields read so far have already been replaced. Each byte field
     * gets a fresh array of its slot width, MAX_IP_LEN or 6, so any trailing padding comes along
     * with the value.
     */
    @Override
    public Object byteBufferToObject(ByteBuffer byteBuffer)
    {
        this.bDHCP = byteBuffer.getInt();
        this.sServerIp = new byte[MsgConstantDevFive.MAX_IP_LEN];
        byteBuffer.get(sServerIp);
        this.sServerMask = new byte[MsgConstantDevFive.MAX_IP_LEN];
        byteBuffer.get(sServerMask);
        this.sGateway = new byte[MsgConstantDevFive.MAX_IP_LEN];
        byteBuffer.get(sGateway);
        this.sDnsAddr = new byte[MsgConstantDevFive.MAX_IP_LEN];
        byteBuffer.get(sDnsAddr);
        this.sMultiAddr = new byte[MsgConstantDevFive.MAX_IP_LEN];
        byteBuffer.get(sMultiAddr);
        this.wServerPort = byteBuffer.getShort();
        this.wMultiPort = byteBuffer.getShort();
        this.wWebPort = byteBuffer.getShort();
        // The physical address slot is a literal 6 bytes, both here and in the encoder, and it
        // spans the words at 88 and 92 in the layout.
        this.bPhyAddr = new byte[6];
        byteBuffer.get(bPhyAddr);
        this.dwReserved = byteBuffer.getInt();

        return this;
    }

    /**
     * Order is set before any put, so the int fields and the three shorts follow the requested
     * byte order. The byte fields are copied as they are, so byte order does not affect them.
     */
    @Override
    public ByteBuffer objectToByteBuffer(ByteOrder byteOrder)
    {
        ByteBuffer byteBuffer = ByteBuffer.allocate(SIZE);
        byteBuffer.order(byteOrder);
        byteBuffer.putInt(this.bDHCP);
        byteBuffer.put(ComUtil.getBufByLen(this.sServerIp, MsgConstantDevFive.MAX_IP_LEN));
        byteBuffer.put(ComUtil.getBufByLen(this.sServerMask, MsgConstantDevFive.MAX_IP_LEN));
        byteBuffer.put(ComUtil.getBufByLen(this.sGateway, MsgConstantDevFive.MAX_IP_LEN));
        byteBuffer.put(ComUtil.getBufByLen(this.sDnsAddr, MsgConstantDevFive.MAX_IP_LEN));
        byteBuffer.put(ComUtil.getBufByLen(this.sMultiAddr, MsgConstantDevFive.MAX_IP_LEN));
        byteBuffer.putShort(this.wServerPort);
        byteBuffer.putShort(this.wMultiPort);
        byteBuffer.putShort(this.wWebPort);
        byteBuffer.put(ComUtil.getBufByLen(this.bPhyAddr, 6));
        byteBuffer.putInt(this.dwReserved);
        ((Buffer) byteBuffer).rewind();
        return byteBuffer;
    }

    @Override
    public int sizeOf()
    {
        return SIZE;
    }

    public static Object createObjectByByteBuffer(ByteBuffer byteBuffer)
    {
        // Callers cast the returned Object to DvsnetNetworkParam; the buffer advances by the
        // record's width.
        return new DvsnetNetworkParam().byteBufferToObject(byteBuffer);
    }
}
