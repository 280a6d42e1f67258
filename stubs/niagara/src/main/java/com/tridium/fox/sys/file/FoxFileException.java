// Stand-in for Niagara's com.tridium.fox.sys.file.FoxFileException: a file could not be sent over fox.
package com.tridium.fox.sys.file;

import com.tridium.fox.session.FoxException;

public class FoxFileException
  extends FoxException
{
  public FoxFileException(String msg) { super(msg); }
}
