// Stand-in for Niagara's javax.baja.hx.HxUtil: writes an image tag.
package javax.baja.hx;

import javax.baja.gx.BImage;

public final class HxUtil
{
  public static void makeImageJS(BImage image, HxOp op) throws Exception { makeImageJS(image, null, null, null, op); }
  /**
   * Style and onclick are ignored here, while Niagara's HxUtil applies them to the image.
   */
  public static void makeImageJS(BImage image, String id, String style, String onclick, HxOp op) throws Exception
  {
    op.getHtmlWriter().w("<img src='").safe(String.valueOf(image)).w("'");
    if (id != null) op.getHtmlWriter().w(" id='").w(id).w("'");
    op.getHtmlWriter().w("/>");
  }
}
