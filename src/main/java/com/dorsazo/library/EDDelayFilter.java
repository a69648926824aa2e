/*
 * Delays integer samples through a bounded queue: it returns 0 until more samples than the
 * capacity have arrived, then each call enqueues the new sample and removes and returns the oldest
 * one left.
 */
package com.dorsazo.library;

import java.util.LinkedList;

class EDDelayFilter {
	
	private CircularQueue<Double> queue;
	private int mCount;
	
	public EDDelayFilter(int size) {
		queue = new CircularQueue<Double>(size);
	}
	
	public double filterSample(final int number) {
		double ret = 0;
		mCount++;
		queue.add(Double.valueOf(number));
		
		// With size 3, calls 1 to 3 return 0; call 4 evicts s1 on add and returns s2, and call 5
		// returns s3, so the output lags by size minus one.
		if (mCount > queue.getCapacity()) {
			if (queue.size() > 0) {
				try {
					ret = queue.pollFirst();
				} catch (NullPointerException e) {
					ret = 0; 
				}
			}			
		}
		return ret;
	}
	
	public void reset() {
		queue.clear();
		mCount = 0;
	}
	
	@SuppressWarnings("serial")
	private class CircularQueue<E> extends LinkedList<E> {
        private int capacity = 10;

        public CircularQueue(final int capacity) {
            this.capacity = capacity;
        }

        @Override
        public boolean add(final E e) {
            // If we will pass the max size we remove the oldest element
            if (size() >= capacity) {
                this.removeFirst();
            }
            return super.add(e);
        }
        
        public int getCapacity() {
        	return this.capacity;
        }
    }
}
