// Stand-in for Niagara's javax.baja.ui.BDialog: a dialog window. The static open/confirm/error methods do not block:
// each records the dialog it shows in SHOWN (a run reads them back) and answers as a user would, with ANSWER.
package javax.baja.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.baja.gx.BImage;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDialog
  extends BWidgetShell
{
  public static final int OK = 0x01;
  public static final int CANCEL = 0x02;
  public static final int YES = 0x04;
  public static final int NO = 0x08;
  public static final int OK_CANCEL = OK | CANCEL;
  public static final int YES_NO = YES | NO;
  public static final String TITLE_ERROR = "Error";
  public static final String TITLE_CONFIRM = "Confirm";
  public static final String TITLE_MESSAGE = "Message";

  /** The dialogs shown so far, oldest first. */
  public static final List<BDialog> SHOWN = Collections.synchronizedList(new ArrayList<>());

  /** The button the user presses in the next dialogs: OK (a yes/no dialog takes it as YES). */
  public static volatile int ANSWER = OK;

  /** When set, acts as the user in each dialog before it answers (fills its fields, may press() another button). */
  public static volatile java.util.function.Consumer<BDialog> USER;

  public BDialog() { }

  public BDialog(BWidget owner, String title, Object content, int buttons, Throwable error)
  {
    this.owner = owner;
    this.title = title;
    this.buttons = buttons;
    this.error = error;
    this.contentWidget = content instanceof BWidget ? (BWidget)content : new BLabel(String.valueOf(content));
  }

  public static int open(BWidget owner, String title, Object content, int buttons) { return open(owner, title, content, buttons, null, null); }
  public static int open(BWidget owner, String title, Object content, int buttons, BImage icon, Throwable error)
  {
    return new BDialog(owner, title, content, buttons, error).show();
  }

  public static int message(BWidget owner, String title, Object msg) { return open(owner, title, msg, OK); }
  public static int confirm(BWidget owner, String title, Object msg) { return open(owner, title, msg, YES_NO); }
  public static int confirm(BWidget owner, String title, Object msg, int buttons) { return open(owner, title, msg, buttons); }
  public static final BImage ERROR_ICON = BImage.make("module://icons/x32/error.png");
  public static int info(BWidget owner, Object msg) { return open(owner, TITLE_MESSAGE, msg, OK); }
  public static int confirm(BWidget owner, Object msg) { return open(owner, TITLE_CONFIRM, msg, YES_NO); }
  /** A text prompt: the user's OK answers the text (its initial text here), a cancel null. */
  public static String prompt(BWidget owner, String text, Object msg, int columns) { return (open(owner, TITLE_MESSAGE, msg, OK_CANCEL) & (OK | YES)) != 0 ? text : null; }
  public static int error(BWidget owner, String title, Object msg) { return open(owner, title, msg, OK); }
  public static int error(BWidget owner, String title, Object msg, Throwable e) { return open(owner, title, msg, OK, null, e); }

  /** The last dialog shown, or null. */
  public static BDialog last() { synchronized (SHOWN) { return SHOWN.isEmpty() ? null : SHOWN.get(SHOWN.size() - 1); } }

  /** Shows the dialog: mounts its content, records it, lets USER act and answers at once with the button pressed. */
  public int show()
  {
    setContent(contentWidget);
    SHOWN.add(this);
    result = answer(buttons);
    if (USER != null) USER.accept(this);
    close();
    return result;
  }

  private static int answer(int buttons)
  {
    int a = ANSWER;
    if ((buttons & a) != 0) return a;
    if (a == OK && (buttons & YES) != 0) return YES;
    if (a == YES && (buttons & OK) != 0) return OK;
    return Integer.lowestOneBit(buttons);
  }

  public BWidget getOwner() { return owner; }
  public String getTitle() { return title; }
  public int getButtons() { return buttons; }
  public int getAnswer() { return result; }

  /** The user presses one of the dialog's buttons. */
  public void press(int button) { result = button; }

  /** The text the dialog shows: its content's texts. */
  public String getText()
  {
    StringBuilder sb = new StringBuilder();
    for (BWidget w : getContent().findWidgets(BWidget.class))
      if (!w.describe().isEmpty()) sb.append(sb.length() == 0 ? "" : "\n").append(w.describe());
    return sb.toString();
  }

  public String describe() { return title; }
  public String toString() { return title + ": " + getText(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDialog.class);

  private BWidget owner;
  private String title = "";
  private int buttons = OK;
  private Throwable error;
  private int result;
  private BWidget contentWidget;
}
