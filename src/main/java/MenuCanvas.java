/*
 * Draws a vertical list of menu strings centred in a w by h frame, highlighting the item at index
 * sel, and passes key presses on to a MenuActionable target. Each paint draws into a fresh
 * off-screen image and stamps it at the centre of iBackground, a back buffer as large as the
 * target's canvas, then copies that buffer to the screen. Other code can draw behind the menu
 * through getBackgroundGraphics. Up and down move sel with wrap-around; fire and the two soft keys
 * call target.doAction with the index and action 0, 1 or 2.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuCanvas extends FullCanvas {

    String []sMenu;
    int w,h;
    int sel=0;
    int margin;
    int fh;
    int spacing = -1;
    MenuActionable target;
    Image iCanvas;
    Image iBackground;
    Graphics gCanvas;
    Font f;
    
    public MenuCanvas(int w, int h, String[] sMenu, MenuActionable target) {
        super();
        this.w = w;
        this.h = h;
        this.sMenu = sMenu;
	this.target = target;

        f=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fh = f.getHeight();
        // Top offset that centres the block of lines: with h 100, font height 12 and 4 items the
        // block is 48 - 3 = 45 pixels, so margin is 2 + 27 = 29; spacing -1 overlaps the lines by
        // a pixel.
        margin = 2+(this.h-(this.fh*this.sMenu.length+this.spacing*(this.sMenu.length-1)))/2;

	// target must also be a Canvas, or this cast throws ClassCastException.
	Canvas targetCanvas = (Canvas)target;
	this.iBackground = Image.createImage(targetCanvas.getWidth(), targetCanvas.getHeight());

    }
    
    public void paint(Graphics g) {
        iCanvas=Image.createImage(w,h);
        gCanvas=iCanvas.getGraphics();

        gCanvas.drawRect(1,1,w-3,h-3);
            
// draw menu items, the selected one highlighted
	gCanvas.setFont(f);
	for (int i=0;i<sMenu.length;i++) 
        {	
		if (i==sel) 
                {
			gCanvas.setColor(0x00A13B09);
		}
		else 
                {
			gCanvas.setColor(0x00093BA1);			
		}	
		gCanvas.drawString(sMenu[i],w/2,margin+i*(fh+spacing),Graphics.HCENTER|Graphics.TOP);
	}
		
	// paint dialog canvas to backbuffer
	iBackground.getGraphics().drawImage(
	    iCanvas, 
	    this.getWidth()/2, 
	    this.getHeight()/2,
            Graphics.HCENTER|Graphics.VCENTER
        );	
	
	// draw backbuffer to the screen	
	g.drawImage(
	    iBackground, 
	    this.getWidth()/2, 
	    this.getHeight()/2, 
            Graphics.HCENTER|Graphics.VCENTER
        );
	iCanvas=null;
	gCanvas=null;
    }

    protected void keyPressed(int kc) {
// cursor control
	switch (getGameAction(kc)) 
        {
            case UP:
		sel--;
		if (sel<0) sel=sMenu.length-1;
		target.changeSound();
		repaint();
		break;
            case DOWN:
                sel++;
		if (sel>sMenu.length-1) sel=0;
		target.changeSound();
		repaint();
		break;
                
            case FIRE:
		target.selectSound();
		target.doAction(sel,0);
		break;
                
            default:
                break;
        }
        
        switch (kc) 
        {
            case -7: // right soft key
                target.doAction(sel,2);
		break;
            case -6: // left soft key
                target.doAction(sel,1);
		break;
            default:
                break;
        }
        
    }

    public int getSelectedIndex() {
        return sel;
    }

    public void setSelectedIndex(int i) {
        sel=i;
    }

    public Graphics getBackgroundGraphics()
    {	
	return iBackground.getGraphics();
    }
    
}
