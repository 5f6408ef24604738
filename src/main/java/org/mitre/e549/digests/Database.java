package org.mitre.e549.digests;

import com.sun.rowset.CachedRowSetImpl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.mitre.implus.GlobalConfig;

/**
 * Query the database for data to be surrogated.
 */
public abstract class Database
{
  public static Connection db = null;
 
  /**
   * Runs once, at class load. A failed connection prints a message and fails the class load with
   * its cause.
   */
  static
  {
    try
    {
      // Connect to the DB if not yet connected.
      if(db == null)
      {
        Class.forName("org.postgresql.Driver");
        String url = GlobalConfig.getCustomOption("digests_connect_string");
        db = DriverManager.getConnection(url != null ? url : "jdbc:postgresql://db.example:5432/digests", "postgres", "PASSWORD");
        Statement path = db.createStatement();
        path.execute("SET search_path TO hcup");
        path.close();
        db.setAutoCommit(false);
      }
    }
    catch (Exception e)
    {
      System.out.println("(E) Database: Failed to connect to database");
      throw new ExceptionInInitializerError(e);
    }
  }

  /**
   * The returned result set depends on your DistanceFunction hence you have
   * to cooperate.
   */
  public static ResultSet getData() throws SQLException
  {
    Statement stmt = db.createStatement();
    // The PostgreSQL driver streams rows in batches of this size only while autocommit is off,
    // which is why the connection disables it.
    stmt.setFetchSize(1000);
    ResultSet rs = stmt.executeQuery("SELECT age, dx, stratum, zip FROM discharges NATURAL JOIN hospitals");
    return rs;
  }
 
  public static ResultSet getSmallData() throws SQLException
  {
    Statement stmt = db.createStatement();
    ResultSet rs = stmt.executeQuery("SELECT age, income, dx FROM discharges WHERE id = 40068");
    // The rows are copied into a scrollable CachedRowSet because callers use last() and absolute()
    // on the result.
    CachedRowSetImpl result = new CachedRowSetImpl();
    result.populate(rs);
    stmt.close();
    return result;
  }
 
  public static DistanceFn getSmallFn()
  {
    DistanceFn result =
      new DistanceFn()
      {
        public double distance(ResultSet tuples, int row1, int row2)
        {
          try
          {
            tuples.absolute(row1);
            int age1 = tuples.getInt(1);
            int income1 = tuples.getInt(2);
            int dx1 = tuples.getInt(3);
            tuples.absolute(row2);
            int age2 = tuples.getInt(1);
            int income2 = tuples.getInt(2);
            int dx2 = tuples.getInt(3);
            // The absolute differences are summed, so they cannot cancel. Age +5 and income -5
            // with equal dx gives a distance of 10.
            return Math.abs(age2-age1)+Math.abs(income2-income1)+Math.abs(dx2-dx1);
          }
          catch(SQLException sqle)
          { 
            System.exit(-1);
            // System.exit never returns normally. This return only completes the method.
            return 0.0;
          }
        }
      };
   
    return result;
  }
}
