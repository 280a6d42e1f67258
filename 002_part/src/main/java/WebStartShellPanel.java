/*
 * Declares the shell panel operations used by the web start frame: lifecycle, applet size, profile
 * flags and popstate handling. make builds the implementation with the reflective call shown,
 * passing the view, parameters and size strings through unchanged.
 */
import java.awt.Component;
import java.util.HashMap;

public interface WebStartShellPanel extends ShellPanel {

	void init();

	void stop();
	
	int getAppletHeightPixels();

	int getAppletWidthPixels();

	boolean isZeroSized();

	Component getShellPeerContainer();

	void makeWbShellAsync();

	boolean shellProfileHasAddressBar();

	boolean shellProfileHasStatusBar();

	void onPopState(String url);

	static WebStartShellPanel make(WbWebStartContentView view, HashMap<String, String> parameters,
			String appletWidth, String appletHeight) throws Exception {
		// WbShellPanel is looked up and invoked by reflection
		return (WebStartShellPanel) Class.forName("WbShellPanel")
				.getDeclaredMethod("make", WbWebStartContentView.class, HashMap.class, String.class, String.class)
				.invoke(null, view, parameters, appletWidth, appletHeight);
	}
}
