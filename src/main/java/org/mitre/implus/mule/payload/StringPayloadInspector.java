/*
 * Describes String payloads: "hello" gets the name "(5 character string)" and the string itself as
 * its description. annotate records the inspector's class in the object's metadata, and canInspect
 * accepts String.class alone.
 */
package org.mitre.implus.mule.payload;

import org.mitre.implus.Metadata;
import org.mitre.implus.plusobject.PLUSObject;
import org.mule.api.MuleMessage;

public class StringPayloadInspector extends PayloadInspector
{

    @Override
    public boolean canInspect(Class cls) {
        String s = "foo";
        
        if (s.getClass().equals(cls))
            return true;
        else
            return false;
    }


    public static String getUnderstoodClassname()
    {
       return "java.lang.String";
    }

    public String getName(MuleMessage msg, Object payload)
    {
        // Throws ClassCastException for a non-String payload.
        String s = (String)payload;
        return "(" + s.length() + " character string)";
    }

    public String getDescription(MuleMessage msg, Object payload)
    {
        String s = (String)payload;
        return s;
    }

    public PLUSObject annotate(MuleMessage msg, Object payload, PLUSObject obj)
    {
        // The only metadata that we really know anything about is the string.
        Metadata meta;

        meta = obj.getMetadata();
        // Class.toString() prefixes "class ", giving "class
        // org.mitre.implus.mule.payload.StringPayloadInspector".
        meta.put("plus:inspector", this.getClass().toString());
        return obj;
    }
}
