package com.elravia.battery.control;

final class RingBuffer {
	private byte[] data;
	private int readIndex;
	private int count;
	
	final ShellSession session;
	
	public RingBuffer(ShellSession shellSession) {
		session = shellSession;
		data = new byte[10240];
	}
	
	public final int available() {
		synchronized (this) {
			return count;
		}
	}

	public final int read(byte[] buffer, int offset, int length)
	throws InterruptedException {
		if (length + offset > buffer.length) {
			throw new IllegalArgumentException("length + offset > buffer.length");
		}
		if (length < 0) {
			throw new IllegalArgumentException("length < 0");
		}
		if (length == 0) {
			return 0;
		}
		synchronized (this) {
			while (count == 0) {
				wait();
			}
			int bufferSize = data.length;
			boolean notify = (bufferSize == count);
			int wanted = length;
			int transferredTotal = 0;
			while (wanted > 0 && count > 0) {
				int endOfRingBufferSection = bufferSize - readIndex;
				int transferred = Math.min(wanted, Math.min(
						endOfRingBufferSection, count));
				System.arraycopy(data, readIndex, buffer, offset, transferred);
				readIndex += transferred;
				if (readIndex >= bufferSize) {
					readIndex = 0;
				}
				count -= transferred;
				wanted -= transferred;
				offset += transferred;
				transferredTotal += transferred;
			}
			if (notify) {
				notify();
			}
			return transferredTotal;
		}
	}

	public final void write(byte[] buffer, int offset, int length)
	throws InterruptedException {
		if (length + offset > buffer.length) {
			throw new IllegalArgumentException("length + offset > buffer.length");
		}
		// a negative length (end of stream) is ignored
		if (length <= 0) {
			return;
		}
		synchronized (this) {
			int bufferSize = data.length;
			boolean wasEmpty = false;
			if (count == 0) {
				wasEmpty = true;
			}
			int wanted = length;
			while (wanted > 0) {
				while (bufferSize == count) {
					wait();
				}
				int writeIndex = readIndex + count;
				if (writeIndex >= bufferSize) {
					writeIndex -= bufferSize;
				}
				int endOfRingBufferSection;
				if (writeIndex >= readIndex) {
					endOfRingBufferSection = bufferSize - writeIndex;
				} else {
					endOfRingBufferSection = readIndex - writeIndex;
				}
				int newItems = Math.min(wanted, endOfRingBufferSection);
				System.arraycopy(buffer, offset, data, writeIndex, newItems);
				wanted -= newItems;
				offset += newItems;
				count += newItems;
			}
			if (wasEmpty) {
				notify();
			}
		}
	}
}
