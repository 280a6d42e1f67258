// Stand-in for Niagara's com.tridium.fox.session.FoxResponse: a channel's answer to a request.
package com.tridium.fox.session;

import com.tridium.fox.message.FoxMessage;

public class FoxResponse
{
  public FoxResponse(FoxMessage message) { this.message = message; }

  public final FoxMessage message;
}
