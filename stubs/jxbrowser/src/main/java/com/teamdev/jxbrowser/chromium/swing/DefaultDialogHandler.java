// Stand-in for JxBrowser's swing DefaultDialogHandler: shows a page's dialogs with Swing option panes and choosers over a component.
package com.teamdev.jxbrowser.chromium.swing;

import com.teamdev.jxbrowser.chromium.CertificatesDialogParams;
import com.teamdev.jxbrowser.chromium.CloseStatus;
import com.teamdev.jxbrowser.chromium.ColorChooserParams;
import com.teamdev.jxbrowser.chromium.DialogHandler;
import com.teamdev.jxbrowser.chromium.DialogParams;
import com.teamdev.jxbrowser.chromium.FileChooserMode;
import com.teamdev.jxbrowser.chromium.FileChooserParams;
import com.teamdev.jxbrowser.chromium.PromptDialogParams;
import com.teamdev.jxbrowser.chromium.ReloadPostDataParams;
import com.teamdev.jxbrowser.chromium.UnloadDialogParams;
import java.awt.Color;
import java.awt.Component;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class DefaultDialogHandler implements DialogHandler
{
  public DefaultDialogHandler(Component owner) { this.owner = owner; }

  public void onAlert(DialogParams p) { JOptionPane.showMessageDialog(owner, p.getMessage(), p.getURL(), JOptionPane.INFORMATION_MESSAGE); }

  public CloseStatus onConfirmation(DialogParams p) { return ok(JOptionPane.showConfirmDialog(owner, p.getMessage(), p.getURL(), JOptionPane.OK_CANCEL_OPTION)); }

  public CloseStatus onPrompt(PromptDialogParams p)
  {
    Object text = JOptionPane.showInputDialog(owner, p.getMessage(), p.getURL(), JOptionPane.QUESTION_MESSAGE, null, null, p.getDefaultPrompt());
    if (text == null) return CloseStatus.CANCEL;
    p.setPromptText(text.toString());
    return CloseStatus.OK;
  }

  public CloseStatus onFileChooser(FileChooserParams p)
  {
    JFileChooser chooser = new JFileChooser();
    chooser.setMultiSelectionEnabled(p.getMode() == FileChooserMode.OpenMultiple);
    if (p.getMode() == FileChooserMode.OpenFolder) chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    int r = p.getMode() == FileChooserMode.Save ? chooser.showSaveDialog(owner) : chooser.showOpenDialog(owner);
    if (r != JFileChooser.APPROVE_OPTION) return CloseStatus.CANCEL;
    p.setSelectedFiles(chooser.isMultiSelectionEnabled() ? chooser.getSelectedFiles() : new java.io.File[] { chooser.getSelectedFile() });
    return CloseStatus.OK;
  }

  public CloseStatus onBeforeUnload(UnloadDialogParams p) { return ok(JOptionPane.showConfirmDialog(owner, p.getMessage(), "Leave page?", JOptionPane.OK_CANCEL_OPTION)); }

  /** The stand-in holds no client certificates to offer: the dialog lists the ones the server allows; none picked is a cancel. */
  public CloseStatus onSelectCertificate(CertificatesDialogParams p)
  {
    if (p.getCertificates() == null || p.getCertificates().isEmpty()) return CloseStatus.CANCEL;
    Object c = JOptionPane.showInputDialog(owner, "Select a certificate", "Certificates", JOptionPane.QUESTION_MESSAGE, null, p.getCertificates().toArray(), null);
    if (c == null) return CloseStatus.CANCEL;
    p.setSelectedCertificate((java.security.cert.X509Certificate)c);
    return CloseStatus.OK;
  }

  public CloseStatus onReloadPostData(ReloadPostDataParams p) { return ok(JOptionPane.showConfirmDialog(owner, "Send the form data again?", "Confirm", JOptionPane.OK_CANCEL_OPTION)); }

  public CloseStatus onColorChooser(ColorChooserParams p)
  {
    Color c = JColorChooser.showDialog(owner, "Color", p.getColor());
    if (c == null) return CloseStatus.CANCEL;
    p.setColor(c);
    return CloseStatus.OK;
  }

  private static CloseStatus ok(int r) { return r == JOptionPane.OK_OPTION ? CloseStatus.OK : CloseStatus.CANCEL; }

  private final Component owner;
}
