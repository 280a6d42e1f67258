// Stand-in for Niagara's com.tridium.fox.session.Fox: the client's application name/version sent at login, and the exception translator.
package com.tridium.fox.session;

public class Fox
{
  public static String appName = "Fox";
  public static String appVersion = "1.0";
  public static ExceptionTranslator exceptionTranslator = new ExceptionTranslator();
}
