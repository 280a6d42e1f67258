/*
 * Migrates a bog file in two passes. The first pass parses it as XML, rewrites the type attributes
 * of bacws types to workstation or base BACnet types, and writes the result to a stub_ file next
 * to the input. The second pass decodes that stub file into components, runs the scanned and
 * doMigration hooks, moves the original to a preMigrate_ backup, and writes the station zipped at
 * the original path. Subclasses add their own element rewrites through doStub, and their component
 * handling through scanned and doMigration.
 */
package com.tridium.bacnetOws.migrate;

import java.io.File;
import java.util.LinkedList;

import javax.baja.file.BajaFileUtil;
import javax.baja.io.ValueDocDecoder;
import javax.baja.io.ValueDocEncoder;
import javax.baja.log.Log;
import javax.baja.nre.util.TextUtil;
import javax.baja.sys.BComponent;
import javax.baja.xml.XElem;

public class MigrateWsToOws
{
  public MigrateWsToOws(File input)
  {
    this.input = input;
    // The intermediate file sits beside the input as "stub_" plus its name and is removed when the
    // JVM exits.
    this.stubbed = new File(input.getParentFile(), "stub_" + input.getName());
    stubbed.deleteOnExit();

    // raise the sys.xml log severity while parsing and decoding the bog
    Log.getLog("sys.xml").setSeverity(Log.ERROR);
  }
  
////////////////////////////////////////////////////////////////
// Migrate
////////////////////////////////////////////////////////////////

  public final void migrate() throws Exception
  {
    log("\nMigrating " + input.getAbsolutePath() + " ...");
    // stubBog has to finish first, because migrateBog decodes the file that stubBog writes.
    stubBog();
    migrateBog();
  }
  
  protected void log(String msg)
  {
    System.out.println(msg);
  }
  
  private void stubBog() throws Exception
  {
    XElem bog = ((ValueDocDecoder.BogElement)new ValueDocDecoder(input).parse()).getXmlElement();
    LinkedList todo = new LinkedList();
    todo.add(bog);
    // Breadth-first walk from the root, so every element, the root included, passes through stub
    // once.
    while (!todo.isEmpty())
    {
      XElem elem = (XElem) todo.removeFirst();
      stub(elem);
      XElem[] children = elem.elems();
      for (int i = 0; i < children.length; i++) todo.add(children[i]);
    }

    bog.write(stubbed);
  }

  private void stub(XElem elem) throws Exception
  {
    // Elements without a "t" attribute are left as they are.
    String t = elem.get("t", null);
    if (t == null) return;
    // For example, "bacws:BacnetWsNetwork" splits into "bacws" and "BacnetWsNetwork". The
    // element's m becomes "bacOws=bacnetOws" and its t becomes "bacOws:BacnetOwsNetwork".
    String[] toks = TextUtil.split(t, ':');

    if ("bacws".equals(toks[0]))
    {
      // Workstation-specific types are mapped to bacOws types, and the device, stack and client
      // layer types to base bac types. Any other bacws type is left unchanged.
      if ("BacnetWsNetwork".equals(toks[1]))       stub(elem, MODULE_OWS, "bacOws:BacnetOwsNetwork");
      else if ("BacnetWsDeviceFolder".equals(toks[1])) stub(elem, MODULE_OWS, "bacOws:BacnetOwsDeviceFolder");
      else if ("LocalBacnetWsDevice".equals(toks[1]))  stub(elem, MODULE_OWS, "bacOws:LocalBacnetOwsDevice");
      else if ("BacnetWsDevice".equals(toks[1]))  stub(elem, MODULE_BAC, "bac:BacnetDevice");
      else if ("BacnetWsStack".equals(toks[1]))  stub(elem, MODULE_BAC, "bac:BacnetStack");
      else if ("BacnetWsClientLayer".equals(toks[1]))  stub(elem, MODULE_BAC, "bac:BacnetClientLayer");
    }
    else
    {
      // Only types outside the bacws module reach the doStub hook, which does nothing here.
      doStub(elem, toks[0], toks[1]);
    }
  }

  protected void stub(XElem elem, String moduleStr, String typeStr)
  {
    // m declares the prefix=module pair that the new t prefix refers to.
    elem.setAttr("m", moduleStr);
    elem.setAttr("t", typeStr);
  }
  
  protected void doStub(XElem elem, String module, String type) {}
  
  private void migrateBog() throws Exception
  {
    // Decodes the rewritten stub file, not the input, so the components already have the new
    // types.
    BComponent station = new ValueDocDecoder(stubbed).decodeDocument().asComponent();
    scanStubbedStation(station);
    doMigration();

    File parent = input.getParentFile();
    File preMig = new File(parent, "preMigrate_" + input.getName());
    // The original is moved away before encoding, so the backup keeps the pre-migration content
    // and the encoder creates a new file at the input path.
    BajaFileUtil.move(input, preMig);
    log("Backed up original bog as: " + preMig.getAbsolutePath());

    ValueDocEncoder encoder = new ValueDocEncoder(input);
    encoder.setZipped(true);
    // The encoder is closed even if encoding throws. The success message is printed only when
    // encoding returns.
    try { encoder.encodeDocument(station); log("Success! Migrated bog: " + input.getAbsolutePath()); } finally { encoder.close(); }
  }
 
  private void scanStubbedStation(BComponent station)
  {
    LinkedList todo = new LinkedList();
    todo.add(station);
    while (!todo.isEmpty())
    {
      BComponent c = (BComponent) todo.removeFirst();
      // A true result ends the whole scan (break, not skip). Since the default returns true, only
      // the root is visited unless a subclass overrides scanned.
      if (scanned(c)) break;

      BComponent[] children = c.getChildComponents();
      for (int i = 0; i < children.length; i++) todo.add(children[i]);
    }
    todo.clear();
  }

  protected boolean scanned(BComponent c) { return true; }
  protected void doMigration() throws Exception {}


////////////////////////////////////////////////////////////////
// Main
////////////////////////////////////////////////////////////////
  
  public static void main(String[] args) throws Exception
  {
    try
    {
      // usage exits with status 1, so no File is built without an argument. Any exception exits
      // with 2, and success exits with 0.
      if (args.length == 0) usage("Missing bog file argument");
      File input = new File(args[0]);
      migrate(input);
    }
    catch(Exception e)
    {
      e.printStackTrace();
      System.exit(2);
    }
    System.exit(0);
  }
  
  public static void usage(String msg)
  {
    if (msg != null) System.err.println("ERROR: " + msg);
    System.out.println(
      "  MigrateWsToOws <bog>" + "\n");
    System.exit(1);
  }
  
////////////////////////////////////////////////////////////////
// BacnetWs to BacnetOws
////////////////////////////////////////////////////////////////

  private static void migrate(File input) throws Exception
  {
    XElem bog = ((ValueDocDecoder.BogElement)new ValueDocDecoder(input).parse()).getXmlElement();

    LinkedList todo = new LinkedList();
    todo.add(bog);
    while (!todo.isEmpty())
    {
      XElem elem = (XElem) todo.removeFirst();
      XElem[] children = elem.elems();
      for (int i = 0; i < children.length; i++) todo.add(children[i]);
    }
    
    // The instance constructor sets up the stub path and log severity, then migrate runs both
    // passes.
    MigrateWsToOws migrator = new MigrateWsToOws(input);
    migrator.migrate();
  }
  
////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  protected static final String MODULE_OWS = "bacOws=bacnetOws";
  /**
   * Module values use the prefix=module form that stub writes into the "m" attribute.
   */
  protected static final String MODULE_BAC = "bac=bacnet";
  protected final File input;
  protected final File stubbed;

}
