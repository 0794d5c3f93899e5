/*
 * Runs a phone game application that hosts three grid puzzles (KoLines, Fifteen and Blockage) on
 * one shared board held in Status and ClearStatus, which the three game classes reach through the
 * instance passed to their setApp. The constructor prepares the ball images, loads saved scores
 * and settings, and opens the title canvas, whose menu either starts a game or changes settings.
 * Starting a game sets GameType and calls InitGame, which clears the board and hands setup to that
 * game's class. On the board canvas, keys move a cursor and select or move balls; a successful
 * move wakes AnimationThread, which plays a sound, pauses and runs that game's CheckEndTurn. A
 * second thread only advances a blink timer, and high scores plus sound, vibration and volume
 * settings are kept in one record store record.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class KoLinesApp extends MIDlet implements CommandListener, Runnable
{

 private Display midletDisplay;

 private Command yesCommand;
 private Command noCommand;
 private Command newGameCommand;
 private Command helpCommand;
 private Command backCommand;
 private Command finishCommand;

 private Canvas canvas; 
 private Canvas about; 
 private Canvas backTo; 

 private Player player;

 /**
  * Runs this object's run loop, which only drives the cursor blink; aThread handles the work after
  * each move.
  */
 Thread LinesThread = null;
 AnimationThread aThread = null;

 Image iAbout; 
 Image qLogo; 

 Image iBalls;
 Image iBottom;
 Image[] Pics;

 /**
  * Both background loops keep going while this is true; pauseApp sets it false to end them.
  */
 boolean runFlag;
 /**
  * Chooses what the Yes command does: true ends the game and scores it, false starts a new game.
  */
 boolean flFinish; 
 boolean flFirstStart; 

 int MouseX;    
 int MouseY;

 /**
  * Cursor cell on the board, kept between 1 and Size by the key handlers.
  */
 int SelX; 
 int SelY; 

 /**
  * Cell of the selected ball; 0,0 means nothing is selected, since playable cells start at 1, and
  * FIRE tests this by checking that the sum is zero.
  */
 int SourceX;
 int SourceY;

 int GameType;
 int Size; 
 int Colors;  
 int Balls;
 int Language;
 int Score; 
 /**
  * Used doubled as a pause in milliseconds, so the default of 50 gives a 100 ms wait after drops
  * and moves.
  */
 int DelayToClear; 
 /**
  * Blink counter cycling through 0 to 10 in steps of 75 ms.
  */
 int timer = 0;
 /**
  * Volume level from 0 to 100, moved in steps of 10 and passed to VolumeControl.setLevel for each
  * sound.
  */
 int iVol = 50; 
 /**
  * Best score for each game, indexed by GameType minus 1.
  */
 int[] hiScore = {0, 0, 0};

 /**
  * Each cell holds 10 times a group number plus a count from 1 to 9, or 0 when empty; the value is
  * also the index into Pics, so 23 draws Pics[23].
  */
 int[][] Status;
 /**
  * A value of -1 marks a cell to be redrawn on the next paint.
  */
 int[][] ClearStatus;

 /**
  * Both grids span indices 0 to MaxSize, so row and column 0 stay empty around the playable cells
  * from 1 to Size.
  */
 final int MaxSize = 13;

 boolean All = true;

 boolean flVibration = false;
 boolean flSound = true;
 boolean flVibraSupport = false;

 String sExt = ".amr";
 String sMIME = "audio/amr";


  //-----------------------------MIDlet Constructor-----------------------

  public KoLinesApp() 
  {
    midletDisplay = Display.getDisplay(this);

    canvas = new MyCanvas(this);
    backCommand = new Command("Back", Command.BACK, 1);

    // On a MIDP 2.0 profile, sounds use the wideband files and vibration is treated as available;
    // otherwise the narrowband AMR defaults remain.
    if (System.getProperty("microedition.profiles").indexOf("-2.0")!=-1) 
    {
     sExt = ".awb";
     sMIME = "audio/amr-wb";
     flVibraSupport = true;
    }

    try 
    {
      iBalls = Image.createImage("/balls.png");    
    }
    catch (IOException e) {}

    // Slot 0 comes from its own file and not from the sheet, so the empty-cell picture can differ
    // from the balls.
    Pics = new Image[50];
    Graphics gPics;

    // The sheet has ten 22-pixel columns per row: index 23 uses column 2 and row 2, so it is drawn
    // at -44, -44. Indices ending in 0 are never cut and stay null.
    for (int i = 1; i<=49; i++)
    {
      Pics[i] = Image.createImage(22, 22);
      gPics = Pics[i].getGraphics();
      gPics.drawImage (iBalls, -22*(i%10-1), -22*(i/10), Graphics.TOP | Graphics.LEFT);
    }

    // The sheet is dropped once cut, since only the 22 by 22 copies are drawn.
    iBalls = null;

    try 
    {
      Pics[0] = Image.createImage("/0.png");    
    }
    catch (IOException e) {}
 
    try 
    {
      qLogo = Image.createImage("/q_logo.png");    
    }
    catch (IOException e) {}

    try 
    {
      iBottom = Image.createImage("/bottom.png");    
    }
    catch (IOException e) {}

    Status = new int[MaxSize+1][MaxSize+1];
    ClearStatus = new int[MaxSize+1][MaxSize+1];
    GameType = 1;
    Size = 8;
    Colors = 5;
    Balls = 5;
    Language = 1;
    DelayToClear = 50;

    // Loads saved scores and settings before the first screen, so the menu toggles start from
    // stored values.
    doHiScore(false); 

    Score = 0;

    // The three game classes get this instance here, which must happen before any InitGame or
    // CheckEndTurn call reaches them.
    KoLines.setApp(this);
    Fifteen.setApp(this);
    Blockage.setApp(this);

    about = new AboutCanvas (this);
    midletDisplay.setCurrent(about);

  }



//--------------Home-Made Functions-----------------------

  void SetSelect(int Ox, int Oy)
  {
    // Selecting only records the cell and repaints; PaintGame draws the blue frame from SourceX
    // and SourceY.
    SourceX = Ox; //координаты шарика
    SourceY = Oy;
    
    canvas.repaint();
  }

  //-------------------------------
  
  void ClearSelected()
  {
    // The cell that was selected is marked for redraw first, so its blue frame is painted over
    // once the selection is reset to 0,0.
    ClearStatus[SourceX][SourceY]=-1; //в следующий раз очистим
    SetSelect(0,0); // убирает метку выбора шарика тоже
   
  }

  //--------------------------------

  boolean MoveBall(int Ox,int Oy,int Dx,int Dy)
  {
    // Balls may only join when a path exists, and a ball can only join a same-group cell when the
    // counts fit in one digit: 23 onto 21 gives 3+1=4, so the target becomes 24, while 26 onto 25
    // gives 11 and is refused.
    if (!WayIsPresent(Ox, Oy, Dx, Dy)) return false;
    
    if (Status[Dx][Dy] % 10 + Status[Ox][Oy] % 10 < 10)
    {
       // The group comes from the origin and the counts add, so moving 23 onto an empty cell gives
       // 20+3=23.
       Status[Dx][Dy] = 10 * (Status[Ox][Oy] / 10) + (Status[Dx][Dy] % 10 + Status[Ox][Oy] % 10);
       Status[Ox][Oy] = 0;
       ClearStatus[Dx][Dy]=-1; //в следующий раз очистим
       ClearStatus[Ox][Oy]=-1; //в следующий раз очистим
       
       return true;     
    }
    else return false;

  }

  //-------------------------------

  boolean WayIsPresent(int Ox,int Oy,int Dx,int Dy)
  {
    boolean result = false;
    // Marks start this far below zero so that a path of up to Size*Size steps can be counted
    // before the values climb to 0; with Size 8 the marks start at -65.
    int gap = -1 * (Size * Size + 1);
    
    // Cells side by side are linked at once, without a search.
    if ((Math.abs(Ox - Dx) + Math.abs(Oy - Dy)) == 1)
    {
       result = true;
       return result;
    }
    
    // Empty neighbours of the destination get the starting mark; the index checks keep the marks
    // inside columns and rows 1 to Size.
    if ((Status[Dx + 1][Dy] == 0) & (Dx >= 1) & (Dx < Size)) Status[Dx + 1][Dy] = gap;
    if ((Status[Dx - 1][Dy] == 0) & (Dx > 1) & (Dx <= Size)) Status[Dx - 1][Dy] = gap;
    if ((Status[Dx][Dy + 1] == 0) & (Dy >= 1) & (Dy < Size)) Status[Dx][Dy + 1] = gap;
    if ((Status[Dx][Dy - 1] == 0) & (Dy > 1) & (Dy <= Size)) Status[Dx][Dy - 1] = gap;
    
    // Wave search: each pass over z spreads z+1 into empty neighbours of cells marked z, so marks
    // grow by one per step outward from the destination, and the spread stops where a value would
    // reach 0.
    for (int z = gap; z < 0; z++)
      for (int x = 1; x <= Size; x++)
        for (int y = 1; y <= Size; y++)
          if (Status[x][y] == z)
          {
            if ((Status[x + 1][y] == 0) & (x < Size)) Status[x + 1][y] = z+1;
            if ((Status[x - 1][y] == 0) & (x > 1)) Status[x - 1][y] = z+1;
            if ((Status[x][y + 1] == 0) & (y < Size)) Status[x][y + 1] = z+1;
            if ((Status[x][y - 1] == 0) & (y > 1)) Status[x][y - 1] = z+1;
          }

    // The origin is reachable if any neighbour of it got a negative mark.
    if ((Status[Ox + 1][Oy] < 0) | (Status[Ox - 1][Oy] < 0) | (Status[Ox][Oy + 1] < 0) | (Status[Ox][Oy - 1] < 0))
      result = true;
    
    // All marks are wiped before returning so Status again holds only balls and zeros.
    for (int x = 1; x <= Size; x++)
      for (int y = 1; y <= Size; y++)
        if (Status[x][y] < 0) Status[x][y] = 0;
   
    return result;
  }

  //--------------------------------

  void CheckEndGame()
  {
     // isEnd stays true only when no cell is empty, and isMin stays true only when every cell is
     // empty; either one ends the game.
     boolean isEnd = true;
     boolean isMin = true;
     
     for (int x = 1; x <= Size; x++) 
      for (int y = 1; y <= Size; y++)
         if (Status[x][y]==0) isEnd = false; else isMin = false;

     if (isEnd | isMin)
     {
       // Blockage.CorrectBlockage runs before scoring so its adjustment is included in the score
       // shown.
       Blockage.CorrectBlockage();
       PutInScore();
       InitGame();
     }

  }
  
  //--------------------------------


  void debugAlert (boolean value)
  {
   Alert a1 = new Alert("Debug");
   a1.setTimeout(Alert.FOREVER);
   a1.setType(AlertType.INFO);
   a1.setString("Vibrator() return: "+value);
   midletDisplay.setCurrent(a1, canvas); 
  }


  void PutInScore()
  {
   Alert a1 = new Alert("Game over");
   a1.setTimeout(Alert.FOREVER);
   a1.setType(AlertType.INFO);
   // Only a strictly higher score replaces the stored best and is written at once; a tie keeps the
   // old record.
   if (Score > hiScore[GameType-1])
   {
     a1.setString("You are best! Your Score is: "+Score+" points.");
     hiScore[GameType-1]=Score;
     doHiScore(true);

     playWinner();
   }
   else a1.setString("Your Score is: "+Score+" points."); 
   // The alert stays until dismissed and then returns to the board canvas.
   midletDisplay.setCurrent(a1, canvas); 
  }

  //--------------------------------

  void PaintGame(Graphics g)
  {
    boolean clearFlag;
    
    Image Picture; 

    for(int column=1;column<=Size;column++)
    for(int row=1;row<=Size;row++)
    {
      // A cell is skipped only when it is not marked for redraw and All is false; while All is
      // true every cell is redrawn.
      clearFlag=ClearStatus[column][row]==0;
      clearFlag&=!All;
      
      if (clearFlag) continue;

      // Values outside the picture codes (over 70, negative, or with a zero count digit) are reset
      // to 0 before indexing Pics.
      if ((Status[column][row]>70) | (Status[column][row]%10 == 0) | (Status[column][row]<0)) Status[column][row]=0;
      Picture = Pics[Status[column][row]]; 

      if (Picture != null) g.drawImage (Picture, (column - 1) * 22, (row - 1) * 22, Graphics.TOP | Graphics.LEFT);
         
      //------------
         
      if ((column == SelX) & (row == SelY))
      {
            // With timer running 0 to 10, the cursor is red for ticks 0 to 4 and green for 5 to
            // 10, so it blinks about every 0.8 s.
            if (timer < 5) g.setColor(0xff0000);
            else g.setColor(0x00ff00);            
            g.drawRect((column-1)*22, (row-1)*22, 21, 21);
      }
         
      if ((column == SourceX) & (row == SourceY))
      {
            g.setColor(0x0000ff);            
            g.drawRect((column-1)*22, (row-1)*22, 21, 21);
      }
         

    }
    
    // The bottom strip starts at 176, which is 8 rows of 22 pixels, and the two scores are drawn
    // right-aligned at x 85 above the canvas bottom.
    if (iBottom != null) g.drawImage (iBottom, 0, 176, Graphics.TOP | Graphics.LEFT);

    g.setFont (Font.getFont (Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));

    g.setColor(0xdadada); 
    g.drawString (Integer.toString (Score), 85, canvas.getHeight()-14, Graphics.BOTTOM | Graphics.RIGHT);
    g.setColor(0xc7d782); 
    g.drawString (Integer.toString (hiScore[GameType-1]), 85, canvas.getHeight()-1, Graphics.BOTTOM | Graphics.RIGHT);

  }

  //--------------------------------


   void InitGame()
   {
    // Every cell, border included, is cleared and marked for redraw before the selected game fills
    // the board.
    for (int x = 0; x <= MaxSize; x++)
     for (int y = 0; y <= MaxSize; y++)
     {
       Status[x][y]=0;
       ClearStatus[x][y]=-1; //очищать будем в первую очередь
     }

    switch (GameType)
    {
      case 1:  
       KoLines.InitGame();
       break;
      case 2:  
       Fifteen.InitGame();
       break;
      case 3:  
       Blockage.InitGame();
       break;
    }


    flFinish = false;
    flFirstStart = true;
    Score = 0;
    // The cursor returns to the top-left cell and any selection is dropped.
    SelX = 1;
    SelY = 1;
    SourceX=0;
    SourceY=0;
    canvas.repaint();

   }

   //--------------------------------

   int DropBalls()
   {
    Random generator = new Random();
    int placed = 0;
    int CurrBall;

    // Each of the Balls balls tries random cells up to 255 times; if all tries hit filled cells,
    // that ball is skipped, so the return value can be less than Balls.
    for(int i=1;i<=Balls;i++)
    {
     int numAttempts = 0;
     int CurrX;
     int CurrY;
     do 
     {
      CurrX = 1 + Math.abs(generator.nextInt()) % Size;
      CurrY = 1 + Math.abs(generator.nextInt()) % Size;
      numAttempts++;
     }
     while ((Status[CurrX][CurrY]!=0)   & (numAttempts != 255) );

     if (Status[CurrX][CurrY] == 0) 
     {
      // With 5 colours this picks 1 to 49; a result with a zero count digit such as 30 is moved up
      // to 31, so the group digit runs 0 to 4 and the count digit 1 to 9.
      CurrBall = 1 + Math.abs(generator.nextInt()) % (10 * Colors - 1);
     
      if (CurrBall % 10 == 0) CurrBall++;

      Status[CurrX][CurrY]=CurrBall;
      ClearStatus[CurrX][CurrY]=-1;
      placed++;
     }
    }
     
    canvas.repaint();
     
    try
    {
     synchronized (this)
     {
       // Waits 2*DelayToClear milliseconds, 100 ms by default, so the new balls are painted before
       // the caller checks for lines.
       wait(2 * DelayToClear); 
     }
    }
    catch (InterruptedException exc) {}
     
    return placed;
    //пауза
    //чтобы все шарики прорисовались
    //а уж потом запускать проверку на линии

   }
   
   //--------------------------------

   public void run() {

    while (runFlag)
    {
      try 
      {
        // Every 75 ms the counter advances and wraps after 10; repainting only at 0 and 6 limits
        // redraws to the two colour changes.
        Thread.sleep(75);
        timer++;
        if (timer > 10) timer = 0;

      } 
      catch (InterruptedException e) {}

      if ((timer == 6) | (timer == 0)) 
      {
        canvas.repaint();
      }
    }

   }


  //-------------------------------- 

  public void startApp()
  { 
    runFlag = true;

    // Threads are only built when absent, so a resume after pauseApp starts new ones and a second
    // startApp without a pause starts none.
    if (LinesThread == null) 
    {
      LinesThread = new Thread(this);
      LinesThread.start();
    }

    if (aThread == null)
    {
      aThread = new AnimationThread (this);
      aThread.start();
    }
  }


  //-------------------------------- 
  
  public void pauseApp()
  {
    // Both loops stop once runFlag is false; the animation thread is interrupted out of its wait,
    // and the references are cleared so startApp builds fresh threads.
    runFlag = false;

    aThread.interrupt();
    aThread = null;
    LinesThread = null;
  }

  //-------------------------------- 

  public void destroyApp(boolean unconditional) 
  {
  }

  //-------------------------------- 

  public void doAboutAction(int action)
  {
     Alert a1;
     Form f;
     Image iDesigner = null, iProgrammer = null;
     
     // Action numbers follow the order of the title menu items: 0 About, 1 to 3 the games, 4
     // vibration, 5 sound, and anything else exits.
     switch (action)
     {
      case 0:
        f = new Form ("About");
        try 
        {
          iDesigner = Image.createImage("/designer.png");    
          iProgrammer = Image.createImage("/programmer.png");    
        }
        catch (IOException e) {}
        f.append(iDesigner);
        f.append("Original idea, conception and design by Alex Doe.\n");
        f.append(iProgrammer);
        f.append("Program realisation of the project by Sam Roe.\n");
        f.append("Translation into English by Jane Poe.\n");
        f.append("Version: "+getAppProperty("MIDlet-Version")+"\n");
        f.append("E-mail: info@company.example");
        f.addCommand (backCommand);
        f.setCommandListener (this);
        midletDisplay.setCurrent(f);
        backTo = about;
        break;
      case 1:
      case 2:
      case 3:
        // Menu items 1 to 3 match the GameType values, so the item number is used as the game type
        // directly.
        GameType = action;
        InitGame();
        midletDisplay.setCurrent(canvas);
        backTo = about;
        break;      
      case 4:
        a1 = new Alert("Vibration");
        a1.setTimeout(1000);
        a1.setType(AlertType.INFO);
        if (flVibraSupport)
        {
         // Vibration and sound are exclusive: turning vibration on turns sound off, and the device
         // vibrates once for the time from timeVibration.
         if (flVibration)
         { 
          flVibration=false;
          a1.setString("Vibration is off.");
         }
         else           
         {
          flVibration=true;
          flSound = false;
          a1.setString("Vibration is on.\nSound is off.");
          midletDisplay.vibrate(timeVibration());
         }
        }
        else
        {
         flVibration=false;
         a1.setString("Vibration is not supported by device.");
        }
         
        
        // Settings share the record with the high scores, so saving rewrites the scores too.
        doHiScore(true);
        midletDisplay.setCurrent(a1, about); 
        break;
      case 5:
        a1 = new Alert("Sound");
        a1.setTimeout(3000);
        a1.setType(AlertType.INFO);
        if (flSound)
        { 
         flSound=false;
         a1.setString("Sound is off.");
        }
        else           
        {
         // Turning sound on turns vibration off and plays the winner sound as a sample at the
         // current volume.
         flSound=true;
         flVibration = false;
         a1.setString("Sound is on.\nVibration is off.\nUse UP and DOWN keys to set sound volume.");
         playWinner();
        }
        doHiScore(true);
        midletDisplay.setCurrent(a1, about); 
        break;
      default:
        destroyApp(false);
        notifyDestroyed();
     }
        
  }


  //-------------------------------- 

  public void doGameAction(int action)
  {
    Form f;

    // Action numbers follow the game menu: 0 asks to finish, 1 asks for a new game, 2 shows help,
    // and the last item only returns to the title screen.
    switch (action)
    {
      case 0:
        f = new Form (getGameName());
        if (qLogo != null) f.append(qLogo);
        f.append ("Are you sure you want to finish the game?");
        yesCommand = new Command ("Yes", Command.OK, 0);
        f.addCommand (yesCommand);
        noCommand = new Command ("No", Command.CANCEL, 0);
        f.addCommand (noCommand);
        f.setCommandListener (this);
        // The flag set here decides in commandAction whether Yes scores the game or only restarts
        // it.
        flFinish=true;
        midletDisplay.setCurrent(f);
        break;
      case 1:
        f = new Form (getGameName());
        if (qLogo != null) f.append(qLogo);
        f.append ("Do you want to start a new game?");
        flFinish=false;
        yesCommand = new Command ("Yes", Command.OK, 0);
        f.addCommand (yesCommand);
        noCommand = new Command ("No", Command.CANCEL, 0);
        f.addCommand (noCommand);
        f.setCommandListener (this);
        midletDisplay.setCurrent(f);
        break;
      case 2:
        f = new Form("Instructions");
        switch (GameType)
        {
         case 1:
          f.append (KoLines.getHelpString());
          break;
         case 2:
          f.append (Fifteen.getHelpString());
          break;
         case 3:
          f.append (Blockage.getHelpString());
          break;
        }
        f.addCommand (backCommand);
        f.setCommandListener (this);
        midletDisplay.setCurrent(f);
        // Back from the help form returns to the board, not to the title screen.
        backTo = canvas;
        break;
      default:
        midletDisplay.setCurrent(about);
        backTo = about;
        break;

    }
  }

//-----------------------------------
  
    public void commandAction (Command command, Displayable displayable) 
    {
      if (command == yesCommand)
      {
          // PutInScore shows the board after its alert; the emulator applies a plain setCurrent
          // later, so one before it would hide the alert.
          if (flFinish)
          {
           Blockage.CorrectBlockage();
           PutInScore();
          }
          else midletDisplay.setCurrent(canvas);
          // Either way the board is reset after Yes, so a finished game also leaves a fresh board
          // behind.
          InitGame();
      }
      if (command == noCommand)
      {
          midletDisplay.setCurrent(canvas);
      }
      if (command == backCommand)
      {
          midletDisplay.setCurrent(backTo);
          // After one Back the target falls back to the title screen.
          backTo = about;
      }

    }
   //----------------------------------      


  void doHiScore(boolean SaveMode)
  {
    RecordStore recStore;
    ByteArrayOutputStream baos;
    DataOutputStream dos;
    DataInputStream dis;
    ByteArrayInputStream bais;
    byte[] record;

    try 
    {
      // If the store can't be opened, nothing is loaded or saved and the current values stay.
      recStore = RecordStore.openRecordStore("Score.rms", true);
    } 
    catch (RecordStoreException e) 
    {
      return;
    }

    try 
    {
      if (SaveMode)
      {
        // Record layout: three ints of high scores, vibration and sound flags, then the volume
        // int, 18 bytes in all; loading reads them back in the same order.
        baos = new ByteArrayOutputStream();
        dos = new DataOutputStream(baos);
        for (int i=0; i < 3; i++)
        {
          dos.writeInt (hiScore[i]);
        }
        dos.writeBoolean(flVibration);
        dos.writeBoolean(flSound);
        dos.writeInt (iVol);
        record = baos.toByteArray();
        
        // The record is assumed to have ID 1 once any record exists, so it is always overwritten
        // rather than appended again.
        if (recStore.getNumRecords()>0) recStore.setRecord(1, record, 0, record.length);
        else recStore.addRecord(record, 0, record.length);
      }
      else if (recStore.getNumRecords()>0) 
      {
        bais = new ByteArrayInputStream (recStore.getRecord(1));
        dis = new DataInputStream(bais);
  
        for (int i=0; i < 3; i++)
        {
          hiScore[i] = dis.readInt();
        }
        flVibration = dis.readBoolean();
        flSound = dis.readBoolean();
        iVol = dis.readInt();
      }
    } 
    catch (RecordStoreException rse) {} 
    catch (IOException e) {}

    try 
    {
      recStore.closeRecordStore();
    } 
    catch (RecordStoreException e) {}

  }
  //----------------------------------
  
  Canvas getCanvas()
  {
    return canvas;
  }
  
  //----------------------------------


  public static class MyCanvas extends FullCanvas implements MenuActionable
  {
    MenuCanvas gameMenu;
    private final KoLinesApp app;
    
    public MyCanvas(KoLinesApp app)
    {
     this.app = app;
     String[] gameMenuItems = {"Finish game", "New game", "Instructions", "Exit game"}; 
     // Game menu opened from the board by the two soft key codes, placed at 92,62.
     gameMenu = new MenuCanvas(92, 62, gameMenuItems, this);
    }
    
    public void paint(Graphics g)
    {
      app.PaintGame(g);
    }
    
    protected void keyPressed (int keyCode) 
    {
      app.flFirstStart = false;
    
      switch (keyCode)
      {
         case -7:
         case -6:
          // The board is painted through the Graphics the menu returns from getBackgroundGraphics
          // before the menu is shown, and backTo makes Back return here.
          paint (gameMenu.getBackgroundGraphics());
          gameMenu.setSelectedIndex(0);
          app.midletDisplay.setCurrent (gameMenu);
          app.backTo = this;
          break;
         // Keys 1, 3, 7 and 9 move the cursor diagonally; each axis is clamped on its own, so at
         // an edge the move slides along it.
         case KEY_NUM1:
          app.SelY--;
          app.SelX--;
          if (app.SelY < 1) app.SelY = 1;
          if (app.SelX < 1) app.SelX = 1;

          repaint();
          break;
         case KEY_NUM3:
          app.SelY--; 
          app.SelX++;
          if (app.SelY < 1) app.SelY = 1;
          if (app.SelX > app.Size) app.SelX = app.Size; 
         
          repaint();
          break;
         case KEY_NUM7:
          app.SelY++;
          app.SelX--;
          if (app.SelY > app.Size) app.SelY = app.Size;
          if (app.SelX < 1) app.SelX = 1;
          
          repaint();
          break;
         case KEY_NUM9:
          app.SelY++;
          app.SelX++;
          if (app.SelY > app.Size) app.SelY = app.Size;
          if (app.SelX > app.Size) app.SelX = app.Size; 
         
          repaint();
          break;
         default: 
          break;
      }
     
      switch (getGameAction (keyCode)) 
      {
         case UP:
          app.SelY--;
          if (app.SelY < 1) app.SelY = 1;
  
          repaint();
          break;
         case DOWN:
          app.SelY++;
          if (app.SelY > app.Size) app.SelY = app.Size; 
   
          repaint();
          break;
         case LEFT:
          app.SelX--;
          if (app.SelX < 1) app.SelX = 1;
          repaint();
          break;
         case RIGHT:
          app.SelX++; 
          if (app.SelX > app.Size) app.SelX = app.Size; 
         
          repaint();
          break;
         case FIRE:
          // With nothing selected, FIRE on a ball selects it and FIRE on an empty cell does
          // nothing.
          if ((app.SourceX+app.SourceY) == 0) //если еще ничего не выбрали
          {
            if (app.Status[app.SelX][app.SelY]!=0) //и клик не по пустому
            {
              app.playClick();
              app.SetSelect(app.SelX, app.SelY);
            }
          }
          else //если что-то уже выбрали
          {
            if (app.Status[app.SelX][app.SelY]!=0) //и клик не по пустому
            {
              if ((app.SourceX == app.SelX) & (app.SourceY == app.SelY)) //если кликнули по тому же шарику
              {
                app.playClick();
                app.ClearSelected();
              }  
              else
              if (app.Status[app.SelX][app.SelY]/10 != app.Status[app.SourceX][app.SourceY]/10) //если шарики разных систем
              {
                app.playClick();
                app.ClearStatus[app.SourceX][app.SourceY]=-1; //в следующий раз очистим
                app.SetSelect(app.SelX, app.SelY);
              }
              else //шарики одной системы, пытаемся переместить выбранный 
              {
                // A successful move wakes the animation thread, which finishes the turn; a refused
                // merge just selects the target ball.
                if (app.MoveBall(app.SourceX, app.SourceY, app.SelX, app.SelY)) 
                {
                 synchronized (app.aThread) 
                 {
                  app.aThread.notify();
                 }
                }
                else
                {
                 app.playClick();
                 app.ClearStatus[app.SourceX][app.SourceY]=-1; //в следующий раз очистим
                 app.SetSelect(app.SelX, app.SelY);
                }
              }
            }
            else if (app.SourceX + app.SourceY != 0)
            {
              if (app.MoveBall(app.SourceX, app.SourceY, app.SelX, app.SelY)) 
              {
               synchronized (app.aThread) 
               {
                app.aThread.notify();
               }
              }
             }
          }
          break;
         default:
          System.out.println (keyCode);
          break;
      }
       
    }
    
    /**
     * BACK returns to the stored screen and points backTo at this canvas; any other action runs
     * the game menu item with that index.
     */
    public void doAction(int item, int action)
    {
      if (action == Command.BACK)
      {
       app.midletDisplay.setCurrent (app.backTo);
       app.backTo = this;
      }
      else
       app.doGameAction(item);
    }
    
    public void changeSound()
    {
     app.playMove();
    }
    
    public void selectSound()
    {
     app.playClick();
    }

  }


  public static class AboutCanvas extends FullCanvas implements MenuActionable
  {
    MenuCanvas aboutMenu;
    private final KoLinesApp app;

    public AboutCanvas(KoLinesApp app)
    {
     this.app = app;

     try 
     {
      app.iAbout = Image.createImage("/about.png");    
     }
     catch (IOException e) {}
    
     String[] aboutMenuItems = {"About", "Play KoLines", "Play Fifteen", "Play Blockage", "Set Vibration", "Set Sound", "Exit"}; 
     // Title menu at 91,102; its item indexes are the action numbers read by doAboutAction.
     aboutMenu = new MenuCanvas (91, 102, aboutMenuItems, this);
    }
    
    public void paint(Graphics g)
    {  
     if (app.iAbout!= null) g.drawImage (app.iAbout, 0, 0, 0);
     g.setFont (Font.getFont (Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
     g.drawString ("Version "+app.getAppProperty("MIDlet-Version"), this.getWidth() - 5, 3, Graphics.TOP | Graphics.RIGHT);
    }
    
    protected void keyPressed (int keyCode) 
    {
      switch (keyCode)
      {
         case -7:
         case -6:
          paint(aboutMenu.getBackgroundGraphics());
          aboutMenu.setSelectedIndex(0);
          app.midletDisplay.setCurrent(aboutMenu);
          app.backTo = this;
          break;
      }

      switch (getGameAction (keyCode)) 
      {
         case UP:
          // UP and DOWN change volume by 10 within 0 to 100, play a sample at the new level and
          // save it, so 50 becomes 60 after one UP.
          app.iVol+=10;
          if (app.iVol > 100) app.iVol = 100;
          
          app.playWinner();
          app.doHiScore(true);
          break;
         case DOWN:
          app.iVol-=10;
          if (app.iVol < 0) app.iVol = 0;
          
          app.playWinner();
          app.doHiScore(true);
          break;
      }
    }
    
    public void doAction(int item, int action)
    {
      if (action == Command.BACK)
      {
       app.midletDisplay.setCurrent (app.backTo);
       app.backTo = this;
      }
      else
       app.doAboutAction(item);
    }

    public void changeSound()
    {
     app.playMove();
    }
    
    public void selectSound()
    {
     app.playClick();
    }

  }

  //-----------------------------

  String getGameName()
  {
    switch (GameType)
    {
     case 1:  
      return "KoLines";
     case 2:  
      return "Fifteen";
     case 3:  
      return "Blockage";
    }
    return "";
  }

  //-----------------------------
  
  static class AnimationThread extends Thread
  {
   private final KoLinesApp app;

   AnimationThread(KoLinesApp app)
   {
    this.app = app;
   }

   public void run() {

     // Each pass blocks until the board canvas calls notify after a successful move; the interrupt
     // from pauseApp breaks the wait so runFlag is checked again.
     while (app.runFlag)
     {
      try
      {
       synchronized (this) 
       {
        wait (); 
        app.playMove();
        // The moved ball is deselected and its old cell marked for redraw before the pause, so the
        // board shows the move before any lines are checked.
        app.ClearSelected();
        //пауза
        //чтобы шарик долетел
        //а уж потом запускать проверку на линии
        try
        {
         // The pause of 2*DelayToClear milliseconds lets the move be drawn before the game checks
         // the turn.
         sleep (2*app.DelayToClear); 
        }
        catch (InterruptedException exc) {}
     
        switch (app.GameType)
        {
         case 1:
          KoLines.CheckEndTurn();
          break;
         case 2:  
          Fifteen.CheckEndTurn();
          break;
         case 3:  
          Blockage.CheckEndTurn();
          break;
        }
        
        app.ClearSelected();
       }
      }
      catch (InterruptedException exc) {}
     }
    
    }
  }
  //------------------

  synchronized void playWAV (String sPath)
  {
  
    if (player != null)
    {
      // The previous sound is polled every 10 ms until it stops, so sounds never overlap; the
      // caller is blocked meanwhile, and the UI and animation threads take turns on the player.
      while (player.getState() == Player.STARTED) 
      {
       try 
       {
        synchronized (this) 
        {
         wait(10);
        }
       } 
       catch (InterruptedException ie) {}
      }
      
      // Each sound gets a new Player, so the finished one is closed first to free it.
      player.close();
    }

    try 
    {
     // The sound file is read from the application resources in the format chosen at startup, and
     // the volume is set before start so the sample plays at iVol.
     player = Manager.createPlayer(this.getClass().getResourceAsStream(sPath), sMIME);
     player.realize();
     VolumeControl iVolCon = (VolumeControl)player.getControl("VolumeControl");
     iVolCon.setLevel(iVol);
     player.start();
    }
    catch (Exception e) { System.out.println(e.toString());}
  }
  
  //-----------------------------------

  void playClear ()
  {
    // Each play method does nothing while sound is off, so callers don't test the flag.
    if (isSound()) playWAV ("/clear"+sExt);
  }
  
  //-----------------------------------

  void playMove ()
  {
    if (isSound()) playWAV ("/move"+sExt);
  }
  
  //-----------------------------------
  
  void playClick ()
  {
    if (isSound()) playWAV ("/click"+sExt);
  }
  
  //-----------------------------------
  
  void playWinner ()
  {
    if (isSound()) playWAV ("/winner"+sExt);
  }
  
  //-----------------------------------
  
  boolean isVibration ()
  {
    return flVibration;
  }
  //-----------------------------------

  int timeVibration ()
  {
    Integer ivib;  
    // The vibration length in milliseconds comes from the application property Vibration; if it is
    // absent or not a whole number, 1000 ms is used.
    String sVib = getAppProperty("Vibration");
    
    try
    {
      ivib = Integer.valueOf(sVib);
    }
    catch (NumberFormatException e)
    {
      return 1000;
    }

    return ivib.intValue();
  }


  //-----------------------------------

  boolean isSound ()
  {
    return flSound;
  }
  
  //-----------------------------------

}
