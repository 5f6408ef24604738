/*
 * A command-line importer that parses a fixed HypEx XML file into a HypExModel and records a
 * PLUSWorkflow for it. It then writes one PLUSString per provenance node, plus a separate END
 * object and an edge to it for every node that no other node lists as an input. Next it writes an
 * edge from each input to its node, and finally propagates believability from every node that has
 * one across a LineageDAG built from that node. The passes must run in this order, because the
 * edge and believability passes look up objects that the earlier pass wrote and stored in the map.
 */
package org.mitre.implus.importer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import org.mitre.hypothesis.model.HypExModel;
import org.mitre.hypothesis.model.ProvenanceNode;
import org.mitre.implus.DB;
import org.mitre.implus.LineageDAG;
import org.mitre.implus.believability.PropogateBelievability;
import org.mitre.implus.plusobject.PLUSEdge;
import org.mitre.implus.plusobject.PLUSString;
import org.mitre.implus.plusobject.PLUSWorkflow;
import org.mitre.implus.user.User;

public class WorkflowImporter {
    /**
     * The path is fixed, and main ignores its arguments.
     */
    private static File file = new File("C:\\user\\projects\\implus\\HypEx.xml");

    public static void main(String[] args) {
        // read the file
        HypExModel model = null;
        try{
            BufferedReader in = new BufferedReader(new FileReader(file));
            model = HypExModel.parse(in);
        } catch (Exception e) {
            System.out.println("Failed to retrieve workflow file!\n" + e.getMessage());
            return;
        }
        int status = 0;
        try {
            PLUSWorkflow workflow = new PLUSWorkflow();
            workflow.setName(model.getName());
            // Start and end are both set to the current time, stored as Date.toString strings.
            workflow.setWhenStart(new Date().toString());
            workflow.setWhenEnd(new Date().toString());
            workflow.writeToDB();
            // A leaf is a node whose name appears in no node's inputs. For example, if A has no
            // inputs and B has inputs [A], the leaves are {B}.
            HashSet<String> leafNodes = new HashSet<String>();
            for (ProvenanceNode provenanceNode : model.getProvenanceNodes()) {
                leafNodes.add(provenanceNode.getName());
            }
            for (ProvenanceNode provenanceNode : model.getProvenanceNodes()) {
                leafNodes.removeAll(provenanceNode.getInputs());
            }
            HashMap<String, PLUSString> objects = new HashMap<String, PLUSString>();
            for (ProvenanceNode provenanceNode : model.getProvenanceNodes()) {
                PLUSString dataObject = new PLUSString(provenanceNode.getName().toString());
                objects.put(provenanceNode.getName(), dataObject);
                dataObject.writeToDB();
                Thread.sleep(100);
                if (leafNodes.contains(provenanceNode.getName())) {
                    // Each leaf gets its own new END object, so three leaves write three END
                    // objects.
                    PLUSString end = new PLUSString("END");
                    end.writeToDB();
                    PLUSEdge edge = new PLUSEdge(dataObject, end, workflow);
                    edge.writeToDB();
                    Thread.sleep(100);
                }
            }
            for (ProvenanceNode provenanceNode : model.getProvenanceNodes()) {
                if (provenanceNode.getInputs().size() > 0) {
                    PLUSString to = objects.get(provenanceNode.getName());
                    for (String input : provenanceNode.getInputs()) {
                        // If an input names no provenance node, from is null when the edge is
                        // built.
                        PLUSString from = objects.get(input);
                        PLUSEdge edge = new PLUSEdge(from, to, workflow);
                        edge.writeToDB();
                    }
                }
            }
            // Runs after all edges are written, so each LineageDAG is built once the whole
            // workflow is already stored.
            for (ProvenanceNode provenanceNode : model.getProvenanceNodes()) {
                if (provenanceNode.getBelievability() != null) {
                    PLUSString object = objects.get(provenanceNode.getName());
                    Float believability = provenanceNode.getBelievability();
                    LineageDAG dag = new LineageDAG(object, User.DEFAULT_USER_GOD);
                    PropogateBelievability.propogate(object, believability, dag);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            status = 1;
        }
        // Any failure above ends the import, printed, with status 1. Disconnect and exit run
        // either way.
        DB.conn.disconnect();
        System.exit(status);
    }
}
