package valdator.roi.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serialization helper, e.g. to see how large an object is when it is sent to the server.
 */
public class SerialObject {

	/**
	 * Gives the number of bytes of the serialized object.
	 */
	public int getLengthFromObject(Serializable object) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
			oos.writeObject(object);
		}
		// Read after the stream is closed so that buffered bytes are counted; the count includes
		// the stream header.
		return bos.size();
	}
}
