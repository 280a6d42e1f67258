/*
 * Implements the "backup" Fox channel, with a client half that opens circuits and sends request
 * messages and a server half that answers them. On the server, circuitOpened routes each circuit
 * by its command to backup or restore. A backup first zips into a discarding stream so errors
 * reach the client as a failure message before any acknowledgement. It then streams the real zip
 * over the circuit, which the client reads through the returned input stream. A restore sends an
 * ord and two flags, and main is a command-line client that writes a backup to a file.
 */
package com.tridium.backup;

import com.tridium.fox.message.FoxMessage;
import com.tridium.fox.session.Fox;
import com.tridium.fox.session.FoxCircuit;
import com.tridium.fox.session.FoxRequest;
import com.tridium.fox.session.FoxResponse;
import com.tridium.fox.session.InvalidCommandException;
import com.tridium.fox.sys.BFoxChannel;
import com.tridium.fox.sys.BFoxClientConnection;
import com.tridium.fox.sys.file.FoxFileException;
import com.tridium.sys.station.Station;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.baja.backup.BBackupService;
import javax.baja.file.BIFile;
import javax.baja.file.BajaFileUtil;
import javax.baja.naming.BHost;
import javax.baja.naming.BOrd;
import javax.baja.security.BPassword;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.security.PermissionException;
import javax.baja.sys.Localizable;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

public class BBackupChannel
  extends BFoxChannel
{     
        
  public BBackupChannel()
  {
    // The name "backup" is the key main uses to look this channel up in the connection's channel
    // list.
    super("backup");
  }
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBackupChannel.class);

////////////////////////////////////////////////////////////////
// RequestObject Override
////////////////////////////////////////////////////////////////     

  public FoxResponse process(FoxRequest request)
    throws Exception
  {
    // Plain request/response commands are rejected; all work in this channel runs over circuits.
    throw new InvalidCommandException(request.command);
  }

////////////////////////////////////////////////////////////////
// Circuits
////////////////////////////////////////////////////////////////  
  
  public void circuitOpened(FoxCircuit circuit)
    throws Exception
  {    
    String command = circuit.command;
    // Only the "backup" and "restore" commands are handled; any other command ends in
    // InvalidCommandException.
    if (command == "backup")
    {
      backup(circuit);
      return;
    }
    
    if (command == "restore")
    {
      restore(circuit);
      return;
    }
    
    throw new InvalidCommandException(command);
  }
  
  /**
   * The returned stream carries the zip bytes the server writes after its empty acknowledgement
   * message.
   */
  public InputStream backup(boolean save) 
    throws Exception
  {
    if (isTraceOn()) trace("c:backup save=" + save);
    FoxCircuit circuit = openCircuit("backup");   

    // request    
    FoxMessage req = new FoxMessage();
    req.add("save", save);
    circuit.writeMessage(req);
      
    // check for error
    FoxMessage resp = circuit.readMessage();
    // A failure reply that carries an exception is translated back into that exception. One
    // without it, sent when the server error was not Localizable, becomes a generic bad-file
    // error.
    if (resp.getBoolean("failure", false))
    {
      if (resp.getString("exception", null) != null) 
         throw Fox.exceptionTranslator.messageToException(resp);
      else
         throw new FoxFileException(lex.getText("backup.error.badFile"));
    }
    
    // An empty reply is the acknowledgement, so the circuit's remaining data is the archive.
    return circuit.getInputStream();
  }
  
  ////////////////////////////////////////////////////////////////
  // Backup Server
  ////////////////////////////////////////////////////////////////

  public void backup(FoxCircuit circuit)
    throws Exception
  {          
    // request
    FoxMessage req = circuit.readMessage();
    // A missing "save" field means the station is not saved first.
    boolean save = req.getBoolean("save", false);
    
    BBackupService service = (BBackupService)Sys.getService(BBackupService.TYPE);
    // The session must hold the permissions passed to has, or PermissionException is thrown before
    // any reply or zip is written.
    if (!service.getPermissions(getSessionContext()).has(48))
      throw new PermissionException();
      
    if (isTraceOn()) trace("s:backup save=" + save);
    if (save) Station.saveSync();
    // The first zip pass writes into EmptyOutputStream so any error surfaces while a failure reply
    // can still be sent in place of the acknowledgement.
    try
    {
      // dry run to detect errors before the acknowledgement is sent
      service.zip(null, new EmptyOutputStream(), true);
    }
    catch(Exception e)
    {                     
      FoxMessage resp = new FoxMessage();
      resp.add("failure", true);
      // Only Localizable exceptions are translated into the reply; others send just the failure
      // flag.
      if (e instanceof Localizable)
        resp.add(Fox.exceptionTranslator.exceptionToMessage(e).get("exception"));
      circuit.writeMessage(resp);     
      // Flushing before rethrowing pushes the failure reply to the client before the exception
      // leaves this method.
      circuit.flush();            
      throw e;
    }

    // no error so write acknowlegement
    FoxMessage resp = new FoxMessage();   
    circuit.writeMessage(resp);
                     
    OutputStream out = circuit.getOutputStream();
    
    try
    {
      // Errors in this second pass come after the acknowledgement, so they are only logged and
      // rethrown, not reported in-band.
      service.zip(null, out, true); 
    }
    catch (Exception e)
    {
      service.log.warning(lex.getText("backup.error.badFile"));
      throw e;
    }
  }
  
  /**
   * This returns once the server's acknowledgement arrives. The server sends it before its
   * permission check and the restore itself, so returning only means the request was received.
   */
  public void restore(BOrd file, boolean ignoreDependencies, boolean deleteFile)
    throws Exception
  {
    if (isTraceOn()) trace("c:rstore file=" + file + " ignoreDependencies=" + ignoreDependencies + " deleteFile=" + deleteFile);
    FoxCircuit circuit = openCircuit("restore");   

    // request    
    FoxMessage req = new FoxMessage();
    req.add("file", file.encodeToString());
    req.add("ignoreDependencies", ignoreDependencies);
    req.add("deleteFile", deleteFile);
    circuit.writeMessage(req);
      
    // read acknowledgement
    circuit.readMessage();
  }
  
  public void restore(FoxCircuit circuit)
  throws Exception
  {
    // request
    FoxMessage req = circuit.readMessage();
    // A missing "file" field decodes to BOrd.NULL.
    BOrd file = (BOrd)BOrd.DEFAULT.decodeFromString(req.getString("file", BOrd.NULL.encodeToString()));
    boolean ignoreDependencies = req.getBoolean("ignoreDependencies", false);
    boolean deleteFile = req.getBoolean("deleteFile", false);
    
    // write acknowlegement
    FoxMessage resp = new FoxMessage();   
    // The acknowledgement goes out before the permission check, so a denied restore still looks
    // accepted to the client.
    circuit.writeMessage(resp);
                     
    BBackupService service = (BBackupService)Sys.getService(BBackupService.TYPE);
    if (!service.getPermissions(getSessionContext()).has(48))
      throw new PermissionException();
      
    if (isTraceOn()) trace("s:restore file=" + file + " ignoreDependencies=" + ignoreDependencies + " deleteFile=" + deleteFile);
    // The ord must resolve to a BIFile, or the cast throws.
    service.restoreFiles((BIFile)file.resolve().get(), ignoreDependencies, deleteFile); 
  }
  
////////////////////////////////////////////////////////////////
// EmptyOutputStream
////////////////////////////////////////////////////////////////  
  
  public class EmptyOutputStream extends OutputStream
  {
    /**
     * Every write, flush and close is a no-op, so the dry-run zip costs no output.
     */
    public void write(int b) throws IOException {}
    public void write(byte[] b) throws IOException {}    
    public void write(byte[] b, int off, int len) throws IOException {}
    public void flush() throws IOException {}
    public void close() {}
  }

////////////////////////////////////////////////////////////////
// Main
////////////////////////////////////////////////////////////////  
  
  public static void main(String[] args) throws Exception
  {
    // All five arguments are required: host, port, user, password and output file.
    if (args.length < 5)
    {
      System.out.println("usage: BackupChannel <host> <port> <user> <pass> <outfile>");
      return;
    }
    String host = args[0];
    int port = Integer.parseInt(args[1]);
    String user = args[2];
    String pass = args[3];
    File outfile = new File(args[4]);

    Fox.appName = "BackupTool";
    Fox.appVersion = "" + TYPE.getVendorVersion();

    BFoxClientConnection conn = new BFoxClientConnection();
    conn.setRemoteHost(BHost.getHost(host), port);
    conn.setCredentials(new BUsernameAndPassword(user, BPassword.make(pass)));
        
    System.out.println("Connecting to " + host + ":" + port + "...");
    conn.connect();
    System.out.println("Connected!");

    System.out.println("Backing up...");
    // The channel is fetched by its "backup" name and cast to this class.
    BBackupChannel chan = (BBackupChannel)conn.getChannels().get("backup", TYPE);
    InputStream in = chan.backup(false);
    OutputStream out = new BufferedOutputStream(new FileOutputStream(outfile));
    // The backup stream is copied into the buffered file stream, which is closed so buffered bytes
    // are written before exit.
    BajaFileUtil.pipe(in, out);
    out.close();
    System.out.println("Backed up!");
    System.exit(0);
  }

  /**
   * Lexicon text used in client and server error messages.
   */
  private static Lexicon lex = Lexicon.make("backup");
}
