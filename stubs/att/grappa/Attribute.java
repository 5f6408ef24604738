/*
 * Stand-in for the att.grappa graph library: a small replacement written from this project's
 * callers, not the real library.
 */
package att.grappa;

/** One named attribute value of a graph, node or edge. */
public class Attribute {
	private final String name;
	private final Object value;

	public Attribute(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public String getStringValue() {
		return value == null ? null : value.toString();
	}
}
