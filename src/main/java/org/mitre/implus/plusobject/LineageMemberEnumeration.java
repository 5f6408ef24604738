package org.mitre.implus.plusobject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import org.mitre.implus.PLUSException;
import org.mitre.implus.plusobject.matcher.PLUSObjectMatcher;
import org.mitre.implus.surrogate.SurrogateProvidedException;
import org.mitre.implus.user.User;

/**
 *  Enumerates over the FLING or BLING nodes of a PLUSObject.
 *
 */
public class LineageMemberEnumeration implements Enumeration {
  /**
   * The constructor compares against the literals "fling" and "bling", so these values must stay
   * equal to them.
   */
  public static final String DIRECTION_FLING = "fling";
  public static final String DIRECTION_BLING = "bling";

  /**
   *  Direction restriction.
   */
  protected String direction;
  /**
   *  Starting point.
   */
  protected PLUSObject startingPoint;
  /**
   *  Already seen objects, by id: a surrogate is made anew on each load.
   */
  protected HashMap<String, Boolean> seen;
  /**
   *  Optional criteria for ONLY returning certain nodes.
   */
  PLUSObjectMatcher matcher;
  /**
   *  User object.
   */
  protected User user;
  /**
   *  Queue.
   */
  protected ArrayList<PLUSObject> queue;

  /**
   *  Constructor. When direction is "fling", enumerate over "descendant" nodes,
   *  when "bling", enumerate over "ancestor" nodes.
   *
   * @param startingPoint The object to anchor from.
   * @param user The User.
   * @param direction Either "fling" or "bling".
   */
  public LineageMemberEnumeration(
          PLUSObject startingPoint, User user, String direction) 
  throws PLUSException, SQLException {
    this(startingPoint, user, direction, null);
  }

  /**
   *  Constructor. When direction is "fling", enumerate over "descendant" nodes,
   *  when "bling", enumerate over "ancestor" nodes.
   *
   * @param startingPoint The object to anchor from.
   * @param user The User.
   * @param direction Either "fling" or "bling".
   * @param matcher This controls which objects are returned, sort of like
   *      a filter. If an object matches, it'll be enumerated over.
   *      If it does NOT match, it is not returned, but traversal
   *      continues past it.
   */
  public LineageMemberEnumeration(
          PLUSObject startingPoint, User user,
          String direction, PLUSObjectMatcher matcher) throws SQLException,
          PLUSException {

      this.direction = direction;
      this.user = user;
      this.startingPoint = startingPoint;
      this.matcher = matcher;

      // The map must exist before initialize() runs, because initialize() marks the origin in it.
      this.seen = new HashMap<String, Boolean>();

      // Only these two exact, case-sensitive strings are accepted. Anything else throws before any
      // traversal, and a null direction throws NullPointerException here.
      if ( direction.equals("fling") ||
           direction.equals("bling")) {
        initialize();
      } else {
        throw new PLUSException("Invalid direction '" + direction + "': " +
                    "must be DIRECTION_FLING or " + "DIRECTION_BLING");
      }
  }

  /**
   *  Marks the starting point as seen, creates the queue and
   *  enqueues the first reachable nodes.
   */
  protected void initialize() throws PLUSException, SQLException {
      // mark origin as seen, but do not put
      // it into the queue
      seen.put(startingPoint.getId(), true);

      queue = new ArrayList<PLUSObject>();

      // This queues the origin's direct neighbours, so the origin itself is never returned.
      advance(startingPoint);
  }

  /**
   *  Appends the unseen neighbours of the given object (in the configured
   *  direction) onto the end of the queue.
   */
  private void advance(PLUSObject current)
          throws PLUSException, SQLException {
      ArrayList<PLUSEdge> edges = null;

      if (direction.equals(DIRECTION_FLING))
        edges = current.getFLING();
      else
        edges = current.getBLING();

      // loop around, find all unique PLUSObjects
      // referred to in the graph.
      for (int x = 0; x < edges.size(); x++) {
          String otherId = null;

          if (direction.equals(DIRECTION_FLING))
              otherId = edges.get(x).getTo();
          else
              otherId = edges.get(x).getFrom();

          PLUSObject kin = null;

          // When a surrogate is provided instead, it takes the object's place, so the enumeration
          // can return surrogates.
          try {
              kin = PLUSObject.load(otherId, user);
          } catch (SurrogateProvidedException exc) {
              kin = exc.getProvidedSurrogate();
          }

          // Objects are marked before they are queued or recursed into, so a cycle cannot expand
          // an object twice. A non-matching object is expanded at once, depth first, so its
          // neighbours take its place in the queue.
          if (kin != null && !seen.containsKey(kin.getId()) ) {
              // okay, this was new. so, do the following:

              // we'll skip over it if it has already been seen
              // (meaning that it was previously returned back)
              seen.put(kin.getId(), true);

              // One last thing: if a matcher is specified, we'll
              // need to do just a HAIR of work: if the matcher
              // returns true for the returned result, then
              // it gets enqueued, otherwise we pretend like nothing
              // happened! (but we still need to advance towards it)
              if (matcher != null && !matcher.matches(kin))
                // do not return it in our sequence of elements
                // but we still want to advance past it!
                advance(kin);
              else
              // add back onto the end of the queue and
              // return at the end of this process, we can
              // only descend ONE deep at a time because we
              // need to feed outwards the deeper FLING
              // nodes while continuing to compute the next
              // leaf.
                queue.add(kin);
          }
      }
  }

  /**
   *  Get the direction restriction.
   * @return "fling" or "bling"
   */
  public String getDirection() {
    return direction;
  }

  /**
   * Get the user.
   * @return User object
   */
  public User getUser() {
      return user;
  }

  /**
   *  Do we have more elements to visit?
   * @return true if the queue is not empty
   */
  public boolean hasMoreElements() {
      // Neighbours are queued only when an element is handed out, so an empty queue means the
      // traversal is finished.
      if (queue.size() > 0)
          return true;
      return false;
  }

  /**
   *  Get the next object.
   * @return the next object in the queue
   */
   public Object nextElement() {
      // On an empty queue this throws IndexOutOfBoundsException, so callers must check
      // hasMoreElements() first.
      PLUSObject current = queue.remove(0);
      try {
          // If expanding fails, the error is printed and current is still returned. Any of its
          // neighbours not yet queued are never reached through it.
          advance(current);
      } catch (Exception c) {
          System.err.println("LineageMemberEnumeration: ERROR");
          c.printStackTrace();
      }
      return current;
  }
}
