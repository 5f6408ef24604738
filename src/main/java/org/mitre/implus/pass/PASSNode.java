package org.mitre.implus.pass;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mitre.implus.Metadata;
import org.mitre.implus.PLUSException;
import org.mitre.implus.PLUSUtils;
import org.mitre.implus.plusobject.PLUSInvocation;
import org.mitre.implus.plusobject.PLUSObject;
import org.mitre.implus.plusobject.PLUSString;
import org.mitre.implus.surrogate.SurrogateProvidedException;
import org.mitre.implus.user.User;

/**
 * An node used to load PASS data.  These nodes
 * are are optimized for reading PASS records into
 * IMPLUS.  They are non-persistent and so do not
 * need to be re-located.
 * <p>
 * Each PASS file adds the following nodes to the
 * graph for each entity in the file.  First, the
 * form _pnode:version_ identifies the node than
 * can later be used to reference the node.  Then
 * a string node and an invoication node are added.
 * <p>
 * (a) A node with the pnode name, version and the
 *     string that represents metadata for the node.<br/>
 * (b) An invocation node inherets name, metadata and data
 *     from the previous version.  This is the
 *     "action" that is performed on the previous
 *     version to create this version.<br/>
 * (3) A dependency edge is added from the invocation node
 *     to this node and from the previous version
 *     to the invocation node.
 * <p>
 * To provide inheriance the object instantiation mechanism
 * keeps track of the latest version.
 *
 */
public class PASSNode {
    /**
     * The object that is represented by this node.
     * This can be a PLUS* object or a PASSObjectInfo.
     * The transition between these two types is
     * controlled by the constructors and makeActive()
     * and makePassive().
     */
    private Object obj = null;
    
    // Used in datastructures, not as objects in the graph.
    private static final String KEY_PNODE = "pnode";
    private static final String KEY_VERSION = "version";

    private static Logger log = Logger.getLogger(PASSNodeInfo.class.getName());
    /**
     * At INFO, messages logged with fine() are dropped.
     */
    private static Level logLevel = Level.INFO;

    /**
     * PASSNodes have to be used to reference entities and
     * activities.  This keeps track of them so we don't
     * accidentally create the same thing again.
     * <p>
     * The Object's type will either be String (for version 0
     * when saved), PASSNodeInfo if this node has no predecessor,
     * PLUSString, or PLUSInvocation.
     */
    static private HashMap<String, Object> nodeMap = new HashMap<String, Object>();

    /**
     * Nodes put in nodeMap need to be stored in the database and
     * be replaced with a String representing the object.
     * This keeps track of them.
     */
    static private TreeSet<String> forwardReferences = new TreeSet<String>();

    /**
     * This is the superclass constructor.
     * Creating the node is not sufficient to create the graph node.
     */
    protected PASSNode(String pnode, Long version) {
        // These are assertions only. obj stays null until a public constructor sets it.
        assert (pnode != null);
        assert (version >= 0);

        // Re-applied on every construction to the shared static logger.
        log.setLevel(logLevel);
    }

    /**
     * This PASSNode reprsents the activity that creates the indicated output.
     */
    public PASSNode(String pnode, Long version, String workflowId) {
        this(pnode, version); // All instantiators must call this first.
        String canonicalName = PASSNode.getCanonicalName(pnode, version);
        
        // An entry already under this canonical name is reused, not replaced with a new
        // PASSNodeInfo.
        obj = nodeMap.get(canonicalName);
        if (obj != null) {
            String objTypeDescription = null;
            
            if (obj instanceof String)
                objTypeDescription = "saved PLUS node";
            else if (obj instanceof PLUSString)
                objTypeDescription = "PLUSString";
            else if (obj instanceof PLUSInvocation)
                objTypeDescription = "PLUSInvocation";
            else if (obj instanceof PASSNodeInfo)
                objTypeDescription = "info node";
            // Any other type in nodeMap stops the process with status 1.
            if (objTypeDescription == null) {
                Thread.dumpStack();
                System.err.println("Unknown obj type " + obj.getClass().getName());
                System.exit(1);
            }

            // If the object already exists then it is an error (but not fatal)
            log.fine("Attempt to create existing " + objTypeDescription
                    + " " + canonicalName);
            // FINE is 500 and INFO is 800, so the stack is dumped only after logLevel is lowered
            // to FINE or finer.
            if (Level.FINE.intValue() >= logLevel.intValue())  {
                Thread.dumpStack();
            }
        } else {
            obj = new PASSNodeInfo(pnode, version, workflowId);
            assert getPnode() == pnode;
            assert getVersion() == version;
            assert getCanonicalName().equals(PASSNode.getCanonicalName(pnode, version));
        }

        // Now the agent is added to the proper node in nodeMap

        // This promotes the object from a PASSNodeInfo to a PLUSInvocation
        if (version != 0) {
            // We didn't find an already existing object, but we will not
            // know if one exists or not until we have checked to see if the
            // predecessor exists yet.
            assert !(obj instanceof String);
            // May turn obj into a PLUSInvocation, a PLUSString or a new PASSNodeInfo built from
            // earlier versions. A stored id string comes back unchanged.
            obj = PASSNode.inherit(obj);
        }

        assert this.getPnode().equals(pnode) : "getPnode: " + this.getPnode()
                + " pnode: " + pnode;
        assert this.getVersion().equals(version) : "getVersion: "
                + this.getVersion() + " version: " + version;
        assert this.getCanonicalName().equals(PASSNode.getCanonicalName(pnode, version));
        // Listed as not yet stored until store() removes it.
        forwardReferences.add(PASSNode.getCanonicalName(pnode, version));

        // The map entry is always overwritten with the current obj, even when an existing one was
        // reused.
        nodeMap.put(canonicalName, obj);
    }

    /**
     * Constructs an agent node for tracking the accumulation
     * of data over time and for pulling data forward to the
     * next version.  Note that this will erase any data
     * that has been stored on this version's node and will
     * instead store information recvid from the predeccesor
     * version.
     *
     * @param predeccessor is true if we are loading a Predeccesor of
     * this object otherwise it is inherited.
     */
    public PASSNode(String pnode, Long version, String workflowId, boolean predecessor) {
        this(pnode, version); // All instantiators must call this first.
        String canonicalName = PASSNode.getCanonicalName(pnode, version);

        // Loads or creates this version itself rather than searching for a predecessor.
        if (predecessor == false) {
            obj = nodeMap.get(canonicalName);
            if (obj == null) // It is a new object
                obj = new PASSNodeInfo(pnode, version, workflowId);
            obj = PASSNode.inherit(obj);
            nodeMap.put(canonicalName, obj);
            log.fine("Loaded " + canonicalName);
            // Stored nodes, held as id strings, are not forward references.
            if (!(obj instanceof String))
                forwardReferences.add(canonicalName);
            return;
        } else {
            // Find the real predeccesor version (the last one that we have seen)
            for (Long tmpVersion = version - 1; tmpVersion >= 0; --tmpVersion) {
                canonicalName = PASSNode.getCanonicalName(pnode, tmpVersion);
                obj = nodeMap.get(canonicalName);
                if (obj != null) {
                    log.info("Loaded " + canonicalName + " as predecessor of "
                            + PASSNode.getCanonicalName(pnode, version));
                    break;
                }
            }
            // No earlier version seen: treated as version 0 (canonicalName's), so no predecessor.
            if (obj == null)
                obj = new PASSNodeInfo(pnode, 0L, workflowId);
        }
        // canonicalName now names the predecessor found, so the inherited object goes back under
        // that key.
        if (version != 0) {
            // We didn't find an already existing object, but we will not
            // know if one exists or not until we have checked to see if the
            // predecessor exists yet.
            obj = PASSNode.inherit(obj);
            nodeMap.put(canonicalName, obj);
        }
        if (!(obj instanceof String)) {
            forwardReferences.add(PASSNode.getCanonicalName(pnode, version));
        }
        assert (obj != null);
    }

    /**
     * Gets the id to use in PLUS for this object.
     *
     * @return the id to use in PLUS for this object.
     */
    public String getId() {
        assert (obj != null);
        assert (obj instanceof PLUSInvocation || obj instanceof PLUSString
                || obj instanceof PASSNodeInfo || obj instanceof String);
        // PLUSInvocation and PLUSString are both handled through PLUSObject.
        if (obj instanceof PLUSObject) {
            PLUSObject plus = (PLUSObject)obj;
            return plus.getId();
        } else if (obj instanceof PASSNodeInfo) {
            PASSNodeInfo info = (PASSNodeInfo)obj;
            // The id is generated once and kept on the info. inherit, makeActive and makePassive
            // carry it into the PLUS object, so an id handed out earlier stays valid.
            if (info.id == null) {
                // Generate an ID. Good enough for PASS
                info.id = PLUSUtils.generateID();
                assert (nodeMap.get(getCanonicalName()) == info);
            }
            return info.id;
        } else {
            assert (obj instanceof String);
            return (String)obj;
        }
    }

    /**
     * Gets the pnode number for this node.
     * 
     * @return
     */
    public String getPnode() {
        return PASSNode.getPnode(obj);
    }

    public static String getPnode(String canonicalName) {
        // The first 'P' and the first 'V' delimit the pnode. For example, "P12V3" gives "12".
        int p = canonicalName.indexOf('P');
        int v = canonicalName.indexOf('V');

        assert (p >= 0);
        assert (v >= 0);
        // Note: + 1 computes character afer P
        return canonicalName.substring(p + 1,v);
    }

    public static String getPnode(Object theObj) {
        if (theObj == null)
            return null;

        Object tmpObj;
        // A String here is the id of a stored node. It is loaded from the database on every call.
        if (theObj instanceof String)
            tmpObj  = PASSNode.load((String)theObj);
        else
            tmpObj = theObj;

        if (tmpObj instanceof PLUSObject) {
            PLUSObject plus = (PLUSObject)tmpObj;
            return (String)plus.getMetadata().get(PASSNode.KEY_PNODE);
        } else {
            assert (theObj instanceof PASSNodeInfo);
            return ((PASSNodeInfo)(theObj)).pnode;
        }
    }

    /**
     * Gets the version number for this node.
     *
     * @return
     */
    public Long getVersion() {
        return PASSNode.getVersion(obj);
    }

    public static Long getVersion(String canonicalName) {
        // Everything after the first 'V' must parse as a long, or NumberFormatException is thrown.
        // For example, "P12V3" gives 3.
        int v = canonicalName.indexOf('V');

        assert (v >= 0);
        // Note: + 1 computes characters just after V.  I.e, just the number.
        return Long.parseLong(canonicalName.substring(v + 1));
    }

    public static Long getVersion(Object theObj) {
        if (theObj == null)
            return null;

        Object tmpObj;
        if (theObj instanceof String)
            tmpObj  = PASSNode.load((String)theObj);
        else
            tmpObj = theObj;
        if (tmpObj instanceof PLUSObject) {
            PLUSObject plus = (PLUSObject)tmpObj;
            // The version is kept in metadata as a decimal string.
            return Long.parseLong((String)plus.getMetadata().get(PASSNode.KEY_VERSION));
        } else {
            assert (theObj instanceof PASSNodeInfo);
            return ((PASSNodeInfo)(theObj)).version;
        }
    }

    /**
     * This guaranteed to find an object, however, it may be an empty one.
     *
     * @return
     */
    public String getName() {
        return PASSNode.getName(obj);
    }

    public static String getName(String pnode, Long version) {
        assert (pnode != null);
        assert (version != null);

        String canonicalName = PASSNode.getCanonicalName(pnode, version);
        // Null when nothing is registered for this pnode and version.
        Object tmpObj = nodeMap.get(canonicalName);

        return PASSNode.getName(tmpObj);
    }

    public static String getName(Object theObj) {
        if (theObj == null)
            return null;

        Object tmpObj;
        if (theObj instanceof String)
            tmpObj  = PASSNode.load((String)theObj);
        else
            tmpObj = theObj;
        if (tmpObj instanceof PLUSObject) {
            PLUSObject plus = (PLUSObject)tmpObj;
            return plus.getName();
        } else {
            assert (theObj instanceof PASSNodeInfo);
            return ((PASSNodeInfo)(theObj)).name;
        }
    }

    public void setName(String name) {
        assert (obj != null);
        assert (obj instanceof PLUSInvocation || obj instanceof PLUSString
                || obj instanceof PASSNodeInfo);

        if (obj instanceof PLUSObject) {
            PLUSObject plus = (PLUSObject)obj;
            plus.setName(name);
        } else {
            assert (obj instanceof PASSNodeInfo);
            ((PASSNodeInfo)obj).name = name;
        }
    }

    /**
     * Gets the canonical name based on this object.  Useful for nodeMap lookups.
     * 
     * @return
     */
    String getCanonicalName() {
        // Derived from obj, so for a stored node both parts are reloaded from the database.
        return PASSNode.getCanonicalName(this.getPnode(), this.getVersion());
    }

    /**
     * Returns the canonical name for a paritiual node and version.
     * Useful for nodeMap lookups before the node has been created.
     *
     * @param pnode
     * @param version
     * @return
     */
    protected static String getCanonicalName(String pnode, Long version) {
        // All nodeMap keys must be built here so that lookups and parsing agree.
        return PASSNodeInfo.canonicalName(pnode, version);
    }

    protected Metadata getMeta() {
        return PASSNode.getMeta(obj);
    }

    protected static Metadata getMeta(String pnode, Long version) {
        assert (pnode != null);
        assert (version != null);

        String canonicalName = PASSNode.getCanonicalName(pnode, version);
        Object tmpObj = nodeMap.get(canonicalName);

        return PASSNode.getMeta(tmpObj);
    }

    protected static Metadata getMeta(Object theObj) {
        if (theObj == null)
            return null;

        Object tmpObj;
        if (theObj instanceof String)
            tmpObj  = PASSNode.load((String)theObj);
        else
            tmpObj = theObj;
        if (tmpObj instanceof PLUSObject) {
            PLUSObject plus = (PLUSObject)tmpObj;
            return plus.getMetadata();
        } else {
            assert (theObj instanceof PASSNodeInfo);
            return ((PASSNodeInfo)theObj).meta;
        }
    }

    public boolean isActive() {
       return PASSNode.isActive(obj);
    }

    public static boolean isActive(Object theObj) {
        // getActiveOrPassive returns null for a null object, so this throws NullPointerException
        // when obj is null.
        return PASSNode.getActiveOrPassive(theObj).equals(ActiveOrPassive.ACTIVE);
    }

    public boolean isPassive() {
        return PASSNode.isPassive(obj);
    }

    public static boolean isPassive(Object theObj) {
        return PASSNode.getActiveOrPassive(theObj).equals(ActiveOrPassive.PASSIVE);
    }

    public ActiveOrPassive getActiveOrPassive() {
        return PASSNode.getActiveOrPassive(obj);
    }

    /**
     * Determines whether the specified object Object
     * (string, pnode, PLUS*, PASSNodeInfo)
     * is active or passive.  No work has been done,
     * only a determination made from the row.  Not guaranteed to find anything.
     * 
     * @param obj
     * @return
     */
    public static ActiveOrPassive getActiveOrPassive(String pnode, Long version) {
        assert (pnode != null);
        assert (version != null);

        String canonicalName = PASSNode.getCanonicalName(pnode, version);
        Object tmpObj = nodeMap.get(canonicalName);

        return PASSNode.getActiveOrPassive(tmpObj);
    }

    /**
     * Obtains the contents of these nodes in a nodeMap lookup.  It is not guaranteed
     * that a row from nodeMap was specified and so this method MIGHT NOT
     * find anything.
     *
     * @param metaData
     * @return
     */
    public static ActiveOrPassive getActiveOrPassive(Object theObj) {
        if (theObj == null)
            return null;

        Object tmpObj;
        if (theObj instanceof String)
            tmpObj  = PASSNode.load((String)theObj);
        else
            tmpObj = theObj;
        // Type is decided by the object's class. A PASSNodeInfo means not yet decided.
        if (tmpObj instanceof PLUSInvocation)
            return ActiveOrPassive.ACTIVE;
        else if (tmpObj instanceof PLUSString)
            return ActiveOrPassive.PASSIVE;
        else {
            assert (theObj instanceof PASSNodeInfo);
            return ActiveOrPassive.UNKNOWN;
        }
    }

    public void annotate(String key, String value) {
        assert (obj != null);
        assert (obj instanceof PLUSInvocation || obj instanceof PLUSString
                || obj instanceof PASSNodeInfo);
        
        if (obj instanceof PASSNodeInfo) {
            ((PASSNodeInfo)obj).annotate(key,value);
        } else {
            PLUSObject plus = (PLUSObject)obj;

            Metadata meta = plus.getMetadata();
            meta.put(key, value);
            // Metadata is written back so the change is kept whether or not getMetadata returned a
            // copy.
            plus.setMetadata(meta);
        }
    }

    public void addInputParameter(String name, String oid) {
        // Only valid once obj is a PLUSInvocation, or the cast throws ClassCastException.
        assert (this.isActive());
        PLUSInvocation invoc = (PLUSInvocation)obj;
        invoc.addInput(name,  oid);
    }

    public void addOutputParameter(String name, String oid) {
        assert (this.isActive());
        PLUSInvocation invoc = (PLUSInvocation)obj;
        invoc.addOutput(name,  oid);
    }

      public void setActivityId(String activityId) {
        assert (this.isActive());
        PLUSInvocation invoc = (PLUSInvocation)obj;
        invoc.setActivityId(activityId);
    }

    /**
     * This is static, refernces to this data structure are global and within
     * one process.
     * @return
     */
    static TreeSet<String> getForwardReferences() {
        return PASSNode.forwardReferences;
    }

    /**
     * Any of the three failures prints a stack trace and returns null to the caller.
     */
    protected static PLUSObject load(String id) {
        PLUSObject plus = null;
        try {
            plus = PLUSObject.load(id, User.DEFAULT_USER_GOD);
        } catch (PLUSException ex) {
            ex.printStackTrace();
            return null;
        } catch (SurrogateProvidedException ex) {
            ex.printStackTrace();
            return null;
        } catch (SQLException ex) {
            ex.printStackTrace();
            return null;
        }
        return plus;
    }

    void store() {
        assert(obj != null);
        String canonicalName = this.getCanonicalName();
        // A node already stored, and so held as an id string, must not be stored again.
        assert(! (PASSNode.nodeMap.get(canonicalName) instanceof String)) : canonicalName;

        // We do the inherit here not in the constructor because a successor
        // may have been created after this node was created but before it
        // was stored.
        obj = PASSNode.inherit(obj);
        assert(canonicalName.equals(this.getCanonicalName()));

        if (obj instanceof PASSNodeInfo) {
            PASSNodeInfo info = (PASSNodeInfo)obj;
            canonicalName = PASSNode.getCanonicalName(info.pnode, info.version);
            PASSNode.log.warning(canonicalName + " is a PASSNodeInfo not PLUSObject");
        }
        assert(obj instanceof PLUSObject);
        PLUSObject plus = (PLUSObject)obj;
        PASSNode.store(plus);

        // After the write, the map holds the id, the name leaves forwardReferences and obj becomes
        // the id. Later inherit calls return it unchanged, and getters reload it.
        PASSNode.nodeMap.put(canonicalName, plus.getId());
        PASSNode.forwardReferences.remove(canonicalName);
        obj = plus.getId();
    }

    static protected void store(PLUSObject plus) {
        // On success this returns at once. Any SQL or PLUS failure falls through and ends the
        // process.
        try {
            // If it is already saved nothing will happen
            plus.writeToDB();
            return;
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (PLUSException ex) {
            ex.printStackTrace();
        }

        Metadata meta = plus.getMetadata();
        String pnode = (String)meta.get(PASSNode.KEY_PNODE);
        Long version = Long.parseLong((String)meta.get(PASSNode.KEY_VERSION));
        // Names the failed node, then exits with status 1.
        System.err.println("Store FAILED " + PASSNode.getCanonicalName(pnode, version));
        System.exit(1);
    }

    /**
     * This has global effect.  It may in fact change the settings for many nodes
     * that are _before_ the specified node.
     * <p/>
     * Gives the object inherited values from the previous one.
     *
     * @param startObj the object to change based upon the predecessor
     * @return
     */
    static protected Object inherit(Object startObj) {
        Metadata startMeta = null;
        String pnode;
        Long version;
        String startId;
        String startWorkflowId;

        assert startObj != null;
        assert startObj instanceof PLUSInvocation || startObj instanceof PLUSString
                || startObj instanceof PASSNodeInfo || startObj instanceof String;

        // Agents do not inherit values
        if (startObj instanceof String)
            return startObj;

        if (startObj instanceof PASSNodeInfo) {
            PASSNodeInfo info = (PASSNodeInfo) startObj;
            pnode = info.pnode;
            version = info.version;
            startMeta = info.meta;
            startId = info.id;
            startWorkflowId = info.workflowId;
        } else {
            PLUSObject plus = (PLUSObject) startObj;
            startMeta = plus.getMetadata();
            pnode = (String) startMeta.get(KEY_PNODE);
            version = Long.parseLong((String) startMeta.get(KEY_VERSION));
            startId = plus.getId();

            if (plus instanceof PLUSInvocation)
                startWorkflowId = ((PLUSInvocation) plus).getWorkflowId();
            else
                startWorkflowId = null;
        }

        // Version 0 has no predecessor and keeps its own values.
        if (version == 0) {
            return startObj;
        }

        // Name, metadata and type are recomputed from the nodeMap entries for this pnode. Only the
        // id and workflow id come from startObj.
        String retName = PASSNode.inheritName(pnode, version);
        Metadata retMeta = PASSNode.inheritMeta(pnode, version);
        ActiveOrPassive activeOrPassive =PASSNode.inheritActiveOrPassive(pnode, version);

        switch (activeOrPassive) {
            case ACTIVE:
                PLUSInvocation invoc = new PLUSInvocation();
                invoc.setName(retName);
                invoc.setMetadata(retMeta);
                invoc.setWorkflowId(startWorkflowId);
                // An invocation keeps the activity it was given (SAXParserPASS sets one for each
                // process that reads input); otherwise we use our ID, the batch's shared activity.
                if (startObj instanceof PLUSInvocation)
                    invoc.setActivityId(((PLUSInvocation) startObj).getActivityId());
                else
                    invoc.setActivityId("urn:uuid:implus:999990000000000000000000000000000000");
                // Keeping the id means references already made to this node stay valid.
                if (startId != null)
                    // This was created in a successor before us
                    invoc.setId(startId);

                return invoc;
            case PASSIVE:
                PLUSString str = new PLUSString(retName);
                str.setMetadata(retMeta);
                if (startId != null)
                    str.setId(startId);

                return str;
            // While no earlier version has a decided type, the node stays a PASSNodeInfo carrying
            // the inherited values.
            case UNKNOWN:
                PASSNodeInfo info = new PASSNodeInfo(pnode, version, startWorkflowId);
                info.id = startId;
                info.meta = retMeta;
                info.name = retName;
                return info;
            default:
                assert(false);
                return null;
        }
    }

    /**
     * Determines whether the node retrieved from getActiveOrPassive
     * has a <i>passive</i> predecessor or not.
     *
     * @param pnode
     * @param version
     * @return
     */
    static protected ActiveOrPassive inheritActiveOrPassive(String pnode, Long version) {
        // Scans upward from 0 to this version itself, so the earliest decided version wins. If
        // version 1 is PASSIVE and version 3 is ACTIVE, version 5 gets PASSIVE. Missing and
        // UNKNOWN versions are skipped.
        for (Long tmpVersion = (long)0; tmpVersion <= version; ++tmpVersion) {
            ActiveOrPassive ret = PASSNode.getActiveOrPassive(pnode, tmpVersion);
            if (ret != null && ! ret.equals(ActiveOrPassive.UNKNOWN)) {
                return ret;
            }
        }
        return ActiveOrPassive.UNKNOWN;
    }

    /**
     * This is the metadata that is given to our node from our predeccesor.
     * This only goes back to the last time that metadata was found and does
     * not inherit anything on the most recent predeccesor.  The accumulation
     * could be old.
     *
     * @param pnode
     * @param version
     * @return
     */
    static protected Metadata inheritMeta(String pnode, Long version) {
        Metadata retMeta = new Metadata();

        // Includes this version itself. A version already stored carries what it inherited, so the
        // accumulation starts again from it; later versions are copied on top.
        for (Long tmpVersion = 0L; tmpVersion <= version; tmpVersion++) {
            String canonicalName = PASSNode.getCanonicalName(pnode, tmpVersion);
            if (PASSNode.nodeMap.get(canonicalName) instanceof String)
                retMeta.clear();

            Metadata tmpMeta = PASSNode.getMeta(pnode, tmpVersion);
            // Versions never seen have no metadata to copy.
            if (tmpMeta != null)
                retMeta.copy(tmpMeta);
        }
        // Make sure they are set
        retMeta.put(KEY_PNODE, pnode);
        retMeta.put(KEY_VERSION, version.toString());
        return retMeta;
    }

    /**
     * This is name that is given to our node from our predeccesor.
     *
     * @param pnode
     * @param version
     * @return
     */
    static protected String inheritName(String pnode, Long version) {
        // Takes the name of this version or else the nearest earlier one with a real name. A name
        // equal to that version's canonical name counts as unnamed. Otherwise this version's
        // canonical name is used.
        for (Long tmpVersion = version; tmpVersion >= 0; --tmpVersion) {
            String tmpName = PASSNode.getName(pnode, tmpVersion);
            if (tmpName != null) {
                String canonicalForm = PASSNode.getCanonicalName(pnode, tmpVersion);
                if (!canonicalForm.equals(tmpName))
                    return tmpName;
            }
        }

        return PASSNode.getCanonicalName(pnode, version);
    }

    /**
     * Make this node active.  It must previously have been a PASSNodeInfo.
     *
     */
    public void makeActive() {
        assert obj instanceof PASSNodeInfo;

        PASSNodeInfo info = (PASSNodeInfo)obj;

        PLUSInvocation active = new PLUSInvocation();
        // The id is preserved so earlier references stay valid.
        if (info.id != null)
            active.setId(info.id);
        active.setActivityId("urn:uuid:implus:999990000000000000000000000000000000");
        active.setMetadata(info.meta);
        active.setName(info.name);
        active.setWorkflowId(info.workflowId);

        // The map entry is replaced so later lookups and inherit calls see the active node.
        PASSNode.nodeMap.put(PASSNode.getCanonicalName(info.pnode, info.version), active);

        obj = active;
    }

    /**
     * Make this node passive. It must previously have been a PASSNodeInfo.
     *
     */
    public void makePassive() {
        assert obj instanceof PASSNodeInfo;

        PASSNodeInfo info = (PASSNodeInfo)obj;

        PLUSString passive = new PLUSString(info.name, "");
        if (info.id != null)
            passive.setId(info.id);
        passive.setMetadata(info.meta);
        // Repeats the name given to the constructor.
        passive.setName(info.name);

        // The map entry is replaced so later lookups see the passive node.
        PASSNode.nodeMap.put(PASSNode.getCanonicalName(info.pnode, info.version), passive);

        obj = passive;
    }

    /**
     * ACTIVE is a PLUSInvocation, PASSIVE a PLUSString, and UNKNOWN a PASSNodeInfo.
     */
    public enum ActiveOrPassive {
        ACTIVE,
        PASSIVE,
        UNKNOWN
    }
}
