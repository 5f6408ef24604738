package org.mitre.implus.extensions;

import java.sql.ResultSet;

import org.mitre.e549.digests.DistanceFn;

public class GenericDigestDistanceFunction implements DistanceFn {

	public double distance( ResultSet tuples, int row_a, int row_b) {
		try {
			tuples.absolute(row_a);
			long age1 = tuples.getLong(1);
			long zip1 = tuples.getLong(3);
			tuples.absolute(row_b);

			long age2 = tuples.getLong(1);
			long zip2 = tuples.getLong(3);

			// Distance is the sum of the absolute gaps in columns 1 and 3. For example,
			// 30, 100 against 40, 95 gives 15. Any failure yields 0.
			return (double) (Math.abs(age1 - age2) + Math.abs(zip1 - zip2));
		}
		catch (Exception e) {
			System.err.println("DISTANCE: " + e);
			e.printStackTrace();
			return 0;
		}
	}
}
