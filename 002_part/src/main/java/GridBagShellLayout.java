/*
 * Builds a white Swing panel whose GridBagLayout starts with the browser container alone in cell
 * (1,1). It then rearranges that grid as a shell panel's peer is added in row 2, hidden, shown
 * again or removed. An optional vertical glue in row 3 takes up spare height when a row has a
 * fixed height. makeContainer must run first, because every other method uses the panel and layout
 * it creates. addShell must run before the hide, show and applet-sizing paths, which read the
 * stored shell panel. Orientation changes only fill and weights, never grid positions, and each
 * public change ends with revalidate and repaint.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;

import javax.swing.Box;
import javax.swing.JPanel;

class GridBagShellLayout implements ShellLayout {
    /**
     * BOTTOM lets the browser and shell stretch horizontally with no vertical weight, and it
     * enables the two fix…Dimension methods; any other value collapses the browser with no fill
     * when a sized shell is shown.
     */
    private enum ShellOrientation {
        FULL_CLIENT, BOTTOM
    }
    private Container browserContainer;
    private Container container;
    private WebStartShellPanel shellPanel;
    private GridBagLayout layout;
    private ShellOrientation orientation = ShellOrientation.FULL_CLIENT;
    /**
     * Filler in column 1, row 3; it is null whenever it is not in the container, which is how the
     * callers avoid adding a second one.
     */
    private Component glue;

    /**
     * The browser gets fill BOTH and weights of 1, so it takes the whole panel until a shell is
     * laid out; the caller must place the returned panel itself.
     */
    @Override public Container makeContainer(Container browserContainer) {
        this.browserContainer = browserContainer;
        this.layout = new GridBagLayout();
        this.container = new JPanel();
        container.setBackground(Color.white);
        container.setLayout(layout);
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        container.add(browserContainer, constraints);
        return container;
    }

    @Override public void addShell(WebStartShellPanel shellPanel) {
        this.shellPanel = shellPanel;
        configureLayoutToShowShell(true);
        container.revalidate();
        container.repaint();
    }

    /**
     * Hides before clearing the field because the hide path reads the peer from the panel stored
     * by addShell; passing true detaches that peer.
     */
    @Override public void removeShell(WebStartShellPanel shellPanel) {
        configureLayoutToHideShell(true);
        this.shellPanel = null;
        container.revalidate();
        container.repaint();
    }

    @Override
    public void setShellVisible(boolean visible) {
        if (visible) {
            configureLayoutToShowShell(false);
        } else {
            configureLayoutToHideShell(false);
        }
        container.revalidate();
        container.repaint();
    }
    
    /**
     * Weight 1 in both directions lets this row absorb the height that fixed-height rows above it
     * leave unused, keeping them at the top; it does nothing if glue already exists.
     */
    private void addVerticalGlue() {
        if (glue == null) {
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.fill = GridBagConstraints.BOTH;
            constraints.weightx = 1.0;
            constraints.weighty = 1.0;
            constraints.gridx = 1;
            constraints.gridy = 3;
            glue = Box.createVerticalGlue();
            container.add(glue, constraints);
        }
    }
    @Override
    public void fixBrowserDimension(int px) {
        // Takes effect only in BOTTOM orientation. With px = 200, the browser's minimum, maximum
        // and preferred heights are all 200, its preferred width is the screen width, and its
        // width stays free.
        if (orientation == ShellOrientation.BOTTOM) {
            int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
            this.browserContainer.setMaximumSize(new Dimension(Integer.MAX_VALUE, px));
            this.browserContainer.setMinimumSize(new Dimension(0, px));
            this.browserContainer.setPreferredSize(new Dimension(screenWidth, px));
            // Glue is added only when the shell peer also has an explicit maximum size, so
            // leftover height goes to row 3.
            if (shellPanel != null && shellPanel.getShellPeerContainer().isMaximumSizeSet() && glue == null) {
                addVerticalGlue();
            }
            container.revalidate();
            container.repaint();
        }
    }

    @Override
    public void fixAppletDimension(int px) {
        // Requires a stored shell panel; it pins the peer's height to px the same way
        // fixBrowserDimension pins the browser, with no vertical weight.
        if (orientation == ShellOrientation.BOTTOM) {
            int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
            Component shellPeerContainer = shellPanel.getShellPeerContainer();
            GridBagConstraints constraints = layout.getConstraints(shellPeerContainer);
            switch (orientation) {
                case BOTTOM:
                    shellPeerContainer.setMaximumSize(new Dimension(Integer.MAX_VALUE, px));
                    shellPeerContainer.setMinimumSize(new Dimension(0, px));
                    shellPeerContainer.setPreferredSize(new Dimension(screenWidth, px));
                    constraints.fill = GridBagConstraints.HORIZONTAL;
                    constraints.weightx = 1.0;
                    constraints.weighty = 0.0;
                    break;
                default:
                    shellPeerContainer.setMaximumSize(new Dimension(Integer.MAX_VALUE, px));
                    shellPeerContainer.setMinimumSize(new Dimension(0, px));
                    shellPeerContainer.setPreferredSize(new Dimension(screenWidth, px));
                    constraints.fill = GridBagConstraints.NONE;
                    constraints.weightx = 0.0;
                    constraints.weighty = 0.0;           
                    break;
            }
            // getConstraints hands back a copy, so the edited constraints apply only once written
            // back here.
            layout.setConstraints(shellPeerContainer, constraints);
            if (browserContainer.isMaximumSizeSet() && glue == null) {
                addVerticalGlue();
            }
            container.revalidate();
            container.repaint();
        }
    }    
    
    @Override
    public void setShellOrientationBottom() {
        orientation = ShellOrientation.BOTTOM;
    }

    @Override
    public void setShellOrientationFullClient() {
        orientation = ShellOrientation.FULL_CLIENT;
    }
    
    private void setGridCoordinatesForShell(GridBagConstraints constraints) {
        switch (orientation) {
            case BOTTOM:
            default:
                constraints.gridx = 1;
                constraints.gridy = 2;
                break;
        }
        
    }
    
    private void adjustBrowserConstraintsForShell() {
        // hide webview in some manner
        GridBagConstraints constraints = layout.getConstraints(browserContainer);
        // BOTTOM keeps the browser spanning the width with no vertical weight; other orientations
        // give it no fill and no weight, which, with the 0x0 preferred size set by the caller,
        // leaves it no space.
        switch (orientation) {
            case BOTTOM:
                constraints.fill = GridBagConstraints.HORIZONTAL;
                constraints.weightx = 1.0;
                constraints.weighty = 0.0;
                break;
            default:
                constraints.fill = GridBagConstraints.NONE;
                constraints.weightx = 0.0;
                constraints.weighty = 0.0;
                break;
        }        
        layout.setConstraints(browserContainer, constraints);
    }
    
    // Places the shell in the grid, sized from the applet's pixel dimensions,
    // and shrinks the browser to make room for it.
    private void configureLayoutToShowShell(boolean add) {
        // The add flag chooses between adding the peer as a new child and replacing the
        // constraints of a peer already in the container.
        GridBagConstraints shellConstraints = new GridBagConstraints();
        Component shellPeerContainer = shellPanel.getShellPeerContainer();
        setGridCoordinatesForShell(shellConstraints);
        shellConstraints.weightx = 1.0;
        shellConstraints.weighty = 1.0;
        // A zero-sized shell gets a 0x0 preferred size and no fill or weight, and the browser is
        // left untouched, so the browser keeps the whole area.
        if (shellPanel.isZeroSized()) {
            shellPeerContainer.setPreferredSize(new Dimension(0,0));
            shellConstraints.fill = GridBagConstraints.NONE;
            shellConstraints.weightx = 0.0;
            shellConstraints.weighty = 0.0;
            if (add) {
                container.add(shellPeerContainer, shellConstraints);
            } else {
                layout.setConstraints(shellPeerContainer, shellConstraints);
            }
        } else {
            int h = shellPanel.getAppletHeightPixels();
            int w = shellPanel.getAppletWidthPixels();
            // -1 means that dimension is unspecified. With w = 300 and h = -1, the peer gets fixed
            // width 300, the screen height as preferred height, fill VERTICAL and weighty 1. With
            // w = -1 and h = 250, it gets fill HORIZONTAL, weighty 0 and the glue row.
            if (h > -1 || w > -1) {
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                // set shellSize
                int maxWidth = w > -1 ? w : Integer.MAX_VALUE;
                int maxHeight = h > -1 ? h : Integer.MAX_VALUE;
                int minWidth = w > -1 ? w : 0;
                int minHeight = h > -1 ? h : 0;
                int prefWidth = w > -1 ? w : screenSize.width;
                int prefHeight = h > -1 ? h : screenSize.height;
                shellPeerContainer.setMaximumSize(new Dimension(maxWidth, maxHeight));
                shellPeerContainer.setMinimumSize(new Dimension(minWidth, minHeight));
                shellPeerContainer.setPreferredSize(new Dimension(prefWidth, prefHeight));
                if (h > -1 && w > -1) {
                    shellConstraints.fill = GridBagConstraints.NONE;
                } else if (w == -1) {
                    shellConstraints.fill = GridBagConstraints.HORIZONTAL;
                } else if (h == -1) {
                    shellConstraints.fill = GridBagConstraints.VERTICAL;
                }
                if (h > -1) {
                    shellConstraints.weighty = 0.0;
                    // The shell is fixed height so we create an empty resizable filler
                    if (glue == null) {
                        addVerticalGlue();
                    }
                }
            } else {
                shellConstraints.fill = GridBagConstraints.BOTH;
            }
            if (add) {
                container.add(shellPeerContainer, shellConstraints);
            } else {
                layout.setConstraints(shellPeerContainer, shellConstraints);
            }
            // Once a sized shell is shown, the browser asks for no space; its row grows only
            // through the weights set by adjustBrowserConstraintsForShell.
            this.browserContainer.setPreferredSize(new Dimension(0,0));
            this.browserContainer.setMaximumSize(new Dimension(0,0));
            adjustBrowserConstraintsForShell();            
        }
    }

    private void configureLayoutToHideShell(boolean remove) {
        // The glue is always removed first. remove = true detaches the peer; false keeps it as a
        // 0x0 child with no fill or weight, so it takes no room.
        Component shellContainer = shellPanel.getShellPeerContainer();
        if (glue != null) {
            container.remove(glue);
            glue = null;
        }
        if (remove) {
            container.remove(shellContainer);
        } else {
            shellContainer.setPreferredSize(new Dimension(0,0));
            shellContainer.setMaximumSize(null);
            shellContainer.setMinimumSize(new Dimension(0,0));
            GridBagConstraints shellConstraints = layout.getConstraints(shellContainer);
            shellConstraints.fill = GridBagConstraints.NONE;
            shellConstraints.weightx = 0.0;
            shellConstraints.weighty = 0.0;
            layout.setConstraints(shellContainer, shellConstraints);
        }
        browserContainer.setVisible(true);
        // Null sizes let the browser compute its own sizes again, and its constraints return to
        // the cell, fill and weights set in makeContainer.
        browserContainer.setPreferredSize(null);
        browserContainer.setMaximumSize(null);
        GridBagConstraints webViewConstraints = layout.getConstraints(browserContainer);
        webViewConstraints.gridx = 1;
        webViewConstraints.gridy = 1;
        webViewConstraints.fill = GridBagConstraints.BOTH;
        webViewConstraints.weightx = 1.0; 
        webViewConstraints.weighty = 1.0;  
        layout.setConstraints(browserContainer, webViewConstraints);
    }
}
