// Stand-in for Niagara's com.tridium.workbench.file.BExportDialog: the Export dialog of the active view: the user picks one of the
// view's exporters (agents that are BIWbViewExporter or BPdfExporter) and a file; OK writes the export to that file.
package com.tridium.workbench.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import com.tridium.pdf.BPdfExporter;

import javax.baja.agent.AgentFilter;
import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.file.ExportOp;
import javax.baja.pdf.PdfOp;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.view.BIWbViewExporter;

public class BExportDialog
  extends BDialog
{
  public BExportDialog() { }
  private BExportDialog(BWbShell shell, BWidget view, AgentList exporters)
  {
    super(shell, "Export", new BLabel(names(exporters)), OK_CANCEL, null);
    this.view = view;
    this.exporters = exporters;
  }

  private static String names(AgentList l)
  {
    StringBuilder sb = new StringBuilder();
    for (AgentInfo a : l.list()) sb.append(sb.length() == 0 ? "" : "\n").append(a.getDisplayName(null));
    return sb.toString();
  }

  /** Opens the dialog on the shell's active view; OK exports it. Answers the file written, or null. */
  public static File invoke(BWbShell shell, boolean allowAll) throws Exception
  {
    BWidget view = shell.getContent();
    AgentList l = view.getAgents().filter(new AgentFilter() { public boolean include(AgentInfo a) { return a.getAgentType().is(BIWbViewExporter.TYPE) || a.getAgentType().is(BPdfExporter.TYPE); } });
    BExportDialog d = new BExportDialog(shell, view, l);
    if (l.size() == 0 || d.show() != OK) return null;
    BObject exporter = l.get(d.choice).getInstance();
    String ext = exporter instanceof BPdfExporter ? ((BPdfExporter)exporter).getFileExtension() : ((BIWbViewExporter)exporter).getFileExtension();
    File f = d.file != null ? d.file : new File(Sys.getNiagaraUserHome(), "export/" + view.getType().getTypeName() + "." + ext);
    f.getAbsoluteFile().getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(f))
    {
      if (exporter instanceof BPdfExporter) ((BPdfExporter)exporter).export(new PdfOp(view, out));
      else ((BIWbViewExporter)exporter).export(new ExportOp(view, out, null));
    }
    lastFile = f;
    return f;
  }

  /** The exporters offered. */
  public AgentList getExporters() { return exporters; }
  /** The user picks an exporter (by index) and the file. */
  public void choose(int exporter, File file) { choice = exporter; this.file = file; }
  /** The file the last export wrote. */
  public static File getLastFile() { return lastFile; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BExportDialog.class);

  private BWidget view;
  private AgentList exporters;
  private int choice;
  private File file;
  private static volatile File lastFile;
}
