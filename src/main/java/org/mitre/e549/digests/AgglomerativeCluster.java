package org.mitre.e549.digests;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Agglomerative clustering algorithm operating at items-level.
 */
public class AgglomerativeCluster
{
  /**
   * Nodes (each item to be clustered is a singleton node {id, null} initially.
   * As clustering is performed nodes are linked together via the next field
   * to build clusters.
   */
  public static class Node
  {
    public final int id;
    private Node next;

    private Node(int id)
    {
      this.id = id;
    }

    public Node next()
    {
      return next;
    }

    public Node tail()
    {
      // Walks recursively to the last node of the chain, so the cost grows with cluster length.
      return next==null? this : next.tail();
    }
  }

  /**
   * A pair of tuples together with the distance between them.
   */
  private static class Cell implements Comparable<Cell>
  {
    public final int t1; // row
    public final int t2; // column
    public final double distance;

    private Cell(int t1, int t2, double distance)
    {
      this.t1 = t1;
      this.t2 = t2;
      this.distance = distance;
    }

    public int compareTo(Cell that)
    {
      if(this.distance < that.distance)
      {
        return -1;
      }
      else if(this.distance > that.distance)
      {
        return 1;
      }
      else
      {
        return 0;
      }
    }
  }

  private int size;
  private DistanceFn fn;
  private Node[] roots;
  private Cell[] distances;
  private ResultSet tuples;

  /**
   *
   * @param num_tuples number of tuples to cluster
   * @param distanceFn interface for computing distances
   * @param tuples the result set holding the tuples to cluster
   */
  public AgglomerativeCluster(int num_tuples, DistanceFn distanceFn, ResultSet tuples)
  {
    this.size = num_tuples;
    this.fn = distanceFn;
    this.tuples = tuples;

    roots = new Node[size];
    for(int i=0; i<size; i++)
    {
      // Ids are 1-based so that they match ResultSet row numbers. getNode maps an id back to
      // roots[id-1].
      Node n = new Node(i+1);
      roots[i] = n;
    }

    // One cell per unordered pair of distinct tuples. For 5 tuples that is (5-1)*5/2 = 10 cells.
    distances = new Cell[(size-1)*size/2];
  }

  /**
   * Build clusters. After this call, calls to getClusterRoots() will give the cluster results.
   */
  public void build(int num_clusters)
  {
    initDistances();
    createClusters(num_clusters);
  }

  public Node[] getClusterRoots()
  {
    // After merging, roots still has one slot per tuple, and several slots point at the same
    // cluster head, while size counts clusters. This keeps the first occurrence of each head. With
    // no merges, roots is returned as is.
    if(roots.length>size)
    {
      Node[] result = new Node[size];
      HashSet<Node> seen = new HashSet<Node>(size);
      int index = 0;
      for(int i=0; i<roots.length; i++)
      {
        if(!seen.contains(roots[i]))
        {
          result[index] = roots[i];
          seen.add(roots[i]);
          index++;
        }
      }
      roots = result;
    }
    assert roots.length == size;
    return roots;
  }

  private void initDistances()
  {
    int index = 0; // index into distances array
    for(int i=1; i<=size; i++)
    {
      for(int j=i+1; j<=size; j++)
      {
        double distance = fn.distance(tuples, i, j);
        distances[index++] = new Cell(i, j, distance);
      }
    }
    // The last pair generated is always (size-1, size).
    assert distances[distances.length-1].t1 == size-1;
    assert distances[distances.length-1].t2 == size;
    // Ascending order makes createClusters merge the closest pairs first. The sort is stable, so
    // pairs with equal distance keep their generation order.
    Arrays.sort(distances);
  }

  private void createClusters(int num_clusters)
  {
    assert distances[distances.length-1] != null;

    int index = 0; // walk the 'fittest distances' to merge tuples

    // Only a merge of two distinct clusters decrements size, and the loop stops once size equals
    // num_clusters.
    while(size>num_clusters)
    {
      Cell cell = distances[index];

      Node n1 = getNode(cell.t1);
      Node n2 = getNode(cell.t2);

      // A pair already inside one cluster is skipped but still consumes an index.
      if(n1==n2)
      {
        ; // do nothing - cell.t1, cell.t2 are already in the same cluster
      }
      else // (n1!=n2)
      {
        // Appends n2's chain after n1's tail, then repoints every node of n2's chain to n1 so that
        // getNode returns the merged head.
        n1.tail().next = n2;

        for(; n2!=null; n2=n2.next())
        {
          roots[n2.id-1] = n1;
        }
        size--;
      }
      index++;
    }
  }

  private Node getNode(int id)
  {
    return roots[id-1];
  }

  /**
   *
   * Main for quickly 'eyeballing' results of the cluster.
   */
  public static void main(String[] args) throws SQLException
  {
    ResultSet rs = Database.getSmallData();
    // Moving to the last row makes getRow return the row count.
    rs.last();
    int size = rs.getRow();
    AgglomerativeCluster ac = new AgglomerativeCluster(size, Database.getSmallFn(), rs);

    ac.build(4);

    Node[] roots = ac.getClusterRoots();

    int count = 0;
    for(int i=0; i<roots.length; i++)
    {
      System.out.println("Cluster "+i);
      System.out.println("---------");
      for(Node curr=roots[i]; curr!=null; curr=curr.next)
      {
        // Node ids are row numbers, so each id positions the cursor on its own tuple.
        rs.absolute(curr.id);
        System.out.println(""+rs.getInt(1)+", "+rs.getInt(2)+", "+rs.getInt(3));
        count++;
      }
    }
    assert size == count;

    System.out.println("Done");
  }
}
