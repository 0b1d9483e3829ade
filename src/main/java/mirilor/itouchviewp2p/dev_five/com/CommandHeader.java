/*
 * Models the 16-byte header that precedes a command: four ints giving the command length, command
 * ID, channel and a reserved word. Decoding fills a blank instance from the buffer's current
 * position in the buffer's existing byte order. Encoding writes the same four ints, in the same
 * order, into a new buffer set to the caller's byte order, then rewinds it for reading.
 */
package mirilor.itouchviewp2p.dev_five.com;

import mirilor.itouchviewp2p.idev.IMySerializable;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 协议内容之 命令头
 * 
 * 
 *          +---------+---------+---------+---------+
 *  0       |             nCmdLen                     |
 *          +---------+---------+---------+---------+
 *  4       |             nCmdID                      |
 *          +---------+---------+---------+---------+
 *  8       |             nChannel                    |
 *          +---------+---------+---------+---------+
 *  12      |             nReserve                    |
 *          +---------+---------+---------+---------+
 *  16            size
 */
public class CommandHeader implements IMySerializable
{
    public static final int SIZE = 16;
    private int nCmdLen;
    private int nCmdID;
    private int nChannel;
    private int nReserve;

    private CommandHeader()
    {
    }

    public CommandHeader(int nCmdLen, int nCmdID, int nChannel, int nReserve)
    {
        this.nCmdLen = nCmdLen;
        this.nCmdID = nCmdID;
        this.nChannel = nChannel;
        this.nReserve = nReserve;
    }

    public int getnCmdLen()
    {
        return nCmdLen;
    }

    public void setnCmdLen(int nCmdLen)
    {
        this.nCmdLen = nCmdLen;
    }

    public int getnCmdID()
    {
        return nCmdID;
    }

    public void setnCmdID(int nCmdID)
    {
        this.nCmdID = nCmdID;
    }

    public int getnChannel()
    {
        return nChannel;
    }

    public void setnChannel(int nChannel)
    {
        this.nChannel = nChannel;
    }

    public int getnReserve()
    {
        return nReserve;
    }

    public void setnReserve(int nReserve)
    {
        this.nReserve = nReserve;
    }

    /**
     * Consumes exactly 16 bytes. With fewer remaining, getInt throws BufferUnderflowException
     * after the earlier fields have already been replaced. nCmdLen is taken as read, with no check
     * against the bytes that follow.
     */
    @Override
    public Object byteBufferToObject(ByteBuffer byteBuffer)
    {
        this.nCmdLen = byteBuffer.getInt();
        this.nCmdID = byteBuffer.getInt();
        this.nChannel = byteBuffer.getInt();
        this.nReserve = byteBuffer.getInt();
        return this;
    }

    @Override
    public ByteBuffer objectToByteBuffer(ByteOrder byteOrder)
    {
        ByteBuffer byteBuffer = ByteBuffer.allocate(SIZE);
        byteBuffer.order(byteOrder);
        byteBuffer.putInt(this.nCmdLen);
        byteBuffer.putInt(this.nCmdID);
        byteBuffer.putInt(this.nChannel);
        byteBuffer.putInt(this.nReserve);
        ((Buffer) byteBuffer).rewind();
        // The rewind leaves the buffer at position 0 with limit 16, so all four ints are readable.
        return byteBuffer;
    }

    @Override
    public int sizeOf()
    {
        return SIZE;
    }

    /**
     * The result is an Object and must be cast to CommandHeader.
     */
    public static Object createObjectByByteBuffer(ByteBuffer byteBuffer)
    {
        return new CommandHeader().byteBufferToObject(byteBuffer);
    }
}
