/*
 * Checks the board rules by calling KoLinesApp and the three game classes directly on boards laid
 * out cell by cell, without playing through the keys. Before each test the title is shown, the
 * board emptied and the score zeroed, so one test's cells and score never reach the next; tests
 * that need a game set GameType themselves.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;

/** The rules that play rests on, on boards set up by hand. */
public class RulesTest {
    /**
     * Right, down and the two diagonals, each a step in x and y.
     */
    static final int[][] DIRECTIONS = {{1, 0}, {0, 1}, {1, 1}, {1, -1}};

    KoLinesApp app;

    @Before
    public void showTheTitle() throws Exception {
        app = Phone.start();
        Display.getDisplay(app).setCurrent(Phone.title);
        Phone.current();
        Phone.empty();
        app.Score = 0;
    }

    /** Puts a line of balls of one colour from (2,4) in a direction, one number a ball. */
    void line(int[] direction, int colour, int... numbers) {
        // Starting at (2,4) keeps four balls on the board in every direction, reaching (5,1) for
        // the direction {1,-1}.
        for (int k = 0; k < numbers.length; k++)
            app.Status[2 + k * direction[0]][4 + k * direction[1]] = 10 * colour + numbers[k];
    }

    @Test
    public void theWaySearchNeedsAFreePathAndLeavesNoMarks() {
        // The ball at (1,1) is walled in by the balls at (2,1) and (1,2), so no path reaches
        // (5,5), yet an occupied neighbour counts as reachable.
        app.Status[1][1] = 11;
        app.Status[2][1] = 22;
        app.Status[1][2] = 23;
        assertFalse(app.WayIsPresent(1, 1, 5, 5));
        assertTrue(app.WayIsPresent(1, 1, 2, 1));
        assertTrue(app.WayIsPresent(2, 1, 8, 8));
        assertEquals(3, Phone.balls());
        // Every cell, border included, must be non-negative after the searches.
        for (int x = 0; x <= app.MaxSize; x++)
            for (int y = 0; y <= app.MaxSize; y++) assertTrue(app.Status[x][y] >= 0);
    }

    @Test
    public void aMoveAddsTheNumbersWhileTheSumStaysUnderTen() {
        app.Status[1][1] = 13;
        app.Status[2][1] = 15;
        app.Status[3][1] = 12;
        // 3 + 5 = 8 is under ten, so the balls merge into 18 and the source empties; 2 + 8 = 10 is
        // refused and both cells stay.
        assertTrue(app.MoveBall(1, 1, 2, 1));
        assertEquals(18, app.Status[2][1]);
        assertEquals(0, app.Status[1][1]);
        assertFalse(app.MoveBall(3, 1, 2, 1));
        assertEquals(18, app.Status[2][1]);
        assertEquals(12, app.Status[3][1]);
    }

    @Test
    public void koLinesClearsFourOrMoreOfOneColourInEachDirection() {
        app.GameType = 1;
        for (int[] direction : DIRECTIONS) {
            Phone.empty();
            // Three in a row stay; a fourth clears them all and scores their numbers 2+3+4+5 plus
            // colour 2 times four balls, 22 more.
            line(direction, 2, 2, 3, 4);
            assertFalse(KoLines.WasCleared());
            assertEquals(3, Phone.balls());
            line(direction, 2, 2, 3, 4, 5);
            int score = app.Score;
            assertTrue(KoLines.WasCleared());
            assertEquals(0, Phone.balls());
            assertEquals(score + 2 + 3 + 4 + 5 + 2 * 4, app.Score);
        }
    }

    @Test
    public void fifteenClearsThreeOrMoreSummingToFifteenOrMore() {
        app.GameType = 2;
        for (int[] direction : DIRECTIONS) {
            Phone.empty();
            line(direction, 1, 5, 4, 6);
            int score = app.Score;
            // 5+4+6 is exactly fifteen and scores 125; 5+5+6 is sixteen and scores 14.
            assertTrue(Fifteen.WasCleared());
            assertEquals(score + 125, app.Score);
            line(direction, 1, 5, 5, 6);
            assertTrue(Fifteen.WasCleared());
            assertEquals(score + 125 + 14, app.Score);
            assertEquals(0, Phone.balls());
        }
        // 5+5+4 is fourteen and stays, and two nines stay though they pass fifteen, since a line
        // needs three balls.
        line(DIRECTIONS[0], 1, 5, 5, 4);
        assertFalse(Fifteen.WasCleared());
        Phone.empty();
        line(DIRECTIONS[0], 1, 9, 9);
        assertFalse(Fifteen.WasCleared());
        assertEquals(2, Phone.balls());
    }

    @Test
    public void blockageScoresNinesChargesIdleTurnsAndCountsBallsLeftOnFinish() {
        app.GameType = 3;
        app.Status[1][1] = 29;
        app.Status[4][4] = 21;
        // The nine scores 9 and is removed; a turn with no nine costs a point; finishing costs a
        // point for the one ball left, and nothing in KoLines.
        Blockage.CheckEndTurn();
        assertEquals(9, app.Score);
        assertEquals(1, Phone.balls());
        Blockage.CheckEndTurn();
        assertEquals(8, app.Score);
        Blockage.CorrectBlockage();
        assertEquals(7, app.Score);
        app.GameType = 1;
        Blockage.CorrectBlockage();
        assertEquals(7, app.Score);
    }

    @Test
    public void aFullOrAnEmptyBoardEndsTheGame() throws Exception {
        app.GameType = 1;
        for (int x = 1; x <= app.Size; x++)
            for (int y = 1; y <= app.Size; y++) app.Status[x][y] = 10 * ((x + 2 * y) % 5) + 1;
        app.Score = 3;
        KoLines.CheckEndTurn();
        assertEquals("Game over", ((Alert) Phone.current()).getTitle());
        assertEquals(0, app.Score);
        assertEquals(5, Phone.balls());

        Phone.empty();
        app.Score = 3;
        // An empty board also ends the game, resetting the score and dealing five balls.
        app.CheckEndGame();
        assertEquals(0, app.Score);
        assertEquals(5, Phone.balls());
    }

    @Test
    public void onlyAHigherScoreIsSavedAndReadBack() {
        app.GameType = 2;
        app.hiScore[1] = 0;
        app.Score = 40;
        // A lower score does not replace 40; after the field is zeroed, doHiScore(false) gives 40
        // again.
        app.PutInScore();
        app.Score = 30;
        app.PutInScore();
        assertEquals(40, app.hiScore[1]);
        app.hiScore[1] = 0;
        app.doHiScore(false);
        assertEquals(40, app.hiScore[1]);
    }

    @Test
    public void theVolumeStaysWithinZeroAndAHundred() {
        // UP at 100 and DOWN at 0 leave the volume where it is.
        app.iVol = 100;
        Phone.title.keyPressed(Phone.UP);
        assertEquals(100, app.iVol);
        app.iVol = 0;
        Phone.title.keyPressed(Phone.DOWN);
        assertEquals(0, app.iVol);
    }
}
