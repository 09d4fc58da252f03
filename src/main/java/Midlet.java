/*
 * MIDlet entry point: startApp creates and initialises the GameCanvas once and shows it. run
 * repaints the canvas about every 5 ms, skipping states 7, 9 and 10, until the canvas reports it
 * is stopped. destroyApp stops the canvas, which ends that loop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet
  extends MIDlet
  implements Runnable
{
  private GameCanvas canvas;
  
  public void startApp()
  {
    // After a pause, startApp reuses the existing canvas instead of building a new one.
    if (this.canvas == null)
    {
      this.canvas = new GameCanvas(this);
      this.canvas.init();
    }
    Display.getDisplay(this).setCurrent(this.canvas);
  }
  
  public void pauseApp() {}
  
  public void destroyApp(boolean unconditional)
  {
    this.canvas.stop();
  }
  
  public void run()
  {
    while (!this.canvas.isStopped())
    {
      if ((this.canvas.state != 10) && 
        (this.canvas.state != 9) && (this.canvas.state != 7))
      {
        this.canvas.repaint();
        // Waits for the paint to finish before sleeping.
        this.canvas.serviceRepaints();
      }
      try
      {
        Thread.sleep(5L);
      }
      catch (Exception e) {}
    }
  }
}
