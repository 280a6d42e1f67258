// Stand-in for Niagara's com.tridium.fox.session.FoxRequest: a command with its message, sent to a channel.
package com.tridium.fox.session;

import com.tridium.fox.message.FoxMessage;

public class FoxRequest
{
  public FoxRequest(String command, FoxMessage message) { this.command = command; this.message = message; }

  public final String command;
  public final FoxMessage message;
}
