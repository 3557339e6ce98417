/*
 * Shows a text box that runs its own 50 ms frame loop until a confirm key is pressed. Each
 * constructor sets the box and its text, then calls layout, which works out how many lines fit,
 * whether paging is needed and where the text starts. Each frame, updatePage applies any page step
 * a key asked for by moving textY one page of lines, and paintBox draws the fill, border, optional
 * side graphics, clipped text, page arrows and yes/no marker. Text id 42 makes the box a yes/no
 * choice, and its answer is left in selected. update ends by releasing the text and timer.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * This class is used to show various game messages
 **/
public final class MessageBox extends Screen {

	// Yes/no choice state
    private boolean choiceMode;
    /**
     * Yes/no answer, false until the left or right key flips it; the caller reads it after execute
     * returns.
     */
    public boolean selected;
    
    private boolean done;
    private FrameTimer timer;
    /**
     * In the first two constructors width and height hold one less than requested, because
     * drawRect spans width+1 pixels; layout adds the 1 back when comparing with the screen size.
     */
    private int x,y,width,height,color;
    private String text;
    private int textX,textY;
    private int padding;
    /**
     * Set by layout: maxLines is lines per page, lineCount is lines of wrapped text, and pageCount
     * is the highest page index, so valid pages run from 0 to pageCount.
     */
    private int textHeight,maxLines,lineCount,pageCount,pageIndex;
    private int mode;
    private boolean paged,pageUp,pageDown;
    private SpriteSheet sidesSprite;
    private boolean hasSides;
    
    /**
     * Creates a MessageBox with the text specified
     */
    public MessageBox(String text, int x, int y, int width, int height, int color) throws Exception {
        this.x = x;
        this.y = y;
        this.width = (width-1);
        this.height = (height-1);
        this.color = color;
        padding = TextRenderer.getFontHeight();
        // Wrapping leaves one font height of padding on each side of the box.
        this.text = TextRenderer.wrapText(text, (this.width - 2*padding));
        layout();
    }

    /**
     * Creates a MessageBox with the text specified in the message ID passed
     */
    public MessageBox(int textID, int x, int y, int width, int height, int color) throws Exception {
        // Only message 42 turns on yes/no choice mode.
        if(textID == 42) {
            choiceMode = true;
            selected = false;
        }
        this.x = x;
        this.y = y;
        this.width = (width-1);
        this.height = (height-1);
        this.color = color;
        padding = TextRenderer.getFontHeight();
        text = TextRenderer.wrapText(TextRenderer.getString(textID),(this.width - 2 * padding));
        layout();
    }

    /**
     * Creates a MessageBox sized to its text and centered on the given point
     */
    public MessageBox(String text, int x, int y, int color) throws Exception {
        padding = TextRenderer.getFontHeight();
        this.text = text;
        // Box is sized to the unwrapped text plus padding; wider text is wrapped to the screen and
        // the height is clamped, then x and y are moved so the given point is the center.
        width = TextRenderer.getTextWidth(text)+2*padding;
        if(width > ScreenManager.width) {
            this.text = TextRenderer.wrapText(text,ScreenManager.width-2*padding);
            width = ScreenManager.width;
        }
        height = TextRenderer.getTextHeight(this.text)+2*padding;
        if(height > ScreenManager.height) height = ScreenManager.height;
        this.x = x-width/2;
        this.y = y-height/2;
        this.color = color;
        layout();
    }
    
    /**
     * Determines if custom panels are needed and finds the number of lines and height
     * to determine when a menu should become paged
     **/
    private void layout() {
        mode = 1;
        // Side graphics are added only when the box covers the whole screen; if the sheet fails to
        // load, hasSides stays false and a plain box is drawn.
        if (width+1 >= ScreenManager.width && height+1 >= ScreenManager.height) {
            try {
                sidesSprite = new SpriteSheet("sides.lmb");
                hasSides = true;
            }
            catch(Exception e) {
            }
        }
        
        // Get the number of lines of text that fit in the box
        // and if the menu is paged
        maxLines = (height-padding*2)/TextRenderer.getFontHeight()-1;
        if (maxLines < 1) {
            maxLines = 1;
        }
        textHeight = TextRenderer.getTextHeight(text);
        lineCount = textHeight/TextRenderer.getFontHeight();
        textY = y+padding;
        textX = width / 2 + x;
        // E.g. 30 lines with maxLines 12: 29 > 12, so the box is paged with pageCount 29/12 = 2,
        // giving pages 0 to 2.
        paged = lineCount-1 > maxLines;
        if (paged) {
            pageCount = (lineCount - 1) / maxLines;
            pageIndex = 0;
        }
        else {
            // Unpaged text is centered by whole lines, e.g. maxLines 12, lineCount 4: (12-4)/2 = 4
            // lines lower.
            textY += (maxLines - lineCount) / 2 * TextRenderer.getFontHeight();
        }
    }
    
    /**
     * Select and paint a page of the message box
     **/
    public final void update() throws Exception {
    	init();
        running = true;
        do {
            timer.start();
            updatePage();
            repaint();
            timer.waitRemaining(50L);
        }
        while(!done);
        running = false;
        // Release nulls text, so this instance cannot be shown again after the loop.
        release();
    }
    
    /**
     * Clears resources on exit
     **/
    public final void release() {
        if(timer != null) timer = null;
        if(text != null) text = null;
        TextRenderer.resetClip();
        sidesSprite = null;
        System.gc();
    }
    
    // Init vars needed
    private void init() {
        done = false;
        pageUp = false;
        pageDown = false;
        TextRenderer.selectFont("fontBig");
        timer = new FrameTimer();
    }
    
    // Figure out paging position
    private void updatePage() {
        if (paged) {
	        if(pageUp) {
	            // Paging moves textY by a full page, and the clip in paintBox hides lines outside
	            // it; bounds are checked in onKeyPressed before the flags are set.
	            textY += maxLines * TextRenderer.getFontHeight();
	            pageIndex--;
	            pageUp = false;
	        }
	        else 
		        if (pageDown) {
		            textY -= maxLines * TextRenderer.getFontHeight();
		            pageIndex++;
		            pageDown = false;
		        }
        }
    }

    /**
     * Render the message box
     **/
    public final void render(Graphics g, boolean fullRepaint) {
        if (mode == 0) {
            paintText(g);
        }
        else if(mode == 1) {
            paintBox(g);
        }
    }

    /**
     * Paint messages only
     **/
    public final void paintText(Graphics g) {
        TextRenderer.drawText(g,x,y,Graphics.VCENTER | Graphics.HCENTER,text);
    }
    
    /**
     * Render the interior box
     **/
    public final void paintBox(Graphics g) {
        g.setColor(color);
        g.fillRect(x, y, width, height);
        g.setColor(color+0xcccccc);
        g.drawRect(x, y, width, height);
        
        // Draw custom graphics only for full screen info boxes
        if (hasSides) {
            sidesSprite.drawFrame(g,0,ScreenManager.halfWidth,0,Graphics.TOP|Graphics.HCENTER,0);
            sidesSprite.drawFrame(g,0,ScreenManager.halfWidth,ScreenManager.height,Graphics.BOTTOM|Graphics.HCENTER,Sprite.TRANS_MIRROR_ROT180);
            sidesSprite.drawFrame(g,1,0,ScreenManager.halfHeight,Graphics.LEFT | Graphics.VCENTER,0);
            sidesSprite.drawFrame(g,1,ScreenManager.width,ScreenManager.halfHeight,Graphics.RIGHT | Graphics.VCENTER,Sprite.TRANS_MIRROR);
        }
        // Clip is at least one line tall, e.g. an inner height of 0 gives 1, then 1+font+2.
        int theight = (paged ? maxLines * TextRenderer.getFontHeight() : height - 2*padding) + 1;
        if (theight < TextRenderer.getFontHeight()+2) {
            theight += TextRenderer.getFontHeight()+2;
        }
        TextRenderer.setClip(x + padding, y + padding, (width - 2*padding), theight);
        TextRenderer.drawText(g,textX,textY, Graphics.TOP | Graphics.HCENTER, text);
        TextRenderer.resetClip();
        
        // Draw paging
        if(paged && pageIndex > 0) {
            // Page arrows sit one font height above the bottom edge and show only when a page
            // exists in that direction.
            TextRenderer.drawText(g,x + 20,y + height - TextRenderer.getFontHeight() + 1,Graphics.BOTTOM | Graphics.LEFT,"<<");
        }
        if(paged && pageIndex < pageCount) {
            TextRenderer.drawText(g,x + width - 20,y + height - TextRenderer.getFontHeight() + 1,Graphics.BOTTOM | Graphics.RIGHT,">>");
        }
        
        // Draw denotion for yes/no choices
        if(choiceMode) {
            // The marker is drawn two font heights below textY, left of center for yes and right
            // of center for no.
            int choiceOffset = 2*TextRenderer.getFontHeight();
            if(selected) {
                TextRenderer.drawText(g,ScreenManager.halfWidth - choiceOffset,textY+choiceOffset,Graphics.VCENTER | Graphics.HCENTER, new StringBuffer().append(TextRenderer.getString(38)).append(" >>").toString());
            }
            else {
                TextRenderer.drawText(g,ScreenManager.halfWidth + choiceOffset,textY+choiceOffset,Graphics.VCENTER | Graphics.HCENTER, new StringBuffer().append("<< ").append(TextRenderer.getString(39)).toString());
            }
        }
    }
    
    /**
     * Handle user input
     **/
    protected final void onKeyPressed(int keyCode, int gameAction) {
        switch(keyCode) {
	        case Canvas.LEFT:
	        case Canvas.KEY_NUM4:
	            // In a paged yes/no box one key press both turns the page and flips the answer.
	            if(paged && pageIndex > 0) pageUp = true;
	            if(choiceMode) selected = !selected;
	            break;
	        case Canvas.RIGHT:
	        case Canvas.KEY_NUM6:
	            if(paged && pageIndex < pageCount) pageDown = true;
	            if(choiceMode) selected = !selected;
	            break;
	        // These keys end the frame loop in update.
	        case 20:
	        case 22:
	        case Canvas.KEY_NUM5:
	            done = true;
            break;
        }
    }

    /**
     * Used to handle key released situations
     **/
    public final void onKeyReleased(int keyCode, int gameAction) {
    }
}
