// Stand-in for JxBrowser's DOMDocument: a loaded page's document, parsed from its HTML by a plain tag reader.
package com.teamdev.jxbrowser.chromium.dom;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DOMDocument extends DOMNode
{
  public DOMDocument(String html)
  {
    super(DOMNodeType.DocumentNode, "#document");
    // No head or body element is added when the HTML lacks one, as Chromium's parser would add.
    root = new DOMElement("html");
    appendChild(root);
    parse(html == null ? "" : html);
  }

  public DOMElement getDocumentElement() { return root; }

  public String getTitle()
  {
    for (DOMElement t : root.findElements("title")) return t.getTextContent().trim();
    return "";
  }

  private void parse(String html)
  {
    DOMNode cur = root;
    Matcher m = TAG.matcher(html);
    int pos = 0;
    while (m.find(pos))
    {
      text(cur, html.substring(pos, m.start()));
      pos = m.end();
      if (m.group(0).startsWith("<!")) continue;
      String tag = m.group(2).toLowerCase();
      if (m.group(1).equals("/"))
      {
        for (DOMNode n = cur; n != null && n != this; n = n.getParent())
          if (n.getNodeName().equals(tag)) { cur = n.getParent(); break; }
        if (cur == this || cur == null) cur = root;
        continue;
      }
      if (tag.equals("html")) { attrs(root, m.group(3)); continue; }
      DOMElement el = new DOMElement(tag);
      attrs(el, m.group(3));
      cur.appendChild(el);
      if (tag.equals("script") || tag.equals("style") || tag.equals("title"))
      {
        int end = html.toLowerCase().indexOf("</" + tag, pos);
        if (end < 0) end = html.length();
        DOMNode t = new DOMNode(DOMNodeType.TextNode, "#text");
        t.setNodeValue(html.substring(pos, end));
        el.appendChild(t);
        pos = html.indexOf('>', end) < 0 ? html.length() : html.indexOf('>', end) + 1;
      }
      else if (!VOID.contains(tag) && !m.group(3).endsWith("/")) cur = el;
    }
    text(cur, html.substring(pos));
  }

  private static void text(DOMNode parent, String s)
  {
    if (s.trim().isEmpty()) return;
    DOMNode t = new DOMNode(DOMNodeType.TextNode, "#text");
    // Only these four entities are decoded. Others, such as &nbsp; or numeric ones, stay as
    // written, and attribute values are not decoded at all, unlike in Chromium.
    t.setNodeValue(s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&"));
    parent.appendChild(t);
  }

  private static void attrs(DOMElement el, String s)
  {
    Matcher a = ATTR.matcher(s);
    while (a.find())
    {
      String v = a.group(2) == null ? "" : a.group(2);
      if (v.length() > 1 && (v.charAt(0) == '"' || v.charAt(0) == '\'')) v = v.substring(1, v.length() - 1);
      el.setAttribute(a.group(1), v);
    }
  }

  private final DOMElement root;
  private static final Pattern TAG = Pattern.compile("<!--.*?-->|<!.*?>|<(/?)([a-zA-Z][a-zA-Z0-9]*)([^>]*)>", Pattern.DOTALL);
  private static final Pattern ATTR = Pattern.compile("([a-zA-Z_:][-a-zA-Z0-9_:.]*)(?:\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+))?");
  private static final Set<String> VOID = new HashSet<>(Arrays.asList("meta", "link", "br", "img", "input", "hr", "base", "area", "col", "embed", "param", "source", "wbr"));
}
