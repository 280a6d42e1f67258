// Stand-in for the host's PDF exporter base (com.tridium.pdf): an agent that writes its target as a PDF through a PdfOp.
package com.tridium.pdf;

import javax.baja.pdf.PdfOp;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BPdfExporter
  extends BObject
{
  public String getFileExtension() { return "pdf"; }
  public abstract void export(PdfOp op) throws Exception;
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPdfExporter.class);
}
