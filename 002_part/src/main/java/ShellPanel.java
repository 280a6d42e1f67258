/*
 * Contract for creating a shell from its class, attaching its peer component, and exposing the
 * progress component and active state.
 */
import java.awt.Component;

public interface ShellPanel {
    public Object createShell(Class<?> shellClass) throws Exception;
    public void mountShellPeer(Object shell, Component peer);
    public Component getProgressComponent();
    public void shellStarted();
    public boolean isActive();
}
