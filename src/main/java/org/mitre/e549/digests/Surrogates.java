/*
 * Clusters the rows of a scrollable result set into a Digest of per-column value histograms and
 * estimates how much the digest discloses. createDigest turns a privacy level into a cluster count
 * and clusters the rows. createSurrogate compares that digest with a one-cluster digest of the
 * whole table through calculateDisclosure. All methods share one result-set cursor, so each one
 * repositions it before reading.
 */
package org.mitre.e549.digests;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class Surrogates {
	
	/**
	 * Interpolates from one cluster at privacy 1 to one cluster per tuple at privacy 0,
	 * truncating: 10 tuples at privacy 0.5 give (1 - 10) * 0.5 + 10 = 5.5, so 5 clusters.
	 */
	private static int numClusters(double privacy, int num_tuples) {
		int num_clusters = 0;
		
		if (privacy == 1.0) // completely private, only 1 cluster
			num_clusters = 1;
		else if (privacy == 0.0) // completely public, 1 cluster per tuple
			num_clusters = num_tuples;
		else
			num_clusters = (int)((1 - num_tuples) * privacy + num_tuples);
		
		return num_clusters;
	}
	
	// Anonymized table T
	// quasi identifiers in T
	// clustered table set of histograms
	// current cluster
	// counts for current cluster
	//  counts for all tuples
	private static double calculateQuasiPosterior(ResultSet data, Set<String> quasi_ids, Digest result, int j, double clusterSize, double rsSize) throws SQLException {
		// Multiplies, over the quasi identifiers, the share of cluster j holding the current row's
		// value, then scales by the cluster's share of all rows; the cursor must already be on the
		// row.
		double qProduct = 1.0; // Product of Quasi identifiers in histogram
		for (String qid : quasi_ids) {
			boolean found = false;
			// Attribute frequency of quasi identifier in cluster j
			Cluster c = result.getCluster(j);
			Histogram h = c.getHistogram(qid.toLowerCase());
			Object v = data.getObject(qid.toLowerCase());
			for (int i = 0; i < h.size(); i++) {
				if (result.getCluster(j).getHistogram(qid.toLowerCase()).getBucket(i).getMinimum().equals(v)) {
					found = true;
					qProduct *= result.getCluster(j).getHistogram(qid.toLowerCase()).getBucket(i).getFrequency() / clusterSize;
				}
				
			}
			// A value absent from cluster j zeroes the product, giving that cluster no weight for
			// this row.
			if (!found)
				qProduct = 0.0;
		}
		return qProduct * (clusterSize / rsSize);

	}
	private static double calculateDisclosure(ResultSet data, Set<String> quasi_ids, Digest result, Digest one_cluster) throws SQLException {
		// Sensitive columns are those whose metadata name is not in quasi_ids, compared exactly as
		// written.
		Set<String> sensitive_ids = new HashSet<String>();
		for (int i = 1; i <= data.getMetaData().getColumnCount(); i++)
			if (!quasi_ids.contains(data.getMetaData().getColumnName(i)))
				sensitive_ids.add(data.getMetaData().getColumnName(i));

		
		// Jumping to the last row yields the row count used for priors and cluster shares, and
		// needs a scrollable result set.
		data.last();
		double rsSize = data.getRow(); // d

		double maxDisclosure = 0.0;
		for (String id : sensitive_ids) {
			data.beforeFirst();
			while (data.next()) {
				// The prior is the value's share in the whole-table cluster: 3 matching rows of 12
				// give 0.25.
				double prior = 0.0;
				// prior for id
				for (int i = 0; i < one_cluster.getCluster(0).getHistogram(id.toLowerCase()).size(); i++) {
					Object v = data.getObject(id.toLowerCase());
					if (one_cluster.getCluster(0).getHistogram(id.toLowerCase()).getBucket(i).getMinimum().equals(v))
						prior = one_cluster.getCluster(0).getHistogram(id.toLowerCase()).getBucket(i).getFrequency() / rsSize;
				}
				
				double posterior = 0.0;
				// for each cluster calculate the posterior
				for (int j = 0; j < result.size(); j++) {
					double psv = 0.0; // Sensitive attribute frequency in cluster j
					double cSize = result.getCluster(j).getSize(); // n
					for (int i = 0; i < result.getCluster(j).getHistogram(id.toLowerCase()).size(); i++) {
						Object v = data.getObject(id.toLowerCase());
						if (result.getCluster(j).getHistogram(id.toLowerCase()).getBucket(i).getMinimum().equals(v))
							psv = result.getCluster(j).getHistogram(id.toLowerCase()).getBucket(i).getFrequency () / cSize;
					}
					double quasiPosterior = calculateQuasiPosterior(data, quasi_ids, result, j, cSize, rsSize);
					// Membership probability
					double dSum = 0.0;
					// Dividing by the sum over all clusters makes one row's memberships add up to
					// 1 whenever any is nonzero.
					for (int k = 0; k < result.size(); k++) {
						double quasiPosterior2 = calculateQuasiPosterior(data, quasi_ids, result, k, result.getCluster(k).getSize(), rsSize);
						dSum += (quasiPosterior2);
					}
					
					double membership = quasiPosterior / dSum;
					double singlePosterior = membership * psv;
					
					posterior += singlePosterior;
					
				}
				
				// Gain from prior to posterior, relative to the room above the prior: prior 0.25
				// and posterior 0.7 give 0.45 / 0.75 = 0.6.
				double disclosure = (posterior - prior) / (1 - prior);
				
				if (disclosure > maxDisclosure)
					maxDisclosure = disclosure;
			}
		}
		return maxDisclosure;
	}
	
	
	public static Digest createSurrogate(ResultSet data, DistanceFn fn, double privacy, Set<String> quasi_ids) throws SQLException {
		Digest result = createDigest(data, fn, privacy);
		// Privacy 1.0 gives one cluster over all rows, whose histograms supply whole-table
		// frequencies.
		Digest one_cluster = createDigest(data, fn, 1.0);
		System.out.println("max disclosure: " + calculateDisclosure(data, quasi_ids, result, one_cluster));
		return result;
	}
	
	private static Digest createDigest(ResultSet data, DistanceFn fn, double privacy) throws SQLException {
		ResultSetMetaData rsmd = data.getMetaData();
		int numCols = rsmd.getColumnCount();
		data.last();
		int size = data.getRow();
		
		// build clusters
		AgglomerativeCluster ac = new AgglomerativeCluster(size, fn, data);
		ac.build(numClusters(privacy, size));
		AgglomerativeCluster.Node[] roots = ac.getClusterRoots();
		
		ArrayList<Cluster> clusterArray = new ArrayList<Cluster>();
		int count = 0;
		for (int i = 0; i < roots.length; i++) {
			ArrayList<HashMap<Comparable<?>, Integer>> freqArray = new ArrayList<HashMap<Comparable<?>, Integer>>();

			for (int j = 0; j < numCols; j++) {
				HashMap<Comparable<?>, Integer> attrValFreq = new HashMap<Comparable<?>, Integer>();
				freqArray.add(attrValFreq);
			}
			
			int freqCount = 0;
			for (AgglomerativeCluster.Node curr = roots[i]; curr != null; curr = curr.next()) {
				// Node ids serve as 1-based row numbers for absolute positioning.
				data.absolute(curr.id);

				for (int k = 0; k < numCols; k++) {
					Object v = data.getObject(k+1);
					if (freqArray.get(k).containsKey(v)) {
						freqArray.get(k).put((Comparable)v, freqArray.get(k).get((Comparable)v) + 1);
						freqCount++;
					}
					else {
						freqArray.get(k).put((Comparable)v, 1);
						freqCount++;
					}
				}
	            count += 1;
			}
			
			// freqCount rises once per column for each row, so 3 rows of 4 columns give 12 / 4 = 3
			// rows.
			int cSize = freqCount / numCols;
			HashMap<String, Histogram> histograms = new HashMap<String, Histogram>();
			for (int l = 0; l < freqArray.size(); l++) {
				ArrayList<Bucket<?>> bucketArray = new ArrayList<Bucket<?>>();
				for (Comparable key: freqArray.get(l).keySet()) {
					// Each distinct value becomes a bucket with itself as minimum and maximum;
					// lookups match on the minimum.
					Bucket<?> bucket = new Bucket(key, key, freqArray.get(l).get(key));
					bucketArray.add(bucket);
				}
				Histogram histogram = new Histogram(bucketArray);
				// Lowercased keys are why every lookup lowercases the column name.
				histograms.put((rsmd.getColumnName(l+1)).toLowerCase(), histogram);
			}
			Cluster cluster = new Cluster(histograms, cSize);
			clusterArray.add(cluster);
			
			
		}
		// The node chains must cover as many rows as the result set holds; checked only with
		// assertions enabled.
		assert(size == count);
		Digest digest = new Digest(clusterArray);
		
		return digest;
	}

}
