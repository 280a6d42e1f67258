/*
 * Hosts a browser content view in a Swing frame whose CardLayout switches between a "progress"
 * card and a "content" card. init sets size, layout, icon and title, then builds the view: a JX
 * view created by reflection when the app asks for it, otherwise or on failure an FX view.
 * openInTarget opens URLs in new frames or reuses named frames tracked in a static map shared by
 * every frame, and the close listener removes a frame's entry. Popup frames are built with
 * makeNewFrameForPopup, then initPopupFrame, then showPopupFrame.
 */
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class WbWebStartFrame extends JFrame {

	private static final long serialVersionUID = 423100001L;
	private String appTitle;
	private ImageIcon icon;
	private WbWebStartContentView view;

	private CardLayout cards;

	private ProgressIndicator progress;

	WbWebStartFrame(String title, ImageIcon imageIcon) {
		appTitle = title;
		icon = imageIcon;
	}
	
	void init(String url) throws Exception{
		
		// Set before pack() runs, so pack sizes the frame to 800x600.
		this.setPreferredSize(DEFAULT_DIMENSION);
		// Must come before createInitialView, because addContentView calls cards.show and cards is
		// only assigned here.
		createLayout();
		configureFrameIcon();
		this.setTitle(appTitle);
		createInitialView(url);
		pack();
	}

	private void configureFrameIcon() {
		if(icon != null){
			this.setIconImage(icon.getImage());
		} else {
			setDefaultIcon();
		}
	}

	private void setDefaultIcon() {
		ClassLoader cl = getClass().getClassLoader();
		// The image is read from the classpath through this class's loader.
		Image icon = Toolkit.getDefaultToolkit().createImage(cl.getResource("rc/x16/workbench.png"));
		setIconImage(icon);
	}

	private void createLayout() {
		cards = new CardLayout();
		this.getContentPane().setLayout(cards);
	}

	private void createInitialView(String location) {
		view = WbWebStartApp.instance().useJxBrowser() ? makeJxBrowserView() : makeFxBrowserView();
		view.initView(location);
		addContentView(view);
	}

	private WbWebStartContentView makeFxBrowserView() {
		return new WbWebStartContentViewFX(this);
	}

	private WbWebStartContentView makeJxBrowserView() {
		try {
			// Loaded by name and built through a constructor taking this frame; any failure, such
			// as a missing class or constructor, is printed and the FX view is used instead.
			Class<?> jxViewClass = Class.forName("WbWebStartContentViewJX");
			Constructor<?> ctor = jxViewClass.getConstructor(WbWebStartFrame.class);
			return (WbWebStartContentView) ctor.newInstance(this);
		} catch (Exception e) {
			System.err.println("ERROR: failed to instantiate JX browser view.");
			e.printStackTrace();
			return makeFxBrowserView();
		}
	}

	private void addContentView(WbWebStartContentView contentView) {
		// The view is added under the content card name and that card is shown, so it replaces
		// whatever card was visible.
		this.add(contentView, CONTENT_CARD_NAME);
		revalidate();
		cards.show(getContentPane(), CONTENT_CARD_NAME);
	}

	void updateTitle(WbWebStartContentView view) {
		String title = view.getTitle();
		// A null title leaves the frame title unchanged, an empty one restores the app title, and
		// any other gives "App - Page".
		if(title == null) return;
		if(title.isEmpty()){
			this.setTitle(appTitle);
		} else {
			this.setTitle(appTitle + " - " + title);
		}
	}

	void openInTarget(URL url, String name){
		try {
			if(name == null || name.isEmpty()){
				name = "_blank";
			}
			// "_blank" and unknown names get a new frame, but only non-blank names are registered.
			// For example, "help" opened twice creates a frame once and then reloads that frame,
			// while "_blank" always opens another window.
			if("_blank".equals(name) || !nameToWindowHash.containsKey(name)){
				WbWebStartFrame newFrame = new WbWebStartFrame(appTitle, icon);
				newFrame.init(url.toExternalForm());
				newFrame.setPreferredSize(DEFAULT_DIMENSION);
				newFrame.setLocationRelativeTo(null);
				setWindowListenerForNewFrame(newFrame);
				if(!("_blank".equals(name))){
					newFrame.setName(name);
					nameToWindowHash.put(name, newFrame);
				}
				newFrame.bringToFront();
			} else {
				WbWebStartFrame existingFrame = nameToWindowHash.get(name);
				existingFrame.view.loadURL(url);
				existingFrame.bringToFront();
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	private static void setWindowListenerForNewFrame(WbWebStartFrame newFrame) {
		// Closing is routed through the listener, which unregisters the frame's name before the
		// view closes the frame.
		newFrame.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		newFrame.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				String name = newFrame.getName();
				if(name != null){
					if(nameToWindowHash.containsKey(name)){
						nameToWindowHash.remove(name);
					}
				}
				newFrame.closeViewAndFrame();
			}	
		});
	}

	void closeViewAndFrame() {
		view.closeViewAndFrame();
	}

	private void bringToFront(){
		// Showing and raising run later on the Swing event thread.
		SwingUtilities.invokeLater(() -> {
			this.setVisible(true);
			this.toFront();
		});
	}

	protected WbWebStartFrame makeNewFrameForPopup() {
		return new WbWebStartFrame(appTitle, icon);
	}

	/**
	 * Takes an already built view instead of creating one; showPopupFrame must follow to add it,
	 * pack and show the frame.
	 */
	protected void initPopupFrame(WbWebStartContentView newView) {
		this.setPreferredSize(DEFAULT_DIMENSION);
		createLayout();
		configureFrameIcon();
		updateTitle(newView);
		this.view = newView;
	}

	protected void showPopupFrame() {
		addContentView(view);
		pack();
		setWindowListenerForNewFrame(this);
		setLocationRelativeTo(null);
		bringToFront();
	}

	static protected final Dimension DEFAULT_DIMENSION = new Dimension(800,600);
	private static final String PROGRESS_CARD_NAME = "progress";
	private static final String CONTENT_CARD_NAME = "content";
	/**
	 * Static, so target names are shared across all frames; entries are added only in
	 * openInTarget.
	 */
	private static HashMap<String, WbWebStartFrame> nameToWindowHash = new HashMap<>();

	public void addProgressIndicator(ProgressIndicator progress) {
		this.progress = progress;
		getContentPane().add(progress, PROGRESS_CARD_NAME);
		revalidate();
		cards.show(getContentPane(), PROGRESS_CARD_NAME);
	}

	public void removeProgressIndicator() {
		// The content card is shown first, so removing the progress card never leaves an empty
		// display.
		cards.show(getContentPane(), CONTENT_CARD_NAME);
		if(progress != null){
			getContentPane().remove(progress);
			progress = null;
		}
	}


}
