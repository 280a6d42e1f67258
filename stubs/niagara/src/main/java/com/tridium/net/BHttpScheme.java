// Stand-in for Niagara's http: and https: ord schemes: an ord "http://host/path" resolves to the BHttpObject of that URI.
package com.tridium.net;

import javax.baja.naming.BOrdScheme;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BHttpScheme
  extends BOrdScheme
{
  public static final BHttpScheme HTTP = new BHttpScheme("http");
  public static final BHttpScheme HTTPS = new BHttpScheme("https");
  private BHttpScheme(String id) { super(id); }

  public OrdTarget resolve(OrdTarget base, OrdQuery q) { return new OrdTarget(base, new BHttpObject(getId() + ":" + q.getBody())); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHttpScheme.class);
}
