import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * This is the main screen for the game
 * It controls all menus, info screens, and messages
 **/ 
public final class GameScreen2 extends Screen {
	
	// The graphics resources for the game
    public static SpriteSheet coverSprite;
    public static SpriteSheet symbolSprite;

    // Common data and text
    private static final String[] soundNames = {"snk","brck","ttr"};
    private boolean finished;
    private byte state;
    private LetterPicker picker;
    /**
     * The picker shows these values as text ids but returns the position of the chosen entry, so
     * the menu switch cases are positions 0 to 6 in this array, not the ids.
     */
    private static final byte[] startItems = {0,1,2,3,4,5,29};    
    private static final byte[] categoryItems0 = {7,6,8};    
    private static final byte[] categoryItems1 = {7,6,8};    
    private static final byte[] categoryItems2 = {7,6,8};    
    /**
     * Position 0 is played as level 9 and positions 1 to 9 as levels 0 to 8, because the scroll
     * handlers subtract one and wrap. The picker opens on position 1, which is level 0.
     */
    private static final byte[] scrollItems0 = {28,19,20,21,22,23,24,25,26,27};    
    private static final byte[] scrollItems1 = {28,19,20,21,22,23,24,25,26,27};    
    private static final byte[] scrollItems2 = {28,19,20,21,22,23,24,25,26,27};    
    private byte selection;
    private int baseY,letterY;

    // High score info    
    private static final char[] defaultName = {'A','A','A'};
    public static int[][] highScores;
    public static String[][] highScoreNames;
    public static int scoreCategory;

    // Information used for user name entry
    private char[] nameChars;
    private int cursorIndex;
    private boolean enteringName;
    private boolean showingCover;

    // Menu instances
    private MessageBox dialog; 
    private GameScreen snakeGame;
    private BrickGame brickGame;
    private AboutMenu blocksGame;
    
    // The logo info
    private boolean showLogo;
    private SpriteSheet logoSprite;
    private int logoFrame;

    /**
     * Creates the graphics resources needed
     **/ 
	private void runIntro() {
		// Any exception ends the intro early, and the fields it had not yet set keep their
		// defaults.
		try {
			// Initialize the logo graphic
			logoSprite = new SpriteSheet("logo.lmb");
			showLogo = true;
			running = true;
	        // Show the logo while creating the menu resources
			logoFrame = 0;
			// The logo shows one frame per second, whatever the drawing time, until all frames of
			// the logo sheet have been shown.
			while (logoFrame < logoSprite.getFrameCount()) {
				GameUtil.resetTimer();
				repaint();
				GameUtil.sleepRemaining(1000);
				logoFrame++;
			}
			
			// Release the logo resources
			running = false;
			showLogo = false;
			logoSprite = null;
			// The logo reference is dropped before the cover sheet is loaded, so both sheets need
			// not be held in memory at once.
			System.gc();
			
			// Create the cover graphic 
			coverSprite = new SpriteSheet("cover.lmb");
			running = true;
			showingCover = true;
			enteringName = false;
			
			// Load requested game text and the font
			repaint();	
			TextRenderer.loadStrings("txt.str");
			TextRenderer.loadFont("fontBig");
			
			// Ask if we should enable sound
			running = false;
		    // Text id 42 puts the box in yes/no mode. Sound stays on only if the player leaves the
		    // choice on the left option.
		    dialog = new MessageBox(42,0,0,ScreenManager.width,ScreenManager.height,7036236);
		    dialog.execute();
		    if(dialog.selected) {
		        GameUtil.setSoundEnabled(true);
		        // randomRange(0,2) picks one of the three entries of soundNames.
		        GameUtil.playMusic(soundNames[GameUtil.randomRange(0,2)],true);
		    }
		    else GameUtil.setSoundEnabled(false);
		    dialog = null;
		    
		    // Open the record store and create default scores if it is empty
		    running = true;
		    try {
		        RecordStorage.open();
		        // Defaults are written only into an empty store: 3 games × 2 tables × 5 entries =
		        // 30 records. Slot = entry + game*10 + table*5. For example, game 2, table 1,
		        // entry 3 goes to slot 3+20+5 = 28.
		        if(RecordStorage.getRecordCount() == 0) {
		            // Three games, each with two score tables of five entries
		            for(int i = 0, gameOffset; i < 3; i++) {
		                gameOffset = i * 10;
		                for(int j = 0, tableOffset; j < 2; j++) {
		                    tableOffset = j * 5;
		                    // Each slot is appended empty and then written as a three-letter name
		                    // followed by the decimal score, such as "MAY2000". loadHighScores and
		                    // recordScore read and write this format.
		                    RecordStorage.addRecord("".getBytes());
		                    RecordStorage.setRecord(0+gameOffset+tableOffset,new StringBuffer().append("MAY").append(Integer.toString(2000)).toString().getBytes());
		                    RecordStorage.addRecord("".getBytes());
		                    RecordStorage.setRecord(1+gameOffset+tableOffset,new StringBuffer().append("HEM").append(Integer.toString(1000)).toString().getBytes());
		                    RecordStorage.addRecord("".getBytes());
		                    RecordStorage.setRecord(2+gameOffset+tableOffset,new StringBuffer().append("LMV").append(Integer.toString(500)).toString().getBytes());
		                    RecordStorage.addRecord("".getBytes());
		                    RecordStorage.setRecord(3+gameOffset+tableOffset,new StringBuffer().append("TOO").append(Integer.toString(250)).toString().getBytes());
		                    RecordStorage.addRecord("".getBytes());
		                    RecordStorage.setRecord(4+gameOffset+tableOffset,new StringBuffer().append("MIN").append(Integer.toString(100)).toString().getBytes());
		                }
		            }
		        }
		    }
		    catch(Exception e) {
		    }
        
		    // Set initial state
		    finished = false;
		    state = 0;

		    // Create symbol graphics
		    symbolSprite = new SpriteSheet("symbols.lmb");
		    // Name entry is laid out upward from the bottom arrow. With a height of 208, an arrow
		    // height of 8 and a font height of 12: baseY = 206 and letterY = 206-12-8-36 = 150.
		    baseY = ScreenManager.height - 4 + 2;
		    letterY = baseY - 3*4 - symbolSprite.getFrameHeight(2) - 3*TextRenderer.getFontHeight();
        
		    // Stop drawing the cover overlay frame
		    showingCover = false;
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Releases any loaded resources
	 */
    private void releaseResources() {
    	// The logo's second frame is shown for one second while the resources below are released.
    	try {
	        // Release menu resources while showing the logo
	        logoSprite = new SpriteSheet("logo.lmb");
	        logoFrame = 1;
	        showLogo = true;
	        running = true;
	        GameUtil.resetTimer();
	        repaint();
	        GameUtil.sleepRemaining(1000);
	
	        // Release the logo
	        logoSprite = null;
	        System.gc();
    	}
    	catch(Exception e) {
    	}

        // Stop the music
        GameUtil.stopMusic();

        // Release high score info
        highScores = null;
        highScoreNames = null;
        nameChars = null;

        // Release various resources references
        coverSprite = null;
        symbolSprite = null;
        if(dialog != null) {
            dialog.release();
            dialog = null;
        }
        if(snakeGame != null) {
            snakeGame.release();
            snakeGame = null;
        }
        if(brickGame != null) {
            brickGame.releaseResources();
            brickGame = null;
        }
        if(blocksGame != null) {
            blocksGame.release();
            blocksGame = null;
        }
        if(picker != null) {
            picker.release();
            picker = null;
        }
        
        // Release loaded graphics
        TextRenderer.unloadFont("fontBig");
        System.gc();
    }

    /**
     * Creates and runs the letter picker to allow an item to be selected
     * @return the index of the item selected by the user
     **/
    
    private byte pickIndex(byte[] items) {
    	// 127 is returned when the picker throws. It matches no case in the start or category
    	// menus, so they take their default branch.
    	byte index = 127;
    	
    	try {
	        picker = new LetterPicker(items);
	        picker.execute();
	        index = picker.getSelection();
	        picker.release();
	        picker = null;
	        System.gc();
    	}
    	catch(Exception e) {    		
    	}
    	
        return index;
    }

    // Things to do for the main menu
    private void handleStartMenu() {
    	// Show options
        selection = pickIndex(startItems);
        
        // Do action depending on option chosen
        switch(selection) {
            // The cases are positions in startItems. Cases 0 to 2 open the submenus of the three
            // games.
            case 0:
            	// Show secondary menu
                state = 1;
                break;
            case 1:
            	// Show secondary menu
                state = 3;
                break;
            case 2:
            	// Show secondary menu
                state = 5;
                break;
            case 3:
            	// Toggle sound on or off by stopping current music or beginning to play it
                if(GameUtil.soundEnabled) {
                    GameUtil.stopMusic();
                    GameUtil.setSoundEnabled(false);
                }
                else {
                    GameUtil.setSoundEnabled(true);
                    GameUtil.playMusic(soundNames[GameUtil.randomRange(0,2)],true);
                }
                break;
            case 4:
                try {
                    // Show text message 16
                	running = false;
                    dialog = new MessageBox(16,0,0,ScreenManager.width,ScreenManager.height,7036236);
                    dialog.execute();
                    dialog = null;
                    running = true;
                }
                catch(Exception e) {
                }
                System.gc();
                break;
            case 5:
                try {
                    // Show version text
                	running = false;
                    // The version text is string 17, then the MIDlet-Version application property,
                    // then string 41.
                    String versionText = new StringBuffer().append(TextRenderer.getString(17)).append(AppLink.instance.getAppProperty("MIDlet-Version")).append(TextRenderer.getString(41)).toString();
                    dialog = new MessageBox(versionText,0,0,ScreenManager.width,ScreenManager.height,7036236);
                    dialog.execute();
                    dialog = null;
                    running = true;
                }
                catch(Exception e) {
                }
                System.gc();
                break;
            case 6:
                try {
                    // Show text message 30
                	running = false;
                    dialog = new MessageBox(30,0,0,ScreenManager.width,ScreenManager.height,7036236);
                    dialog.execute();
                    dialog = null;
                    running = true;
                }
                catch(Exception e) {
                }
                System.gc();
                break;
            default:
            	// Any other result ends the program
                finished = true;
        }
    }

    // Things to do for the secondary menu of the first game
    private void handleCategoryMenu0() {
        // Load high scores
    	loadHighScores(0);
    	
    	// Show options
        selection = pickIndex(categoryItems0);
        
        // Do action depending on option chosen
        switch(selection) {
            // loadHighScores has just filled the tables for this game, which showHighScores and
            // recordScore depend on. Table 0 belongs to play from a chosen level, and table 1 to
            // play started straight at level 0.
            case 0:
            	// Use the first score table and choose a starting level
            	state = 2;
            	scoreCategory = 0;
                break;
            case 1:
            	// Set score category and run the game
            	scoreCategory = 1;
            	running = false;
                runSnakeGame(0);
            	running = true;
                break;
            case 2:
            	// Show all high scores
                showHighScores();
                break;
            default:
            	// Return to previous screen
                state = 0;
        }
    }

    // Things to do for the level selection of the first game
    private void handleCategoryScroll0() {
    	// Show options
        selection = pickIndex(scrollItems0);
        
        // Do action depending on option chosen
        if(selection >= 0) {
        	// Start the game at the appropriate level
            if(--selection < 0) selection = 9;
            running = false;
            runSnakeGame(selection);
            running = true;
        }
        else {
        	// Return to previous screen
            state = 1;
        }
    }
    
    // Things to do for the secondary menu of the second game
    private void handleCategoryMenu1() {
        // Load high scores
        loadHighScores(1);
        
        // Show options
        selection = pickIndex(categoryItems1);
        
        // Do action depending on option chosen
        switch(selection) {
            case 0:
            	// Use the first score table and choose a starting level
                scoreCategory = 0;
                state = 4;
                break;
            case 1:
            	// Set score category and run the game
                scoreCategory = 1;
                running = false;
                runBrickGame(0);
                running = true;
                break;
            case 2:
            	// Show all high scores
                showHighScores();
                break;
            default:
            	// Return to previous screen
                state = 0;
        }
    }

    // Things to do for the level selection of the second game
    private void handleCategoryScroll1() {
    	// Show options
        selection = pickIndex(scrollItems1);
        
        // Do action depending on option chosen
        if(selection >= 0) {
        	// Start the game at the appropriate level
            if(--selection < 0) selection = 9;
            running = false;
            runBrickGame(selection);
            running = true;
        }
        else {
        	// Return to previous screen
            state = 3;
        }
    }
    
    // Things to do for the secondary menu of the third game
    private void handleCategoryMenu2() {
    	// Load high scores
        loadHighScores(2);
        
        // Show options
        selection = pickIndex(categoryItems2);
        
        // Do action depending on option chosen
        switch(selection) {
            case 0:
            	// Use the first score table and choose a starting level
                scoreCategory = 0;
                state = 6;
                break;
            case 1:
            	// Set score category and run the game
                scoreCategory = 1;
                running = false;
                runBlocksGame(0);
                running = true;
                break;
            case 2:
            	// Show all high scores
                showHighScores();
                break;
            default:
            	// Return to previous screen
                state = 0;
        }
    }
    
    // Things to do for the level selection of the third game
    private void handleCategoryScroll2() {
    	// Show options
        selection = pickIndex(scrollItems2);
        
        // Do action depending on option chosen
        if(selection >= 0) {
        	// Start the game at the appropriate level
            if(--selection < 0) selection = 9;
            running = false;
            runBlocksGame(selection);
            running = true;
        }
        else {
        	// Return to previous screen
            state = 5;
        }
    }
    
    /**
     * Do the actions for the current state
     **/
    private void dispatchState() {
        // States: 0 main menu, 1 3 5 game submenus, 2 4 6 their level pickers. Any other value
        // does nothing, and the loop in update would repeat it without end.
        switch (state) {
            // Running the main menu
            case 0:
            	// Each visit to the main menu starts a new random track. playMusic stops the old
            	// one first.
            	GameUtil.playMusic(soundNames[GameUtil.randomRange(0,2)],true);
                handleStartMenu();
                break;
                
            // Showing the secondary menu of the first game
            case 1:
                handleCategoryMenu0();
                break;
              
            // Choosing the starting level of the first game
            case 2:
        	    handleCategoryScroll0();
        	    break;
          
        	// Showing the secondary menu of the second game
            case 3:
                handleCategoryMenu1();
                break;
                    
            // Choosing the starting level of the second game
            case 4:
                handleCategoryScroll1();
                break;
                
            // Showing the secondary menu of the third game
        	case 5:
                handleCategoryMenu2();
                break;
                    
            // Choosing the starting level of the third game
        	case 6:
        	    handleCategoryScroll2();
        	    break;
        	
        }
    }

    /**
     * Runs the first game at the selected level
     **/    
    private void runSnakeGame(int level) {
        try {
            // The score is recorded before release, because it is read from the game instance.
            snakeGame = new GameScreen(level);
            snakeGame.execute();
            recordScore(snakeGame.score,0);
            snakeGame.release();
            snakeGame = null;
            ScreenManager.clearBackBuffer();
            System.gc();
        }
        catch(Exception e) {
        }
    }
    
    /**
     * Runs the second game at the selected level
     **/
    private void runBrickGame(int level) {
        try {
            brickGame = new BrickGame(level);
            brickGame.execute();
            recordScore(brickGame.score,1);
            brickGame.releaseResources();
            brickGame = null;
            ScreenManager.clearBackBuffer();
            System.gc();
        }
        catch(Exception e) {
        }
    }
    
    /**
     * Runs the third game at the selected level
     **/
    private void runBlocksGame(int level) {
        try {
            blocksGame = new AboutMenu(level);
            blocksGame.execute();
            recordScore(blocksGame.score,2);
            blocksGame.release();
            blocksGame = null;
            ScreenManager.clearBackBuffer();
            System.gc();
        }
        catch(Exception e) {
        }
    }
    
    // Loads both score tables of the given game
    private void loadHighScores(int game) {
    	// The tables are allocated first, so a read or parse failure leaves the remaining entries
    	// as zero and null rather than leaving the fields null.
    	try {
	        // Init score storage
	        highScores = new int[2][5];
	        highScoreNames = new String[2][5];
	        String scoreString;
	
	        // Retrieve scores for all categories
	        int gameOffset, tableOffset;
	        for (int i = 0; i < highScoreNames.length; i++) {
	            tableOffset = i * highScoreNames[0].length;
	            // gameOffset = game * 10 and tableOffset = table * 5. Game 1, table 1 reads slots
	            // 15 to 19.
	            gameOffset = game * (highScoreNames[0].length * highScoreNames.length);
	            scoreString = new String(RecordStorage.getRecord((0 + tableOffset) + gameOffset));
	            // The first three characters are the name and the rest is the score, so a record
	            // shorter than three characters or with a non-numeric tail throws.
	            highScoreNames[i][0] = scoreString.substring(0,3);
	            highScores[i][0] = Integer.parseInt(scoreString.substring(3,scoreString.length()));
	            scoreString = new String(RecordStorage.getRecord((1 + tableOffset) + gameOffset));
	            highScoreNames[i][1] = scoreString.substring(0,3);
	            highScores[i][1] = Integer.parseInt(scoreString.substring(3,scoreString.length()));
	            scoreString = new String(RecordStorage.getRecord((2 + tableOffset) + gameOffset));
	            highScoreNames[i][2] = scoreString.substring(0,3);
	            highScores[i][2] = Integer.parseInt(scoreString.substring(3,scoreString.length()));
	            scoreString = new String(RecordStorage.getRecord((3 + tableOffset) + gameOffset));
	            highScoreNames[i][3] = scoreString.substring(0,3);
	            highScores[i][3] = Integer.parseInt(scoreString.substring(3,scoreString.length()));
	            scoreString = new String(RecordStorage.getRecord((4 + tableOffset) + gameOffset));
	            highScoreNames[i][4] = scoreString.substring(0,3);
	            highScores[i][4] = Integer.parseInt(scoreString.substring(3,scoreString.length()));
	        }
    	}
    	catch(Exception e) {
    	}
    }
    
    // Build the score text for the indicated category
    private String buildScoreText(int category) {
        // Each of the five entries adds "~~", the name, four spaces and the score. The seeded
        // table 0 starts "~~MAY    2000~~HEM    1000".
        StringBuffer sb = new StringBuffer("");
        for(int i = 0; i < 5; i++) {
            sb = new StringBuffer().append(sb).append("~~").append(highScoreNames[category][i]).append("    ").append(highScores[category][i]);
        }
		return sb.toString();
    }
    
    // Show the high scores for both modes
    private void showHighScores() {
        // Both tables are shown one after the other. Table 0 has heading string 31 and table 1 has
        // heading string 32.
        StringBuffer sb1, sb2;
        sb1 = new StringBuffer().append(TextRenderer.getString(31)).append(buildScoreText(0));
        sb2 = new StringBuffer().append(TextRenderer.getString(32)).append(buildScoreText(1));
        try {
            running = false;
            dialog = new MessageBox(sb1.toString(),0,0,ScreenManager.width,ScreenManager.height,7036236);
            dialog.execute();
            dialog = null;
			dialog = new MessageBox(sb2.toString(),0,0,ScreenManager.width,ScreenManager.height,7036236);
			dialog.execute();
			dialog = null;
			running = true;
		}
		catch(Exception e) {
		}
    }
    
    // Paints the logo
    private void paintLogo(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, ScreenManager.width, ScreenManager.height);
        logoSprite.drawFrame(g,logoFrame,ScreenManager.halfWidth,ScreenManager.halfHeight,Graphics.VCENTER|Graphics.HCENTER,0);
    }
    
    // Paints the cover
    private void paintCover(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0,0,ScreenManager.width,ScreenManager.height);
        coverSprite.drawFrame(g,0,ScreenManager.halfWidth,0,Graphics.TOP|Graphics.HCENTER,0);
        coverSprite.drawFrame(g,1,ScreenManager.halfWidth,ScreenManager.height,Graphics.BOTTOM|Graphics.HCENTER,0);
	    // The overlay frame sits a quarter of frame 1's height above the bottom edge.
	    if(showingCover) coverSprite.drawFrame(g,2,ScreenManager.halfWidth,ScreenManager.height-(coverSprite.getFrameHeight(1)/4),Graphics.BOTTOM|Graphics.HCENTER,0);
        if(enteringName) {
            symbolSprite.drawFrame(g,0,4,ScreenManager.height-2,Graphics.BOTTOM|Graphics.LEFT,0);
            symbolSprite.drawFrame(g,1,ScreenManager.width-2,ScreenManager.height-2,Graphics.BOTTOM|Graphics.RIGHT,0);
            symbolSprite.drawFrame(g,2,ScreenManager.halfWidth,letterY,Graphics.BOTTOM|Graphics.HCENTER,0);
            symbolSprite.drawFrame(g,2,ScreenManager.halfWidth,baseY,Graphics.BOTTOM|Graphics.HCENTER,Sprite.TRANS_MIRROR_ROT180);
            g.setColor(0x009999);
            int width, cursorOffset;
            // Half the text width gives the left edge of the centred name. Each letter before the
            // cursor adds its advance plus 1 pixel. With advances of 8 and the cursor on the third
            // letter, cursorOffset = 9 + 9 = 18.
            width = TextRenderer.getTextWidth(String.valueOf(nameChars)) / 2;
            cursorOffset = 0;
            for(int j = 0; j < cursorIndex; j++) {
                cursorOffset = cursorOffset + 1 + TextRenderer.getCharAdvance(nameChars[j]);
            }
            int fontheight = 2*TextRenderer.getFontHeight();
            // The highlight is exactly one letter wide, under the letter at cursorIndex.
            // cursorIndex must stay in 0 to 2 while entering is on.
            g.fillRect((ScreenManager.halfWidth-width+cursorOffset),(letterY + fontheight),TextRenderer.getCharAdvance(nameChars[cursorIndex]),TextRenderer.getFontHeight());
            TextRenderer.drawText(g,ScreenManager.halfWidth,(letterY + fontheight),Graphics.TOP | Graphics.HCENTER,String.valueOf(nameChars));               
        }
    }
    
    /**
     * Paints the game screen
     **/
    public final void render(Graphics g, boolean fullRepaint) {
    	// The logo flag takes priority over the cover.
    	if (!showLogo) {
            paintCover(g);
    	}
    	else {
	        paintLogo(g);
	    }
    }

    /**
     * Runs the whole program from intro to release
     **/
    protected final void update() throws Exception {
    	// Create and run the cover
    	runIntro();
          
        // Run the game
        while (!finished) {
        	// Only the start menu's default branch sets finished, so the menus repeat until the
        	// player cancels or the picker fails.
        	dispatchState();
        }
        
        // Release resources
        GameUtil.stopMusic();
        GameUtil.setSoundEnabled(false);
        releaseResources();
    }
    
    /**
     * Used when a key is pressed
     **/
    public final void onKeyPressed(int keyCode, int gameAction) {
        // Keys act only during name entry. Left stops at the first letter. Moving right past the
        // third letter ends entry. Up and down cycle each letter through A to Z.
        if(enteringName) {
            switch(keyCode) {
                case Canvas.LEFT:
                // Code 21 is treated the same as left, and codes 20 and 22 the same as right.
                case 21:
                case Canvas.KEY_NUM4:
                    if(--cursorIndex < 0) cursorIndex = 0;
                    break;
                case Canvas.RIGHT:
                case 20:
                case 22:
                case Canvas.KEY_NUM5:
                case Canvas.KEY_NUM6:
                    if(++cursorIndex > 2) {
                            enteringName = false;
                            break;
                    }
                    break;
                case Canvas.UP:
                case Canvas.KEY_NUM2:
                    // Letters wrap around, so 'Z' plus one becomes 'A' and 'A' minus one becomes
                    // 'Z'.
                    if(++nameChars[cursorIndex] > 'Z') {
                        nameChars[cursorIndex] = 'A';
                        break;
                    }
                    break;
                case Canvas.DOWN:
                case Canvas.KEY_NUM8:
                    if(--nameChars[cursorIndex] < 'A') {
                        nameChars[cursorIndex] = 'Z';
                        break;
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    // Handles score storage
    private void recordScore(int score, int game) {
        // Inserts the score into table scoreCategory of the given game and writes the changed
        // slots back to the store. It relies on loadHighScores having loaded the same game.
        String scoreString;
        boolean stored = false;
        int tableOffset = scoreCategory * 5;
        int gameOffset = game * 10;
        try {
            for (int j = 0; j < highScoreNames[0].length && !stored; j++) {
                // Only a strictly higher score takes a place, so a tie goes below the existing
                // entry. For 2000, 1000, 500, 250, 100, a score of 700 takes place 2, 500 and 250
                // move down, and 100 is dropped.
                if (score > highScores[scoreCategory][j]) {
                        // Move the lower entries down one place
                        for (int k = highScoreNames[0].length - 1; k > j; k--) {
                            highScores[scoreCategory][k] = highScores[scoreCategory][k - 1];
                            highScoreNames[scoreCategory][k] = highScoreNames[scoreCategory][k - 1];
                            RecordStorage.setRecord((k + gameOffset) + tableOffset, new StringBuffer().append(highScoreNames[scoreCategory][k]).append(Integer.toString(highScores[scoreCategory][k])).toString().getBytes());
                        }
                        highScores[scoreCategory][j] = score;
                        nameChars = new char[3];
                        System.arraycopy(defaultName, 0, nameChars, 0, 3);
                        cursorIndex = 0;
                        enteringName = true;
                        running = true;
                        // Only onKeyPressed clears enteringName. This loop keeps repainting until
                        // the player moves past the third letter.
                        while (enteringName) {
                                repaint();
                        }
                        running = false;
                        highScoreNames[scoreCategory][j] = String.valueOf(nameChars);
                        scoreString = new StringBuffer().append(String.valueOf(nameChars)).append(Integer.toString(score)).toString();
                        RecordStorage.setRecord((j + gameOffset) + tableOffset, scoreString.getBytes());
                        stored = true;
                }
            }
        }
        catch(Exception e) {}
    }

}
