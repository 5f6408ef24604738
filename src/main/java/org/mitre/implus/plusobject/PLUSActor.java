package org.mitre.implus.plusobject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.mitre.implus.DB;
import org.mitre.implus.DBCapable;
import org.mitre.implus.GlobalConfig;
import org.mitre.implus.PLUSException;
import org.mitre.implus.PLUSUtils;
import org.mitre.implus.XMLAble;
import org.mitre.implus.csv.CSVCapable;
import org.mitre.implus.csv.CSVEntry;
import org.mitre.implus.csv.CSVManager;
import org.mitre.implus.surrogate.SurrogateProvidedException;
import org.mitre.implus.user.User;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *  A PLUSActor is unique object id, and just enough information
 *  to have a human readable name.
 *
 */
public class PLUSActor implements XMLAble, DBCapable, CSVCapable {
  /**
   *  The "name" of the actor. This may be something like "Abraham Lincoln".
   */
  protected String name;
  /**
   *  A persistent unique identifier for this object.
   * <p>
   *  Holding onto an "aid" string should be enough to
   *  reconstitute the object from the database.
   */
  protected String aid;
  /**
   *  Whether this object was written to a database or not.
   */
  protected boolean written = false;

  /**
   * This is a process-wide cache keyed by actor ID. It is filled only by load() and getActors(),
   * and nothing shown removes entries. Every caller gets the same instance, so a name change made
   * through one reference is visible to all.
   */
  private static Hashtable<String,PLUSActor> actorCache = new Hashtable<String,PLUSActor>();

  protected PLUSActor() {
    // Every new actor gets a fresh generated ID and starts out unwritten.
    this.aid = PLUSUtils.generateID();
    this.written = false;
  }

  public PLUSActor(String name) {
    this();
    setName(name);
  }

  /**
   *  Does this actor own a particular PLUSObject? answer this.
   * @param obj
   * @return boolean, true=owns, false=otherwise
   */
  public boolean owns(PLUSObject obj) {
    // An object with no owner ID gives false, since String.equals(null) is false.
    return getId().equals(obj.getOwnerId());
  }

  /**
   *  Return the actor ID.
   *
   * @return the actor ID
   */
  public String getId() {
    return this.aid;
  }

  /**
   *  Set the actor ID.
   *
   * @param aid
   */
  public void setId(String aid) {
    // Changing the ID does not touch actorCache, which stays keyed by the old ID.
    this.aid = aid;
  }

  /**
   *  Get the human readable name of this actor.
   * @return the name
   */
  public String getName() {
    return this.name;
  }

  /**
   * Set the human readable name of this actor.
   * @param name
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
    *   PLUSActors pretty-render as their name.
    *
    * @return pretty-rendered name
    */
  public String toString() {
    return getName() + " (actor)";
  }

  /**
   *  Write this object to a database.
   */
  public void writeToDB()
   throws PLUSException, SQLException {
    
    // check that it hasn't been written
    if (written)
      throw new PLUSException("PLUSActor " + this.aid + " already written!");

    // In CSV mode the actor counts as written without any database row existing.
    if (GlobalConfig.SAVE_TO_CSV) {
        CSVManager.write(this);
        written = true;
        return;
    }

    String sql = "INSERT INTO plus_actor " +
                  "VALUES (?, ?)";

    Connection conn = DB.conn.getJDBCConnection();
    PreparedStatement stmt = DB.conn.getPreparedStatement(conn, sql);
    stmt.setString(1, getId());
    stmt.setString(2, getName());
    
    int rows;
    try {
      rows = stmt.executeUpdate();
    } finally {
      DB.conn.returnConnection(conn);
    }

    if (rows < 0)
      throw new PLUSException("Failed to write PLUSActor " + getId() + "!");

    // This is set only after the insert, so a second writeToDB() on the same actor throws.
    written = true;
  }

  /**
   *  Was this written to a database or not?
   */
  public boolean wasWritten() {
    return this.written;
  }

  /**
   * Load a particular Actor by their name.
   *
   * @param name
   * @return the actor, or null if none has that name
   * @throws java.sql.SQLException
   * @throws org.mitre.implus.PLUSException
   */
  public  static PLUSActor loadByName(String name)
      throws SQLException, PLUSException {

      PLUSActor result = null;

      // An empty or null name is rejected before any query is made.
      if ((name == null) || ("".equals(name)))
          throw new PLUSException("Name cannot be null or empty!");

      // If several actors share a name, whichever row comes first is used, because the query has
      // no ORDER BY.
      String sql = "SELECT aid FROM plus_actor WHERE name=?";

      Connection c = DB.conn.getJDBCConnection();

      try {
          PreparedStatement ps = DB.conn.getPreparedStatement(c, sql);
          ps.setString(1, name);
          ps.executeQuery();

          ResultSet rs = ps.getResultSet();

          // An unknown name returns null, whereas an unknown ID in load() throws.
          if (rs.next() == false) {
              // couldn't find the guy!
              rs.close();
              return null;
          } else {
              String aid = rs.getString("aid");
              rs.close();
              // This goes through load(), so a cached instance for that ID is returned if one exists.
              return load(aid);
          }
      } finally {
          DB.conn.returnConnection(c);
      }
  }

  /**
   * Load a particular Actor by their actor ID.
   *
   * @param aid
   * @return the actor, or null if aid is null
   * @throws java.sql.SQLException
   * @throws org.mitre.implus.PLUSException
   */
  public static PLUSActor load(String aid)
  throws SQLException, PLUSException {

      // A null ID yields null instead of an exception.
      if (aid == null)
          return null;

      // A cache hit skips the database, so rows changed after caching are not seen.
      if (actorCache.containsKey(aid))
          return actorCache.get(aid);

      String sql = "SELECT name FROM plus_actor where aid = ?";

      Connection c = DB.conn.getJDBCConnection();

      try {
          PreparedStatement ps = DB.conn.getPreparedStatement(c, sql);
          ps.setString(1, aid);
          ps.executeQuery();

          ResultSet rs = ps.getResultSet();

          if (rs.next() == false) {
              // couldn't find the guy!
              rs.close();
              throw new PLUSException("No such PLUSActor " + aid);
          } else {
              String name = rs.getString("name");
              rs.close();

              PLUSActor actor = new PLUSActor();
              actor.setId(aid);
              actor.setName(name);
              actorCache.put(aid, actor);
              return actor;
          }
      } finally {
          DB.conn.returnConnection(c);
      }
  }

  /**
   * Load the objects owned by this actor, newest first.
   *
   * @param user     The User attempting this load
   * @param maxSetSize The maximum number of objects to load
   * @return a List of PLUSObjects (or their surrogates).
   * @throws java.sql.SQLException
   * @throws org.mitre.implus.PLUSException
   */
  public List<PLUSObject> getOwnedObjects(User user, int maxSetSize)
      throws SQLException, PLUSException {

      ArrayList<PLUSObject> results = new ArrayList<PLUSObject>();

      // The newest objects come first, capped at maxSetSize rows.
      String sql = "SELECT oid FROM plus_object WHERE owner_aid=? " +
              "ORDER BY CREATED DESC " +
              "LIMIT ?";
      Connection c = DB.conn.getJDBCConnection();
      ResultSet rs = null;

      try {
          PreparedStatement ps = DB.conn.getPreparedStatement(c, sql);
          ps.setString(1, this.getId());
          ps.setInt(2, maxSetSize);
          ps.executeQuery();

          rs = ps.getResultSet();

          while (rs.next()) {
              String oid = rs.getString("oid");
              try {
                  // Surrogates stand in for objects the user may not load directly.
                  results.add(PLUSObject.load(oid, user));
              } catch (SurrogateProvidedException exc) {
                  results.add(exc.getProvidedSurrogate());
              }
          }
      } finally {
          if (rs != null) {
              rs.close();
          }
          // The connection is returned even when loading an object throws.
          DB.conn.returnConnection(c);
      }

      return results;
  }

  /**
   *  Load the actor with that name, or create and write a new one.
   *
   * @param name
   * @return An actor.
   */
  public static PLUSActor getOrCreate(String name)
        throws PLUSException, SQLException {
      PLUSActor a = PLUSActor.loadByName(name);
      
      if (a != null)
          return a;

      a = new PLUSActor(name);
      // A freshly built actor is unwritten, so this cannot fail on the "already written" check.
      a.writeToDB();

      return a;
  }

  /**
   *  This method will get up to 100 of the available actors.
   *
   * @return A List of actors.
   */
  public static List<PLUSActor> getActors()
      throws SQLException {
      return getActors(100);
  }

  /**
   *  This method will load actors ordered by name.
   * @param maxNumber The maximum number of actors to retrieve.
   * @return A List of actors.
   */
  public static List<PLUSActor> getActors(int maxNumber)
      throws SQLException {
      ArrayList<PLUSActor> results = new ArrayList<PLUSActor>();

      String sql = "SELECT aid, name FROM plus_actor ORDER BY name LIMIT ?";

      Connection c = DB.conn.getJDBCConnection();
      ResultSet rs = null;

      try {
          PreparedStatement ps = DB.conn.getPreparedStatement(c, sql);
          
          ps.setInt(1, maxNumber);
          ps.executeQuery();

          rs = ps.getResultSet();

          while (rs.next()) {
              String name = rs.getString("name");
              String aid = rs.getString("aid");

              PLUSActor actor = new PLUSActor();
              actor.setId(aid);
              actor.setName(name);
              // This replaces any cached instance with a new one, and older references keep the
              // previous object.
              actorCache.put(aid, actor);

              results.add(actor);
          }
      } finally {
          if (rs != null)
              rs.close();
          DB.conn.returnConnection(c);
      }

      return results;
  }

  /**
   * Render this PLUSActor into an XML element carrying the actor ID
   * as the <i>aid</i> attribute and the name as a child element.
   *
   * @param doc       The Document that this Element will eventually be part of.
   * @return The XML Element.
   */
  public Element renderAsXMLElement(Document doc) {
      // create a base element to hold all the goodies
      Element e = doc.createElement("implus:actor");

      e.setAttribute("aid", this.getId());
      
      Element n = doc.createElement("implus:name");
      n.appendChild(doc.createTextNode(this.getName()));
      e.appendChild(n);

      return e;
  }

  /**
   * Dump the contents of this object to an array of CSV entries.
   * @return An array of correctly formatted CSVEntry objects.
   */
  public CSVEntry[] writeToCSV() {
    // The column order, ID then name, matches the order used by the SQL insert.
    return new CSVEntry[] {
      new CSVEntry(
              "PLUSActor",
              new String[] {
                  this.getId(),
                  this.getName()
              }
      )
    };
  }

  /**
   *  Testing.
   * @param args
   * @throws java.lang.Exception
   */
  public static void main(String[] args) throws Exception {
      List<PLUSActor> actors = PLUSActor.getActors();
      for (PLUSActor a : actors) {
          // This lists each actor's five newest objects, loaded as DEFAULT_USER_GOD.
          List<PLUSObject> objs = a.getOwnedObjects(User.DEFAULT_USER_GOD, 5);
          System.out.println(a + " owns:");

          for (PLUSObject o : objs) {
              System.out.println("    " + o);
          }

          System.out.println("");
      }
  }
}
