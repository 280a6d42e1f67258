// Stand-in for Niagara's javax.baja.workbench.view.BIWbViewExporter: an agent that exports a view (what it shows) to a file type.
package javax.baja.workbench.view;

import javax.baja.agent.BIAgent;
import javax.baja.file.ExportOp;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public interface BIWbViewExporter
  extends BIAgent
{
  Type TYPE = Sys.loadType(BIWbViewExporter.class);
  TypeInfo getFileType();
  String getFileExtension();
  void export(ExportOp op) throws Exception;
}
