package zendator;

import java.util.TimerTask;

/**
 * Runs on the Timer thread; repaint only asks for a paint, which happens later.
 */
class RepaintTask extends TimerTask {

    private final DisplayScr screen;

    /**
     * Constructs a new RepaintTask.
     *
     * @param screen the screen to repaint
     */
    RepaintTask(DisplayScr screen) {
        this.screen = screen;
    }

    /**
     * Repaints the screen.
     */
    public void run() {
        screen.repaint();
    }
}
