/*
 * Converts a 16-byte record to and from a ByteBuffer: three ints (trantype, streamtype, sockmsg)
 * followed by two shorts. Writing takes an explicit byte order, while reading depends on the order
 * of the buffer passed in. The field order is fixed and shared by both methods.
 */
package mirilor.itouchviewp2p.dev_one.com;

import mirilor.itouchviewp2p.idev.IMySerializable;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NetsdkViewInfo implements IMySerializable {
    int trantype;
    int streamtype;
    int sockmsg;
    short wvport;
    short waport;
    /**
     * 3×4 + 2×2 = 16.
     */
    public static final int SIZE = 16;

    public NetsdkViewInfo(int trantype, int streamtype, int sockmsg, short wvport, short waport) {
        this.trantype = trantype;
        this.streamtype = streamtype;
        this.sockmsg = sockmsg;
        this.wvport = wvport;
        this.waport = waport;
    }

    public int getTrantype() {
        return trantype;
    }

    public void setTrantype(int trantype) {
        this.trantype = trantype;
    }

    public int getStreamtype() {
        return streamtype;
    }

    public void setStreamtype(int streamtype) {
        this.streamtype = streamtype;
    }

    public int getSockmsg() {
        return sockmsg;
    }

    public void setSockmsg(int sockmsg) {
        this.sockmsg = sockmsg;
    }

    public short getWvport() {
        return wvport;
    }

    public void setWvport(short wvport) {
        this.wvport = wvport;
    }

    public short getWaport() {
        return waport;
    }

    public void setWaport(short waport) {
        this.waport = waport;
    }

    /**
     * The ints sit at offsets 0, 4 and 8, and the shorts at 12 and 14. getShort is signed, so
     * stored bytes 0xFFFF come back as -1 and values above 32767 are negative. Use
     * Short.toUnsignedInt for the unsigned number.
     */
    @Override
    public Object byteBufferToObject(ByteBuffer byteBuffer) {
        this.trantype = byteBuffer.getInt();
        this.streamtype = byteBuffer.getInt();
        this.sockmsg = byteBuffer.getInt();
        this.wvport = byteBuffer.getShort();
        this.waport = byteBuffer.getShort();
        return this;
    }

    /**
     * Writes the 16 bytes in the same order the reader expects and rewinds, so position 0 and
     * limit 16 are handed back.
     */
    @Override
    public ByteBuffer objectToByteBuffer(ByteOrder byteOrder) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(NetsdkViewInfo.SIZE);
        byteBuffer.order(byteOrder);
        byteBuffer.putInt(this.trantype);
        byteBuffer.putInt(this.streamtype);
        byteBuffer.putInt(this.sockmsg);
        byteBuffer.putShort(this.wvport);
        byteBuffer.putShort(this.waport);
        ((Buffer) byteBuffer).rewind();
        return byteBuffer;
    }

    @Override
    public int sizeOf() {
        return NetsdkViewInfo.SIZE;
    }

    private NetsdkViewInfo() {
    }

    public static Object createObjectByByteBuffer(ByteBuffer byteBuffer) {
        NetsdkViewInfo netsdkViewInfo = new NetsdkViewInfo();
        return netsdkViewInfo.byteBufferToObject(byteBuffer);
    }
}
