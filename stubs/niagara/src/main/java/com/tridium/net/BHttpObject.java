// Stand-in for Niagara's com.tridium.net.BHttpObject: an http(s) resource named by an ord, what http: and https: ords resolve to.
package com.tridium.net;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BHttpObject
  extends BObject
{
  public BHttpObject(String uri) { this.uri = uri; }
  public String getUri() { return uri; }
  public String toString() { return uri; }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHttpObject.class);
  private final String uri;
}
