/*
 * Entry point that builds the clock and about screens once and switches the display between them.
 * A static reference to the running instance lets either screen quit the application.
 */
package zendator;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ZendaTor extends MIDlet {

    private DisplayScr clockScreen;
    private About aboutScreen;
    private static ZendaTor instance;
    
    public ZendaTor() {
        instance = this;
        clockScreen = new DisplayScr(instance);
        aboutScreen = new About(instance);
    }
    
    public void showClock() {
        Display.getDisplay(this).setCurrent(clockScreen);
    }
    
    public void showAbout() {
        Display.getDisplay(this).setCurrent(aboutScreen);
    }
    
    public void startApp() {
        showClock();
    }
    
    public void pauseApp() {
    }
    
    public void destroyApp(boolean unconditional) {
        clockScreen.timer.cancel();
    }
    
    /**
     * Cancels the repaint timer before telling the platform that the MIDlet has finished.
     */
    public static void quitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
