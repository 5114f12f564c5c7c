/*
 * Starts the ZendaTor MIDlet in MicroEmulator's headless host before each test, then checks its
 * clock screen and About form by reading the device's soft keys and by painting the clock into an
 * off-screen image. Pixel checks work out where the clock draws its marks, labels and hands from
 * the screen size, using the same trigonometry and integer truncation, so the expected points land
 * on exact pixels. Commands are fired through the MIDlet's display access, and each screen change
 * is awaited by polling. After each test the MIDlet is exited if it is still running.
 */
package zendator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.SoftButton;

/** ZendaTor's screens and commands, started by MicroEmulator's headless host and driven by its soft keys. */
public class ZendaTorTest {

    /**
     * Colours in 0xRRGGBB form with no alpha, to compare with what pixels() returns.
     */
    private static final int WHITE = 0xFFFFFF, BLACK = 0, RED = 0xFF0000, BLUE = 0x0000FF, YELLOW = 0xFFFF00;

    private ZendaTor midlet;
    private Display display;

    @Before
    public void start() throws Exception {
        // The system class loader is asked for, so the MIDlet's class is the one this test sees
        // and the cast on the next line holds.
        Headless.main(new String[] {"--appclassloader", "system", "zendator.ZendaTor"});
        midlet = (ZendaTor) MIDletBridge.getCurrentMIDlet();
        display = Display.getDisplay(midlet);
        // Waits for the clock and its two commands, so every test starts from the same screen.
        awaitScreen(DisplayScr.class, "Exit", "About");
    }

    @After
    public void exit() throws Exception {
        // The exit test ends the MIDlet itself, so Exit is pressed only while a MIDlet context
        // remains.
        if (MIDletBridge.getMIDletContext(midlet) != null) press("Exit");
    }

    @Test
    public void startShowsTheClockWithExitAndAbout() throws Exception {
        assertTrue(display.getCurrent() instanceof DisplayScr);
        assertEquals(Arrays.asList("Exit", "About"), softKeys());
    }

    @Test
    public void faceHasDialMarksAndLabels() {
        DisplayScr clock = (DisplayScr) display.getCurrent();
        int w = clock.getWidth(), h = clock.getHeight(), cx = w / 2, cy = h / 2;
        int r = radius(clock);
        int[] px = paint(clock);
        // Both corners lie outside the dial and must keep the white background.
        assertEquals(WHITE, px[0]);
        assertEquals(WHITE, px[w * h - 1]);
        // Marks 0, 15, 30 and 45, three pixels inside the radius, must be blue.
        for (int i = 0; i < 60; i += 15) assertEquals(BLUE, at(px, w, cx, cy, r - 3, i));
        int centre = 0;
        // Three of the four points near the centre are enough, so one can be covered by another
        // colour, such as a hand's.
        for (int i = 0; i < 60; i += 15) centre += at(px, w, cx, cy, 3, i) == BLACK ? 1 : 0;
        assertTrue("black centre", centre >= 3);
        for (int i = 0; i < 60; i++) {
            // Marks sit at 23/25 of the radius; with r = 100 that is 92, and mark 15 gives x = cx
            // + 92 and y = cy, since 92 times cos(pi/2) truncates to 0.
            int x = cx + offset(23 * r / 25, i, true), y = cy - offset(23 * r / 25, i, false);
            int yellow = 0;
            for (int dy = -3; dy <= 2; dy++)
                for (int dx = -3; dx <= 2; dx++) yellow += px[(y + dy) * w + x + dx] == YELLOW ? 1 : 0;
            // In the 6 by 6 window from -3 to +2 around each mark, five-minute marks need 16
            // yellow pixels and the rest 4; the two checks below also need the point and its
            // upper-left neighbour to be yellow.
            assertEquals("mark " + i, i % 5 == 0 ? 16 : 4, yellow);
            assertEquals("mark " + i, YELLOW, px[y * w + x]);
            assertEquals("mark " + i, YELLOW, px[(y - 1) * w + x - 1]);
        }
        // Each of the twelve labels sits at 5/7 of the radius and needs a black pixel within 6
        // pixels of its point.
        for (int i = 0; i < 12; i++)
            assertTrue("label " + i, near(px, w, cx + offset(5 * r / 7, i * 5, true), cy - offset(5 * r / 7, i * 5, false), 6, BLACK));
    }

    @Test
    public void handsShowTheTimeOfThePaint() {
        DisplayScr clock = (DisplayScr) display.getCurrent();
        int w = clock.getWidth(), cx = w / 2, cy = clock.getHeight() / 2;
        int r = radius(clock);
        Calendar before, after;
        int[] px;
        TimeZone zone = TimeZone.getDefault();
        // Calendar.getInstance below reads this default zone too, so the expected and painted
        // times share it; the finally block puts the JVM's zone back for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // the device's own zone, half an hour off UTC
        try {
            // Painting repeats until the second did not change during the paint, so the second
            // read before it is the one that was drawn.
            do {
                before = Calendar.getInstance();
                px = paint(clock);
                after = Calendar.getInstance();
            } while (before.get(Calendar.SECOND) != after.get(Calendar.SECOND));
        } finally {
            TimeZone.setDefault(zone);
        }
        int hour = before.get(Calendar.HOUR), min = before.get(Calendar.MINUTE);
        // With r = 60 the second, minute and hour hands are 50, 40 and 30 long; each is checked at
        // 4/5 of its length, within one pixel.
        int seconds = 5 * r / 6, minutes = seconds - r / 6, hours = minutes - r / 6;
        // The hour hand moves one mark per 12 minutes, so 3:30 points at mark 15 + 2 = 17.
        assertTrue("hour hand", along(px, w, cx, cy, 4 * hours / 5, hour * 5 + min / 12, BLACK));
        assertTrue("minute hand", along(px, w, cx, cy, 4 * minutes / 5, min, BLACK));
        assertTrue("second hand", along(px, w, cx, cy, 4 * seconds / 5, before.get(Calendar.SECOND), RED));
    }

    @Test
    public void clockRepaintsItselfEverySecond() throws Exception {
        int changes = 0;
        int[] last = null;
        // Samples the live display image every 50 ms for up to 3.5 s; the first frame counts as a
        // change because last starts null, so three changes need two repaints.
        for (long end = System.currentTimeMillis() + 3500; System.currentTimeMillis() < end && changes < 3; Thread.sleep(50)) {
            MutableImage screen = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
            // The display image can be null before the emulator has drawn anything.
            if (screen == null) continue;
            int[] now = pixels(screen);
            if (!Arrays.equals(now, last)) {
                changes++;
                last = now;
            }
        }
        assertEquals(3, changes);
    }

    @Test
    public void aboutShowsTheAboutForm() throws Exception {
        press("About");
        Form about = (Form) awaitScreen(About.class, "Exit", "OK");
        assertEquals("About ZendaTor", about.getTitle());
        StringBuffer text = new StringBuffer();
        // Every item is taken to be a StringItem, and their texts are compared as one string.
        for (int i = 0; i < about.size(); i++) text.append(((StringItem) about.get(i)).getText());
        assertEquals("Java Analog Clock (Yellow-Blue)\nVersion 1.0\n\nCopyright (c) 2003\nSample Software\n"
                + "www.sample-software.example\nAuthor: Alex Sample\n", text.toString());
    }

    @Test
    public void okReturnsToTheClock() throws Exception {
        press("About");
        awaitScreen(About.class, "Exit", "OK");
        press("OK");
        awaitScreen(DisplayScr.class, "Exit", "About");
    }

    @Test
    public void exitEndsTheMidletFromClockAndAbout() throws Exception {
        press("Exit");
        awaitEnded();
        start();
        press("About");
        awaitScreen(About.class, "Exit", "OK");
        press("Exit");
        awaitEnded();
    }

    @Test
    public void resumeShowsTheClockAgain() throws Exception {
        press("About");
        awaitScreen(About.class, "Exit", "OK");
        // Pauses and restarts the MIDlet as the host would; startApp must bring back the clock
        // even though About was showing.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        awaitScreen(DisplayScr.class, "Exit", "About");
    }

    private int[] paint(DisplayScr clock) {
        Image image = Image.createImage(clock.getWidth(), clock.getHeight());
        // Paints straight into an image, outside the display's own repaint cycle, so the test
        // decides when the time is read.
        clock.paint(image.getGraphics());
        return pixels(image);
    }

    /** The image's pixels as 0xRRGGBB, row by row. */
    private static int[] pixels(Image image) {
        int[] px = new int[image.getWidth() * image.getHeight()];
        image.getRGB(px, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        // Drops alpha so pixels compare with the 0xRRGGBB constants.
        for (int i = 0; i < px.length; i++) px[i] &= 0xFFFFFF;
        return px;
    }

    /** The dial's radius as the clock derives it from its screen. */
    private static int radius(DisplayScr clock) {
        // For a 176 by 208 screen: (176 - 2) / 2 - 1 = 86.
        return (Math.min(clock.getWidth(), clock.getHeight()) - 2) / 2 - 1;
    }

    /** The x (sine) or y (cosine) offset of a point at distance d towards minute mark i, cut as the clock cuts it. */
    private static int offset(int d, int i, boolean sine) {
        double a = Math.PI * i / 30;
        // The cast truncates toward zero: d = 10 at mark 40 gives 10 times sin(4pi/3), about
        // -8.66, so -8.
        return (int) (d * (sine ? Math.sin(a) : Math.cos(a)));
    }

    private static int at(int[] px, int w, int cx, int cy, int d, int i) {
        // The cosine is subtracted because screen y grows downward, so mark 0 points straight up.
        return px[(cy - offset(d, i, false)) * w + cx + offset(d, i, true)];
    }

    private static boolean along(int[] px, int w, int cx, int cy, int d, int i, int colour) {
        return near(px, w, cx + offset(d, i, true), cy - offset(d, i, false), 1, colour);
    }

    /**
     * Searches the square of side 2 * reach + 1; the point must lie at least reach pixels inside
     * the image, or the index wraps to another row or leaves the array.
     */
    private static boolean near(int[] px, int w, int x, int y, int reach, int colour) {
        for (int dy = -reach; dy <= reach; dy++)
            for (int dx = -reach; dx <= reach; dx++)
                if (px[(y + dy) * w + x + dx] == colour) return true;
        return false;
    }

    private List<String> softKeys() {
        List<String> labels = new ArrayList<String>();
        // Buttons with no command are skipped, and labels follow the device's soft button order.
        for (Object button : DeviceFactory.getDevice().getSoftButtons()) {
            Command command = ((SoftButton) button).getCommand();
            if (command != null) labels.add(command.getLabel());
        }
        return labels;
    }

    /** Presses the soft key that holds the command with this label, as the device does. */
    private void press(String label) {
        for (Object button : DeviceFactory.getDevice().getSoftButtons()) {
            Command command = ((SoftButton) button).getCommand();
            if (command != null && command.getLabel().equals(label)) {
                // Hands the command and current screen straight to the MIDlet's command handling,
                // with no key event.
                MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(command, display.getCurrent());
                return;
            }
        }
        throw new AssertionError("no soft key " + label + " in " + softKeys());
    }

    private Displayable awaitScreen(Class<?> screen, String... keys) throws InterruptedException {
        // Up to 100 tries of 50 ms, about 5 s; the assertions then say which condition still
        // failed.
        for (int i = 0; i < 100 && !(screen.isInstance(display.getCurrent()) && softKeys().equals(Arrays.asList(keys))); i++)
            Thread.sleep(50);
        assertTrue(screen.getSimpleName() + " current", screen.isInstance(display.getCurrent()));
        assertEquals(Arrays.asList(keys), softKeys());
        return display.getCurrent();
    }

    private void awaitEnded() throws InterruptedException {
        // An ended MIDlet loses its context, and the current MIDlet must no longer be this one.
        for (int i = 0; i < 100 && MIDletBridge.getMIDletContext(midlet) != null; i++) Thread.sleep(50);
        assertNull("MIDlet context", MIDletBridge.getMIDletContext(midlet));
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
