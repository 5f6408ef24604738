/*
 * Builds, once in the constructor, the ordered list of slices from node items, keyed by the
 * created time of the PLUSObject stored under each item's "NodeObject" attribute. The other
 * methods only read that list, handing out the slices or merging each slice's positions and nodes
 * into one map.
 */
package org.mitre.implus.graph.layout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.mitre.implus.plusobject.PLUSObject;

import prefuse.visual.NodeItem;

/*
 * Groups node items into slices by creation time, ordered by time.
 */
class Slices {

  private ArrayList<Long> times = null;
  private ArrayList<Slice> slices = new ArrayList<Slice>();

  /**
   * Items with equal created times share one Slice. An empty list gives zero slices and an empty
   * times list.
   */
  Slices(ArrayList<NodeItem> items) {
    HashMap<Long, Slice> sliceHash = new HashMap<Long, Slice>();

    for (NodeItem item : items) {
      PLUSObject object = (PLUSObject) item.get("NodeObject");
      Long time = object.getCreated();
      Slice slice = sliceHash.get(time);

      if (slice == null) {
        sliceHash.put(time, slice = new Slice());
      }
      slice.add(item);
    }
    times = new ArrayList<Long>(sliceHash.keySet());
    Collections.sort(times);

    // Each layer is the rank of its time in ascending order. For example, times 5, 2, 5 give keys
    // {2, 5}: the slice for 2 gets layer 0 and the slice for 5 gets layer 1.
    for (int layer = 0; layer < times.size(); layer++) {
      Slice slice = sliceHash.get(times.get(layer));
      slice.setLayer(layer);
      slices.add(slice);
    }

  }

  Slice get(int index) {
    return slices.get(index);
  }

  /**
   * Returns the internal list itself, so changes made by a caller show up here, unlike getSlices,
   * which returns a copy.
   */
  ArrayList<Long> getTimes() {
    return times;
  }

  ArrayList<Slice> getSlices() {
    return new ArrayList<Slice>(slices);
  }

  int size() {
    return slices.size();
  }

  /**
   * If a Node key appears in more than one slice, putAll keeps the value from the later, higher
   * layer.
   */
  HashMap<Node, Double> getPositions() {
    HashMap<Node, Double> positions = new HashMap<Node, Double>();
    for (Slice slice : slices) {
      positions.putAll(slice.getPositions());
    }
    return positions;
  }

  HashMap<NodeItem, Node> getNodeRefs() {
    HashMap<NodeItem, Node> nodeRefs = new HashMap<NodeItem, Node>();

    for (Slice slice : slices) {
      for (Node node : slice.getNodes()) {
        nodeRefs.put(node.getItem(), node);
      }
    }
    return nodeRefs;
  }

  public String toString() {
    return slices.toString();
  }
}
