/*
 * Draws an analog clock sized to the smaller screen dimension and centred on the canvas, and
 * redraws it from the current time once a second. The constructor derives every radius and hand
 * length from the screen size once, then starts a timer whose task calls repaint. Each paint
 * clears the canvas, draws the face, ticks and labels, then the hour, minute and second hands. All
 * positions come from the two fixed-point lookup tables indexed by a minute position from 0 to 59,
 * and the MIDlet reads the timer field so it can cancel it on exit.
 */
package zendator;

import java.util.Calendar;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class DisplayScr extends Canvas implements CommandListener {

    private final static int WHITE = 0x00FFFFFF;
    private final static int BLACK = 0x00000000;
    private final static int RED = 0x00FF0000;
    private final static int BLUE = 0x000000FF;
    private final static int YELLOW = 0x00FFFF00;
    
    private final Command exitCommand;
    private final Command aboutCommand;
    private int screenWidth, screenHeight;
    private int clockDiameter, clockRadius;
    private int scaleDistance, minorScaleRadius, majorScaleRadius, labelDistance;
    private int centerSize, hoursHandWidth, minutesHandWidth, secondsHandWidth;
    private int secondsHandLength, minutesHandLength, hoursHandLength;
    private int clockCenterX, clockCenterY;
    private ZendaTor main;
    /**
     * Left package-visible so the MIDlet can cancel it in destroyApp; until then it keeps firing
     * repaints every second.
     */
    final Timer timer;

    /**
     * Sixty entries, one per minute mark, each a sine value multiplied by 10000 so lookups stay in
     * integer arithmetic; index 15 holds 10000 for the quarter turn, and callers divide their
     * products by 10000 to get pixels.
     */
    private final static int[] sin_Pi_div_30 = {
        0, 1045, 2079, 3090, 4067, 5000, 5878, 6691, 7431, 8090, 8660, 9135, 9511, 9781, 9945,
        10000,
        9945, 9781, 9511, 9135, 8660, 8090, 7431, 6691, 5878, 5000, 4067, 3090, 2079, 1045,
        0, -1045, -2079, -3090, -4067, -5000, -5878, -6691, -7431, -8090, -8660, -9135, -9511, -9781, -9945,
        -10000, 
        -9945, -9781, -9511, -9135, -8660, -8090, -7431, -6691, -5878, -5000, -4067, -3090, -2079, -1045};

    /**
     * Same scaling as the sine table, shifted so index 0 holds 10000; because callers subtract the
     * cosine term from the centre y, index 0 points straight up.
     */
    private final static int[] cos_Pi_div_30 = {
        10000, 
        9945, 9781, 9511, 9135, 8660, 8090, 7431, 6691, 5878, 5000, 4067, 3090, 2079, 1045,
        0, -1045, -2079, -3090, -4067, -5000, -5878, -6691, -7431, -8090, -8660, -9135, -9511, -9781, -9945,
        -10000,
        -9945, -9781, -9511, -9135, -8660, -8090, -7431, -6691, -5878, -5000, -4067, -3090, -2079, -1045,
        0,  1045, 2079, 3090, 4067, 5000, 5878, 6691, 7431, 8090, 8660, 9135, 9511, 9781, 9945};

    public DisplayScr(ZendaTor main) {
        
        this.main = main;
        
        // add exit and about commands
        setCommandListener(this);
        exitCommand = new Command("Exit", Command.EXIT, 1);
        aboutCommand = new Command("About", Command.SCREEN, 2);
        addCommand(exitCommand);
        addCommand(aboutCommand);
        
        screenWidth = getWidth();
        screenHeight = getHeight();
        
        // For a 176 by 208 screen: diameter 174, radius 86, tick distance 79, label distance 61,
        // and second, minute and hour hands of 71, 57 and 43 pixels, each hand shorter by radius /
        // 6.
        clockDiameter = Math.min(screenWidth, screenHeight) - 2;
        clockRadius = clockDiameter / 2 - 1;
        scaleDistance = 23 * clockRadius / 25;
        minorScaleRadius = 1;
        majorScaleRadius = 2;
        labelDistance = 5 * clockRadius / 7;
        centerSize = 10;
        hoursHandWidth = 6;
        minutesHandWidth = 4;
        secondsHandWidth = 1;
        secondsHandLength = 5 * clockRadius / 6;
        minutesHandLength = secondsHandLength - clockRadius / 6;
        hoursHandLength = minutesHandLength - clockRadius / 6;
        clockCenterX = screenWidth / 2;
        clockCenterY = screenHeight / 2;
        
        timer = new Timer();
        // The first run has no delay, so the clock appears at once, then repeats every 1000 ms;
        // the task only requests a repaint, and paint reads the time itself.
        timer.schedule(new RepaintTask(this), 0, 1000);
    }


    public void commandAction(Command c, Displayable d) {
        if (c == exitCommand)   ZendaTor.quitApp();
        if (c == aboutCommand)   main.showAbout();
    }
    
    protected void paint(Graphics g) {
        // Every frame redraws everything, so the whole canvas is cleared first to erase the
        // previous hand positions.
        g.setColor(WHITE);
        g.fillRect(0, 0, screenWidth, screenHeight);
        drawFace(g);
        Calendar cal = Calendar.getInstance();
        // HOUR is the 12-hour field (0 to 11), so hour * 5 stays within the 60-entry tables.
        int hour = cal.get(Calendar.HOUR);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);
        // The hour hand advances one mark per 12 minutes; at 3:30 the index is 15 + 2 = 17, and it
        // never exceeds 55 + 4 = 59.
        drawHour(hour * 5 + min / 12 + sec / (60 * 12), g);
        drawMinute(min + sec / 60, g);
        drawSecond(sec, g);
    }
    
    private void drawFace(Graphics g) {
        int x = (screenWidth - clockDiameter) / 2;
        int y = (screenHeight - clockDiameter) / 2;

        // Draw circle
        g.setColor(BLACK);
        g.drawArc(x, y, clockDiameter, clockDiameter, 0, 360);
        g.setColor(BLUE);
        g.fillArc(x, y, clockDiameter, clockDiameter, 0, 360);
        g.setColor(BLACK);
        // The centre dot is drawn before the hands so the hands paint over it.
        g.fillArc(clockCenterX - centerSize / 2, clockCenterY - centerSize / 2, centerSize, centerSize, 0, 360);

        for (int i = 0; i < 60; i++)
            drawScale(i, g);

        for (int i = 0; i < 12; i++)
            drawLabels(i, g);
    }
    
    // Draw a squere (centerX, centerY) as a center with width 2r
    private void drawSquere (int centerX, int centerY, int r, Graphics g) {
        int x, y;
        x = centerX - r;
        y= centerY - r;
        g.fillRect(x, y, 2 * r, 2 * r);
    }
    
    private void drawScale (int min, Graphics g) {
        int r;

        // Screen y grows downward, so the cosine term is subtracted; index 15 gives x = centre +
        // distance, the 3 o'clock position.
        int x = clockCenterX + scaleDistance * sin_Pi_div_30[min] / 10000;
        int y = clockCenterY - scaleDistance * cos_Pi_div_30[min] / 10000;
        // Every fifth mark (0, 5, ..., 55) is an hour mark and gets the larger square.
        if (min % 5 == 0) {
            r = majorScaleRadius;
        } else {
            r = minorScaleRadius;
        }
        g.setColor(YELLOW);
        drawSquere(x, y, r, g);
    }
    
    private void drawLabels (int i, Graphics g) {
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

        int x = clockCenterX + labelDistance * sin_Pi_div_30[i*5] / 10000;
        // The label is anchored at its top, so lifting y by half the font height centres the text
        // vertically on the computed point.
        int y = clockCenterY - labelDistance * cos_Pi_div_30[i*5] / 10000 - f.getHeight() / 2;
        String label="12";

        g.setColor(BLACK);
        g.setFont(f);
        // label for 12 is equal to "0"
        if (i > 0)
            label = Integer.toString(i);
        g.getFont().stringWidth(label);
        g.drawString(label,x,y, Graphics.HCENTER | Graphics.TOP);
    }
    
    private void drawHour (int h, Graphics g) {
        int x = clockCenterX + hoursHandLength *  sin_Pi_div_30[h] / 10000;
        int y = clockCenterY - hoursHandLength * cos_Pi_div_30[h] / 10000;
        g.setColor(BLACK);
        for (int i=0; i < hoursHandWidth; i++) {
            // Each pass draws one line offset along (cos, sin), which is perpendicular to the hand
            // direction; for width 6 the offsets run 3, 2, 1, 0, -1, -2, filling a band a few
            // pixels wide.
            g.drawLine(clockCenterX - (hoursHandWidth / 2 - i) * cos_Pi_div_30[h] / 10000, clockCenterY - (hoursHandWidth / 2 - i) * sin_Pi_div_30[h] / 10000, x - (hoursHandWidth / 2 - i) * cos_Pi_div_30[h] / 10000, y - (hoursHandWidth / 2 - i) * sin_Pi_div_30[h] / 10000);
        }
    }
    
    private void drawMinute (int m, Graphics g) {
        int x = clockCenterX + minutesHandLength *  sin_Pi_div_30[m] / 10000;
        int y = clockCenterY - minutesHandLength * cos_Pi_div_30[m] / 10000;
        g.setColor(BLACK);
        for (int i=0; i < minutesHandWidth; i++) {
            g.drawLine(clockCenterX - (minutesHandWidth / 2 - i) * cos_Pi_div_30[m] / 10000, clockCenterY - (minutesHandWidth / 2 - i) * sin_Pi_div_30[m] / 10000, x - (minutesHandWidth / 2 - i) * cos_Pi_div_30[m] / 10000, y - (minutesHandWidth / 2 - i) * sin_Pi_div_30[m] / 10000);
        }
    }
    
    private void drawSecond (int s, Graphics g) {
        int x = clockCenterX + secondsHandLength *  sin_Pi_div_30[s] / 10000;
        int y = clockCenterY - secondsHandLength *  cos_Pi_div_30[s] / 10000;
        g.setColor(RED);
        for (int i=0; i < secondsHandWidth; i++) {
            // With width 1 the loop runs once, drawing a single line from the centre to the tip.
            g.drawLine(clockCenterX - secondsHandWidth / 2 + i, clockCenterY - secondsHandWidth / 2 + i,  x - secondsHandWidth / 2 + i, y - secondsHandWidth / 2 + i);
        }
    }
}
