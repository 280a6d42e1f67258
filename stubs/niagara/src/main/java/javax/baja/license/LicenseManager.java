// Stand-in for Niagara's licence manager: there is no licence here, so every feature it hands out refuses in check().
package javax.baja.license;

public class LicenseManager
{
  public Feature getFeature(String vendor, String name) { return new Feature(vendor, name); }
}
