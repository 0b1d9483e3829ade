/*
 * Models the 16-byte reply to a command: the command length, the command ID it answers, a result
 * code and a reserved word, each a 32-bit int. Decoding reads the four ints from the buffer's
 * current position in the buffer's own byte order. Encoding writes them in the same order into a
 * fresh 16-byte buffer set to the caller's byte order and rewound to 0.
 */
package mirilor.itouchviewp2p.dev_five.com;

import mirilor.itouchviewp2p.idev.IMySerializable;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 *
 * 协议内容之 命令返回结果
 *
 *
 *          +---------+---------+---------+---------+
 *  0       |             nCmdLen                     |
 *          +---------+---------+---------+---------+
 *  4       |             nCmdID                      |
 *          +---------+---------+---------+---------+
 *  8       |             nResult                     |
 *          +---------+---------+---------+---------+
 *  12      |             nReserve                    |
 *          +---------+---------+---------+---------+
 *  16              size
 *
 */
public class CommandResult implements IMySerializable
{
    /**
     * Four ints of 4 bytes give 16, the width that both the allocation and sizeOf rely on.
     */
    public static final int SIZE = 16;
    private int nCmdLen;
    private int nCmdID;
    private int nResult;
    private int nReserve;

    private CommandResult()
    {
    }

    public CommandResult(int nCmdLen, int nCmdID, int nResult, int nReserve)
    {
        this.nCmdLen = nCmdLen;
        this.nCmdID = nCmdID;
        this.nResult = nResult;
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

    public int getnResult()
    {
        return nResult;
    }

    public void setnResult(int nResult)
    {
        this.nResult = nResult;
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
     * nResult is copied as read; this class attaches no meaning to its values. The buffer must
     * hold 16 bytes from its position, or getInt throws BufferUnderflowException midway, with some
     * fields already changed.
     */
    @Override
    public Object byteBufferToObject(ByteBuffer byteBuffer)
    {
        this.nCmdLen = byteBuffer.getInt();
        this.nCmdID = byteBuffer.getInt();
        this.nResult = byteBuffer.getInt();
        this.nReserve = byteBuffer.getInt();
        return this;
    }

    /**
     * The byte order passed here must match the receiver's. Order is set before the first putInt,
     * so every field uses it.
     */
    @Override
    public ByteBuffer objectToByteBuffer(ByteOrder byteOrder)
    {
        ByteBuffer byteBuffer = ByteBuffer.allocate(SIZE);
        byteBuffer.order(byteOrder);
        byteBuffer.putInt(this.nCmdLen);
        byteBuffer.putInt(this.nCmdID);
        byteBuffer.putInt(this.nResult);
        byteBuffer.putInt(this.nReserve);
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
        return new CommandResult().byteBufferToObject(byteBuffer);
    }
}
