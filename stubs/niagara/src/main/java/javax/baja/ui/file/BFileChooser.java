// Stand-in for Niagara's javax.baja.ui.file.BFileChooser: Workbench's file dialog. show() does not block: it records the
// dialog in SHOWN and answers as the user would: a save picks its default name in ANSWER_DIR (the file is created, as the
// dialog's ord must resolve), an open picks ANSWER_FILES; with no answer set the user cancels (no ords).
package javax.baja.ui.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;

public class BFileChooser
  extends BDialog
{
  public static final List<BFileChooser> SHOWN = Collections.synchronizedList(new ArrayList<>());
  public static volatile File ANSWER_DIR;
  public static volatile List<File> ANSWER_FILES = new ArrayList<>();

  public static BFileChooser makeSave(BWidget owner) { return new BFileChooser(owner, true); }
  public static BFileChooser makeOpen(BWidget owner) { return new BFileChooser(owner, false); }

  private BFileChooser(BWidget owner, boolean save) { this.owner = owner; this.save = save; }

  public void setDefaultFileName(String name) { defaultFileName = name; }
  public String getDefaultFileName() { return defaultFileName; }

  public BOrd[] show(boolean multi)
  {
    SHOWN.add(this);
    List<BOrd> ords = new ArrayList<>();
    if (save && ANSWER_DIR != null)
    {
      File f = new File(ANSWER_DIR, defaultFileName == null ? "untitled" : defaultFileName);
      try { f.getParentFile().mkdirs(); f.createNewFile(); }
      catch (IOException e) { throw new RuntimeException(e); }
      ords.add(BOrd.make("file:" + f.getAbsolutePath()));
    }
    else if (!save)
      for (File f : ANSWER_FILES) { ords.add(BOrd.make("file:" + f.getAbsolutePath())); if (!multi) break; }
    return ords.toArray(new BOrd[0]);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFileChooser.class);

  private final BWidget owner;
  private final boolean save;
  private String defaultFileName;
}
