/*
 * Fixed-capacity ring buffer of int slot numbers. Every method is synchronized on the queue, so
 * calls from different threads see one consistent head and count.
 */
package com.selsara.Common;

/**
 * The queue of burst frame slots, oldest first. poll removes the head; getSlot only reads the
 * slot at a queue position, so frameIndex keeps the capture order while burstBuffer drains.
 */
public class FrameQueue {
	public static final int CAPACITY = 501;	// CameraController.maxFrames
	private final int[] slots = new int[CAPACITY];
	private int head, count;

	/**
	 * Returns false, queuing nothing, when the queue is full.
	 */
	public synchronized boolean add(int slot) {
		if (count == CAPACITY) return false;
		// Example: with head 499 and count 3 the slot is written to (499 + 3) % 501 = 1, wrapping
		// past the end of the array.
		slots[(head + count) % CAPACITY] = slot;
		count++;
		return true;
	}

	/**
	 * Returns -1 when the queue is empty.
	 */
	public synchronized int poll() {
		if (count == 0) return -1;
		int slot = slots[head];
		head = (head + 1) % CAPACITY;
		count--;
		return slot;
	}

	public synchronized int getSlot(int position) {
		return slots[(head + position) % CAPACITY];
	}

	public synchronized int size() {
		return count;
	}

	public synchronized boolean isEmpty() {
		return count == 0;
	}

	public synchronized boolean isFull() {
		return count == CAPACITY;
	}

	public synchronized void clear() {
		// Clearing only resets the indices, and old slot values stay in the array until they are
		// overwritten.
		head = 0;
		count = 0;
	}
}
