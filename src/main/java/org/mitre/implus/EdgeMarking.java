/*
 * Wraps a marking label, with shared SHOW, INFER and HIDE instances; equality and the is- tests
 * compare the label text.
 */
package org.mitre.implus;

public class EdgeMarking {
    public static final EdgeMarking SHOW = new EdgeMarking("show");
    public static final EdgeMarking INFER = new EdgeMarking("infer");
    public static final EdgeMarking HIDE = new EdgeMarking("hide");
    
    protected String marking;
    
    public EdgeMarking(String type) {
        marking =type;
    }
    public String toString() {
        return marking;
    }
    
    /**
     * A null argument becomes "null" through concatenation instead of throwing.
     */
    public boolean equals(EdgeMarking other) {
        return toString().equals(other + "");
    }
    
    public boolean isShow() {
        return "show".equals(marking);
    }
    public boolean isHide() {
        return "hide".equals(marking);
    }
    public boolean isInfer() {
        return "infer".equals(marking);
    }
    
}
