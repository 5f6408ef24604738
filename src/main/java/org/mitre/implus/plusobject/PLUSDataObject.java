package org.mitre.implus.plusobject;

/**
 *  A data object represents a reference to data.
 * <p>
 *
 */
public abstract class PLUSDataObject extends PLUSObject {
    /**
     *  Create an empty data item.
     */
    public PLUSDataObject() {
        super();
        // This runs after the superclass constructor, so "data" overrides any type it set.
        setObjectType("data");
    }

    public PLUSDataObject(String name) {
        super(name);
        setObjectType("data");
    }
    
    public PLUSDataObject(PLUSObject other) {
        // The copy keeps the other object's state except the type, which is forced to "data".
        super(other);
        setObjectType("data");
    }

    /**
     *  PLUSDataObject derivations answer that they are data items.
     * @return boolean, true if a data item, false otherwise
     */
    @Override
    public boolean isDataItem() {
        return true;
    }

    /**
     *  Render as HTML.
     * @return An HTML string.
     */
    public String renderAsHTML() {
        // The ID and name are escaped, while the certainty value is inserted as is.
        return new String("<a href='browse.jsp?oid=" + escapeHTML(this.getId()) + "'>" + escapeHTML(this.getName()) + "</a>" +
				"<ul>" +
                        "<li>Percent certain: " + this.getCertainty() + "</li>");
    }

    protected static String escapeHTML(String s) {
        // String.valueOf turns a null into the text "null", so a null name renders as "null".
        String text = String.valueOf(s);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }
}
