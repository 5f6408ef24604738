/*
 * A JGraph component that shows a LineageDAG. The constructor creates and installs the model and
 * layout cache, then populate builds one vertex cell per node and one edge cell per edge and
 * inserts them all in a single call. Vertices are laid out on a grid: the row comes from the
 * node's level measured from the lowest level, and the column from how many nodes of that level
 * were placed before it.
 */
package org.mitre.implus.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;
import org.mitre.implus.LineageDAG;
import org.mitre.implus.plusobject.MarkedEdge;

public class JLineageDAG extends JGraph {
	protected GraphModel model;
	protected GraphLayoutCache view;  
	LineageDAG dag;
	/**
	 * These public static fields can be changed; the one-argument constructor reads them at each
	 * call.
	 */
	public static int DEFAULT_WIDTH=500;
	public static int DEFAULT_HEIGHT=400;

	public JLineageDAG(LineageDAG lineageDAG) throws Exception {
            this(lineageDAG, DEFAULT_WIDTH, DEFAULT_HEIGHT);
	}
	/**
	 * The model and layout cache must be installed before populate runs, because populate inserts
	 * through getGraphLayoutCache().
	 */
	public JLineageDAG(LineageDAG lineageDAG, int width, int height) throws Exception {
		this.dag = lineageDAG;
		model = new DefaultGraphModel();
                view = new org.jgraph.graph.GraphLayoutCache(model, new org.jgraph.graph.DefaultCellViewFactory());

		setModel(model);
                setGraphLayoutCache(view);
		setPreferredSize(new java.awt.Dimension(width, height));
                populate();
        }
        
        private void populate() throws Exception {
        	  List<DefaultEdge> edges = new ArrayList<DefaultEdge>();
        	  // Node cells fill the array first, then edge cells, with idx running across both
        	  // loops.
        	  DefaultGraphCell[] cls = new DefaultGraphCell[dag.countNodes()+dag.countEdges()];
        	  Hashtable<String, DefaultGraphCell> h = new Hashtable<String, DefaultGraphCell>();

        	  // Create vertex for each node, one row per level of the walk from the focus
        	  Enumeration e =dag.getNodes().keys();
        	  int idx = 0;
        	  // Maps each level to the next free column in that row.
        	  Hashtable<Integer, Integer> inRow = new Hashtable<Integer, Integer>();
        	  // Because top starts at 0, it ends as the minimum of 0 and all levels, so only
        	  // negative levels shift the rows down. For levels -2, 0 and 1, top is -2 and the
        	  // rows sit at y = 20, 180 and 260.
        	  int top = 0;
        	  for (String oid : dag.getNodes().keySet())
        		  top = Math.min(top, dag.getLevel(oid));
        	  while (e.hasMoreElements()) {
        		  String oid = (String) e.nextElement();
	          DefaultGraphCell cell = 
                      new DefaultGraphCell(dag.getNode(oid).getName());
	          int level = dag.getLevel(oid);
	          // For example, the third node met at some level gets col 2 and x = 20 + 2 * 230 =
	          // 480; boxes 150 wide leave an 80-pixel gap between columns.
	          int col = inRow.containsKey(level) ? inRow.get(level) : 0;
	          inRow.put(level, col + 1);
	          GraphConstants.setBounds(cell.getAttributes(),
	                                   new Rectangle2D.Double(20 + col * 230, 20 + (level - top) * 80, 150, 30));
	          // Each vertex gets exactly one port, as child 0, which the edge loop reaches through
	          // getChildAt(0).
	          DefaultPort port0 = new DefaultPort();
	          cell.add(port0);
	          GraphConstants.setGradientColor(cell.getAttributes(),
	                                          Color.orange);
	          GraphConstants.setOpaque(cell.getAttributes(), true);
	          GraphConstants.setResize(cell.getAttributes(), true);
	          h.put(oid, cell);
        		  cls[idx] = cell;
        		  idx++;
        	  }

        	  // Create an edge cell for each edge, connected to the ports of its nodes
        	  Iterator it = dag.getEdges().values().iterator();
        	  while (it.hasNext()) {
        		  MarkedEdge me = (MarkedEdge) it.next();
        		  String from = me.getFrom();
        		  String to = me.getTo();
        		  // Both endpoints must be keys of getNodes(); otherwise h.get returns null and
        		  // the getChildAt call below throws NullPointerException.
        		  DefaultGraphCell f = h.get(from);
        		  DefaultGraphCell t = h.get(to);
        		  DefaultEdge edge = new DefaultEdge();
        		  edge.setSource(f.getChildAt(0)); // port
        		  edge.setTarget(t.getChildAt(0)); 

        		  // Draws a filled classic arrowhead at the target end.
        		  int arrow = GraphConstants.ARROW_CLASSIC;
        		  GraphConstants.setLineEnd(edge.getAttributes(), arrow);
        		  GraphConstants.setEndFill(edge.getAttributes(), true);


        		  h.put(from+" => "+to, edge);
        		  cls[idx] = edge;
        		  idx++;
        	  }

        	  getGraphLayoutCache().insert(cls);
        	  setVisible(true);
        }
        
}
