/*
 * Dispatches payload inspection by the payload's exact runtime class name. The constructor fills a
 * map from class-name strings to inspectors, and loadInitialInspectors registers just the String
 * inspector. getName, getDescription and annotate each call choose and delegate to whatever
 * inspector it returns. When nothing matches, getName and getDescription return null and annotate
 * returns the given object unchanged. canInspect does the same lookup, starting from a Class
 * instead of a payload.
 */
package org.mitre.implus.mule.payload;

import java.util.HashMap;

import org.mitre.implus.plusobject.PLUSObject;
import org.mule.api.MuleMessage;

/**
 * The manager for payload inspectors.  The proper one for an object
 * is choosen, then is called to inspect it.
 *
 */
public class InspectorManager extends PayloadInspector {

    /**
     * Keyed by fully qualified class name, and each key maps to one inspector. A later put with
     * the same key replaces the earlier entry.
     */
    protected HashMap<String, PayloadInspector> inspectors;

    public InspectorManager()
    {
        super();
        inspectors = new HashMap<String, PayloadInspector>();

        // Must come after the map is created, or the put inside would throw NullPointerException.
        loadInitialInspectors();
    }

    @Override
    public String getName(MuleMessage msg, Object payload)
    {
        PayloadInspector inspector;

        inspector = this.choose(msg, payload);

        if (inspector != null)
            return inspector.getName(msg, payload);
        else
            return null;
    }

    @Override
    public String getDescription(MuleMessage msg, Object payload)
    {
        PayloadInspector inspector;

        inspector = this.choose(msg, payload);

        if (inspector != null)
            return inspector.getDescription(msg, payload);
        else
            return null;
    }

    @Override
    public PLUSObject annotate(MuleMessage msg, Object payload, PLUSObject obj)
    {
        PayloadInspector inspector;

        inspector = this.choose(msg, payload);

        if (inspector != null)
            return inspector.annotate(msg, payload, obj);
        else
            return obj;
    }

    private void loadInitialInspectors()
    {
        String clsName;

        // The key comes from the inspector's own static method, in the same Class.getName() form
        // that choose computes.
        clsName = StringPayloadInspector.getUnderstoodClassname();
        inspectors.put(clsName, new StringPayloadInspector());
    }

    @Override
    public boolean canInspect(Class cls) {
        String className = cls.getName();
        // Lookup uses Class.getName(), the form getUnderstoodClassname() gives. There is no
        // fallback to a superclass or interface.
        PayloadInspector inspector = inspectors.get(className);
        if (inspector == null)
            return false;
        else
            return inspector.canInspect(cls);
    }

    /**
     * Pick the proper inspector for the paylaod.
     */
    protected PayloadInspector choose(MuleMessage msg, Object payload)
    {
        Class cls;
        String clsName;
        PayloadInspector inspector;

        // A null payload throws NullPointerException here. The lookup is by exact class name, so a
        // subclass of a registered type finds no inspector; a String payload gives the key
        // java.lang.String.
        cls = payload.getClass();
        clsName = cls.getName();

        inspector = inspectors.get(clsName);

        return inspector;
    }

}
