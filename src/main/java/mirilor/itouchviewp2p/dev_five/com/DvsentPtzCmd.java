/*
 * Holds a PTZ command as two ints, a command code and its value, and converts them to and from an
 * 8-byte record. Decoding reads both ints from the buffer's current position in the buffer's
 * existing byte order. Encoding writes them into a new 8-byte buffer in the requested order and
 * rewinds it.
 */
package mirilor.itouchviewp2p.dev_five.com;

import mirilor.itouchviewp2p.idev.IMySerializable;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 *
 * 协议内容之 设置 PTZ 命令
 *
 *
 *          +------------+------------+
 *  0       |             nCmd        |
 *          +------------+------------+
 *  4       |             nValue      |
 *          +------------+------------+
 *  8             size
 *
 */
public class DvsentPtzCmd implements IMySerializable
{
    public static final int SIZE = 8;
    private int nCmd;
    private int nValue;

    private DvsentPtzCmd(){}

    public DvsentPtzCmd(int nCmd, int nValue)
    {
        this.nCmd = nCmd;
        this.nValue = nValue;
    }

    public int getnCmd()
    {
        return nCmd;
    }

    public void setnCmd(int nCmd)
    {
        this.nCmd = nCmd;
    }

    public int getnValue()
    {
        return nValue;
    }

    public void setnValue(int nValue)
    {
        this.nValue = nValue;
    }

    /**
     * Needs 8 bytes remaining. The code and value are copied as read, with no check on their
     * ranges.
     */
    @Override
    public Object byteBufferToObject(ByteBuffer byteBuffer)
    {
        this.nCmd = byteBuffer.getInt();
        this.nValue = byteBuffer.getInt();
        return this;
    }

    @Override
    public ByteBuffer objectToByteBuffer(ByteOrder byteOrder)
    {
        ByteBuffer byteBuffer = ByteBuffer.allocate(SIZE);
        byteBuffer.order(byteOrder);
        byteBuffer.putInt(this.nCmd);
        byteBuffer.putInt(this.nValue);
        ((Buffer) byteBuffer).rewind();
        return byteBuffer;
    }

    @Override
    public int sizeOf()
    {
        return SIZE;
    }

    /**
     * Callers cast the returned Object to DvsentPtzCmd.
     */
    public static Object createObjectByByteBuffer(ByteBuffer byteBuffer)
    {
        return new DvsentPtzCmd().byteBufferToObject(byteBuffer);
    }
}
