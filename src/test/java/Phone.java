import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * The phone for the tests: starts the MIDlet once in this JVM as MicroEmulator's Headless does,
 * and presses its keys and commands.
 */
class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static KoLinesApp app;
    static KoLinesApp.AboutCanvas title;

    static KoLinesApp start() throws Exception {
        // The MIDlet starts once per JVM, and every test class shares it, board and screens
        // included.
        if (app == null) {
            // Set before the start, so the MIDlet runs as on a MIDP-2.0 phone.
            System.setProperty("microedition.profiles", "MIDP-2.0");
            // main returns before the MIDlet is ready, so the loop waits for KoLines.App and its
            // thread.
            Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad",
                "target/classes/META-INF/MANIFEST.MF", "KoLinesApp"});
            while (KoLines.App == null || KoLines.App.aThread == null) Thread.sleep(20);
            app = KoLines.App;
            title = (KoLinesApp.AboutCanvas) current();
        }
        return app;
    }

    /** The screen shown once the last key has taken effect. */
    static Displayable current() throws InterruptedException {
        Thread.sleep(200);
        return Display.getDisplay(app).getCurrent();
    }

    /** Opens the title menu from the title screen and chooses an item with FIRE. */
    static Displayable choose(int item) throws Exception {
        // Starts from the title, whatever screen the last test left.
        Display.getDisplay(app).setCurrent(title);
        current();
        title.keyPressed(LEFT_SOFT);
        current();
        // Items count from 0: About, KoLines, Fifteen, Blockage, vibration, sound, Exit.
        for (int i = 0; i < item; i++) title.aboutMenu.keyPressed(DOWN);
        title.aboutMenu.keyPressed(FIRE);
        return current();
    }

    /**
     * Clears cells 1..Size only; index 0 is left as it is.
     */
    static void empty() {
        for (int x = 1; x <= app.Size; x++)
            for (int y = 1; y <= app.Size; y++) app.Status[x][y] = 0;
    }

    /** Moves the cursor to a cell and presses FIRE there, then waits for the turn to end. */
    static void fire(KoLinesApp.MyCanvas board, int x, int y) throws InterruptedException {
        app.SelX = x;
        app.SelY = y;
        board.keyPressed(FIRE);
        Thread.sleep(100);
        // Blocks until whatever holds aThread's monitor lets go; the sleep lets the turn take it
        // first.
        synchronized (app.aThread) {}
    }

    /** Chooses the command of the current screen that shows this label. */
    static Displayable press(String label) throws InterruptedException {
        Displayable shown = current();
        Vector commands = MIDletBridge.getMIDletAccess(app).getDisplayAccess().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            // Calls commandAction directly for every command with this label, and for none if no
            // label matches.
            if (command.getLabel().equals(label)) app.commandAction(command, shown);
        }
        return current();
    }

    static String text(Form form) {
        String text = "";
        for (int i = 0; i < form.size(); i++)
            if (form.get(i) instanceof StringItem) text += ((StringItem) form.get(i)).getText();
        return text;
    }

    static int balls() {
        int count = 0;
        for (int x = 1; x <= app.Size; x++)
            for (int y = 1; y <= app.Size; y++) if (app.Status[x][y] != 0) count++;
        return count;
    }
}
