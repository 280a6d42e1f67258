/*
 * Turns JNLP download service callbacks into the polled state that a
 * ProgressIndicator.ProgressManager reports. Each callback rewrites the message and the percentage
 * or failure flag, then calls the subclass's update hook to redraw. The fields are volatile, so a
 * thread reading them sees the latest callback writes. No logo or powered-by image is supplied,
 * and the JRE always counts as valid.
 */
import java.awt.Image;
import java.net.URL;

import javax.jnlp.DownloadServiceListener;

public abstract class JnlpDownloadListener implements DownloadServiceListener, ProgressIndicator.ProgressManager {
    protected volatile String message = "Loading...";
    protected volatile boolean loadFailed;
    protected volatile int loadingProgress;
    /**
     * Percent values are stored directly, so a total of 100 makes progress divided by total the
     * completed fraction.
     */
    protected static final int loadingTotal = 100;

    @Override
    public void downloadFailed(URL url, String version) {
        // With a null URL the previous message stays, but the failure flag is still set.
        if (url != null) {
            message = "Download failed: " + url.toExternalForm();
            if (version != null) {
                message += " version: " + version;
            }
        }
        loadFailed = true;
        update();
    }

    @Override
    public void progress(URL url, String version, long readSoFar, long total, int percent) {
        if (url != null) {
            message = url.toExternalForm();
        }
        this.loadingProgress = percent;
        update();
    }

    @Override
    public void upgradingArchive(URL url, String version, int patchPercent, int percent) {
        if (url != null) {
            message = "Upgrading Archive: " + url.toExternalForm();
        }
        this.loadingProgress = percent;
        update();
    }

    @Override
    public void validating(URL url, String version, long entry, long total, int percent) {
        if (url != null) {
            message = "Validating: " + url.toExternalForm();
            if (version != null) {
                message += " version: " + version;
            }
        }
        loadingProgress = percent;
        update();
    }

    @Override public Image getLogo() {
        return null;
    }
    
    @Override public Image getPoweredBy() {
        return null;
    }
    
    @Override
    public boolean isValidJre() {
        return true;
    }

    @Override public boolean isLoadFailed() {
        return loadFailed;
    }
    
    @Override public String getMessage() {
        return message;
    }

    @Override public int getLoadingTotal() {
        return loadingTotal;
    }
    
    @Override public int getLoadingProgress() {
        return loadingProgress;
    }
    
    protected abstract void update();

    /**
     * Clears failure and progress and notifies the subclass, so the display restarts from an empty
     * bar.
     */
    protected void reset() {
        message = "Loading";
        loadFailed = false;
        loadingProgress = 0;
        update();
    }
    
}
