import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * This class handles the letter and item picking method used in the game
 **/
public final class LetterPicker extends Screen {
   
	private boolean finished;
	private FrameTimer timer;
    private byte[] letters;
    private byte leftIndex,centerIndex,rightIndex;
    private boolean scrollUp,scrollDown;
    private int arrowTopY,arrowBottomY,previousY,currentY,nextY,offset;
    private boolean offsetUp;
    
    /**
     * Creates the LetterPicker with the indicated letters
     **/
    public LetterPicker(byte[] letters) throws Exception {
        // The values are text ids that are shown one per row. The array is kept, not copied.
        this.letters = letters;
    }

    /**
     * Inits the indices and positions used by the picker
     **/
    private void init() {
    	try {
			finished = false;
			timer = new FrameTimer();
	        scrollUp = false;
	        scrollDown = false;
	        // Three consecutive positions are visible, starting at 0, 1 and 2, so the list needs
	        // at least three items, and the selection starts at position 1.
	        leftIndex = 0;
	        centerIndex = 1;
	        rightIndex = 2;
	        // Rows are laid out upward from the bottom. With a height of 208, an arrow height of 8
	        // and a font height of 12: 206, 194, 180, 166, 150.
	        arrowBottomY =  ScreenManager.height - 4 + 2;
	        nextY = arrowBottomY - 4 - GameScreen2.symbolSprite.getFrameHeight(2);
	        currentY = nextY - 2 -  TextRenderer.getFontHeight();
	        previousY = currentY - 2 - TextRenderer.getFontHeight();
	        arrowTopY = previousY - 4 - TextRenderer.getFontHeight();
	        offsetUp = false;
	        offset = 1;
    	}
    	catch(Exception e) {
    	}
    }
    
    /**
     * Release any resources
     **/
    public final void release() {
        timer = null;
        letters = null;
        System.gc();
    }
    
    /**
     * Gets the letter selected
     **/
    protected final byte getSelection() {
        // This returns a position in the array, not the text id. It is -1 after a cancel.
        return centerIndex;
    }

    /**
     * Get and paint the letters at the current position
     **/
    public final void update() throws Exception {
        init();
        running = true;
		do {
		    timer.start();
		    animate();
		    repaint();
		    // Frames run at 70 ms, so scrollLetters applies at most one step per frame however
		    // many presses arrive.
		    timer.waitRemaining(70L);
		}
		while(!finished);
        running = false;
    }

    /**
     * Scrolls the rotating letter up or down depending on button pressed
     **/
	private void scrollLetters() {
		// All three indices move together and wrap at the array ends, so they stay consecutive
		// modulo the length.
		if (scrollUp) {
	        if (--leftIndex < 0) {
	            leftIndex = (byte) (letters.length - 1);
	        }
	        if (--centerIndex < 0) {
	            centerIndex = (byte) (letters.length - 1);
	        }
	        if (--rightIndex < 0) {
	            rightIndex = (byte) (letters.length - 1);
	        }
	        scrollUp = false;
		}
		else if (scrollDown) {
	        if (++leftIndex == letters.length) {
	            leftIndex = 0;
	        }
	        if (++centerIndex == letters.length) {
	            centerIndex = 0;
	        }
	        if (++rightIndex == letters.length) {
	            rightIndex = 0;
	        }
	        scrollDown = false;
		}
	}
    
    /**
     * Offset the arrow graphics to indicate the letters are scrolling
     **/
	private void animateOffset() {
        // Starting from 1, the offset cycles 3, 1, -1, -3, -1, 1, 3, and the two arrows move in
        // opposite directions.
        if (offsetUp) {
            offset -= 2;
            if (offset <= -2) {
	            offsetUp = false;
            }
        }
        else {
            offset += 2;
            if (offset >= 2) {
	            offsetUp = true;
            }
        }
	}
    
    /**
     * Animates the scrolling ticker
     **/
    private void animate() {
		animateOffset();
        scrollLetters();
    }
    
    /**
     * Shows the letter or menu item currently selected
     **/
    private void paintPicker(Graphics g) {
    	// Highlight the selected letter or menu item
    	TextRenderer.selectFont("fontBig");
    	int textWidth = TextRenderer.getTextWidth(TextRenderer.getString(letters[centerIndex]));
    	int textHeight = TextRenderer.getFontHeight();
    	g.setColor(0x009999);
        // The highlight is 2 pixels wider than the text on each side and 5/4 of the font height
        // tall.
        g.fillRect((ScreenManager.halfWidth - textWidth/2 - 2),
        		   (currentY - textHeight - 1),
        		   (textWidth + 4),
        		   (5 * textHeight / 4));
        TextRenderer.drawStringId(g,ScreenManager.halfWidth,currentY,Graphics.BOTTOM | Graphics.HCENTER,letters[centerIndex]);

    	// Draw the other two items
    	TextRenderer.selectFont("fontBig");
    	TextRenderer.drawStringId(g,ScreenManager.halfWidth,previousY,Graphics.BOTTOM | Graphics.HCENTER,letters[leftIndex]);
        TextRenderer.drawStringId(g,ScreenManager.halfWidth,nextY,Graphics.BOTTOM | Graphics.HCENTER,letters[rightIndex]);
        
        // Draw the arrow scrolling indicators
    	GameScreen2.symbolSprite.drawFrame(g,0,4,ScreenManager.height-2,Graphics.BOTTOM|Graphics.LEFT,0);
    	GameScreen2.symbolSprite.drawFrame(g,1,ScreenManager.width-2,ScreenManager.height-2,Graphics.BOTTOM|Graphics.RIGHT,0);
        GameScreen2.symbolSprite.drawFrame(g,2,ScreenManager.halfWidth,arrowTopY-offset,Graphics.BOTTOM|Graphics.HCENTER,0);
        GameScreen2.symbolSprite.drawFrame(g,2,ScreenManager.halfWidth,arrowBottomY+offset,Graphics.BOTTOM|Graphics.HCENTER,Sprite.TRANS_MIRROR_ROT180);
    }
    
    /**
     * Paints the screen
     */
    public final void render(Graphics g, boolean fullRepaint) {
        paintPicker(g);
    }

    /**
     * Gets input from the user
     **/
    protected final void onKeyPressed(int keyCode, int gameAction) {
        switch(keyCode) {
            case 21:
                // Cancel the selection
                centerIndex = -1;
                finished = true;
                break;
            case 20:
            case 22:
            case Canvas.KEY_NUM5:
                finished = true;
                break;
            case Canvas.UP:
            case Canvas.KEY_NUM2:
                scrollUp = true;
                break;
            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
                scrollDown = true;
                break;
        }
    }

    /**
     * Used to handle key released situations
     **/
    public final void onKeyReleased(int keyCode, int gameAction) {
    }
}
