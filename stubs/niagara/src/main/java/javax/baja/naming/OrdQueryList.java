// Stand-in for Niagara's javax.baja.naming.OrdQueryList: the parsed queries of an ord.
package javax.baja.naming;

import java.util.ArrayList;

public class OrdQueryList
  extends ArrayList<OrdQuery>
{
}
