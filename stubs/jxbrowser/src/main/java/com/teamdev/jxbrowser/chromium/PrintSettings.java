// Stand-in for JxBrowser's PrintSettings: orientation, paper and the PDF file a print job writes.
package com.teamdev.jxbrowser.chromium;

public class PrintSettings
{
  public void setLandscape(boolean b) { landscape = b; }
  public boolean isLandscape() { return landscape; }
  public void setPaperSize(PaperSize p) { paperSize = p; }
  public PaperSize getPaperSize() { return paperSize; }
  public void setPrintToPDF(boolean b) { printToPdf = b; }
  public boolean isPrintToPDF() { return printToPdf; }
  public void setPDFFilePath(String path) { pdfPath = path; }
  public String getPDFFilePath() { return pdfPath; }
  private boolean landscape, printToPdf;
  private PaperSize paperSize = PaperSize.DEFAULT;
  private String pdfPath;
}
