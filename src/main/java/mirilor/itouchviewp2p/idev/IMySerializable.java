/*
 * Contract for objects that report a byte size and convert to and from a ByteBuffer in a chosen
 * byte order.
 */
package mirilor.itouchviewp2p.idev;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public interface IMySerializable {

	public int sizeOf();
	public ByteBuffer objectToByteBuffer(ByteOrder byteOrder);
	public Object byteBufferToObject(ByteBuffer byteBuffer);
}
