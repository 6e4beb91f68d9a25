package app.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.nio.ByteBuffer;

/**
 * Chunk based encoding/decoding utility.
 */
public abstract class ChunkedStreamCodec {
	/**
	 * Default length returned by readBlockLength.
	 * 
	 * @return Chunk Size in bytes
	 */
	protected abstract int getChunkSize();

	/**
	 * Largest number of bytes handed to encodeBlock at a time.
	 */
	protected abstract int getBlockSize();

	/**
	 * Called once before the first block is read.
	 */
	protected void writeHeader(PushbackInputStream in, OutputStream out) throws IOException {

	}

	/**
	 * Called once after the input has run out.
	 */
	protected void writeTrailer(PushbackInputStream in, OutputStream out) throws IOException {

	}

	/**
	 * Reads the length of the next block.
	 * 
	 * @return length of the bytes to transform
	 */
	protected int readBlockLength(PushbackInputStream in, OutputStream out) throws IOException {
		// Default: every block length is the fixed chunk size, so the input is cut into equal
		// chunks until encodeBlock signals the end.
		return getChunkSize();
	}

	/**
	 * Called after each block.
	 */
	protected void endBlock(PushbackInputStream in, OutputStream out) throws IOException {
	}

	/**
	 * Transforms up to length bytes from in to out. Throws EndOfDataException when
	 * the input has run out; the default implementation always does.
	 * 
	 * @param length number of bytes for this call
	 */
	protected void encodeBlock(PushbackInputStream in, OutputStream out, int length) throws IOException {
		throw new EndOfDataException();
	}

	/**
	 * Reads up to recLen bytes into buffer, starting at offset.
	 * 
	 * @return number of bytes read, or -1 if the stream was already at its end
	 */
	protected int readFully(InputStream in, byte[] buffer, int offset, int recLen) throws IOException {
		// Reads one byte at a time so a short stream yields a partial count; -1 only when no byte
		// was read.
		for (int cnt = 0; cnt < recLen; cnt++) {
			int c = in.read();
			if (c == -1) {
				return cnt == 0 ? -1 : cnt;
			}
			buffer[offset + cnt] = (byte) c;
		}
		return recLen;
	}

	/**
	 * Runs header, then blocks until encodeBlock throws EndOfDataException, then trailer. Each
	 * length is split into getBlockSize() pieces; for length 10 and block size 4 the calls get 4,
	 * 4, then 2, and an exact multiple such as 8 gives 4, 4.
	 */
	public void transform(InputStream in, OutputStream out) throws IOException {
		int recLen=0;
		PushbackInputStream pin = new PushbackInputStream(in);
		writeHeader(pin, out);
		try {
			while (true) {
				int cipherLength = readBlockLength(pin, out);
				int cnt=0;
				for(cnt=0; cnt+getBlockSize()<cipherLength;cnt+=getBlockSize()) {
					encodeBlock(pin, out, getBlockSize());
					recLen+=getBlockSize();
				}				
				if(cnt+getBlockSize()== cipherLength) {
					encodeBlock(pin, out, getBlockSize());
					recLen+=getBlockSize();
				}else {
					encodeBlock(pin, out, cipherLength-cnt);
					recLen+=cipherLength-cnt;
				}				 
				endBlock(pin, out);
			}
		} catch (EndOfDataException eod) {
			// end of input
		}
		writeTrailer(pin, out);
	}

	public byte[] encodeString(String data) throws IOException {
		// Uses the deprecated getBytes(int,int,byte[],int), which keeps only the low 8 bits of
		// each char, so one byte per character.
		byte[] bytes = new byte[data.length()];
		data.getBytes(0, data.length(), bytes, 0);
		ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		transform(in, out);
		return out.toByteArray();
	}

	public byte[] encodeStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		transform(in, out);
		return out.toByteArray();
	}

	public ByteBuffer wrapString(String str) throws IOException
	{
		return ByteBuffer.wrap(encodeString(str));
	}	
	
	public ByteBuffer wrapStream(InputStream in) throws IOException
	{
		return ByteBuffer.wrap(encodeStream(in));
	}
}
