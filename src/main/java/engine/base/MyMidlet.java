/*
 * Base MIDlet that owns the single GameCanvas2, keeps itself in a static instance, and switches
 * the display between that canvas and other Displayables. The constructor creates the canvas and
 * startApp makes it current. showGameCanvas returns to the canvas after another screen was shown,
 * and commandAction handles the commands of a log form.
 */
package engine.base;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import unnamed.GraphicsUtil;

public class MyMidlet extends MIDlet implements CommandListener {
    public static MyMidlet instance;
    public GameCanvas2 gameCanvas;
    private Form logForm;
    private Command backCommand;
    private Command clearCommand;
    public Display display;

    public MyMidlet() {
        // Stored first so that code elsewhere can reach the MIDlet through instance.
        instance = this;
        this.display = Display.getDisplay(this);
        this.gameCanvas = new GameCanvas2();
    }

    public void startApp() {
        Display dis = Display.getDisplay(this);
        dis.setCurrent(this.gameCanvas);
    }

    public final void showGameCanvas() {
        Display.getDisplay(this).setCurrent(this.gameCanvas);
        // Full-screen mode is set again each time the canvas comes back.
        GameCanvas2 gc = this.gameCanvas;
        ((Canvas) gc).setFullScreenMode(true);
    }

    public final void showScreen(Displayable d) {
        Display.getDisplay(this).setCurrent(d);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public void commandAction(Command c, Displayable d) {
        Form log;
        // Every command is logged together with the Displayable it came from, before it is
        // handled.
        GraphicsUtil.log(new StringBuffer(" commandAction     ").append(d).toString());
        // Only commands from the log form are acted on: backCommand returns to the canvas and
        // clearCommand empties the form.
        if (d == this.logForm) {
            if (c == this.backCommand) {
                showGameCanvas();
            } else if (c == this.clearCommand) {
                MyMidlet mm = this;
                // Builds the form on first use, adding clear as an OK-type command (type 4) and
                // back as a BACK-type command (type 2), with this MIDlet as the listener.
                if (mm.logForm == null) {
                    mm.logForm = new Form("LOG", null);
                    log = mm.logForm;
                    mm = this;
                    if (mm.clearCommand == null) {
                        mm.clearCommand = new Command("\u6e05\u9664", 4, 0);
                    }
                    log.addCommand(mm.clearCommand);
                    log = mm.logForm;
                    if (mm.backCommand == null) {
                        mm.backCommand = new Command("\u8fd4\u56de", 2, 0);
                    }
                    log.addCommand(mm.backCommand);
                    mm.logForm.setCommandListener(mm);
                }
                mm.logForm.deleteAll();
            }
        }
    }
}
