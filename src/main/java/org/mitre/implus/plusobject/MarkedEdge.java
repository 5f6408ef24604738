package org.mitre.implus.plusobject;

import org.mitre.implus.EdgeMarking;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *  This generalizes a PLUSEdge, but allows for storage of "statistics" about
 *  voting and "marking" (whether to show, etc).
 * <p>
 *
 */
public class MarkedEdge extends PLUSEdge {
  /**
   * Both markings start as null, and getVerdict() treats two nulls as SHOW.
   */
  EdgeMarking fromMarking = null;
  EdgeMarking toMarking = null;

  public MarkedEdge(String from_oid, String to_oid, String workflowOID,
              String type){
    super(from_oid, to_oid, workflowOID, type);
  }

  /**
   * This overloads equals instead of overriding equals(Object), so it is chosen only when the
   * argument's static type is MarkedEdge. Markings compare by their strings, an unset one as "null".
   */
  public boolean equals(MarkedEdge other) {
    return (super.equals(other) &&
              (   String.valueOf(this.fromMarking).equals(String.valueOf(other.getFromMarking())) &&
                  String.valueOf(this.toMarking).equals(String.valueOf(other.getToMarking())) ));
  }

  public EdgeMarking getFromMarking(){
    return this.fromMarking;
  }

  public EdgeMarking getToMarking(){
    return this.toMarking;
  }

  public void setFromMarking(EdgeMarking marking) {
    this.fromMarking = marking;
  }

  public void setToMarking(EdgeMarking marking) {
    this.toMarking = marking;
  }

  /**
   *  The renderAsXMLElement() method of MarkedEdge returns the edge element
   *  with the from vote, the to vote and the verdict appended.
   *
   * @param doc The Document that this Element will eventually be part of.
   * @return The XML Element.
   */
   public Element renderAsXMLElement(Document doc) {
    // The verdict comes first, so the parent element carries a type that getVerdict() relabels.
    EdgeMarking verdict = this.getVerdict();
    Element e = super.renderAsXMLElement(doc);
    Element fv = doc.createElement("implus:fromVote");
    Element tv = doc.createElement("implus:toVote");
    Element v = doc.createElement("implus:verdict");

    // An unset marking renders as "none", as in getVerdict()'s relabelled type.
    fv.appendChild(doc.createTextNode(this.getFromMarking() == null ? "none" : this.getFromMarking().toString()));
    tv.appendChild(doc.createTextNode(this.getToMarking() == null ? "none" : this.getToMarking().toString()));
    v.appendChild(doc.createTextNode(verdict.toString()));

    e.appendChild(fv);
    e.appendChild(tv);
    e.appendChild(v);

    return e;
  }

  /**
   *  Return the verdict of the marked edge.
   * <p>
   *  If the verdict is not SHOW, the edge type is relabelled to
   *  "from, to" markings.
   * <p>
   * @return The verdict.
   */
   public EdgeMarking getVerdict() {
    // first, let's setup types. our boolean equation table goes like this:

    // SHOW SHOW -> SHOW
    // SHOW HIDE -> HIDE
    // SHOW INFER -> INFER

    // HIDE [*] -> HIDE

    // The new edge type will be f, t where f := fromMarking and t := toMarking

    // if both markings are null, treat the edge as "show"
    if (this.fromMarking == EdgeMarking.SHOW &&
        this.toMarking == EdgeMarking.SHOW)
      return EdgeMarking.SHOW;
    else if (this.fromMarking == null &&
             this.toMarking == null)
      return EdgeMarking.SHOW;
    else {
      // first we must make up a new edge type
      // just to signal what happened
      String f = (this.fromMarking == null) ?
                    "none" :
                    this.fromMarking.toString();

      String t = (this.toMarking == null) ?
                    "none" :
                    this.toMarking.toString();

      // The label is the two markings' strings joined by ", ", with "none" standing in for a null
      // side.
      String newLabel = new String(f + ", " + t);
      // Every call that reaches this point rewrites the edge type, so calling getVerdict() is not
      // free of side effects.
      setType(newLabel);

      // we'll use our table to see if we can
      // coalesce it down more
      if (this.fromMarking == EdgeMarking.HIDE ||
          this.toMarking == EdgeMarking.HIDE)
        return EdgeMarking.HIDE;
      else if (this.fromMarking == EdgeMarking.INFER ||
               this.toMarking == EdgeMarking.INFER)
        return EdgeMarking.INFER;
    }

    // return case is atypical, we'll warn
    System.out.println("MarkedEdge#getVerdict(): Atypical returning SHOW");
    // This is reached when one side is SHOW and the other is null. The type has already been
    // relabelled, for example to "none" plus SHOW's string.
    return EdgeMarking.SHOW;
   }
}
