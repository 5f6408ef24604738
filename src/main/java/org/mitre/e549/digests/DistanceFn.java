package org.mitre.e549.digests;

import java.sql.ResultSet;

/**
 * Measure 'difference' between two tuples. Depends on underlying data and
 * should be specified as part of dataset spec.
 */
public interface DistanceFn
{
  /**
   * measure difference between specified tuples.
   */
  public double distance(ResultSet tuples, int row1, int row2);
}
