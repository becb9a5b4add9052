/*
 * Stand-in for the andpdf ByteBuffer wrapper used by the PDF renderer library: it holds the bytes
 * of a PDF file.
 */
package net.sf.andpdf.nio;

public class ByteBuffer {

	private final byte[] bytes;

	private ByteBuffer(byte[] bytes) {
		this.bytes = bytes;
	}

	public static ByteBuffer NEW(java.nio.ByteBuffer buffer) {
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		return new ByteBuffer(bytes);
	}

	public byte[] array() {
		return bytes;
	}
}
