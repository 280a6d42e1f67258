// Stand-in for JxBrowser's DOMNodeType.
package com.teamdev.jxbrowser.chromium.dom;

public enum DOMNodeType { ElementNode, TextNode, DocumentNode }
