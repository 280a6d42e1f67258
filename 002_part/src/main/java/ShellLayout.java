/*
 * Contract for arranging the browser container and a shell peer: makeContainer wraps the browser
 * first, and later calls add, show, hide, remove or fix the size of the shell.
 */
import java.awt.Container;

interface ShellLayout {
    // These methods control view re-layout for installing/uninstalling shells.
    Container makeContainer(Container browserContainer);
    void addShell(WebStartShellPanel shellPanel);
    void removeShell(WebStartShellPanel shellPanel);
    void setShellVisible(boolean visible);
    
    void setShellOrientationBottom();
    
    void setShellOrientationFullClient();
    
    void fixBrowserDimension(int px);
    
    void fixAppletDimension(int px);
}
