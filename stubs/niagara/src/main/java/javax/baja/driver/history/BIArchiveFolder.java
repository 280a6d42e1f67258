// Stand-in for Niagara's javax.baja.driver.history.BIArchiveFolder: a folder of archive descriptors, naming the folder type it makes.
package javax.baja.driver.history;

import javax.baja.sys.BIObject;
import javax.baja.sys.Type;

public interface BIArchiveFolder
  extends BIObject
{
  Type getArchiveFolderType();
}
