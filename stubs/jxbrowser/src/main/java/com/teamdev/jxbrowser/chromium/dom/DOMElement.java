// Stand-in for JxBrowser's DOMElement: an element with its attributes.
package com.teamdev.jxbrowser.chromium.dom;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DOMElement extends DOMNode
{
  public DOMElement(String tag) { super(DOMNodeType.ElementNode, tag); }
  public String getAttribute(String name) { String v = attrs.get(name.toLowerCase()); return v == null ? "" : v; }
  public boolean hasAttribute(String name) { return attrs.containsKey(name.toLowerCase()); }
  public void setAttribute(String name, String value) { attrs.put(name.toLowerCase(), value); }

  /** The elements of a tag name under this one, in document order. */
  public List<DOMElement> findElements(String tag)
  {
    List<DOMElement> l = new ArrayList<>();
    for (DOMNode n : getChildren())
      if (n instanceof DOMElement)
      {
        if (n.getNodeName().equalsIgnoreCase(tag)) l.add((DOMElement)n);
        l.addAll(((DOMElement)n).findElements(tag));
      }
    return l;
  }

  private final Map<String, String> attrs = new LinkedHashMap<>();
}
