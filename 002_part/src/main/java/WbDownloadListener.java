import java.awt.Container;

/**
 * WbDownloadListener
 */
public final class WbDownloadListener
  extends JnlpDownloadListener
{
  /**
   * The surface should always be a container but we pass it in as
   * an instance of object so that a class cast exception can be
   * reported for diagnostics when it is not.
   * @param surface the container object we draw the progress indicator in.
   */
  public WbDownloadListener(Object surface)
  {
    System.out.println("WbDownloadListener initializing: " + surface);
    try
    {
      // If the cast fails, container stays null, and later updates only log.
      this.container = (Container)surface;
      System.out.println("WbDownloadListener created: " + surface);
    }
    catch (ClassCastException cce)
    {
      System.out.println("WbDownloadListener error...");
      cce.printStackTrace();
      //Nothing can be done, the download will continue, just not show progress in the container...
    }
  }
  
  @Override
  protected void update()
  {
    System.out.println("WbDownloadListener Update: " + loadingProgress);
    if (container == null) return;
    
    System.out.println("WbDownloadListener Message: " + message);
    // The indicator is created lazily on the first update and added in the container's centre.
    if (progress == null)
    {
      progress = new ProgressIndicator(this);
      container.add("Center", progress);
      progress.setVisible(true);
      container.revalidate();
    }
    
    // Above 99 the indicator is removed. The field keeps its reference, so later updates never add
    // it back.
    if (loadingProgress > 99)
    {
      if (container != null && progress != null)
      { 
        container.remove(progress);
      }
    }
    container.repaint();
  }
  
  /** The container we draw into. */
  private Container container;
  /** The progress indicator shown in the container. */
  private volatile ProgressIndicator progress;
}
