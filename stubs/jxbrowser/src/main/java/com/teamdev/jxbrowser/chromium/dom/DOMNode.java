// Stand-in for JxBrowser's DOMNode: a node of a loaded page's document tree.
package com.teamdev.jxbrowser.chromium.dom;

import java.util.ArrayList;
import java.util.List;

public class DOMNode
{
  public DOMNode(DOMNodeType type, String name) { this.type = type; this.name = name; }
  public DOMNodeType getNodeType() { return type; }
  public String getNodeName() { return name; }
  public DOMNode getParent() { return parent; }
  public List<DOMNode> getChildren() { return new ArrayList<>(children); }
  public String getNodeValue() { return value; }
  public void setNodeValue(String v) { value = v; }

  /** The text of this node and its descendants (script and style excluded). */
  public String getTextContent()
  {
    if (type == DOMNodeType.TextNode) return value;
    if (name.equalsIgnoreCase("script") || name.equalsIgnoreCase("style")) return "";
    StringBuilder sb = new StringBuilder();
    for (DOMNode n : children)
    {
      String t = n.getTextContent();
      // A space goes before each non-empty element child that follows earlier text, which DOM
      // textContent does not add.
      if (n.type == DOMNodeType.ElementNode && sb.length() > 0 && !t.isEmpty()) sb.append(' ');
      sb.append(t);
    }
    return sb.toString();
  }

  public void appendChild(DOMNode child) { child.parent = this; children.add(child); }

  private final DOMNodeType type;
  private final String name;
  private String value = "";
  private DOMNode parent;
  private final List<DOMNode> children = new ArrayList<>();
}
