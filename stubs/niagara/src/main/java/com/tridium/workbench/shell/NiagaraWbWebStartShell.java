// Stand-in for Niagara's com.tridium.workbench.shell.NiagaraWbWebStartShell: the Workbench shell a Web Start window embeds; shows the ord it was started on and the ords it was sent to.
package com.tridium.workbench.shell;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class NiagaraWbWebStartShell
{
  /** Made by the boot host: the WbShellPanel (or applet) whose parameters the shell reads. */
  public static NiagaraWbWebStartShell make(Object host) { return new NiagaraWbWebStartShell(host); }

  protected NiagaraWbWebStartShell(Object host) { this.host = host; }

  /** The shell's Swing peer, mounted by the host. */
  public Component widgetSupport(Object arg)
  {
    if (peer == null)
    {
      String ord = getParameter("ord");
      current = ord != null ? ord : "station:|slot:/";
      history.add(current);
      peer = new JPanel(new BorderLayout());
      peer.setBackground(new Color(0xdde6f0));
      peer.setBorder(BorderFactory.createLineBorder(new Color(0x33557a), 2));
      header = new JLabel();
      header.setBorder(BorderFactory.createEmptyBorder(6, 8, 6, 8));
      lines = new DefaultListModel<>();
      peer.add(header, BorderLayout.NORTH);
      peer.add(new JScrollPane(new JList<>(lines)), BorderLayout.CENTER);
      refresh();
    }
    return peer;
  }

  public void appletStart() { started = true; refresh(); }
  public void appletStop() { started = false; refresh(); }

  /** The user's Workbench profile decorations, from the host parameters. */
  public boolean hasWebStartAddressBar() { return Boolean.parseBoolean(getParameter("wb_profile_address_bar")); }
  public boolean hasWebStartStatusBar() { return Boolean.parseBoolean(getParameter("wb_profile_status_bar")); }

  /** The page's history moved: show the ord it names. */
  public void onPopState(String ord)
  {
    if (ord != null && !ord.isEmpty()) { current = ord; history.add(ord); }
    refresh();
  }

  public boolean isStarted() { return started; }
  public String getCurrentOrd() { return current; }

  protected String getParameter(String name)
  {
    try { return (String)host.getClass().getMethod("getParameter", String.class).invoke(host, name); }
    catch (Exception e) { return null; }
  }

  private void refresh()
  {
    if (peer == null) return;
    SwingUtilities.invokeLater(() -> {
      header.setText("Workbench (" + getClass().getSimpleName() + ", " + (started ? "started" : "stopped") + ")  " + current);
      lines.clear();
      lines.addElement("user: " + getParameter("user"));
      lines.addElement("history:");
      for (String ord : history) lines.addElement("  " + ord);
    });
  }

  protected final Object host;
  private JPanel peer;
  private JLabel header;
  private DefaultListModel<String> lines;
  private volatile boolean started;
  private volatile String current;
  private final List<String> history = new CopyOnWriteArrayList<>();
}
