// Stand-in for Niagara's com.tridium.pdf.gx.PdfGraphics: the Graphics a widget paints into when exported to PDF; it keeps
// the drawing operations (the images drawn, the fills) so an export can read them back.
package com.tridium.pdf.gx;

import java.util.ArrayList;
import java.util.List;
import javax.baja.gx.BBrush;
import javax.baja.gx.BImage;
import javax.baja.gx.Graphics;

public class PdfGraphics
  implements Graphics
{
  public void push() { ops.add("push"); }
  public void pop() { ops.add("pop"); }
  public void setBrush(BBrush b) { ops.add("brush " + b); }
  public void fillRect(double x, double y, double w, double h) { ops.add("fill " + x + "," + y + "," + w + "," + h); }
  public void strokeRect(double x, double y, double w, double h) { ops.add("rect " + x + "," + y + "," + w + "," + h); }
  public void strokeLine(double x1, double y1, double x2, double y2) { ops.add("line " + x1 + "," + y1 + "," + x2 + "," + y2); }
  public void clip(double x, double y, double w, double h) { ops.add("clip " + x + "," + y + "," + w + "," + h); }
  public void translate(double x, double y) { ops.add("translate " + x + "," + y); }
  public void drawImage(BImage image, double x, double y) { images.add(image); ops.add("image " + x + "," + y); }

  public List<BImage> getImages() { return images; }

  private final List<String> ops = new ArrayList<>();
  private final List<BImage> images = new ArrayList<>();
}
