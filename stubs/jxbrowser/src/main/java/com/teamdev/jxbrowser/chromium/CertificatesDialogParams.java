// Stand-in for JxBrowser's CertificatesDialogParams: a server's request for a client certificate, with the certificates to choose from.
package com.teamdev.jxbrowser.chromium;

import java.util.List;

public class CertificatesDialogParams
{
  public CertificatesDialogParams(Browser browser, List<java.security.cert.X509Certificate> certificates) { this.browser = browser; this.certificates = certificates; }
  public List<java.security.cert.X509Certificate> getCertificates() { return certificates; }
  public void setSelectedCertificate(java.security.cert.X509Certificate c) { selected = c; }
  private final Browser browser;
  private final List<java.security.cert.X509Certificate> certificates;
  private java.security.cert.X509Certificate selected;
}
