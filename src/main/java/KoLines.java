/*
 * Runs the KoLines variant on App.Status, with the same encoding: colour in the tens digit, number
 * in the ones digit, and 0 for empty. After a move CheckEndTurn calls WasCleared, which uses the
 * four Clear methods to mark every same-colour run of at least LimitToClear balls in four
 * directions, then scores and empties them. If nothing was cleared, App.DropBalls adds balls; when
 * it places all App.Balls of them the field is checked once more. App.CheckEndGame runs either
 * way, and Cleared is the static flag the Clear methods raise.
 */
import javax.microedition.lcdui.Display;

public class KoLines 
{
    static KoLinesApp App;
    final static int LimitToClear=4;
    static boolean Cleared;

    static void setApp(KoLinesApp _App)
    {
	App=_App;
    }
    
// make the field clear and drop the first balls	
    static void InitGame()
    {
	for (int i=1;i<=App.Size;i++)
	    for (int j=1;j<=App.Size;j++)
		App.Status[i][j]=0;
	App.DropBalls();
    }

// check for lines, otherwise drop new balls	
    static void CheckEndTurn()
    {
	if (!WasCleared()) 
	{
	    int s;
	    s=App.DropBalls();
	    if (s==App.Balls) 
		WasCleared();
	}
	App.CheckEndGame();
    }	

// delete 4 in right direction	
    static void ClearRight(int i,int j)
    {	
	if (App.Status[i][j]<=0)
	    return;
	int color=App.Status[i][j] / 10;
	int counter=0;
	// Counts same-colour balls along a rising first index until the edge, an empty cell or another
	// colour.
	for (int k=i;(k<=App.Size)&&(App.Status[k][j]!=0)&&(App.Status[k][j] / 10==color);k++) 
	    counter++;
	if (counter<LimitToClear)
	    return;
	// Runs here carry no per-direction bit, so a run of 5 is also found from its second cell as a
	// run of 4; marking the same cells -1 twice does no harm, since WasCleared scores per cell.
	for (int k=i;k<i+counter;k++)
	    App.ClearStatus[k][j]=-1;
	Cleared=true;
	return;
    }
	
// delete 4 in right-downward diagonal
    static void ClearRightDown(int i,int j)
    {		
	if (App.Status[i][j]<=0)
	    return;
	int color=App.Status[i][j] / 10;
	int counter=0;
	int l=j;
	int k=i;
	// The second index is bounded inside the loop and the first at its head, so the walk stops at
	// whichever edge comes first.
	while ((k<=App.Size)&&(App.Status[k][l]!=0)&&(App.Status[k][l] / 10==color))
	{
	    counter++;
	    l++;
	    if (l>App.Size) break;
	    k++;
	}
	if (counter<LimitToClear)
	    return;
	l=j;
	for (k=i;k<i+counter;k++)
	{
	    App.ClearStatus[k][l]=-1;
	    l++;
	}	
	Cleared=true;
	return;
    }

// delete 4 in downward direction	
    static void ClearDown(int i,int j)
    {
	if (App.Status[i][j]<=0)
	    return;
	int color=App.Status[i][j] / 10;
	int counter=0;
	for (int k=j;(k<=App.Size)&&(App.Status[i][k]!=0)&&(App.Status[i][k] / 10==color);k++) 
	    counter++;
	if (counter<LimitToClear)
	    return;
	for (int k=j;k<j+counter;k++)
	    App.ClearStatus[i][k]=-1;
	Cleared=true;
	return;
    }

// delete 4 in upward-right diagonal
    static void ClearRightUp(int i,int j)
    {	
	if (App.Status[i][j]<=0)
	    return;
	int color=App.Status[i][j] / 10;
	int counter=0;
	int l=j;
	int k=i;
	// Walks with the first index rising and the second falling; the break at l<1 keeps column 0
	// from being read.
	while ((k<=App.Size)&&(App.Status[k][l]!=0)&&(App.Status[k][l] / 10==color)) 
	{
	    counter++;
	    l--;
	    if (l<1) break;
	    k++;
	}
	if (counter<LimitToClear)
	    return;
	l=j;
	for (k=i;k<i+counter;k++)
	{
	    App.ClearStatus[k][l]=-1;
	    l--;
	}	
	Cleared=true;
	return;
    }	

// apply the rules to the field	
    static boolean WasCleared()
    {
	// Marks are rebuilt from zero so that marks left from earlier scans are not taken as runs.
	Cleared=false;
	for (int i=1;i<=App.Size;i++)
	    for (int j=1;j<=App.Size;j++)
		App.ClearStatus[i][j]=0;
	for (int i=1;i<=App.Size;i++) 
	    for (int j=1;j<=App.Size;j++) 
	    {
		ClearRight(i,j);
		ClearRightDown(i,j);
		ClearDown(i,j);
		ClearRightUp(i,j);
	    }
	if (!Cleared)
	    return false;
	// lowest starts above any ball number from 1 to 9 and ends as the smallest number among the
	// cleared balls.
	int lowest=10;
	int count=0;	
	for (int i=1;i<=App.Size;i++) 
	    for (int j=1;j<=App.Size;j++)
		if (App.ClearStatus[i][j]!=0) 
		{
		    // A move scores the sum of the cleared numbers plus lowest times count: four #1 balls
		    // give 4 + 1*4 = 8, and 22 #9 balls give 198 + 198 = 396.
		    App.Score=App.Score+(App.Status[i][j] % 10);
		    count++;
		    if ((App.Status[i][j] % 10)<lowest) 
			lowest=App.Status[i][j] % 10;
// balls disappearence
		    App.SetSelect(i,j);
		    if (App.isVibration()) Display.getDisplay(App).vibrate(App.timeVibration());
		    try	
		    {
			// App is used as the monitor
			synchronized(App) 
			{
			    App.wait(2*App.DelayToClear);
			}
		    }
		    catch (InterruptedException e)  {} ;
		    App.playClear();
		    App.Status[i][j]=0;
		}
	// With nothing cleared the method already returned, so lowest is a real number here.
	App.Score=App.Score+(lowest*count);	
	return Cleared;
    }	
    
    static String getHelpString() {
    	return sHelp;
    }

    final static String sHelp=
    "Kolines\n"+
    "This game is a clone of original game Lines."+
    " Four or more balls placed in one line (horizontally, vertically or"+
    " diagonally) disappear.\n"+
    "The difference from the original game is that balls are not only colored,"+
    " but also numbered.\n"+
    "And two balls of the same color can be combined in one, in this case the #"+
    " of the new ball will be equal to the sum of #s of the balls. For example,"+
    " if green ball with #3 is combined with green ball with #5 then we will have"+
    " one green ball with #8. The only limitation is that the sum of combined balls"+
    " cannot be more than 9.\n"+
    "Points are given for the disappearance of the balls. The more balls in the line"+
    " and the higher sum of the disappearing balls - the more points you will get."+
    " For example, the maximum possible amount of balls, that can disappear in one"+
    " move is 22; if all the balls have #9, the sum of the given points will be 396."+
    " Minimum you can get 8 points for a line of 4 balls with #1 on each.\n"+
    "Each move of the balls that does not cause the disappearance of the line is fined"+
    " with appearance of several balls on the game field.\n"+
    "The game is over, when the game field is full.\n"+
    "(C) 2002 Alex Example, John Example.\n"+
    "(C) Translated into English by Jane Sample.";
    
}
