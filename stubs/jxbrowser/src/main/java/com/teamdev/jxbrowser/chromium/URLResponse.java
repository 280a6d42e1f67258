// Stand-in for JxBrowser's URLResponse: a protocol handler's answer: status, headers and body.
package com.teamdev.jxbrowser.chromium;

public class URLResponse
{
  public HttpHeaders getHeaders() { return headers; }
  public void setData(byte[] data) { this.data = data; }
  public byte[] getData() { return data; }
  public int getStatus() { return status; }
  private final HttpHeaders headers = new HttpHeaders();
  private byte[] data = new byte[0];
  private int status = 200;
}
