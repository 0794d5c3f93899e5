/*
 * Ends a Fifteen game at 77 points and changes vibration, sound and volume through the title, then
 * builds a second KoLinesApp and checks it starts with that best score and those settings.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/** Scores and settings outlive the MIDlet: a new one reads them back from Score.rms. */
public class PersistenceTest {

    @Test
    public void scoresAndSettingsAreReadBackAtStart() throws Exception {
        KoLinesApp app = Phone.start();
        Phone.choose(4);
        Phone.title.keyPressed(Phone.DOWN);
        KoLinesApp.MyCanvas board = (KoLinesApp.MyCanvas) Phone.choose(2);
        app.Score = 77;
        board.keyPressed(Phone.RIGHT_SOFT);
        board.gameMenu.keyPressed(Phone.FIRE);
        Phone.press("Yes");

        // A one-element array lets the Runnable hand out the MIDlet built on the display's event
        // thread; the sleep in Phone.current gives it time to run.
        final KoLinesApp[] restarted = new KoLinesApp[1];
        Display.getDisplay(app).callSerially(new Runnable() {
            public void run() {
                restarted[0] = new KoLinesApp();
            }
        });
        Phone.current();
        assertEquals(77, restarted[0].hiScore[1]);
        assertTrue(restarted[0].flVibration);
        assertFalse(restarted[0].flSound);
        assertEquals(40, restarted[0].iVol);
    }
}
