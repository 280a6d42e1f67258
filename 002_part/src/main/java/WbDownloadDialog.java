/*
 * Download progress dialog: init() builds a message label, a 0 to 100 progress bar and a cancel
 * button, stacks them in one GridBagLayout column and packs the dialog, using localized strings
 * from WbWebStartApp with English fallbacks. A content length of -1 marks an unknown size, which
 * makes the bar indeterminate and makes updateProgressBarPercent ignore updates. The cancel
 * listener may be set before or after init and is attached to whichever button exists. complete()
 * hides and disposes the dialog once.
 */
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

public class WbDownloadDialog
  extends JDialog
{
  WbDownloadDialog(WbWebStartFrame owner)
  {
    super(owner);
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
  }
  
  public void init(String filename, long contentLength)
  {
    // complete is reset so a reused dialog can be completed again after a new init.
    complete = false;
    this.contentLength = contentLength;
    WbWebStartApp      env         = WbWebStartApp.instance();

    setTitle(env.getLexString("lexDownloadTitle", "Download"));
    setResizable(false);
    
    String msgTxt = MessageFormat.format(env.getLexString("lexDownloadMsg", "Downloading: {0}"), filename);

    createComponents(msgTxt, env.getLexString("lexCancel","Cancel"));
    configureComponentLayout();

    pack();
  }
  
  private void createComponents(String msgTxt, String cancelButtonTxt)
  {
    progressBar = new JProgressBar(0, 100);
    messageLabel = new JLabel(msgTxt);
    cancelButton = new JButton(cancelButtonTxt);
    
    // A listener set before init is attached here, since setCancelListener had no button to attach
    // it to then.
    if (cancelListener != null)
    {
      cancelButton.addActionListener(cancelListener);
    }
    
    // an unknown content length makes the progress indeterminate
    if (contentLength == -1L)
    {
      progressBar.setIndeterminate(true);
    }
  }
  

  private void configureComponentLayout()
  {
    Container contentPane = getContentPane();
    contentPane.setLayout(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.insets = new Insets(10,5,10,5);
    constraints.fill = GridBagConstraints.HORIZONTAL;
    contentPane.add(messageLabel, constraints);

    constraints.gridy = 1;
    constraints.insets = new Insets(0,5,5,5);
    constraints.fill = GridBagConstraints.HORIZONTAL;
    contentPane.add(progressBar, constraints);

    constraints.gridy = 2;
    constraints.fill = GridBagConstraints.NONE;
    contentPane.add(cancelButton, constraints);
  }
  
  public void setCancelListener(ActionListener cancelListener)
  {
    // Replacing a listener first detaches the old one, so the button does not fire both the old
    // and the new.
    if  (this.cancelListener != null)
    {
      clearCancelListener();
    }
    this.cancelListener = cancelListener;
    
    if (cancelButton != null)
    {
      cancelButton.addActionListener(cancelListener);
    }
  }
  
  public void clearCancelListener()
  {
    if ((cancelButton != null) && (cancelListener != null))
    {
      cancelButton.removeActionListener(cancelListener);
    }
    cancelListener = null;
  }

  public void updateProgressBarPercent(int percent)
  {
    // Values apply only for a known length; the bar model clamps them to 0 to 100, so 150 shows as
    // 100.
    if (contentLength > -1L)
    {
      progressBar.setValue(percent);
    }
  }
  
  public void complete()
  {
    // Only the first call hides and disposes; repeated calls do nothing.
    if (!complete)
    {
      setVisible(false);
      dispose();
      complete = true;
    }
  }
  
  /**
   * Starts at -1, meaning unknown size, until init supplies the real length.
   */
  private long    contentLength = -1L;
  private boolean complete;
  private ActionListener cancelListener;

  private JProgressBar progressBar;
  private JLabel messageLabel;
  private JButton cancelButton;

  private static final long serialVersionUID = 423100001L;
}
