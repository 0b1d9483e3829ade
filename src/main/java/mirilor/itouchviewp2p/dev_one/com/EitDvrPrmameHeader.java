/*
 * Holds a fixed 28-byte per-frame header of six ints followed by two shorts and converts it to and
 * from a ByteBuffer. createObjectByByteBuffer fills a blank instance through byteBufferToObject,
 * starting at the buffer's current position. objectToByteBuffer writes the same fields in the same
 * order into a new buffer of sizeOf() bytes, in the byte order the caller passes.
 */
package mirilor.itouchviewp2p.dev_one.com;

import mirilor.itouchviewp2p.idev.IMySerializable;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EitDvrPrmameHeader implements IMySerializable {
    int     nID;
    int     nTimeTick;
    int     nGMTTime;
    int     nFrameType;
    int     nFrameCount;
    int     nVideoSize;            //curent video frame size
    short   nAudioSize;            //curent audio frame size;
    short   nMuxData;

    public EitDvrPrmameHeader(int nID, int nTimeTick, int nGMTTime, int nFrameType, int nFrameCount, int nVideoSize, short nAudioSize, short nMuxData) {
        this.nID = nID;
        this.nTimeTick = nTimeTick;
        this.nGMTTime = nGMTTime;
        this.nFrameType = nFrameType;
        this.nFrameCount = nFrameCount;
        this.nVideoSize = nVideoSize;
        this.nAudioSize = nAudioSize;
        this.nMuxData = nMuxData;
    }

    public int getnID() {
        return nID;
    }

    public void setnID(int nID) {
        this.nID = nID;
    }

    public int getnTimeTick() {
        return nTimeTick;
    }

    public void setnTimeTick(int nTimeTick) {
        this.nTimeTick = nTimeTick;
    }

    public int getnGMTTime() {
        return nGMTTime;
    }

    public void setnGMTTime(int nGMTTime) {
        this.nGMTTime = nGMTTime;
    }

    public int getnFrameType() {
        return nFrameType;
    }

    public void setnFrameType(int nFrameType) {
        this.nFrameType = nFrameType;
    }

    public int getnFrameCount() {
        return nFrameCount;
    }

    public void setnFrameCount(int nFrameCount) {
        this.nFrameCount = nFrameCount;
    }

    public int getnVideoSize() {
        return nVideoSize;
    }

    public void setnVideoSize(int nVideoSize) {
        this.nVideoSize = nVideoSize;
    }

    public short getnAudioSize() {
        return nAudioSize;
    }

    public void setnAudioSize(short nAudioSize) {
        this.nAudioSize = nAudioSize;
    }

    public short getnMuxData() {
        return nMuxData;
    }

    public void setnMuxData(short nMuxData) {
        this.nMuxData = nMuxData;
    }

    /**
     * Reads with relative gets in the buffer's own byte order, starting at its current position
     * and advancing it by 28 bytes. A BufferUnderflowException on a short buffer leaves the fields
     * read before it already overwritten.
     */
    @Override
    public Object byteBufferToObject(ByteBuffer buffer) {

        nID=buffer.getInt();
        nTimeTick=buffer.getInt();
        nGMTTime=buffer.getInt();
        nFrameType=buffer.getInt();
        nFrameCount=buffer.getInt();
        nVideoSize=buffer.getInt();
        // The six ints occupy offsets 0 to 23, so the two shorts sit at offsets 24 and 26.
        nAudioSize=buffer.getShort();
        nMuxData=buffer.getShort();
        return this;
    }

    /**
     * Fills a zero-initialised buffer of exactly SIZE bytes, so one extra put would overflow it.
     * The buffer is returned rewound to position 0, so all 28 bytes are readable.
     */
    @Override
    public ByteBuffer objectToByteBuffer(ByteOrder order) {
        ByteBuffer buffer=ByteBuffer.allocate(sizeOf());
        buffer.order(order);
        buffer.putInt(nID);
        buffer.putInt(nTimeTick);
        buffer.putInt(nGMTTime);
        buffer.putInt(nFrameType);
        buffer.putInt(nFrameCount);
        buffer.putInt(nVideoSize);
        buffer.putShort(nAudioSize);
        buffer.putShort(nMuxData);
        ((Buffer) buffer).rewind();
        return buffer;
    }

    @Override
    public int sizeOf() {
        return SIZE;
    }

    /**
     * 6 ints × 4 + 2 shorts × 2 = 28. Update it together with both conversion methods.
     */
    public static final int SIZE=28;

    private EitDvrPrmameHeader(){

    }
    /**
     * Returns Object, so callers cast it to EitDvrPrmameHeader; the buffer position ends just past
     * the header.
     */
    public static Object createObjectByByteBuffer(ByteBuffer buffer){
        return new EitDvrPrmameHeader().byteBufferToObject(buffer);
    }
}
