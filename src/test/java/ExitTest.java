import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit on the title menu ends the MIDlet (in a JVM of its own, since nothing runs after it). */
public class ExitTest {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        KoLinesApp app = Phone.start();
        assertNotNull(MIDletBridge.getMIDletContext(app));
        // RIGHT_SOFT on the title screen opens the title menu.
        Phone.title.keyPressed(Phone.RIGHT_SOFT);
        Phone.current();
        // UP wraps from the first item to the last one, Exit.
        Phone.title.aboutMenu.keyPressed(Phone.UP);
        Phone.title.aboutMenu.keyPressed(Phone.FIRE);
        // Gives the MIDlet time to end before its context is checked.
        Thread.sleep(200);
        assertNull(MIDletBridge.getMIDletContext(app));
    }
}
