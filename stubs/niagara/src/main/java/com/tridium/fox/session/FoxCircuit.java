// Stand-in for Niagara's com.tridium.fox.session.FoxCircuit: a stream between a client channel and its station channel for one command (one socket here), carrying framed messages and then raw bytes.
package com.tridium.fox.session;

import com.tridium.fox.message.FoxMessage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class FoxCircuit
{
  public FoxCircuit(String command, Socket socket) throws IOException
  {
    this.command = command.intern();
    this.socket = socket;
    this.in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
    this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
  }

  /** Reads the next message; an error frame from the other side is thrown as its exception. */
  public FoxMessage readMessage() throws Exception
  {
    int frame = in.read();
    if (frame < 0) throw new FoxException("Circuit closed: " + command);
    FoxMessage m = FoxMessage.read(in);
    if (frame == 'e') throw Fox.exceptionTranslator.messageToException(m);
    return m;
  }

  public void writeMessage(FoxMessage m) throws IOException { write('m', m); }

  /** Sends the exception back, unless raw bytes have been written already. */
  public void writeError(Throwable e) throws IOException { if (!raw) write('e', Fox.exceptionTranslator.exceptionToMessage(e)); }

  private synchronized void write(int frame, FoxMessage m) throws IOException
  {
    out.writeByte(frame);
    m.write(out);
    out.flush();
  }

  public void flush() throws IOException { out.flush(); }

  /** Raw bytes after the messages; closing it ends the circuit. */
  public OutputStream getOutputStream() { raw = true; return out; }
  public InputStream getInputStream() { return in; }

  public void close()
  {
    try { out.flush(); } catch (IOException e) { }
    try { socket.close(); } catch (IOException e) { }
  }

  public final String command;
  private final Socket socket;
  private final DataInputStream in;
  private final DataOutputStream out;
  private volatile boolean raw;
}
