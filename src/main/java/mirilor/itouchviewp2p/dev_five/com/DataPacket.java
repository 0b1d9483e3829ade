/*
 * Carries one packet of a frame: an 8-byte header of flag, channel, payload size and packet
 * number, then a FrameHeader, then the payload bytes. Decoding reads the header fields, hands the
 * FrameHeader to its own factory at the next position, and then copies a payload whose length is
 * bounded by nBufSize, PACK_SIZE and the bytes left. Encoding writes the same order into a
 * SIZE-byte buffer: the FrameHeader's own encoding, then the payload passed through getBufByLen
 * with PACK_SIZE.
 */
package mirilor.itouchviewp2p.dev_five.com;

import mirilor.itouchviewp2p.idev.IMySerializable;
import mirilor.itouchviewp2p.util.ComUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 *
 * 协议内容之 完整帧数据包
 *
 *
 *          +------------+------------+------------+------------+
 *
 *  0       | bIsDataHead| nChannel   |         nBufSize        |
 *          +------------+------------+------------+------------+
 *
 *  4       |                       PacketID                    |
 *          +------------+------------+------------+------------+
 *
 *  8       |                  FrameHeader                      |
 *          +------------+------------+------------+------------+
 *
 *  24      |                      Data                         |
 *          +------------+------------+------------+----......--+
 *
 *  1324
 *
 */
public class DataPacket implements IMySerializable
{
    public static final int SIZE = 1324;
    byte bIsDataHead;// 是否是一帧中的第一包
    byte nChannel;// 通道号
    short nBufSize;// the length of packdata
    int nPacketID; // 包序号
    FrameHeader frameHeader;
    /**
     * After decoding this holds exactly the bytes that were read, which may be fewer than nBufSize
     * states.
     */
    byte[] packData;// 来自设备端的真正数据

    /**
     * frameHeader must be non-null here, because its toString is appended without a check.
     */
    @Override
    public String toString() {

        StringBuffer buf = new StringBuffer();
        buf.append("-----------------DataPacket---------------------");
        buf.append("\n是否是一帧中的第一包:");
        buf.append(bIsDataHead);
        buf.append("\n通道号:");
        buf.append(nChannel);
        buf.append("\n大小:");
        buf.append(nBufSize);
        buf.append("\n帧中的序号:");
        buf.append(nPacketID);
        buf.append(frameHeader.toString());
        buf.append("\n-----------------DataPacket---------------------\n");

        return buf.toString();
    }

    private DataPacket(){}

    public DataPacket(byte bIsDataHead, byte nChannel, short nBufSize,
                      int nPacketID, FrameHeader frameHeader, byte[] packData) {
        this.bIsDataHead = bIsDataHead;
        this.nChannel = nChannel;
        this.nBufSize = nBufSize;
        this.nPacketID = nPacketID;
        this.frameHeader = frameHeader;
        this.packData = packData;
    }

    public byte getbIsDataHead() {
        return bIsDataHead;
    }

    public void setbIsDataHead(byte bIsDataHead) {
        this.bIsDataHead = bIsDataHead;
    }

    public byte getnChannel() {
        return nChannel;
    }

    public void setnChannel(byte nChannel) {
        this.nChannel = nChannel;
    }

    public short getnBufSize() {
        return nBufSize;
    }

    public void setnBufSize(short nBufSize) {
        this.nBufSize = nBufSize;
    }

    public int getnPacketID() {
        return nPacketID;
    }

    public void setnPacketID(int nPacketID) {
        this.nPacketID = nPacketID;
    }

    public FrameHeader getFrameHeader() {
        return frameHeader;
    }

    public void setFrameHeader(FrameHeader frameHeader) {
        this.frameHeader = frameHeader;
    }

    public byte[] getPackData() {
        return packData;
    }

    public void setPackData(byte[] packData) {
        this.packData = packData;
    }

    public static int getSize() {
        return SIZE;
    }

    @Override
    public Object byteBufferToObject(ByteBuffer byteBuffer) {

        bIsDataHead = byteBuffer.get();
        nChannel = byteBuffer.get();
        nBufSize = byteBuffer.getShort();
        nPacketID = byteBuffer.getInt();

        // The FrameHeader reads from the same buffer and advances its position, so the payload
        // read below starts right after it.
        frameHeader = (FrameHeader) FrameHeader.createObjectByByteBuffer(byteBuffer);

        // Clamps the payload length between 0 and the smallest of nBufSize, PACK_SIZE and the
        // bytes remaining. getShort is signed, so a stored size above 32767 reads as negative; for
        // example -1 becomes 0. With nBufSize 500 and only 200 bytes left, 200 are taken, so the
        // get below never underflows. Any padding past that length stays unread in the buffer.
        int dataLen = Math.max(0, Math.min(nBufSize, Math.min(MsgConstantDevFive.PACK_SIZE, byteBuffer.remaining())));
        packData = new byte[dataLen];
        byteBuffer.get(packData);

        return this;
    }

    @Override
    public ByteBuffer objectToByteBuffer(ByteOrder byteOrder)
    {
        ByteBuffer byteBuffer = ByteBuffer.allocate(SIZE);
        byteBuffer.order(byteOrder);
        byteBuffer.put(bIsDataHead);
        byteBuffer.put(nChannel);
        byteBuffer.putShort(nBufSize);
        byteBuffer.putInt(nPacketID);

        // put copies the source buffer from its position to its limit. frameHeader must be set,
        // and the 8 header bytes, its encoding and the payload must together fit in SIZE, or put
        // throws BufferOverflowException.
        byteBuffer.put(frameHeader.objectToByteBuffer(byteOrder));

        byteBuffer.put(ComUtil.getBufByLen(packData, MsgConstantDevFive.PACK_SIZE));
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
        return new DataPacket().byteBufferToObject(byteBuffer);
    }
}
