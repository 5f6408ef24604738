package org.mitre.implus.mule.payload;

import org.mitre.implus.plusobject.PLUSObject;
import org.mule.api.MuleMessage;

abstract public class PayloadInspector
{
    /**
     * Static methods are hidden, not overridden, so callers must name the subclass. Null means no
     * class.
     */
    public static String getUnderstoodClassname()
    {
       return null;
    }

    /**
     * Is this an object that can be inspected?
     *
     * @return true if the payload can be inspected, false if not.
     */
    public abstract boolean canInspect(Class cls);

    /**
     * Default for payloads an inspector knows nothing about.
     */
    public String getName(MuleMessage msg, Object payload)
    {
        return null;
    }

    public String getDescription(MuleMessage msg, Object payload)
    {
        return null;
    }

    /**
     * Values for for metadata.
     */
    public PLUSObject annotate(MuleMessage msg, Object payload, PLUSObject obj)
    {
        // Default leaves the object unchanged.
        return obj;
    }
}
