import java.util.Random;

import javax.microedition.lcdui.Display;

public class Blockage 
{
    static KoLinesApp App;
	
    static void setApp(KoLinesApp _App)
    {
	App=_App;
    }
    
// stick "deficit" first balls to field	
    static void InitGame()
    {
	Random rand;
	rand = new Random();	
	
	int i;
	int j;
	for (i=1;i<=App.Size;i++) 
	    for(j=1;j<=App.Size;j++) 
	    {
		// Values run 1 to 10*Colors-1, so tens digit is the colour and ones digit the number; the
		// loop rejects a ones digit of 9 so no ball starts already cleared, and of 0, no ball at all.
		do 
		    App.Status[i][j]=1+Math.abs(rand.nextInt()) % (10*App.Colors-1);
		while ((App.Status[i][j] % 10)==9 | (App.Status[i][j] % 10)==0);
	    }	
    }		

// check the deletion of 9
    static void CheckEndTurn()
    {
	int i;
	int j;
	boolean noneCleared;
	noneCleared=true;
	for (i=1;i<=App.Size;i++) 
	{
	    for(j=1;j<=App.Size;j++) 
	    {
		// Any ball numbered 9 is removed, each one shown, waited on and cleared in turn before the
		// scan goes on.
		if ((App.Status[i][j] % 10)==9) 
		{
		    noneCleared=false;
		    // Status % 10 is 9 here, so each removed ball adds exactly 9.
		    App.Score=App.Score+App.Status[i][j] % 10;
		    App.SetSelect(i,j);
		    if (App.isVibration()) Display.getDisplay(App).vibrate(App.timeVibration());
		    try	
		    {
			synchronized(App) 
			{
			    App.wait(2*App.DelayToClear);
			}
		    }
		    catch (InterruptedException e)  {} ;
		    App.playClear();
		    App.Status[i][j]=0;
		}	
	    }	
	} 	
	// A turn that removed nothing costs one point.
	if (noneCleared) 
	    App.Score--;
    }
    
// to define completeness of "clear space" mode 
    static void CorrectBlockage()
    {
	// Only game type 3 charges one point per ball left on the field when the game is finished.
	if (App.GameType!=3)
	    return;
	for (int i=1;i<=App.Size;i++) 
	    for (int j=1;j<=App.Size;j++)
		if (App.Status[i][j]!=0) 
		    App.Score--;
    }      

    static String getHelpString() {
        return sHelp;
    }

    static final String sHelp=
    "Blockage\n"+
    "The object of this game is to remove the 'blockage', i.e. to clean"+
    " the game field originally filled with the balls.\n"+
    "Balls here are combined similar to the games of Kolines"+
    " and Fifteen.\n"+
    "The ball with #9 disappears and you get 9 points.\n"+
    "Each move of the balls, that does not cause the disappearance"+
    " of the ball, will subtract 1 point.\n"+
    "The game is finished by a player: you need to go Menu->Finish game."+
    " The number of the remained balls subtracts from your total score.\n"+
    "(C) 2002 Alex Example, John Example.\n"+
    "(C) Translated into English by Jane Sample.";	 
    
}
