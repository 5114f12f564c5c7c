/*
 * Shows a text form describing the application, with Exit and OK commands. The form hands control
 * back to the MIDlet, which either quits the application or switches back to the clock screen.
 */
package zendator;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class About extends Form implements CommandListener {

    private final Command exitCommand;
    private final Command okCommand;
    private ZendaTor main;
    
    public About(ZendaTor main) {
        super("About ZendaTor");
        this.main = main;
        
        // fill content of form
        appendAbout();
        
        // add exit and ok command
        setCommandListener(this);
        exitCommand = new Command("Exit", Command.EXIT, 1);
        okCommand = new Command("OK", Command.SCREEN, 2);
        addCommand(exitCommand);
        addCommand(okCommand);
    }

    /**
     * Commands are matched by identity against the two instances created in the constructor, so
     * only those exact objects trigger an action.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == exitCommand)   ZendaTor.quitApp();
        if (c == okCommand)   main.showClock();
    }
    
    private void appendAbout() {
        append("Java Analog Clock (Yellow-Blue)\n");
        append("Version 1.0\n");
        append("\n");
        append("Copyright (c) 2003\n");
        append("Sample Software\n");
        append("www.sample-software.example\n");
        append("Author: Alex Sample\n");
    }
}
