package org.mitre.e549.digests;

/**
 * A histogram Bucket contains data elements of the range [min, max] inclusive.
 * These ranges are non-overlapping in the histogram. Each bucket has a min, max, 
 * and a count of the elements of dataset that fall within the respective range.
 */
public class Bucket<T extends Comparable<T>> implements Comparable<Bucket<T>> {
	private T min;
	private T max;
	private long freq;
	
	public Bucket(T min, T max, long freq) {
		this.min = min;
		this.max = max;
		this.freq = freq;
	}
	
	public T getMinimum() {
		return min;
	}
	
	public T getMaximum() {
		return max;
	}
	
	public long getFrequency() {
		return freq;
	}
	
	/**
	 * Orders buckets by min, then by max. Histogram sorts its label buckets with this ordering.
	 */
	public int compareTo(Bucket<T> that) {
		int result = min.compareTo(that.min);
		if(result==0) {
			result = max.compareTo(that.max);
		}
		return result;
	}
}
