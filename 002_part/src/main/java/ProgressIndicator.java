/*
 * Paints a loading screen from a ProgressManager that it polls on every paint. The screen has a
 * white background, an optional logo above the vertical midline, an optional powered-by image
 * below it, a status line, the manager's current message and a rounded progress bar. update is
 * overridden to call paint directly, since paint fills the whole background itself. main is a demo
 * whose timer advances a counter every 100 ms and repaints the frame.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.RoundRectangle2D;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComponent;
import javax.swing.JFrame;

public final class ProgressIndicator extends JComponent {

    /**
     * A loading total of 0 or less hides the bar, null images are skipped, and a null message is
     * drawn as an empty string.
     */
    public interface ProgressManager {
        public Image getLogo();
        public Image getPoweredBy();
        public boolean isValidJre();
        public boolean isLoadFailed();
        public String getMessage();
        public int getLoadingTotal();
        public int getLoadingProgress();
    }

    private ProgressManager manager;

	private static final long serialVersionUID = -6185694643930482258L;

	public ProgressIndicator(ProgressManager manager) {
        this.manager = manager;
	}

    @Override
    public void update(Graphics g) {
        paint(g);
    }

	@Override
	public void paint(Graphics g) {
		FontMetrics fm = g.getFontMetrics();
		int fh = fm.getHeight();
		int w = getWidth();
		int h = getHeight();
		// Everything is laid out from this midline: the logo's bottom sits 2 pixels above it and
		// the powered-by image's top 2 pixels below.
		int hmid = h / 2;

		g.setColor(Color.white);
		g.fillRect(0, 0, w, h);

		int lx = 0;
		int ly = 0;
		Image logo = manager.getLogo();
        if (logo != null) {
            int lw = logo.getWidth(this);
            int lh = logo.getHeight(this);
            lx = (w - lw) / 2; // center image horizontally
            ly = hmid - lh - 2; // align above half-way mark
        }

        int px = 0;
        int py = hmid + 2;
        int ph = 0;
        Image poweredBy = manager.getPoweredBy();
        if (poweredBy != null) {
            int pw = poweredBy.getWidth(this);
            ph = poweredBy.getHeight(this);
            px = (w - pw) / 2;
        }

		String about = "";
        if (manager.isValidJre()) {
            about = "Loading (this can take several minutes depending on connection speed)";
        }
        // Checked second, so the failure text replaces the loading text; when neither condition
        // holds, the line is empty.
        if (manager.isLoadFailed()) {
            about = "Unable to load applet.";
        }
        // Clamped at 0, so text wider than the component starts at the left edge instead of at a
        // negative x.
        int ax = Math.max(0, (w - fm.stringWidth(about)) / 2) ;
		// Each baseline sits one font height plus 4 pixels below the previous item. With h = 600,
		// fh = 16 and no powered-by image: py = 302, ay = 322, my = 342, and the bar top sy = 362.
		int ay = py + ph + 4 + fh;

        String newMessage = manager.getMessage();
        if (newMessage == null)
            newMessage = "";
		int mx = Math.max(0, (w - fm.stringWidth(newMessage)) / 2);
		int my = ay + 4 + fh;

		// The bar is a quarter of the width, centered: with w = 800, sw = 200 and sx = 300; with
		// fh = 16 its height is 12.
		int sx = (w - (w / 4)) / 2;
		int sy = my + 4 + fh;
		int sw = w / 4;
		int sh = 3 * fh / 4;

		if (logo != null) {
			g.drawImage(logo, lx, ly, this);
		}
        if (poweredBy != null) {
            g.drawImage(poweredBy, px, py, this);
        }

		g.setColor(Color.black);
		g.drawString(about, ax, ay);
        g.drawString(newMessage, mx, my);

        int loadingTotal = manager.getLoadingTotal();
        int loadingProgress = manager.getLoadingProgress();
		if (loadingTotal > 0) {
			float complete = (float) loadingProgress / (float) loadingTotal;
			// Progress above the total is capped at a full bar; progress 50 of 100 fills 100 of
			// 200 pixels.
			if (complete > 1) {
				complete = 1;
			}
			Graphics2D g2 = (Graphics2D) g;
			RoundRectangle2D rect = new RoundRectangle2D.Float(sx, sy, sw, sh, 4, 4);
			g2.setColor(new Color(90, 90, 90));
			g2.fill(rect);
			g2.setColor(new Color(0, 136, 206));
			g2.fill(new RoundRectangle2D.Float(sx, sy, (int) (sw * complete), sh, 4, 4));
			g2.draw(rect);
		}
	}

    public static void main(String[] args) {
        JFrame frame = new JFrame();
        AtomicInteger count = new AtomicInteger(0);
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The counter runs 10, 20, up to 100, and the step to 110 resets it to 0.
                count.set(count.get() + 10);
                if (count.get() > 100)
                    count.set(0);
                frame.repaint();
            }
        }, 0, 100);
        frame.setLayout(new BorderLayout());
        frame.setContentPane(new ProgressIndicator(new ProgressManager() {
            @Override
            public Image getLogo() {
                return null;
            }

            @Override
            public Image getPoweredBy() {
                return null;
            }

            @Override
            public boolean isValidJre() {
                return true;
            }

            @Override
            public boolean isLoadFailed() {
                return false;
            }

            @Override
            public String getMessage() {
                return "Test Progress";
            }

            @Override
            public int getLoadingTotal() {
                return 100;
            }

            @Override
            public int getLoadingProgress() {
                return count.get();
            }
        }));
        frame.setBounds(0, 0, 800, 600);
        frame.setVisible(true);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }
}
