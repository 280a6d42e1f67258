// Stand-in for Niagara's com.tridium.fox.session.InvalidCommandException: a channel got a command it does not know.
package com.tridium.fox.session;

public class InvalidCommandException
  extends FoxException
{
  public InvalidCommandException(String command) { super("Invalid command: " + command); }
}
