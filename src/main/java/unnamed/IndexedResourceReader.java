/*
 * Reads records from a classpath resource whose header holds a two-byte record count and a
 * two-byte size per record, with record bodies following. The index is loaded lazily by the first
 * read, seek or hasNext call, and offsets are built from the sizes. Reads advance the shared index
 * and position. Backward seeks reopen the stream and skip from byte zero.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import calrarel.CalraRel;

public class IndexedResourceReader {
	static {
		CalraRel.classLoaded("x");
	}
	/**
	 * name of the resource to read
	 */
	public String resourceName;
	public int recordCount;
	public int[] offsets;
	public short[] sizes;
	public int dataStart;
	public InputStream stream;
	public int position;
	public int index;
	public int mark;
	public boolean open;
	public byte[] buffer;
	public boolean indexed;

	public IndexedResourceReader(String resourceName) {
		this.resourceName=resourceName;
	}
	private void loadIndex() {
		try {
			stream=CalraRel.getResourceAsStream(getClass(),resourceName, "x");
			// header: big-endian record count, then one big-endian size per record
			int a=stream.read();
			int b=stream.read();
			recordCount=(a<<8)+b;
			offsets=new int[recordCount];
			sizes=new short[recordCount];
			// Offsets are absolute. For 3 records the header is (3+1)*2 = 8 bytes, so record 0
			// begins at byte 8.
			int offset=(recordCount+1)*2;
			dataStart=offset;
			for(int n=0;n<recordCount;n++) {
				offsets[n]=offset;
				a=stream.read();
				b=stream.read();
				sizes[n]=(short) ((a<<8)+b);
				offset+=sizes[n];
			}
			position=dataStart;
			index=0;
			mark=0;
			// If loading throws, open stays false and the next call retries loadIndex.
			open=true;
			indexed=true;
		} catch(Exception e) {
		}
	}
	public void close() {
		// After close, the next read or seek reloads the index from a fresh stream.
		if (!open) return;
		try {
			stream.close();
			stream=null;
			buffer=null;
			open=false;
			System.gc();
		} catch(IOException e) {
		}
	}
	public byte[] readNext() {
		if (!open) loadIndex();
		try {
			short size=sizes[index];
			buffer=new byte[size];
			// A single read may return fewer bytes than asked, so this loops until size bytes are
			// filled.
			for(int n=0;n<size;) {
				int count=stream.read(buffer, n, size-n);
				n+=count;
			}
			position+=size;
			index++;
			return buffer;
		} catch(IOException e) {
		}
		return null;
	}
	public int readNextInto(byte[] data) {
		if (!open) loadIndex();
		try {
			short size=sizes[index];
			int n;
			for(n=0;n<size;) {
				int count=stream.read(data, n, size-n);
				n+=count;
			}
			position+=size;
			index++;
			return n;
		} catch(IOException e) {
		}
		return 0;
	}
	final public byte[] readRecord(int index) {
		if (!open) loadIndex();
		seek(index);
		return readNext();
	}
	final public int readRecordInto(int index,byte[] data) {
		if (!open) loadIndex();
		seek(index);
		return readNextInto(data);
	}
	public void seek(int target) {
		if (!open) loadIndex();
		try {
			if (target>index) {
				int offset=offsets[target];
				// Skips from the current position to the target's absolute offset.
				skipBytes(offset-position);
				index=target;
			} else if (target<index) {
				// reopen the stream to go backwards
				stream.close();
				stream=CalraRel.getResourceAsStream(getClass(),resourceName,"x");
				int offset=offsets[target];
				// The reopened stream starts at byte zero, header included, so position restarts
				// at 0.
				position=0;
				skipBytes(offset);
				index=target;
			}
		} catch(IOException e) {
		}
	}
	/**
	 * Skips the next record; returns false when no record is left.
	 */
	public boolean hasNext() {
		if (!open) loadIndex();
		try {
			// Past the last record nothing is skipped and index is left unchanged.
			if (index>=recordCount) return false;
			skipBytes(sizes[index]);
			index++;
		} catch (IOException e) {
			return false;
		}
		return true;
	}
	final private void skipBytes(int amount) throws IOException {
		long skipped=stream.skip(amount);
		// skip may skip fewer bytes than requested, so the remainder is requested again.
		while (skipped<amount) {
			skipped+=stream.skip(amount-skipped);
		}
		position+=amount;
	}
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("x");
	}
	public static void staticSuperCleaningRoutine() {
	}
}
