package com.tridium.history.ui;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.options.BOptions;

/**
 * The user's options for finding outliers in the history editor: a value
 * is an outlier when it lies more than the given number of standard
 * deviations away from the mean of the values shown.
 */
public class BOutlierParams
  extends BOptions
{
  /** Mark and select outliers. */
  public static final Property enabled = newProperty(0, false, null);
  /** How many standard deviations from the mean make an outlier. */
  public static final Property deviations = newProperty(0, 2.0, null);

  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }
  public double getDeviations() { return getDouble(deviations); }
  public void setDeviations(double v) { setDouble(deviations, v, null); }

  /**
   * The outliers of the values: true at each index whose value lies more
   * than deviations standard deviations from the mean (NaN values are skipped).
   */
  public boolean[] findOutliers(double[] values)
  {
    boolean[] out = new boolean[values.length];
    if (!getEnabled())
    {
      return out;
    }
    double sum = 0;
    int n = 0;
    for (double v : values)
    {
      if (!Double.isNaN(v)) { sum += v; n++; }
    }
    if (n < 2)
    {
      return out;
    }
    double mean = sum / n;
    double sq = 0;
    for (double v : values)
    {
      if (!Double.isNaN(v)) sq += (v - mean) * (v - mean);
    }
    double sd = Math.sqrt(sq / n);
    for (int i = 0; i < values.length; i++)
    {
      out[i] = !Double.isNaN(values[i]) && Math.abs(values[i] - mean) > getDeviations() * sd;
    }
    return out;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOutlierParams.class);
}
