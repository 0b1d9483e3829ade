/*
 * Holds a fixed 16-byte frame header of three ints and two shorts and converts it to and from a
 * ByteBuffer. createObjectByByteBuffer fills a blank instance through byteBufferToObject.
 * objectToByteBuffer writes the same fields in the same order into a new buffer of sizeOf() bytes.
 */
package mirilor.itouchviewp2p.dev_one.com;

import mirilor.itouchviewp2p.idev.IMySerializable;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EitPrmameHeader implements IMySerializable {
    int     nID;
    int     nTimeTick;
    int     nVideoSize;            //curent video frame size
    short   nAudioSize;            //curent audio frame size;
    short   nMuxData;

    public EitPrmameHeader(int nID, int nTimeTick, int nVideoSize, short nAudioSize, short nMuxData) {
        this.nID = nID;
        this.nTimeTick = nTimeTick;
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
     * Rewinds before reading, so it always decodes from position 0 whatever the current position
     * was, and ends at position 16. The header must therefore start the buffer. The buffer's own
     * byte order is used.
     */
    @Override
    public Object byteBufferToObject(ByteBuffer buffer) {
        ((Buffer) buffer).rewind();
        nID=buffer.getInt();
        nTimeTick=buffer.getInt();
        nVideoSize=buffer.getInt();
        // Three ints fill offsets 0 to 11, so the shorts are at 12 and 14.
        nAudioSize=buffer.getShort();
        nMuxData=buffer.getShort();
        return this;
    }

    /**
     * Writes into a zero-filled 16-byte buffer in the given order and returns it rewound to
     * position 0.
     */
    @Override
    public ByteBuffer objectToByteBuffer(ByteOrder order) {
        ByteBuffer buffer=ByteBuffer.allocate(sizeOf());
        buffer.order(order);
        buffer.putInt(nID);
        buffer.putInt(nTimeTick);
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
     * 3 ints × 4 + 2 shorts × 2 = 16.
     */
    public static final int SIZE=16;

    private EitPrmameHeader(){

    }
    /**
     * Returns Object, so callers cast it to EitPrmameHeader; decoding starts from position 0
     * because of the rewind.
     */
    public static Object createObjectByByteBuffer(ByteBuffer buffer){
        return new EitPrmameHeader().byteBufferToObject(buffer);
    }
}
