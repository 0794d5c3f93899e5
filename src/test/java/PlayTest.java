/*
 * Drives the one MIDlet that Phone starts through its title menu, the About form, each of the
 * three games, the game menu and the settings, checking the screens, cells, score and settings
 * each step leaves. Boards are emptied and seeded by hand through Status, where a cell holds ten
 * times a colour plus the ball's number. Phone.fire and Phone.current sleep so that each key or
 * command has taken effect before its assertion runs.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

import org.junit.BeforeClass;
import org.junit.Test;

/** What a player does, each through the keys, menus and commands that a player uses. */
public class PlayTest {
    static KoLinesApp app;

    @BeforeClass
    public static void start() throws Exception {
        app = Phone.start();
    }

    @Test
    public void startShowsTheTitleMenuThatWrapsChoosesAndGoesBack() throws Exception {
        assertEquals("1.0.0", app.getAppProperty("MIDlet-Version"));
        Display.getDisplay(app).setCurrent(Phone.title);
        Phone.current();
        Phone.title.keyPressed(Phone.RIGHT_SOFT);
        MenuCanvas menu = (MenuCanvas) Phone.current();
        // Seven items with Exit last, so UP from the first item wraps to index 6 and DOWN from
        // there wraps back to 0.
        assertEquals("Exit", menu.sMenu[6]);
        menu.keyPressed(Phone.UP);
        assertEquals(6, menu.getSelectedIndex());
        menu.keyPressed(Phone.DOWN);
        assertEquals(0, menu.getSelectedIndex());
        // RIGHT_SOFT in the title menu goes back to the title; LEFT_SOFT there opens the menu
        // again, and LEFT_SOFT in the menu chooses the selected first item, About.
        menu.keyPressed(Phone.RIGHT_SOFT);
        assertSame(Phone.title, Phone.current());
        Phone.title.keyPressed(Phone.LEFT_SOFT);
        menu.keyPressed(Phone.LEFT_SOFT);
        assertEquals("About", Phone.current().getTitle());
    }

    @Test
    public void aboutShowsThePicturesAndCreditsAndBackReturns() throws Exception {
        Form about = (Form) Phone.choose(0);
        assertTrue(about.get(0) instanceof ImageItem);
        assertTrue(about.get(2) instanceof ImageItem);
        // Phone.text joins only the StringItems, so the two images add nothing to the string.
        assertTrue(Phone.text(about).contains("Version: 1.0.0\nE-mail: "));
        assertSame(Phone.title, Phone.press("Back"));
    }

    @Test
    public void koLinesSelectsMovesAndClearsALineOfFour() throws Exception {
        KoLinesApp.MyCanvas board = (KoLinesApp.MyCanvas) Phone.choose(1);
        assertEquals(5, Phone.balls());
        board.keyPressed(Phone.RIGHT);
        board.keyPressed(Phone.DOWN);
        board.keyPressed('9');
        board.keyPressed('7');
        board.keyPressed('3');
        assertEquals(3, app.SelX);
        assertEquals(3, app.SelY);
        board.keyPressed('1');
        board.keyPressed(Phone.LEFT);
        board.keyPressed(Phone.UP);
        assertEquals(1, app.SelX);
        assertEquals(1, app.SelY);

        Phone.empty();
        // Colour-1 balls numbered 1, 2 and 3 on row 1 and a fourth at (4,3); moving it into the
        // gap at (4,1) makes a row of four.
        app.Status[1][1] = 11;
        app.Status[2][1] = 12;
        app.Status[3][1] = 13;
        app.Status[4][3] = 11;
        app.Status[8][8] = 25;
        // FIRE on a ball selects it, FIRE on it again drops the selection, and FIRE on another
        // ball moves the selection there.
        Phone.fire(board, 4, 3);
        assertEquals(4, app.SourceX);
        Phone.fire(board, 4, 3);
        assertEquals(0, app.SourceX);
        Phone.fire(board, 4, 3);
        Phone.fire(board, 8, 8);
        assertEquals(8, app.SourceX);
        Phone.fire(board, 4, 3);
        Phone.fire(board, 4, 1);
        // Only the ball at (8,8) stays, so a clearing move adds no balls; the score is the numbers
        // 1+2+3+1 plus colour 1 times four balls, 11.
        assertEquals(1, Phone.balls());
        assertEquals(1 + 2 + 3 + 1 + 1 * 4, app.Score);

        // A move that clears nothing puts the ball at its target unchanged and adds five balls, 1
        // + 5 = 6.
        Phone.fire(board, 8, 8);
        Phone.fire(board, 8, 7);
        assertEquals(25, app.Status[8][7]);
        assertEquals(6, Phone.balls());
    }

    @Test
    public void fifteenClearsThreeBallsSummingToFifteen() throws Exception {
        KoLinesApp.MyCanvas board = (KoLinesApp.MyCanvas) Phone.choose(2);
        assertEquals(5, Phone.balls());
        Phone.empty();
        // Three colour-3 fives; moving (4,2) to (3,1) makes a row summing to fifteen, which clears
        // and scores 125, leaving only the ball at (8,8).
        app.Status[1][1] = 35;
        app.Status[2][1] = 35;
        app.Status[4][2] = 35;
        app.Status[8][8] = 11;
        Phone.fire(board, 4, 2);
        Phone.fire(board, 3, 1);
        assertEquals(1, Phone.balls());
        assertEquals(125, app.Score);
    }

    @Test
    public void blockageStartsFullAndClearsNines() throws Exception {
        KoLinesApp.MyCanvas board = (KoLinesApp.MyCanvas) Phone.choose(3);
        for (int x = 1; x <= app.Size; x++)
            for (int y = 1; y <= app.Size; y++) {
                // A new Blockage board has no empty cell and no ball numbered nine.
                assertNotEquals(0, app.Status[x][y] % 10);
                assertNotEquals(9, app.Status[x][y] % 10);
            }
        Phone.empty();
        // Moving the 5 at (3,1) onto the 4 at (1,1) makes a nine, which is removed and scores 9,
        // leaving the two colour-2 balls.
        app.Status[1][1] = 14;
        app.Status[3][1] = 15;
        app.Status[8][6] = 22;
        app.Status[8][8] = 21;
        Phone.fire(board, 3, 1);
        Phone.fire(board, 1, 1);
        assertEquals(2, Phone.balls());
        assertEquals(9, app.Score);
        // 2 + 1 = 3 makes no nine, and that turn costs a point, 9 to 8.
        Phone.fire(board, 8, 6);
        Phone.fire(board, 8, 8);
        assertEquals(8, app.Score);

        // In this game LEFT_SOFT opens the game menu; ending the game takes one more point, 8 to
        // 7.
        board.keyPressed(Phone.LEFT_SOFT);
        board.gameMenu.keyPressed(Phone.FIRE);
        Alert over = (Alert) Phone.press("Yes");
        assertTrue(over.getString().endsWith("Your Score is: 7 points."));
    }

    @Test
    public void finishingShowsTheScoreSavesABestOneAndStartsANewGame() throws Exception {
        KoLinesApp.MyCanvas board = (KoLinesApp.MyCanvas) Phone.choose(1);
        // A score ten above the KoLines best makes the first game-menu item, with Yes, store it as
        // the new best, reset the score and deal a fresh five-ball board.
        int score = app.hiScore[0] + 10;
        app.Score = score;
        board.keyPressed(Phone.RIGHT_SOFT);
        board.gameMenu.keyPressed(Phone.FIRE);
        Alert over = (Alert) Phone.press("Yes");
        assertEquals("You are best! Your Score is: " + score + " points.", over.getString());
        assertEquals(score, app.hiScore[0]);
        assertEquals(0, app.Score);
        assertEquals(5, Phone.balls());

        // Paints the board into a 176 by 220 image and reads its bottom 44 rows; a pixel whose red
        // equals its blue below full value counts as score text, one with more red than blue as
        // best-score text.
        Image shot = Image.createImage(176, 220);
        board.paint(shot.getGraphics());
        int[] foot = new int[176 * 44];
        shot.getRGB(foot, 0, 176, 0, 176, 176, 44);
        boolean scoreShown = false, hiScoreShown = false;
        for (int pixel : foot) {
            int red = pixel >> 16 & 0xff, blue = pixel & 0xff;
            scoreShown |= red == blue && red < 0xff;
            hiScoreShown |= red > blue;
        }
        assertTrue(scoreShown && hiScoreShown);
    }

    @Test
    public void gameMenuAsksInstructsAndExits() throws Exception {
        KoLinesApp.MyCanvas board = (KoLinesApp.MyCanvas) Phone.choose(1);
        int hiScore = app.hiScore[0];
        app.Score = hiScore + 3;
        board.keyPressed(Phone.RIGHT_SOFT);
        // RIGHT_SOFT in the game menu closes it with no action.
        board.gameMenu.keyPressed(Phone.RIGHT_SOFT);
        assertSame(board, Phone.current());

        board.keyPressed(Phone.RIGHT_SOFT);
        board.gameMenu.keyPressed(Phone.FIRE);
        assertSame(board, Phone.press("No"));
        assertEquals(hiScore + 3, app.Score);

        board.keyPressed(Phone.RIGHT_SOFT);
        // The second item, with Yes, sets the score to 0 without storing it, though it beat the
        // best.
        board.gameMenu.keyPressed(Phone.DOWN);
        board.gameMenu.keyPressed(Phone.FIRE);
        assertSame(board, Phone.press("Yes"));
        assertEquals(0, app.Score);
        assertEquals(hiScore, app.hiScore[0]);

        board.keyPressed(Phone.RIGHT_SOFT);
        board.gameMenu.keyPressed(Phone.DOWN);
        // The third item shows a form holding the help text; after that, UP from the first item
        // wraps to an item that returns to the title.
        board.gameMenu.keyPressed(Phone.DOWN);
        board.gameMenu.keyPressed(Phone.FIRE);
        assertEquals(KoLines.getHelpString(), Phone.text((Form) Phone.current()));
        assertSame(board, Phone.press("Back"));

        board.keyPressed(Phone.RIGHT_SOFT);
        board.gameMenu.keyPressed(Phone.UP);
        board.gameMenu.keyPressed(Phone.FIRE);
        assertSame(Phone.title, Phone.current());
    }

    @Test
    public void setVibrationTogglesItAndTurnsSoundOff() throws Exception {
        app.flVibration = false;
        app.flSound = true;
        // Item 4 toggles vibration; turning it on also turns sound off, which the alert reports.
        assertEquals("Vibration is on.\nSound is off.", ((Alert) Phone.choose(4)).getString());
        assertTrue(app.flVibration);
        assertFalse(app.flSound);
        assertEquals("Vibration is off.", ((Alert) Phone.choose(4)).getString());
        assertFalse(app.flVibration);
    }

    @Test
    public void setSoundTogglesItAndTheTitleKeysSetTheVolume() throws Exception {
        app.flSound = true;
        // Item 5 toggles sound; turning it on also turns vibration off, which the alert reports.
        assertEquals("Sound is off.", ((Alert) Phone.choose(5)).getString());
        assertFalse(app.flSound);
        app.flVibration = true;
        assertTrue(((Alert) Phone.choose(5)).getString().startsWith("Sound is on.\nVibration is off."));
        assertTrue(app.flSound);
        assertFalse(app.flVibration);

        // On the title screen UP and DOWN change the volume in steps of ten: 50, 60, 50, 40.
        Display.getDisplay(app).setCurrent(Phone.title);
        app.iVol = 50;
        Phone.title.keyPressed(Phone.UP);
        assertEquals(60, app.iVol);
        Phone.title.keyPressed(Phone.DOWN);
        Phone.title.keyPressed(Phone.DOWN);
        assertEquals(40, app.iVol);
    }

    @Test
    public void everySoundIsPackedWithTheExtensionOfAMidp2Phone() {
        // Phone.start declares the MIDP-2.0 profile, and each sound must be packed at the
        // classpath root under the extension that profile yields.
        assertEquals(".awb", app.sExt);
        for (String sound : new String[] {"click", "move", "clear", "winner"})
            assertNotNull(sound, KoLinesApp.class.getResourceAsStream("/" + sound + app.sExt));
    }
}
