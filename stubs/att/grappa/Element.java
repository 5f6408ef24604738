/*
 * Stand-in for the att.grappa graph library: a small replacement written from this project's
 * callers (GraphOptions, DAGAholic, GraphRenderer), not the real library.
 */
package att.grappa;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What graphs, nodes and edges share: a name and named attributes, printed as DOT.
 */
public abstract class Element {
	/**
	 * Shapes given as numbers (GraphOptions' dataItemShape and the like) are indexes into this
	 * stand-in's own table; an index outside it prints as "ellipse".
	 */
	static final String[] SHAPES = {
		"ellipse", "circle", "box", "diamond", "doublecircle", "egg", "house", "hexagon",
		"invhouse", "invtriangle", "octagon", "parallelogram", "plaintext", "note", "triangle",
		"trapezium", "point", "record", "Mrecord", "Msquare", "Mdiamond",
	};

	private String name;
	private final Map<String, Attribute> attributes = new LinkedHashMap<String, Attribute>();

	protected Element(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Sets an attribute; a null value removes it. */
	public void setAttribute(String key, Object value) {
		if (value == null)
			attributes.remove(key);
		else
			attributes.put(key, new Attribute(key, value));
	}

	/** The attribute, or null when it is not set. */
	public Attribute getAttribute(String key) {
		return attributes.get(key);
	}

	boolean hasAttributes() {
		return !attributes.isEmpty();
	}

	/** Writes " [k="v", ...]" (nothing when there are no attributes). */
	void printAttributes(Writer out) throws IOException {
		if (attributes.isEmpty())
			return;
		out.write(" [");
		String sep = "";
		for (Attribute a : attributes.values()) {
			out.write(sep + quote(a.getName()) + "=" + quote(dotValue(a)));
			sep = ", ";
		}
		out.write("]");
	}

	static String dotValue(Attribute a) {
		Object v = a.getValue();
		if ("shape".equals(a.getName()) && v instanceof Number) {
			int i = ((Number) v).intValue();
			return i >= 0 && i < SHAPES.length ? SHAPES[i] : "ellipse";
		}
		return a.getStringValue();
	}

	/**
	 * A DOT double-quoted string. Escape pairs already in the text (such as the line break "\n"
	 * the callers put in labels) are kept as they are; quotes and real line breaks are escaped.
	 */
	static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				if (i + 1 < s.length() && s.charAt(i + 1) != '\n' && s.charAt(i + 1) != '\r')
					b.append(c).append(s.charAt(++i));
				else
					b.append("\\\\");
			} else if (c == '"')
				b.append("\\\"");
			else if (c == '\n')
				b.append("\\n");
			else if (c != '\r')
				b.append(c);
		}
		return b.append('"').toString();
	}
}
