/*
 * Runs a brick-breaking game. update loads the sprite sheets once and then, for each level, builds
 * a mirrored 24-by-11 brick grid and runs a paced frame loop until the level is cleared or an exit
 * is requested. Each frame, updateFrame moves the paddle, any falling power-up and every live
 * ball. moveBall walks each ball cell by cell through the grid using fixed-point edge crossings,
 * and records removed or cracked bricks in per-ball slots. drawPending then patches the back
 * buffer only where those slots or fieldDirty show a change, and render draws the moving objects
 * and the HUD on top. The key handlers only set flags, which the frame loop reads.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class BrickGame extends Screen
{

  
  /**
   * Ends both the frame loop and the level loop in update. It is set on game over, by key 22 or
   * pound while paused, and after the end-of-run dialog.
   */
  private boolean exitRequested;
  /**
   * Set by updateFrame once bricksLeft drops to zero or below; buildLevel clears it for the next
   * level.
   */
  private boolean levelCleared;
  /**
   * While true, updateFrame skips all movement and render shows the pause panel instead of the
   * HUD; only keys 21/star and 22/pound are handled.
   */
  private boolean paused;

  //Images
  private SpriteSheet interfaceImage;
  private SpriteSheet sidesImage;
  private SpriteSheet backImage;
  private SpriteSheet brickImage;
  private SpriteSheet itemImage;

  //Player Images
  private SpriteSheet playerImage;
  /**
   * Selects playerImage frame 1 instead of frame 0 when drawing; paddleWidth is switched to that
   * frame's width at the same time.
   */
  private boolean widePaddle;

  //Messages
  private MessageBox dialog;

  //Level
  private FrameTimer ticker;
  /**
   * Zero-based. It is shown as level + 1 in the intro message, and buildLevel uses it to decide
   * how many rows hold bricks.
   */
  private int level;
  /**
   * Counts the ball in play as well, which is why the HUD prints lives - 1; the extra-life drop
   * caps it at 10.
   */
  private int lives;
  /**
   * Capped at 9999999 at every place it grows.
   */
  public int score;

  //Board region
  private boolean fieldDirty;

  //Brick grid
  private int[][] grid;
  /**
   * Exclusive upper bound on the rows that get bricks; row 0 is border, so rows 1 to filledRows -
   * 1 are filled.
   */
  private int filledRows;

  //Bricks properties
  private int boardX;
  private int boardY;
  private int brickWidth;
  private int brickHeight;
  /**
   * Counts breakable bricks (codes 1 to 6) still standing. Unbreakable code 7 is never counted, so
   * the level can end with those left on the board.
   */
  private int bricksLeft;//Bricks left

  //Power-ups
  private int dropX;
  private int dropY;
  private int dropWidth;
  private int dropHeight;
  /**
   * Power-up kind chosen in maybeDropItem; catchDrop applies it and drawDrop uses it as the items
   * frame index.
   */
  private int dropType;
  /**
   * Percentage threshold for maybeDropItem; buildLevel resets it to 25 for each level.
   */
  private int dropChance;
  /**
   * Only one drop falls at a time; maybeDropItem does nothing while this is set.
   */
  private boolean dropActive;

  /**
   * When set, the ball clears non-empty cells it passes through and rebounds only off border (-1)
   * and unbreakable (7) cells.
   */
  private boolean piercing;
  /**
   * One-shot save: the next time a ball would be lost at the bottom it rebounds instead, and this
   * flag is cleared.
   */
  private boolean lightning;
  /**
   * When set, the paddle re-attaches the ball on contact, and drawPaddle tints the paddle
   * background.
   */
  private boolean magnetic;
  /**
   * While set and the ball makes no contact, moveBall leaves ball 0 in place and movePaddle
   * carries it sideways with the paddle.
   */
  private boolean attachedToPaddle;
  /**
   * When set, balls 1 and 2 act as shots: they are removed on their first contact, and losing them
   * never costs a life.
   */
  private boolean gunsEnabled;
  /**
   * Marks the three-ball power-up; updateFrame moves every live ball only when this or gunsEnabled
   * is set.
   */
  private boolean multiBall;

  //Board impacts
  private int[] firstHitRows;
  /**
   * Per-ball slots, indexed by ball, for a brick removed by a column or diagonal crossing this
   * frame. A column of 0 means the slot is empty, which works because column 0 is always border.
   */
  private int[] firstHitCols;
  /**
   * Row of a brick removed by a row crossing; its column slot is secondHitCols.
   */
  private int[] secondHitRows;
  private int[] secondHitCols;
  /**
   * Tells drawPending to erase the cells recorded in the first and second slots.
   */
  private boolean bricksHit;

  /**
   * Slots for a two-hit brick cracked by a column or diagonal crossing; drawCrackedBricks redraws
   * those cells.
   */
  private int[] thirdHitRows;
  private int[] thirdHitCols;
  /**
   * Slots for a two-hit brick cracked by a row crossing.
   */
  private int[] fourthHitRows;
  private int[] fourthHitCols;
  /**
   * Tells drawPending to redraw the cells recorded in the third and fourth slots.
   */
  private boolean crackedPending;

  private boolean movingLeft;
  private boolean movingRight;
  /**
   * Read by movePaddle only on a frame when neither direction is held.
   */
  private boolean launchRequested;

  /**
   * While set, updateFrame skips movement for that frame and then shows the dialog chosen by
   * messageType.
   */
  private boolean messagePending;
  /**
   * 0 selects the level intro message and 1 the game-over score message.
   */
  private int messageType;
 
  /**
   * Always holds three Ball objects; only the first ballCount are live, and removals keep the live
   * balls packed at the front.
   */
  private Ball[] balls;
  private int startX;
  private int startY;
  private int startDx;
  /**
   * Set to -paddleHeight, so a served ball rises paddleHeight pixels per frame straight up.
   */
  private int startDy;
  /**
   * Number of live balls, either 1 or 3 on a power-up, dropping to 2 when one of three is lost.
   */
  private int ballCount;

  //Paddle
  private int paddleX;
  /**
   * Top edge of the paddle, placed at the top of grid row 20.
   */
  private int paddleY;
  private int paddleWidth;
  /**
   * Used by collision and wall clamps; it is recomputed every time paddleWidth changes.
   */
  private int paddleHalfWidth;
  /**
   * Also sets the serve speed and the inset of the ball's walls in moveBall.
   */
  private int paddleHeight;
  /**
   * Signed pixels per frame, kept within -6 to 6 by movePaddle.
   */
  private int paddleSpeed;
  
  //Constructor
  public BrickGame(int startLevel)throws Exception
  {
    // Only stores the level; everything else is created by loadAssets when update runs.
    this.level = startLevel;
  }
 
  /**
   * Blocking game loop: loads assets, plays levels until exitRequested, then frees everything.
   */
  public final void update() throws Exception
  {
 
  	  
  	GameUtil.resetTimer();
    
    
		// Runs once per update call, so score, lives and images carry over between levels; only
		// buildLevel repeats.
		this.loadAssets();
	
	
	  this.running = true;
    do
		{
      // Resets the grid, power-ups and ball 0 for the current level, and queues the intro message.
      this.buildLevel();
	    do
			{
        GameUtil.resetTimer();
				// The back buffer is patched only when something on the board changed; otherwise
				// it keeps last frame's bricks.
				if(this.fieldDirty || this.bricksHit || this.crackedPending)
				{
          this.drawPending();
          
         }
       
 				// Updating before repaint lets render draw this frame's positions.
 				this.updateFrame();
	      
        this.repaint();
       
        // Paired with the resetTimer call at the start of the frame to pace each frame against a
        // 25 ms figure.
        GameUtil.sleepRemaining(25);
      
      } while(!this.levelCleared && !this.exitRequested);
	    
      if(this.levelCleared)
			{
        // Clear bonus grows with the level, for example level 2 adds 5 * 3 = 15.
        this.score += 5 * (this.level + 1);
			  if(this.score > 9999999)
				{
          this.score = 9999999;
        }
        ++this.level;


        // When GameScreen2.scoreCategory is 0, the run ends after the first cleared level with a
        // dialog showing the final score; otherwise the outer loop builds the next level.
        if (GameScreen2.scoreCategory == 0) {
          
          this.dialog = new MessageBox(new StringBuffer().append(TextRenderer.getString(15)).append("~").append(TextRenderer.getString(12)).append(" ").append(this.score).toString(), ScreenManager.halfWidth, ScreenManager.halfHeight, 0);
          this.dialog.execute();
          this.dialog = null;
          System.gc();
          this.exitRequested = true;
        }

      }
    
    }while(!this.exitRequested);
  
    // Clears Screen's running flag before the objects that render relies on are released.
    this.running = false;
    this.releaseResources();
  
  }
  
  /**
   * Drops references to the grid, slots, balls and images. It needs loadAssets to have filled all
   * three ball slots, since each is released without a null check.
   */
  public final void releaseResources()
  {
    this.ticker = null;
  	this.grid = null;
   
   	this.firstHitCols = null;
	  this.firstHitRows = null;
	 	this.secondHitCols = null;
	  this.secondHitRows = null;
	  this.thirdHitCols = null;
	  this.thirdHitRows = null;
	  this.fourthHitCols = null;
	  this.fourthHitRows = null;
	  
   
    for(int i = 0; i < 3; ++i)
		{
      this.balls[i].release();
      this.balls[i] = null;
    }

    this.balls = null;
	  this.interfaceImage = null;
	  this.sidesImage = null;
  	this.backImage = null;
	 	
    if(this.dialog != null)
		{
      this.dialog = null;
    }

    this.brickImage = null;
    this.itemImage = null;
   
  	this.playerImage = null;
	 	
    // The back buffer was created in loadAssets and is dropped here.
    ScreenManager.clearBackBuffer();
	  System.gc();
  
  }
  
  /**
   * Any failure is printed and rethrown, so update aborts before the loop starts.
   */
  private void loadAssets() throws Exception
  {
    
    try
		{
      //Play music
      GameUtil.playMusic("brck", true);
    
      //Engine
      ScreenManager.createBackBuffer();
	 	  this.ticker = new FrameTimer();
      this.exitRequested = false;
      this.paused = false;
      // Rows 0 to 23 and columns 0 to 10; the outer ring holds border cells.
      this.grid = new int[24][11];
        
      //Board
      this.brickImage = new SpriteSheet("bricks.lmb");
		  this.brickWidth = this.brickImage.getFrameWidth(0);
		  this.brickHeight = this.brickImage.getFrameHeight(0);
	  	// Centres the 11 columns, for example a 240-pixel screen with 20-pixel bricks gives (240 -
	  	// 220) / 2 = 10.
	  	this.boardX = (ScreenManager.width - this.brickWidth * 11) / 2;
		  this.boardY = 0;
		  //Paddle
      this.playerImage = new SpriteSheet("player.lmb");
		  this.widePaddle = false;
      this.paddleX = ScreenManager.halfWidth;
      // Puts the paddle at the top of row 20, leaving rows 20 to 23 as the open area below the
      // bricks.
      this.paddleY = this.boardY + 20 * this.brickHeight;
      this.paddleWidth = this.playerImage.getFrameWidth(0);
      this.paddleHalfWidth = this.paddleWidth / 2;
      this.paddleHeight = this.playerImage.getFrameHeight(0);
      this.paddleSpeed = 0;
  //Bricks hit
      this.firstHitCols = new int[3];
      this.firstHitRows = new int[3];
      this.secondHitCols = new int[3];
      this.secondHitRows = new int[3];
      this.thirdHitCols = new int[3];
      this.thirdHitRows = new int[3];
      this.fourthHitCols = new int[3];
      this.fourthHitRows = new int[3];
  //Powerups
      this.itemImage = new SpriteSheet("items.lmb");
	    this.dropX = 0;
	    this.dropY = 0;
      this.dropWidth = this.itemImage.getFrameWidth(0);
      this.dropHeight = this.itemImage.getFrameHeight(0);
 	   
  	  //Ball
      this.balls = new Ball[3];
      this.startX = ScreenManager.halfWidth;
      this.startY = this.paddleY;
      this.startDx = 0;
      // The serve goes straight up, at a speed equal to the paddle's height.
      this.startDy = -this.paddleHeight;

    	// All three balls exist from the start; multi-ball and gun modes only change ballCount and
    	// positions.
    	for(int i = 0; i < 3; ++i)
			{
  	    this.balls[i] = new Ball(this.startX, this.startY, this.startDx, this.startDy);
     
      }
    
      //Score and lives
      this.score = 0;
      this.lives = 5;
    
      //Board
      this.interfaceImage = new SpriteSheet("interface.lmb");
 
	    this.sidesImage = new SpriteSheet("sides.lmb");
     
      // Picks one of the "back" sheets by appending a random number from randomRange(0, 2) to the
      // name.
      this.backImage = new SpriteSheet(new StringBuffer().append("back").append(GameUtil.randomRange(0, 2)).toString());
     
 	    // Queues the level intro; updateFrame shows it on its first pass.
 	    this.messagePending = true;
	    this.messageType = 0;
 
    }
    
    catch(Exception e)
		{
  	  
      e.printStackTrace();
      throw e;
    }
  
  }
  
  /**
   * Fills the grid with cell codes: -1 border, 0 empty, 1 to 5 coloured bricks, 6 a two-hit brick,
   * 7 unbreakable. It also sets bricksLeft and resets all per-level state. Exceptions are printed
   * and not rethrown.
   */
  private void buildLevel()
  {
    
    try
		{
      //Level
      this.levelCleared = false;
      // For example level 0 gives 3, so rows 1 and 2 get bricks; from level 10 onward the cap of
      // 13 fills rows 1 to 12.
      this.filledRows = 3 + this.level;
      if(this.filledRows > 13)
			{
        this.filledRows = 13;
      }
    
      //Get level colors
    	int color1 = GameUtil.randomRange(1, 5);
    	int color2;
     	for(color2 = GameUtil.randomRange(1, 5); color2 == color1; color2 = GameUtil.randomRange(1, 5))
			{
      }
	
    	int color3;
    	for(color3 = GameUtil.randomRange(1, 5); color3 == color1 || color3 == color2; color3 = GameUtil.randomRange(1, 5))
			{
      }
    
    	this.bricksLeft = 0;

  //--------------------------------------------------------Bricks-----------------------------------------------
      int row = 0;
    
    	do
			{
     		// Only columns 0 to 5 are generated here; columns 6 to 10 are mirrored afterwards.
     		int col = 0;
    	
      	do
				{
       	//Border
       	if(row != 0 && col != 0 && row != 23 && col != 10)
				{
          if(row < this.filledRows)
					{
	    			// Every third row may also roll codes 6 and 7; other rows may roll code 6 but
	    			// not 7.
	    			if(row % 3 == 0)
						{
	      		this.grid[row][col] = GameUtil.randomRange(0, 7);//May add unbreakable bricks
	    			}
						else
						{
	    			this.grid[row][col] = GameUtil.randomRange(0, 6);//Add bricks
	    			}

		  			// Only codes 1 to 5 are limited to the level's colours; 6 and 7 are kept as
		  			// rolled.
		  			if(this.grid[row][col] > 0 && this.grid[row][col] < 6)
						{
	     				// Re-rolls until the brick matches one of the three colours or becomes
	     				// empty (0).
	     				do
		 				{
		   				//Keep only the level's colors
	     					if(this.grid[row][col] != color1 && this.grid[row][col] != color2 && this.grid[row][col] != color3 && this.grid[row][col] != 0)
		   				{
		      			//Regenerate the brick
		      			this.grid[row][col] = GameUtil.randomRange(0, 5);
		    				}
		    			else
		    			{
		      			break;
		    				}
		  			}while(true);
						}
	    			}
					else
	    			{
		  				//Empty
		 					this.grid[row][col] = 0;
	    			}
					}
          else
					{
    	  		//BORDER
			  	  this.grid[row][col] = -1;
			    }

		   		//If colored brick add to bricksLeft
		   		if(this.grid[row][col] >= 1 && this.grid[row][col] <= 6)
					{
         			// Adds 2 because the brick will also appear in its mirrored column.
         			this.bricksLeft += 2;
			    }
				}
			 	while(++col <= 5);
        
        //Avoid a row made only of unbreakable bricks
    		int mixedRow = 0;
     		// Looks for any cell in columns 1 to 5 that is not unbreakable, so a row never ends up
     		// with all five as code 7.
     		for(int checkCol = 1; checkCol <= 5 && mixedRow == 0; ++checkCol)
				{
        		if(this.grid[row][checkCol] != 7)
        		{
          		mixedRow = 1;
        		}
     		}
    
     		if(mixedRow == 0)
				{
         	// Replaces one random cell with a fresh roll, adding 2 to the count if the new value
         	// is non-empty.
         	int randomCol = GameUtil.randomRange(1, 5);
       		this.grid[row][randomCol] = GameUtil.randomRange(0, 6);
	 				if(this.grid[row][randomCol] != 0)
					{
	   				this.bricksLeft += 2;
	 				}
			  	}
        
        }while(++row < 24);
  
    	//Copy bricks on both sides
    	for(row = 0; row < 24; ++row)
			{
      		// Copies column 10 - c into column c, for example column 9 from column 1 and column 6
      		// from column 4; column 5 is the centre and is not copied.
      		for(int mirrorCol = 10; mirrorCol > 5; --mirrorCol)
      		{
      			this.grid[row][mirrorCol] = this.grid[row][11 - mirrorCol - 1];
      		}
    	}
     
  //Don't count the middle column
    	for(row = 0; row < 24; ++row)
			{
    	  // The centre column was counted twice by the +2 above but exists only once.
    	  if(this.grid[row][5] >= 1 && this.grid[row][5] <= 6)
				{
        		--this.bricksLeft;
        	}
    	}
    
    	// Empties every redraw slot so no erasure carries over from the previous level.
    	for(int i = 0; i < 3; ++i)
			{
  	    this.firstHitCols[i] = 0;
  	    this.firstHitRows[i] = 0;
  	    this.secondHitCols[i] = 0;
  	    this.secondHitRows[i] = 0;
	 			this.thirdHitCols[i] = 0;
	  		this.thirdHitRows[i] = 0;
	  		this.fourthHitCols[i] = 0;
	  		this.fourthHitRows[i] = 0;
  	  }
    
    	this.bricksHit = false;
	 		this.crackedPending = false;
    	this.dropActive = false;
  	  this.piercing = false;
	  	this.lightning = false;
		  this.magnetic = false;
	  	this.attachedToPaddle = true;
	  	this.gunsEnabled = false;
	  	this.multiBall = false;
	  	// Resets the drop kind and puts the drop chance back to 25.
	  	this.dropType = 6;
	  	this.dropChance = 25;
    	// Puts ball 0 back at the serve position with the straight-up serve velocity.
    	this.balls[0].posX = this.startX;
	 		this.balls[0].posY = this.startY;
	 		this.balls[0].velX = this.startDx;
	 		this.balls[0].velY = this.startDy;
	 		this.ballCount = 1;
	 		this.paddleX = ScreenManager.halfWidth;
	 		this.movingLeft = false;
	 		this.movingRight = false;
	 		// Forces a full playfield redraw for the new grid.
	 		this.fieldDirty = true;
     	this.messagePending = true;
	 		this.messageType = 0;
	 		// Restarts the timer that moveBall uses to speed balls up, so it counts from the level
	 		// start.
	 		this.ticker.start();
     
  }
  catch(Exception e)
	{
    e.printStackTrace();
  }
  
  }

  /**
   * May release a power-up from the brick at (row, col). Nothing happens if a drop is already
   * falling.
   */
  private void maybeDropItem(int row, int col)
  {
  
 // With dropChance 25 the roll must exceed 75, so 76 to 100 release a drop.
 if (!this.dropActive && GameUtil.randomRange(1, 100) > 100 - this.dropChance)
		{
      this.dropActive = true;
      // The drop starts one pixel left of the brick's horizontal centre, at the top of its row.
      this.dropX = this.boardX + col * this.brickWidth + this.brickWidth / 2 - 1;
      this.dropY = this.boardY + row * this.brickHeight;
      this.dropType = GameUtil.randomRange(0, 7);
    }
  
  }
  
  /**
   * Advances ball `index` by one step. The loop walks from the ball's cell to each neighbouring
   * cell whose edge the step crosses, stopping at the first contact, where it takes the crossing
   * point and flips dx or dy. It then tests the paddle, handles a lost ball, and finally stores
   * the position and velocity.
   */
  private void moveBall(int index)
  {
	
  int x = this.balls[index].posX;

   	int y = this.balls[index].posY;
  
	 	int dx = this.balls[index].velX;
	 	int dy = this.balls[index].velY;
	 	// Cell containing the ball; row and col move to neighbouring cells as the walk proceeds.
	 	int row = (y - this.boardY) / this.brickHeight;
	 	int col = (x - this.boardX) / this.brickWidth;
	 	int newX = x;
	 	int newY = y;
	 	int newDx = dx;
	 	int newDy = dy;
	 	boolean hit = false;
	
		 boolean done = false;
	

		 boolean lost;

		 // x, y, dx and dy stay fixed in the loop. Each pass tests the same step against the
		 // current cell's edges, and the walk ends when a cell's edges are not crossed or
		 // something is hit.
		 do
	 	{
   		// In piercing mode the current non-empty cell is cleared, a full redraw is queued and a
   		// drop may be released; bricksLeft drops for cell values below 7.
   		if(this.piercing && this.grid[row][col] != 0)
		 	{
     			if(this.grid[row][col] < 7)
	   		{
     				--this.bricksLeft;
	   		}
     			this.grid[row][col] = 0;
     			this.fieldDirty = true;
     			this.maybeDropItem(row, col);
   		}
	
	 		int[] rowHit = null;
		 	int[] colHit = null;
     
   		// Each crossing helper is called only when its divisor is non-zero.
   		if(dy != 0)
	 		{
     			rowHit = this.findRowCrossing(x, y, dx, dy, row, col);
    		}
     
   		if(dx != 0)
	 		{
     			colHit = this.findColumnCrossing(x, y, dx, dy, row, col);
    		}

     		// The step stays inside the current cell, so there is nothing more to test.
     		if(colHit == null && rowHit == null)
	 		{
       			done = true;
     		}
     		else
     		{
		
	 		// Neighbour across the vertical edge; it stays col when no column crossing was found.
	 		int nextCol = col;
		 	if(colHit != null)
	 		{
			 		if(dx > 0)
					{
	   		 		++nextCol;
	 		 	}
					else
					{
	   			--nextCol;
	 			}

 			// Any non-empty cell reflects the ball horizontally, including border and unbreakable
 			// cells.
 			int cell = this.grid[row][nextCol];
 			if(!this.piercing)
			{
  				if(cell != 0)
					{
    					hit = true;
    					newX = colHit[0];
    					newY = colHit[1];
    					newDx = -dx;
    					// Coloured bricks are removed and recorded in slot `index` for
    					// drawBrickHits to erase.
    					if(cell > 0 && cell < 6)
	  				{
			      		--this.bricksLeft;
							this.grid[row][nextCol] = 0;
      					this.bricksHit = true;
      					this.firstHitRows[index] = row;
		      			this.firstHitCols[index] = nextCol;
		      			this.maybeDropItem(row, nextCol);
			    		}
						else
						{
		    				// A two-hit brick becomes code 5, which is drawn with the cracked
		    				// frame, and is not yet counted off bricksLeft.
		    				if(cell == 6)
		    				{
		      				this.grid[row][nextCol] = 5;
		      				this.crackedPending = true;
		      				this.thirdHitRows[index] = row;
		      				this.thirdHitCols[index] = nextCol;
		    				}
		  			}
						}
      		}
					else
					{
    			// In piercing mode only border and unbreakable cells rebound the ball.
    			if(cell == -1 || cell == 7)
					{
      			hit = true;
	      		newX = colHit[0];
	     			newY = colHit[1];
		     		newDx = -dx;
		  		}
				}
    	}
    
    	if(rowHit != null)
			{
      		// row moves to the neighbour row before the cell test and stays moved, so the diagonal
      		// test and the next pass start from there.
      		if(dy > 0)
					{
        		++row;
      		}
					else
					{
        		--row;
      		}

      		// Uses the original col, because the diagonal neighbour is handled separately below.
      		int cell = this.grid[row][col];
      		if(!this.piercing)
					{
        		if(cell != 0)
						{
            	hit = true;
              newX = rowHit[0];
              newY = rowHit[1];
            	newDy = -dy;
            	
              if(cell > 0 && cell < 6)
							{
						  	--this.bricksLeft;
		   					this.grid[row][col] = 0;
      		 				this.bricksHit = true;
       					this.secondHitRows[index] = row;
      					this.secondHitCols[index] = col;
                	this.maybeDropItem(row, col);
            	}
							else
							{
          			if(cell == 6)
							{
              		this.grid[row][col] = 5;
              		this.crackedPending = true;
	              this.fourthHitRows[index] = row;
      	      		this.fourthHitCols[index] = col;
        			}
							}
	   				}
      		}
					else
					{
       			if(cell == -1 || cell == 7)
						{
      				hit = true;
      				newX = rowHit[0];
      				newY = rowHit[1];
      				newDy = -dy;
            }
          }
        }
    
    	//Diagonal brick, only when neither side was hit
    	if(!hit && rowHit != null && colHit != null)
			{
      		// row was already advanced, so this is the diagonal neighbour. It is only consulted
      		// when neither the row nor the column neighbour stopped the ball, and it reflects dy
      		// using the row crossing point.
      		int cell = this.grid[row][nextCol];
      		if(!this.piercing)
					{
          	if(cell != 0)
					 	{
      				hit = true;
		      		newX = rowHit[0];
        	 	  newY = rowHit[1];
		      		newDy = -dy;

              if(cell > 0 && cell < 6)
							{
          	    --this.bricksLeft;
           	    this.grid[row][nextCol] = 0;
            		this.bricksHit = true;
		      			this.firstHitRows[index] = row;
		      			this.firstHitCols[index] = nextCol;
		      			this.maybeDropItem(row, nextCol);
			   		}
				  	else
					 	{
        			if(cell == 6)
							{
          			this.grid[row][nextCol] = 5;
              		this.crackedPending = true;
              		this.thirdHitRows[index] = row;
              		this.thirdHitCols[index] = nextCol;
           		}
	    			}
	   		  }
    		}
				else
				{
      		if(cell == -1 || cell == 7)
				{
        		hit = true;
        		newX = rowHit[0];
        		newY = rowHit[1];
        		newDy = -dy;
      		}
	    	}
    	}

      // The walk continues from the column neighbour on the next pass.
      col = nextCol;
    
    	if(hit)
		{
      	done = true;
    	}
     		}
  
   	 	lost = false;
    	// The ball's walls sit one brick inside the board, inset further by paddleHeight on the
    	// left, right and top.
    	int minX = this.boardX + this.brickWidth + this.paddleHeight;
    	int minY = this.boardY + this.brickHeight + this.paddleHeight;
    	int maxX = this.boardX + this.brickWidth * 11 - this.brickWidth - this.paddleHeight;
    	// The floor is half a brick above the bottom of row 23; reaching it marks the ball lost.
    	int maxY = this.boardY + this.brickHeight * 24 - this.brickHeight / 2;
    	if(newX < minX)
		{
      	newX = minX;
      	newDx = Math.abs(newDx);
    	}
			else
			{
      		if(newX > maxX)
					{
        		newX = maxX;
      			newDx = -Math.abs(newDx);
      	}
    	}

    	if(newY < minY)
			{
      		newY = minY;
      			newDy = Math.abs(newDy);
    	}
			else
			{
      	if(newY > maxY)
				{
        		newY = maxY;
      			newDy = -Math.abs(newDy);
        lost = true;
			  	hit = true;
			  	done = true;
      }
    	}
  }
 	while(!done);
    
   	// The paddle is tested only when no brick, wall or floor contact happened in this step.
   	if(!hit)
		{
    	int[] paddleHit = null;
      	// Only a falling ball can hit the paddle.
      	if(dy > 0)
			{
       	paddleHit = this.findPaddleCrossing(x, y, dx, dy);
		 		}
    	
      if(paddleHit != null)
			{
      	hit = true;
      	newX = paddleHit[0];
      	newY = paddleHit[1];
      // A magnetic catch re-attaches the ball and pulls it paddleHeight pixels toward the centre
      // if it landed more than paddleHeight pixels from paddleX.
      if(this.magnetic)
			{
      		this.attachedToPaddle = true;
	 		 	
         if(newX < this.paddleX - this.paddleHeight)
				{
		   		newX += this.paddleHeight;
		 		}
				else
				{
		 			if(newX > this.paddleX + this.paddleHeight)
					{
        		newX -= this.paddleHeight;
        }
	  		}
    	}

     //The bounce angle depends on where the ball meets the paddle
     int speed;
		 	// The new dx is proportional to the offset from the paddle centre. For example speed
		 	// 5, paddleHalfWidth 15 and a hit 8 pixels right gives 5 * 8 / 16 = 2; a hit 2 pixels
		 	// right gives 0, which falls to the ±1 branch.
		 	if((speed = FastMath.sqrt(dx * dx + dy * dy)) * (newX - this.paddleX) / (this.paddleHalfWidth + 1) != 0)
		 	{
			 	dx = speed * (newX - this.paddleX) / (this.paddleHalfWidth + 1);
      }
			else
			{
        // A zero result keeps the incoming horizontal sign, with magnitude 1.
        if(dx > 0)
				{
	     	  dx = 1;
				}
        else
				{
	      	  dx = -1;
        }
    	}
       
      // Rebuilds dy from the remaining speed; it is at least 1 so the ball always leaves upward.
      dy = FastMath.sqrt(speed * speed - dx * dx);
      if(dy == 0)
			{
      	dy = 1;
    	}
      
      // Adds 1 to dy when the rebuilt vector's length is below the ball's length field.
      if(FastMath.sqrt(dx * dx + dy * dy) < this.balls[index].length)
			{
        ++dy;
        
      }
      newDx = dx;
      // Negated so the ball moves up after leaving the paddle.
      newDy = -dy;

      }
    }
    
    // With no contact and no attachment, the ball simply moves by its velocity.
    if(!hit && !this.attachedToPaddle)
		{
      newX = x + dx;
    	newY = y + dy;
    }
  	else if(row == 23 || this.gunsEnabled && index != 0 || lost)
		{
    	// A ball is lost on reaching row 23 or the floor, and a gun shot on any contact. Lightning
    	// saves it once, and it then rebounds off the floor.
    	if(this.lightning)
			{
      		this.lightning = false;
				lost = false;
      }
			else
			{
			    lost = true;
			    // A life is lost only when it was the single normal ball, or ball 0 while guns are
			    // on; otherwise the extra ball is just removed.
			    if(!this.multiBall && !this.gunsEnabled || this.gunsEnabled && index == 0)
					{
			      --this.lives;
			      if(this.lives > 0)
					 	{
			          this.resetBall();
					 	}
					 	else
					 	{
						  // Game over: the frame loop ends after the game-over dialog queued here
						  // is shown.
						  this.exitRequested = true;
						  this.messagePending = true;
						  this.messageType = 1;

			}
		   	}
			 	else
			 	{
		 	    // Removes the ball and keeps the live balls packed at the front of the array.
		 	    --this.ballCount;
		 	    if(this.ballCount == 1)
					{
						if(index == 0)
						{
				    // When ball 0 goes and one ball remains, the survivor, already packed into
				    // slot 1, is copied into slot 0 because single-ball mode moves only ball 0.
				    this.balls[0].posX = this.balls[1].posX;
				    this.balls[0].posY = this.balls[1].posY;
	 			    this.balls[0].velX = this.balls[1].velX;
		 		    this.balls[0].velY = this.balls[1].velY;
	 		  }
		 		  this.multiBall = false;
	 		 	}
					else
					{
		    		// Shifts the later balls down one slot over the removed one.
		    		for(int i = index; i < this.ballCount; ++i)
						{
		     			this.balls[i].posX = this.balls[i + 1].posX;
		       		this.balls[i].posY = this.balls[i + 1].posY;
		       		this.balls[i].velX = this.balls[i + 1].velX;
		       		this.balls[i].velY = this.balls[i + 1].velY;
		     	}
		   		}
				}
      }
    }
    
    // A lost ball's position is not written back.
    if(!lost)
		{
      this.balls[index].posX = newX;
      this.balls[index].posY = newY;
 
      //Speed up the ball over time
      if(this.ticker.elapsedMillis() > 5000 && hit)
			{
        // After more than 5000 ms on ticker, each rebound grows |dx| by 1 (a zero dx goes randomly
        // to ±1). If that passes the ball's length field, |dx| shrinks by 2 instead, for example
        // length 6 and dx 6 goes to 7 and then to 5.
        if(newDx > 0)
				{
          ++newDx;
        }
				else
				{
          if(newDx < 0)
					{
  	        --newDx;
		 			}
	  			else
	  			{
	    			if(LcgRandom.nextInRange(0, 1) == 0)
						{
	      			--newDx;
	    			}
						else
						{
    	      		++newDx;
	    			}
	  			}
	  		}
		    		
        if(Math.abs(newDx) > this.balls[index].length)
				{
		 		  if(newDx > 0)
				  {
		  	    newDx -= 2;
	    		}
			    else
			   	{
		    		newDx += 2;
		  		}
		  	}
		
		  	// The timer restarts only after the last live ball, so every ball gets the chance to
		  	// speed up in the same frame.
		  	if(index == this.ballCount - 1)
			 	{
        	this.ticker.start();
        }
     	}
    
    	// Velocity is stored even with no contact, and keeps any wall or floor flips.
    	this.balls[index].velX = newDx;
    	this.balls[index].velY = newDy;
    }
  
  }
  
  //16.16 fixed-point crossing of the ball's step with the top or bottom edge of a brick row
  private int[] findRowCrossing(int x, int y, int dx, int dy, int row, int col)
  {
  
    // Finds where the step from (x, y) by (dx, dy) crosses the row edge of cell (row, col) in the
    // direction of travel, and returns that point or null. The caller makes sure dy is not 0.
    int nextY = y + dy;
    // Uses the cell's top pixel when moving up and its bottom pixel when moving down.
    int edgeY = dy < 0 ? this.boardY + row * this.brickHeight : this.boardY + (row + 1) * this.brickHeight - 1;
    // Both end points are inclusive, so a step that ends exactly on the edge counts as crossing
    // it.
    if(y <= edgeY && nextY >= edgeY || y >= edgeY && nextY <= edgeY)
		{
      int left = this.boardX + col * this.brickWidth;
      int right = left + this.brickWidth - 1;
      // Interpolates x at the edge in 16.16 fixed point. For example x 10, y 20, dx 3, dy -4 and
      // edge 18 gives 3 * (-2 << 16) / -4 = 1.5 pixels, so crossX is 11.5 and 11 is returned.
      int crossX = dx * (edgeY - y << 16) / dy + (x << 16);
		  
		  // 131072 is 2 << 16, so a crossing within two pixels of either cell corner widens the
		  // cell by one pixel on each side to catch grazing hits.
		  if(Math.abs(crossX - (left << 16)) < 131072 || Math.abs(crossX - (right << 16)) < 131072)
			{
	  		--left;
	  		++right;
			}
		
			if(crossX >= left << 16 && crossX <= right << 16)
		{
			// The integer part of the crossing and the edge row.
			return new int[]{crossX >> 16, edgeY};
	  	}
	  	
		}
	  return null;
	 
	}

  
  //16.16 fixed-point crossing of the ball's step with the left or right edge of a brick column
  private int[] findColumnCrossing(int x, int y, int dx, int dy, int row, int col)
  {

    int nextX = x + dx;
    // Uses the cell's left pixel when moving left and its right pixel when moving right.
    int edgeX = dx < 0 ? this.boardX + col * this.brickWidth : this.boardX + (col + 1) * this.brickWidth - 1;
    if(x <= edgeX && nextX >= edgeX || x >= edgeX && nextX <= edgeX)
		{
    	int top = this.boardY + row * this.brickHeight;
      int bottom = top + this.brickHeight - 1;
      // Interpolates y at the vertical edge in 16.16 fixed point; the caller makes sure dx is not
      // 0.
      int crossY = dy * (edgeX - x << 16) / dx + (y << 16);
      // Same two-pixel widening as the row test, applied to the cell's top and bottom.
      if(Math.abs(crossY - (bottom << 16)) < 131072 || Math.abs(crossY - (top << 16)) < 131072)
			{
        ++bottom;
        --top;
			}
      
    	if(crossY <= bottom << 16 && crossY >= top << 16)
			{
				return new int[]{edgeX, crossY >> 16};
      }
    }
    return null;
    
  }
  
  //16.16 fixed-point crossing of the ball's step with the paddle's top or bottom line
  private int[] findPaddleCrossing(int x, int y, int dx, int dy)
  {

	 	// Tests the paddle's top line first, and only when that line is not crossed the bottom
	 	// line at paddleY + paddleHeight. The result always reports paddleY as the contact height.
	 	int nextY = y + dy;
    if(y <= this.paddleY && nextY >= this.paddleY || y >= this.paddleY && nextY <= this.paddleY)
		{
	 		// The paddle's top line counts one pixel beyond each half-width.
	 		int left = this.paddleX - this.paddleHalfWidth - 1;
	 		int right = this.paddleX + this.paddleHalfWidth + 1;
	 		int crossX;
	 		if(Math.abs((crossX = dx * (this.paddleY - y << 16) / dy + (x << 16)) - (left << 16)) < 131072 || Math.abs(crossX -
     	(right << 16)) < 131072)
			{
     			--left;
     			++right;
   		}
    
   		if(crossX >= left << 16 && crossX <= right << 16)
	 		{
    			return new int[]{crossX >> 16, this.paddleY};
   		}
   		
		}
   	else
   	{
     		// Lets a ball that slips past the top line in one step still register at the bottom
     		// edge.
     		int bottomY = this.paddleY + this.paddleHeight;
	 		if(y <= bottomY && nextY >= bottomY || y >= bottomY && nextY <= bottomY)
			{
	   			// The bottom line allows a two-pixel margin on each side.
	   			int left = this.paddleX - this.paddleHalfWidth - 2;
	   			int right = this.paddleX + this.paddleHalfWidth + 2;
	   			int crossX;
	   		if(Math.abs((crossX = dx * (bottomY - y << 16) / dy + (x << 16)) - (left << 16)) < 131072 || Math.abs(crossX - (right << 16)) < 131072)
			{
       		--left;
       		++right;
	 		}
			
	   		if(crossX >= left << 16 && crossX <= right << 16)
		 	{
     int resultX;
	   
	 	// A bottom-edge hit is placed at the side the ball is heading toward, two pixels in from
	 	// the widened end.
	 	if(dx > 0)
		 {
	   		resultX = left + 2 << 16;
     
	 	}
			else
			{
        		resultX = right - 2 << 16;
      }
			
	 			return new int[]{resultX >> 16, this.paddleY};
  		}
  		}
  	}
  	return null;
  }

  
  /**
   * Serves a new ball after a life is lost. It puts ball 0 and the paddle back at their start
   * positions and cancels every power-up, leaving the ball attached.
   */
  private void resetBall()
  {
    
	this.balls[0].posX = this.startX;
 	this.balls[0].posY = this.startY;
 	this.balls[0].velX = this.startDx;
 	this.balls[0].velY = this.startDy;
 	this.paddleX = ScreenManager.halfWidth;
	this.lightning = false;
	this.paddleWidth = this.playerImage.getFrameWidth(0);
	this.widePaddle = false;
  	this.paddleHalfWidth = this.paddleWidth / 2;
 	this.gunsEnabled = false;
	this.multiBall = false;
 	this.ballCount = 1;
	this.piercing = false;
	this.magnetic = false;
  	this.attachedToPaddle = true;
 	this.movingLeft = false;
 	this.movingRight = false;
 	this.launchRequested = false;
 
  }
  
  /**
   * Fires two gun shots as balls 1 and 2, three pixels inside each paddle end, moving straight up
   * at serve speed. It only does so when they are not already live.
   */
  private void spawnSideBalls()
  {

	if(this.ballCount == 1)
	{
   		this.ballCount = 3;
   		this.balls[1].posX = this.paddleX - this.paddleWidth / 2 + 3;
   		this.balls[1].posY = this.paddleY;
   		this.balls[1].velX = 0;
   		this.balls[1].velY = this.startDy;
   		this.balls[2].posX = this.paddleX + this.paddleWidth / 2 - 3;
   		this.balls[2].posY = this.paddleY;
   		this.balls[2].velX = 0;
   		this.balls[2].velY = this.startDy;
 	}

  }
  
  /**
   * Moves the paddle while a direction is held, keeping an attached ball at the same offset.
   * Launch is handled only when neither direction is held.
   */
  private void movePaddle()
  {
	

		int offset = 0;
	 
		if(this.movingLeft)
     	{
   		if(this.attachedToPaddle)
	 	{
       	// Offset of the attached ball from the paddle centre, measured before the move so the ball
       	// keeps its spot.
       	offset = this.paddleX - this.balls[0].posX;
     }
   
   	// Reversing direction drops the speed to 0 before accelerating. Otherwise speed builds by 1
   	// per frame up to 6, and is kept between presses in the same direction.
   	if(this.paddleSpeed > 0)
	 	{
        	this.paddleSpeed = 0;
    }
   
   	--this.paddleSpeed;
   	if(this.paddleSpeed < -6)
	 	{
        this.paddleSpeed = -6;
    }

   this.paddleX += this.paddleSpeed;
   // Keeps the paddle's left end off the border column.
   if(this.paddleX - this.paddleHalfWidth < this.boardX + this.brickWidth)
	 	{
     		this.paddleX = this.boardX + this.brickWidth + this.paddleHalfWidth;
   	}
		
		if(this.attachedToPaddle)
	  {
  		this.balls[0].posX = this.paddleX - offset;
		 	return;
  	}
  	}
  	else if(this.movingRight)
	 	{
       	if(this.attachedToPaddle)
	 		{
        	offset = this.paddleX - this.balls[0].posX;
      }
   
	  if(this.paddleSpeed < 0)
	  {
       	this.paddleSpeed = 0;
    }
   
       	++this.paddleSpeed;
  	   	if(this.paddleSpeed > 6)
	   		{
        	this.paddleSpeed = 6;
    	}
     
      	this.paddleX += this.paddleSpeed;
   		if(this.paddleX + this.paddleHalfWidth > this.boardX + 10 *
     	this.brickWidth)
	   	{
        	this.paddleX = this.boardX + 10 * this.brickWidth - this.paddleHalfWidth;
      }
   
	  if(this.attachedToPaddle)
	   {
        	this.balls[0].posX = this.paddleX - offset;
		 	return;
		}
		}
		else if(this.launchRequested)
		{
				// Launching while guns are on also fires the two shots; launching then detaches
				// ball 0.
				if(this.gunsEnabled)
	   		{
          		this.spawnSideBalls();
		 	}
	 			this.launchRequested = false;
	 			this.attachedToPaddle = false;
    	}
  	}
  
  /**
   * Tests whether the falling drop touches the paddle and, if so, applies its effect. It then
   * moves the drop down, or drops it once it passes below the paddle.
   */
  private void catchDrop()
  {
  
	// The drop is caught when either of its side edges lies strictly within paddleHalfWidth - 1 of
	// the paddle centre.
	int margin = this.paddleHalfWidth - 1;
  	if(this.dropY + this.dropHeight >= this.paddleY && (this.dropX > this.paddleX - margin && this.dropX < this.paddleX + margin || this.dropX + this.dropWidth > this.paddleX - margin && this.dropX + this.dropWidth < this.paddleX + margin))
	{
   
	 // Type 7 gives an extra life; every other type replaces the whole power-up set, so only one
	 // effect is active at a time.
	 if(this.dropType != 7)
	 {
       	// Type 4 arms lightning, type 0 guns, type 1 multi-ball, type 2 piercing, type 5 magnet
       	// and type 3 wide paddle; a type matching none of these clears them all.
       	if(this.dropType == 4)
	   		{
      		this.lightning = true;
    	}
			else
			{
       		this.lightning = false;
		 	}
    
      if(this.dropType == 0)
	  	{
      		this.gunsEnabled = true;
    	}
			else
			{
        this.gunsEnabled = false;
			}
			
	    if(this.dropType == 1)
	 		{
      	this.multiBall = true;
      	// Both extra balls start at ball 0's position.
      	this.ballCount = 3;
       
	  	for(int i = 1; i < 3; ++i)
		{
	  		this.balls[i].posX = this.balls[0].posX;
	  		this.balls[i].posY = this.balls[0].posY;
	 		}
			
		 	// Ball 0's length field sets the speed of the side balls, while ball 0 itself goes
		 	// back to the straight-up serve velocity.
		 	int speed = this.balls[0].length;

		 	this.balls[0].velX = this.startDx;
	   	this.balls[0].velY = this.startDy;
	   	
		 	// The side balls leave at half that speed horizontally, one to each side, with dy
		 	// rebuilt from the rest of the speed and at least 1.
		 	int sideDx = speed / 2;
	   	int sideDy;
	   	if((sideDy = FastMath.sqrt(speed * speed - sideDx * sideDx)) == 0)
			{
        	sideDy = 1;
      }
       
      if(FastMath.sqrt(sideDx * sideDx + sideDy * sideDy) < speed)
      {
        ++sideDy;
      }
      this.balls[1].velX = sideDx;
      this.balls[1].velY = -sideDy;
      this.balls[2].velX = -sideDx;
      this.balls[2].velY = -sideDy;
      // Restarts the speed-up timer so the new balls start at their base speed.
      this.ticker.start();
	  }
	  else
	  {
       		this.multiBall = false;
		   	this.ballCount = 1;
    	}
			
    if(this.dropType == 2)
		{
      this.piercing = true;
    }
		else
		{
       this.piercing = false;
	  }
		
	 if(this.dropType == 5)
	 	{
      		this.magnetic = true;
    }
			else
			  {
        			this.magnetic = false;
        			// Any non-magnet pickup also releases a ball that was held on the paddle.
        			this.attachedToPaddle = false;
    	}
		
	 	if(this.dropType == 3)
		 {
       this.widePaddle = true;
	   	this.paddleWidth = this.playerImage.getFrameWidth(1);
	   	this.paddleHalfWidth = this.paddleWidth / 2;
      // Widening can push an end into a border column, so the paddle is pushed back inside.
      if(this.paddleX + this.paddleHalfWidth > this.boardX + 10 *
	 		this.brickWidth)
			{
        this.paddleX = this.boardX + 10 * this.brickWidth -
	   		this.paddleHalfWidth;
      }
	   	else
		  {
        	if(this.paddleX - this.paddleHalfWidth < this.boardX + this.brickWidth)
		 		{
          this.paddleX = this.boardX + this.brickWidth + this.paddleHalfWidth;
        }
	 		}
    }
		else
		{
      this.widePaddle = false;
      this.paddleWidth = this.playerImage.getFrameWidth(0);
      this.paddleHalfWidth = this.paddleWidth / 2;
	 		}
   
  }
  else
  {
     ++this.lives;
  	if(this.lives > 10)
    {
      this.lives = 10;
    }
  }
  // Clears the drop after any pickup; it is still moved below but is no longer drawn or tested.
  this.dropActive = false;
  }
  	 
	// The drop falls half the paddle height per frame, at least 1 pixel, until it passes the
	// paddle's bottom.
	if(this.dropY < this.paddleY + this.paddleHeight)
	{
    int step;
	 	if((step = this.paddleHeight / 2) > 0)
	 	{
       this.dropY += step;
    }
		else
	 	{
      ++this.dropY;
    }
	}
  	else
	{
    	this.dropActive = false;
  }

  }
   
   /**
    * One game tick: movement and the level-clear check run unless paused or a message is pending,
    * then any pending message is shown. Exceptions from the dialog are swallowed.
    */
   private void updateFrame()
  {
  
    int i;
    if(!this.paused && !this.messagePending)
		{
      this.movePaddle();
      if(this.dropActive)
			{
	 			this.catchDrop();
      }
     
	 		// In single-ball mode only ball 0 moves, even though the other slots still hold balls.
	 		if(!this.multiBall && !this.gunsEnabled)
	 		{
	   		this.moveBall(0);
     }
	  	else
	  	{
       	// ballCount is re-read on each pass, so when a ball is removed the ball shifted into its
       	// slot waits until the next frame.
       	for(i = 0; i < this.ballCount; ++i)
	 			{
      		this.moveBall(i);
       	}
	 		}
     
	  if(this.bricksLeft <= 0)
		{
      this.levelCleared = true;
    }
  }
    
  if(this.messagePending)
	 {
    	this.messagePending = false;
    
	   try
		 {
      		// The intro is a full-screen box showing level + 1; the game-over box is centred and
      		// shows the score.
      		switch(this.messageType)
			 	{
       	case 0:
		  	this.dialog = new MessageBox((new StringBuffer()).append(TextRenderer.getString(9)).
       	append(this.level + 1).append("~~").append(TextRenderer.getString(40)).toString(), 0,
	  	0, ScreenManager.width, ScreenManager.height, 0);
	  	break;
         
	  	case 1:
		   this.dialog = new MessageBox((new StringBuffer()).append(TextRenderer.getString(15)).
       	append("~").append(TextRenderer.getString(12)).append(" ").append(this.score).
       	toString(), ScreenManager.halfWidth, ScreenManager.halfHeight, 0);
       
      } 

     // The dialog is dropped after execute and a collection requested, as in update.
     this.dialog.execute();
		 this.dialog = null;
     System.gc();  
      
    }
    catch(Exception e)
		{
    }
  
  }
  
  }
  /**
   * Full redraw into the back buffer: black screen, side frames, background clipped to the 9-by-22
   * inner area, an outline, then every brick with a positive code.
   */
  private void drawPlayfield(Graphics g)
  {

	g.setColor(0);
  	g.fillRect(0, 0, ScreenManager.width, ScreenManager.height);
  //sides
  	sidesImage.drawFrame(g,0,ScreenManager.halfWidth,0,Graphics.TOP | Graphics.HCENTER,0);
  	sidesImage.drawFrame(g,0,ScreenManager.halfWidth,ScreenManager.height,Graphics.BOTTOM | Graphics.HCENTER,Sprite.TRANS_MIRROR_ROT180);
	sidesImage.drawFrame(g,1,0,ScreenManager.halfHeight,Graphics.LEFT | Graphics.VCENTER,0);
	sidesImage.drawFrame(g,1,ScreenManager.width,ScreenManager.halfHeight,Graphics.RIGHT | Graphics.VCENTER,Sprite.TRANS_MIRROR);
	
  //background
	int areaWidth = this.brickWidth * 9;
	// The inner area starts one brick in from the board origin, inside the border ring.
	int areaHeight = this.brickHeight * 22;
	int areaX = this.boardX + this.brickWidth;
	int areaY = this.boardY + this.brickHeight;
	
	g.setColor(0);
  	g.fillRect(areaX, areaY, areaWidth, areaHeight);
	g.setClip(areaX, areaY, areaWidth, areaHeight);
	// The background is centred on the inner area; drawBrickHits uses the same anchor so patches
	// line up.
	backImage.drawFrame(g,0,areaX+areaWidth/2,areaY+areaHeight/2,Graphics.HCENTER | Graphics.VCENTER,0);

  	g.setClip(0, 0, ScreenManager.width, ScreenManager.height);

  	g.setColor(2496519);
	g.drawRect(this.boardX + this.brickWidth - 1, this.boardY + this.brickHeight - 1, this.brickWidth * 9 + 1, this.brickHeight * 22 + 1);
	     
	//Bricks
  	for(int row = 0; row < 24; ++row)
  	{
    	for(int col = 0; col < 11; ++col)
			{
      	if(this.grid[row][col] > 0)
	  		{
        	// Frame is the code minus 1, so 6 and 7 use frames 5 and 6; border and empty cells are
        	// skipped.
        	int frame = this.grid[row][col] - 1;
        	int x = this.boardX + col * this.brickWidth;
        	int y = this.boardY + row * this.brickHeight;
	  			this.brickImage.drawFrame(g, frame, x, y, Graphics.TOP | Graphics.LEFT, 0);
         	}
			}
		}
		
  	this.fieldDirty = false;
  
  }
  
  /**
   * Erases each brick recorded in the first and second slots by filling it black and redrawing the
   * background clipped to that cell. It also adds 5 points per erased brick, so a removal scores
   * when it is drawn.
   */
  private void drawBrickHits(Graphics g)
  {

	g.setColor(0);
	
  	for(int i = 0; i < 3; ++i)
  	{
    	int areaWidth = this.brickWidth * 9;
			int areaHeight = this.brickHeight * 22;
			int areaX = 0;
			int areaY = 0;
		
    	// A column above 0 marks a used slot, since column 0 is always border.
    	if(this.firstHitCols[i] > 0)
    	{
	 		//Hide the brick
	 		g.fillRect(this.boardX + this.firstHitCols[i] * this.brickWidth, this.boardY + this.firstHitRows[i] * this.brickHeight, this.brickWidth, this.brickHeight);
	
	   	areaX = this.boardX + brickWidth;
	   	areaY = this.boardY + brickHeight;
		  g.setClip(this.boardX + this.firstHitCols[i] * this.brickWidth, this.boardY + this.firstHitRows[i] * this.brickHeight, this.brickWidth, this.brickHeight);
	  	backImage.drawFrame(g,0,areaX+areaWidth/2,areaY+areaHeight/2,Graphics.HCENTER | Graphics.VCENTER,0);
		
		  g.setClip(0, 0, ScreenManager.width, ScreenManager.height);	

		  score += 5;
		
		  if(score > 9999999)
	   	{
       		score = 9999999;
     	}
   	}
		
		if(this.secondHitCols[i] > 0)
	 	{
   		g.fillRect(this.boardX + this.secondHitCols[i] * this.brickWidth, this.boardY + this.secondHitRows[i] * this.brickHeight, this.brickWidth, this.brickHeight);
	 	
   		areaX = this.boardX + brickWidth;
   		areaY = this.boardY + brickHeight;
	 	  g.setClip(this.boardX + this.secondHitCols[i] * this.brickWidth, this.boardY + this.secondHitRows[i] * this.brickHeight, this.brickWidth, this.brickHeight);
	  	backImage.drawFrame(g,0,areaX+areaWidth/2,areaY+areaHeight/2,Graphics.HCENTER | Graphics.VCENTER,0);
	
	  	g.setClip(0, 0, ScreenManager.width, ScreenManager.height);
    	
		  score += 5;
	 
  	 	if(score > 9999999)
    	{
     		score = 9999999;
    	}
		
	  }
		
	 	// Only the columns are reset, because they alone mark a slot as used.
	 	this.firstHitCols[i] = 0;
	 	this.secondHitCols[i] = 0;
	
   	}
		
  		this.bricksHit = false;
  }
  
  /**
   * Redraws each brick recorded in the third and fourth slots with the cracked frame, then clears
   * those slots.
   */
  private void drawCrackedBricks(Graphics g)
  {
  
 	for(int i = 0; i < 3; ++i)
  {
      if(this.thirdHitCols[i] > 0)
		{
        	this.drawCrackAt(g, this.boardX + this.thirdHitCols[i] * this.brickWidth, this.boardY + this.thirdHitRows[i] * this.brickHeight);
      }
	 		if(this.fourthHitCols[i] > 0)
	 		{
        	this.drawCrackAt(g, this.boardX + this.fourthHitCols[i] * this.brickWidth, this.boardY + this.fourthHitRows[i] * this.brickHeight);
      }
	 
      this.thirdHitCols[i] = 0;
      this.fourthHitCols[i] = 0;
  	}
  
  this.crackedPending = false;
  
  }
  
  private void drawCrackAt(Graphics g, int x, int y)
  {

	 
	 // Frame 4 is the image of code 5, which a two-hit brick becomes after its first hit.
	 this.brickImage.drawFrame(g, 4, x, y, Graphics.TOP | Graphics.LEFT, 0);
   
  }
  
  /**
   * Applies queued board changes to the back buffer. The full redraw goes first so the crack and
   * erase patches land on top of it.
   */
  private void drawPending()
  {
  
 	 Graphics g = ScreenManager.getBackBufferGraphics();
  if (this.fieldDirty) { //Full redraw
      
    this.drawPlayfield(g);
   }
   
   if (this.crackedPending) {
          
    this.drawCrackedBricks(g);
  }
  
  if (this.bricksHit) {
  
    this.drawBrickHits(g);
  }
  
  }

  private void drawDrop(Graphics g)
  {
    
    // dropX is the drop's horizontal centre here, because of the HCENTER anchor.
    this.itemImage.drawFrame(g, this.dropType, this.dropX, this.dropY, Graphics.TOP | Graphics.HCENTER, 0);
    
  }
  
  /**
   * Draws a coloured strip half the paddle's width behind the sprite (its colour shows the
   * magnet), then the normal or wide frame, then gun frames at both ends when guns are on.
   */
  private void drawPaddle(Graphics g)
  {
    
    int gunOffset;

	// Guns stick up by half the paddle height.
	gunOffset = this.paddleHeight / 2;
 	
    if (!this.magnetic) {
      g.setColor(13429739);
    
 	} else {
    
      g.setColor(10873165);
    }
  
    //paddle background
	g.fillRect(this.paddleX - this.paddleHalfWidth / 2,this.paddleY,this.paddleHalfWidth,this.paddleHeight);
	
	 if (!this.widePaddle) {
      this.playerImage.drawFrame(g, 0, this.paddleX, this.paddleY, Graphics.TOP | Graphics.HCENTER, 0);
    } else {
      this.playerImage.drawFrame(g, 1, this.paddleX, this.paddleY, Graphics.TOP | Graphics.HCENTER, 0);
    }
  
    if (this.gunsEnabled) {
     
	  this.playerImage.drawFrame(g, 2, this.paddleX - this.paddleWidth / 2 + 1, this.paddleY - gunOffset, Graphics.TOP | Graphics.LEFT, 0);
		this.playerImage.drawFrame(g, 2, this.paddleX + this.paddleWidth / 2, this.paddleY - gunOffset, Graphics.TOP | Graphics.RIGHT, 0);
    }

  }
  
  /**
   * Draws the bottom panel with the reserve ball count, score and bricksLeft, laid out in
   * multiples of the width of symbolSprite frame 2.
   */
  private void drawHud(Graphics g)
  {
   

    int unit = GameScreen2.symbolSprite.getFrameWidth(2);
		int halfUnit = unit / 2;
    int textY = ScreenManager.height - unit + unit / 3;
    
    drawPanel(g, this.interfaceImage, 1, ScreenManager.height - 2 * unit, ScreenManager.width - 2, unit * 3, 2496519);
    GameScreen2.symbolSprite.drawFrame(g, 2, unit, textY, Graphics.LEFT | Graphics.VCENTER, Sprite.TRANS_MIRROR_ROT180);
    Ball.sprite.drawFrame(g, 0, unit * 4 - halfUnit, textY, Graphics.LEFT | Graphics.VCENTER, 0);
    if (this.lives > 0) {
    // Shows the balls in reserve, not counting the one in play.
    TextRenderer.drawText(g, unit * 5 - halfUnit, textY, Graphics.LEFT | Graphics.VCENTER, (new StringBuffer()).
    append("").
    append(this.lives - 1).
    toString());
    }
  	
	 	this.brickImage.drawFrame(g, 0, unit * 6, textY, Graphics.LEFT | Graphics.VCENTER, 0);
    
	 	// Anchor 6 is Graphics.LEFT | Graphics.VCENTER.
	 	TextRenderer.drawText(g, unit * 8, textY, 6,(new StringBuffer()).
    append("").
    append(this.score).
    toString());
   
    TextRenderer.drawText(g, unit * 12, textY, 6,(new StringBuffer()).
    append("").
    append(this.bricksLeft).
    toString());
  }
  
  /**
   * Draws the moving objects and the HUD each repaint; bricks come from the back buffer kept by
   * drawPending.
   */
  public final void render(Graphics g, boolean fullRepaint)
  {
 
    
  	int i = 0;
    int fontHeight = TextRenderer.getFontHeight();
	
  	this.drawPaddle(g);

  	if (this.dropActive) {
  
      	this.drawDrop(g);
    }
	 
	  // A single ball uses frame 2 when piercing; with several balls, gun shots use frame 1.
	  if (this.ballCount == 1) {
  	   if (!this.piercing) {
         	this.balls[0].draw(g, 0);
   		 } else {
   	    this.balls[0].draw(g, 2);
	 }

     } else {
     
      for (i = 0; i < this.ballCount; ++i) {
     
        if (this.gunsEnabled && i > 0) {
         this.balls[i].draw(g, 1);
        } else {
	      this.balls[i].draw(g, 0);
       }
      }
    }
	 
      // Lightning is drawn as a jittered line along the top of row 23, in brickWidth / 4 segments
      // across the nine inner columns, flickering between two colours.
      if (this.lightning) {
     
      	int startLineX = this.boardX + this.brickWidth - 1;
       	int lineY = this.boardY + 23 * this.brickHeight;
       	int segment = this.brickWidth / 4;
       
      	if (LcgRandom.nextInRange(0, 1) == 0) {
           g.setColor(16777215);
       } else {
         g.setColor(65535);
        }

      	for (int lineX = startLineX; lineX < startLineX + 9 * this.brickWidth; lineX += segment) {
         g.drawLine(lineX, lineY + LcgRandom.nextInRange(-1, 1), lineX + segment + 1, lineY + LcgRandom.nextInRange(-1, 1));
      	}

     	}
	 	// While paused, a taller panel with three text strings replaces the HUD.
	 	if (!this.paused) {
      this.drawHud(g);
    } else {
        	drawPanel(g, this.interfaceImage, 1, ScreenManager.height - fontHeight * 3, ScreenManager.width - 2, fontHeight * 4, 2496519);
        	TextRenderer.drawText(g, ScreenManager.halfWidth, ScreenManager.height - fontHeight - 1, Graphics.BOTTOM | Graphics.HCENTER, TextRenderer.getString(37));
        	TextRenderer.drawText(g, fontHeight * 2, ScreenManager.height - 1, Graphics.BOTTOM | Graphics.LEFT, TextRenderer.getString(39));
        	TextRenderer.drawText(g, ScreenManager.width - fontHeight * 2, ScreenManager.height - 1, Graphics.BOTTOM | Graphics.RIGHT, TextRenderer.getString(38));

     	}
   
  }
  
  /**
   * Draws a framed box: a filled rectangle, edge tiles along each side and corner tiles, all sized
   * by the width of frame 0. Mirror and rotation transforms reuse one edge frame and one corner
   * frame for every side.
   */
  static final void drawPanel(Graphics g, SpriteSheet interfaceImage, int x, int y, int width, int height, int color)
  {

	 	g.setColor(color);
	 	g.fillRect(x, y, width, height);
	 	int tile = interfaceImage.getFrameWidth(0);
  
   	// Frame 1 tiles the top edge and, rotated, the bottom edge, leaving one tile at each end for
   	// the corners.
   	for (int px = x + tile; px < x + width - tile; px += tile) {
  
    	interfaceImage.drawFrame(g, 1, px, y, Graphics.TOP | Graphics.LEFT, 0);
    	interfaceImage.drawFrame(g, 1, px, y + height, Graphics.BOTTOM | Graphics.LEFT, Sprite.TRANS_MIRROR_ROT180);
    }
    
   	// Frame 2 tiles the left edge and, mirrored, the right edge.
   	for (int py = y + tile; py < y + height - tile; py += tile) {
      
      interfaceImage.drawFrame(g, 2, x, py, Graphics.TOP | Graphics.LEFT, 0);
      interfaceImage.drawFrame(g, 2, x + width, py, Graphics.TOP | Graphics.RIGHT, Sprite.TRANS_MIRROR);
    }
    
    interfaceImage.drawFrame(g, 0, x, y, Graphics.TOP | Graphics.LEFT, 0);
    interfaceImage.drawFrame(g, 0, x + width, y, Graphics.TOP | Graphics.RIGHT, Sprite.TRANS_MIRROR);
    interfaceImage.drawFrame(g, 0, x, y + height, Graphics.BOTTOM | Graphics.LEFT, Sprite.TRANS_MIRROR_ROT180);
    interfaceImage.drawFrame(g, 0, x + width, y + height, Graphics.BOTTOM | Graphics.RIGHT, Sprite.TRANS_ROT180);
  
  }
  
  /**
   * Maps key codes to movement, launch and pause flags. While paused, only unpause and exit are
   * accepted.
   */
  protected final void onKeyPressed(int keyCode, int gameAction)
  {
    
		if (!this.paused) {
      switch (keyCode) {
         
        // Up and down stop horizontal movement.
        case Canvas.UP:
       case Canvas.KEY_NUM2:
	 		this.movingLeft = false;
   		this.movingRight = false;
         break;
         
        case Canvas.LEFT:
       case Canvas.KEY_NUM4:
   	   this.movingLeft = true;
   		this.movingRight = false;
         break;
         
        case Canvas.RIGHT:
       case Canvas.KEY_NUM6:
	 			this.movingRight = true;
   		this.movingLeft = false;
         break;
         
        case Canvas.DOWN:
       case Canvas.KEY_NUM8:
  			this.movingLeft = false;
   		this.movingRight = false;
         break;
    
        // Key 20 or 5 asks movePaddle to release the ball.
        case 20:
       case Canvas.KEY_NUM5:
	 			this.launchRequested = true;
         break;
    
        // Pausing also stops the paddle so it does not keep moving after resuming.
        case Canvas.KEY_STAR:
       case 21:
	 			this.paused = !this.paused;
   		this.movingLeft = false;
   		this.movingRight = false;
      }
   
    } else {
      switch (keyCode) {
       case 21:
       case Canvas.KEY_STAR:
	 			// The timer restarts on unpause so paused time does not count toward ball
	 			// speed-up.
	 			this.ticker.start();
	 			this.paused = !this.paused;
         break;
    
        // Exit is only possible from the pause screen.
        case 22:
       case Canvas.KEY_POUND:
         this.exitRequested = true;
      }
    }

  }

  
  /**
   * Releasing left or right clears only that direction, so a newer press in the other direction is
   * kept.
   */
  public final void onKeyReleased(int keyCode, int gameAction)
  {
   
   if(!this.paused)
	 {
    	switch(keyCode)
		 	{
    	case Canvas.UP:
   		case Canvas.KEY_NUM2:
      return;
    
    	case Canvas.LEFT:
   		case Canvas.KEY_NUM4:
      	this.movingLeft = false;
    	break;
    
    	case Canvas.RIGHT:
   		case Canvas.KEY_NUM6:
      	this.movingRight = false;
    	break;
    
    	case Canvas.DOWN:
   		case Canvas.KEY_NUM8:
      return;
      }
    }
  
  }
  
}
