// Stand-in for Niagara's javax.baja.gx.Graphics: what a widget paints on.
package javax.baja.gx;

public interface Graphics
{
  void push();
  void pop();
  void setBrush(BBrush brush);
  void fillRect(double x, double y, double w, double h);
  void strokeRect(double x, double y, double w, double h);
  void strokeLine(double x1, double y1, double x2, double y2);
  void clip(double x, double y, double w, double h);
  void translate(double x, double y);
  void drawImage(BImage image, double x, double y);
}
