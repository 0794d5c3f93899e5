/*
 * Runs the Fifteen variant on the shared field App.Status. In each cell the tens digit is the
 * colour, the ones digit is a number from 1 to 9, and 0 means empty. InitGame empties the field
 * and drops the first balls. After each move CheckEndTurn calls WasCleared, which resets
 * App.ClearStatus and lets the four Clear methods mark same-colour runs of at least LimitToClear
 * balls whose numbers sum to 15 or more; those runs are scored and their cells emptied. If nothing
 * was cleared, new balls drop, and if all of them found a place the field is checked again.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;

public class Fifteen 
{
    static KoLinesApp App;
    
    static void setApp(KoLinesApp _App)
    {
	App=_App;
    }
   
    final static int LimitToClear=3;
    static boolean Cleared;

    /**
     * Places up to App.Balls new balls and returns how many were placed; fewer come back when 255
     * random tries find no empty cell for a ball.
     */
    static int DropBalls()
    {
	Random rand;
	rand = new Random();
	int i;
	int column;
	int row;
	int tmp;
	int color;
	int value;
	int counter;
	color=0;
	counter=0;
	
// random choise of position	
	for (i=1;i<=App.Balls;i++) 
	{
	    // tmp counts tries here so that a full field cannot loop forever; it is reused below for
	    // the ball's number.
	    tmp=0;
	    do 
	    {
		row=1+Math.abs(rand.nextInt()) % App.Size;
		column=1+Math.abs(rand.nextInt()) % App.Size;
		tmp++;
	    } 		
	    while ((App.Status[row][column]!=0) & (tmp!=255));
	    
// generation of a ball with current distributions	
	    if (App.Status[row][column]==0) 
	    {
		color=Math.abs(rand.nextInt()) % App.Colors;
		// The 46 values are shared out 10, 8, 7, 6, 5, 4, 3, 2, 1 among numbers 1 to 9, so low
		// numbers are most likely: a 1 comes with odds 10 in 46, a 9 only 1 in 46.
		value=Math.abs(rand.nextInt()) % 46;
		tmp=0;
		if ((value>=0) & (value<=9)) tmp=1;
		if ((value>=10) & (value<=17)) tmp=2;
		if ((value>=18) & (value<=24)) tmp=3;
		if ((value>=25) & (value<=30)) tmp=4;
		if ((value>=31) & (value<=35)) tmp=5;
		if ((value>=36) & (value<=39)) tmp=6;
		if ((value>=40) & (value<=42)) tmp=7;
		if ((value>=43) & (value<=44)) tmp=8;
		if ((value==45)) tmp=9;		    
		// Colour 2 with number 4 is stored as 24; the number is at least 1, so even a colour-0
		// ball is never taken for an empty cell.
		App.Status[row][column]=(color*10)+tmp;
		// Marks the new ball to be drawn, as the other drops do.
		App.ClearStatus[row][column]=-1;
		counter++;
	    }	
	}	
	App.getCanvas().repaint();	
	// Pauses for twice App.DelayToClear on App's monitor after the repaint; an interrupt only cuts
	// the pause short.
	try
	    {
	    synchronized(App) 
	    {
		App.wait(2*App.DelayToClear);
	    }
	}
	catch (InterruptedException e) {} 
	;
	return counter;
    }	
	
    static void InitGame()
    {
	for (int i=1;i<=App.Size;i++)
	{
	    for (int j=1;j<=App.Size;j++)
	    {
		App.Status[i][j]=0;
	    }	
	}
	DropBalls();		
    }		

    /**
     * A move that clears nothing costs a drop of new balls. Only when the whole App.Balls count
     * landed is the field scanned again, since those balls can complete a run, and that second
     * scan drops no further balls; App.CheckEndGame runs either way.
     */
    static void CheckEndTurn()
    {
	if (!WasCleared())
	{
	    int s;
	    s=DropBalls();
	    if (s==App.Balls)
	    {
		WasCleared();
	    }
	}
	App.CheckEndGame();
    }	

    /**
     * Looks for a same-colour run starting at (i,j) along a rising first index; the walk stops at
     * the edge, an empty cell or another colour.
     */
    static void ClearRight(int i,int j)
    {	
	int color;
	int counter;
	int sum;
	int k;
	if (App.Status[i][j]<=0)
	    return;
	// Bit 1 set means this cell already lies in a marked run of this direction, so a tail of that
	// run is not scored again: a run at i..i+3 with sum 20 is scored once, not again from i+1.
	if ((-App.ClearStatus[i][j] & 1)!=0)
	    return;
	color=App.Status[i][j] / 10;
	counter=0;
	sum=0;
	k=i;
	while ((k<=App.Size) && (App.Status[k][j]!=0) && (App.Status[k][j] / 10==color)) 
	{
	    counter++;
	    sum=sum+App.Status[k][j] % 10;
	    k++;
	}
	// Both a length of at least 3 and a sum of at least 15 are needed; three 4s (sum 12) stay on
	// the field.
	if ((counter>=LimitToClear) & (sum>=15)) 
	{
	    for (k=i;k<i+counter;k++)
	    {
		// Marks are stored negated: 0 becomes -1, and -2 (bit 2 from a diagonal) becomes -3,
		// keeping the other directions' bits.
		App.ClearStatus[k][j]=-(-App.ClearStatus[k][j] | 1);
	    }	
	    // A sum of 15 pays 125; above it the pay is 30 minus the sum, so 18 gives 12, 30 gives 0
	    // and 32 takes 2 away.
	    if (sum==15) 
            {
              App.Score=App.Score+125;
            }
	    else
            {
              App.Score=App.Score+30-sum;
            }
	    Cleared=true;
	} 
    }
	
    /**
     * Same test along the diagonal where both indices rise, marked with bit 2; the second index is
     * checked inside the loop, the first at its head.
     */
    static void ClearRightDown(int i,int j)
    {		
	int color;
	int counter;
	int sum;
	int l;
	int k;
	if (App.Status[i][j]<=0)
	    return;
	// Each direction sets its own bit of a negative mark (1, 2, 4, 8), so a cell already in a line
	// of this direction is not recounted as a start, even when it lies in lines of other directions.
	if ((-App.ClearStatus[i][j] & 2)!=0)
	    return;
	color=App.Status[i][j] / 10;
	counter=0;
	sum=0;
	l=j;
	k=i;
	while ((k<=App.Size) && (App.Status[k][l]!=0) && (App.Status[k][l] / 10==color)) 
	{
	    counter++;
	    sum=sum+App.Status[k][l] % 10;
	    l++;
	    if (l>App.Size) break;
	    k++;
	}
	if ((counter>=LimitToClear) & (sum>=15)) 
	{
	    l=j;
	    for (k=i;k<i+counter;k++)
	    {
		App.ClearStatus[k][l]=-(-App.ClearStatus[k][l] | 2);
		l++;
	    }	
	    if (sum==15) 
            {
              App.Score=App.Score+125;
            }  
	    else
            {
              App.Score=App.Score+30-sum;
            }
	    Cleared=true;
	} 
    }

    /**
     * Same test along a rising second index, marked with bit 4.
     */
    static void ClearDown(int i,int j)
    {
	int color;
	int counter;
	int sum;
	int k;
	if (App.Status[i][j]<=0)
	    return;
	if ((-App.ClearStatus[i][j] & 4)!=0)
	    return;
	color=App.Status[i][j] / 10;
	counter=0;
	sum=0;
	k=j;
	while ((k<=App.Size) && (App.Status[i][k]!=0) && (App.Status[i][k] / 10==color)) 
	{
	    counter++;
	    sum=sum+App.Status[i][k] % 10;
	    k++;
	}
	if ((counter>=LimitToClear) & (sum>=15)) 
	{
	    for (k=j;k<j+counter;k++)
	    {
		App.ClearStatus[i][k]=-(-App.ClearStatus[i][k] | 4);
	    }	
	    if (sum==15) 
            {
              App.Score=App.Score+125;
            } 
	    else
            {
              App.Score=App.Score+30-sum;
            } 
	    Cleared=true;
	} 
    }

    /**
     * Same test along the diagonal where the first index rises and the second falls, marked with
     * bit 8; the walk stops once the second index would drop below 1.
     */
    static void ClearRightUp(int i,int j)
    {	
	int color;
	int counter;
	int sum;
	int l;
	int k;
	
	if (App.Status[i][j]<=0)
	    return;
	if ((-App.ClearStatus[i][j] & 8)!=0)
	    return;
	color=App.Status[i][j] / 10;
	counter=0;
	sum=0;
	l=j;
	k=i;
	while ((k<=App.Size) && (App.Status[k][l]!=0) && (App.Status[k][l] / 10==color)) 
	{
	    counter++;
	    sum=sum+App.Status[k][l] % 10;
	    l--;
	    if (l<1) break;
	    k++;
	}
	if ((counter>=LimitToClear) & (sum>=15)) 
	{
	    l=j;
	    for (k=i;k<i+counter;k++)
	    {
		App.ClearStatus[k][l]=-(-App.ClearStatus[k][l] | 8);
		l--;
	    }	
	    if (sum==15) 
            {
              App.Score=App.Score+125;
            }    
	    else
            {
              App.Score=App.Score+30-sum;
            }
	    Cleared=true;
	} 
    }	

    /**
     * Finds, scores and removes every qualifying run, and returns whether any was found.
     */
    static boolean WasCleared()
    {
	int i, j;
	Cleared=false;
	for (i=1;i<=App.Size;i++)
	    for (j=1;j<=App.Size;j++)
		App.ClearStatus[i][j]=0;
	// Four forward directions from every cell are enough, since each run is found from its first
	// cell. All marking ends before any ball is removed, so crossing runs can share a cell.
	for (i=1;i<=App.Size;i++) 
	    for (j=1;j<=App.Size;j++) 
	    {
		ClearRight(i,j);
		ClearRightDown(i,j);
		ClearDown(i,j);
		ClearRightUp(i,j);
	    }
	if (Cleared) 	
	    for (i=1;i<=App.Size;i++) 
		for (j=1;j<=App.Size;j++)
		    if (App.ClearStatus[i][j]!=0) 
		    {	
			// Each marked ball in turn is highlighted, with optional vibration, a pause and a
			// sound, then emptied.
			App.SetSelect(i,j);
			if (App.isVibration()) Display.getDisplay(App).vibrate(App.timeVibration());
			try 
			{
			    synchronized(App) 
			    {
				App.wait(2*App.DelayToClear);
			    }
			}
			catch (InterruptedException e) {};
			App.playClear();
			App.Status[i][j]=0;
		    }
	return Cleared;
    }	
  
    static String getHelpString() {
        return sHelp;
    }

    final static String sHelp=
    "Fifteen\n"+
    "The object of this game is also in the disappearance of ball-lines."+
    " But here disappear only such lines, in which the sum of the balls"+
    " is equal or more than 15. Line suppose to have at least 3 balls.\n"+
    "For disappearance of the line with the sum of its ball-numbers"+
    " equaled 15, you will get 125 points. For the line with the sum of 16"+
    " - 14 points, the sum of 17 - 13 points, the sum of 18 - 12 points"+
    " and so on. For the line with the sum of 30 you will get no points,"+
    " and the sum more than 30 will reduce your score.\n"+
    "Rules about combination of balls, the end and variants of the game"+
    " are similar to the game of Kolines.\n"+
    "(C) 2002 Alex Example, John Example.\n"+
    "(C) Translated into English by Jane Sample.";
    
}
