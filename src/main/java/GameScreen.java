/*
 * Runs a grid-based snake game level by level: update loads assets once, then repeats startLevel
 * and a per-frame loop of updateGame and repaint until the level ends or the game is over. The
 * snake lives in snakeBody as {col, row, direction} rows, where index 0 is a lead cell one step
 * ahead of the drawn head at index 1. Food and exits are small slot arrays that the spawn routines
 * fill and the head check empties. Key presses only set nextDirection or the pause state, and
 * moveSnake applies them once moveTimer passes moveDelay; rendering reads the same fields and
 * turns cells into pixels with the snake tile size and the camera offset that Level clamps.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class GameScreen extends Screen
{
    /**
     * Only stores the starting level index; sprites, arrays and the map stay null until update
     * calls loadAssets and startLevel.
     */
    public GameScreen(int levelNumber) throws Exception
    {
        this.levelNumber = levelNumber;
    }

    /**
     * Blocks for the whole game. Each pass of the outer loop builds one level, and each pass of
     * the inner loop is one frame: resetTimer, step the game, repaint, then sleepRemaining(70).
     */
    public final void update() throws Exception {
        GameUtil.resetTimer();
        loadAssets();
        // The for has no exit condition and is left only through the break on gameOver or an
        // exception; gameOver is set by losing the last life, by the pound or 22 key while paused
        // or loading, or by finishing a level when GameScreen2.scoreCategory is 0.
        for (running = true; true;) {
            startLevel();
            do {
                GameUtil.resetTimer();
                updateGame();
                repaint();
                GameUtil.sleepRemaining(70);
            } while (!levelOver && !gameOver);
            // retractSnake has already advanced levelNumber, so levelNumber + 1 is the number of
            // the level about to start; finishing level index 0 shows 2, matching the 1 shown by
            // loadAssets for the first level.
            if (levelOver) {
                if (GameScreen2.scoreCategory == 0) {
                    gameOver = true;
                    showMessage((new StringBuffer()).append(TextRenderer.getString(15)).append("~").append(TextRenderer.getString(12)).append(" ").append(score).toString(), ScreenManager.halfWidth, ScreenManager.halfHeight, 0x221f17);
                } else {
                    showMessage((new StringBuffer()).append(TextRenderer.getString(9)).append(levelNumber + 1).append("~~").append(TextRenderer.getString(40)).append("~~").toString(), ScreenManager.halfWidth, ScreenManager.halfHeight, 0x221f17);
                }
            }
            if (gameOver) {
                break;
            }
        }
        running = false;
        release();
    }

    /**
     * Drops every asset reference and the map's own data after the game loop ends; render
     * dereferences these fields, so the screen cannot be drawn after this.
     */
    public final void release() {
        snakeBody = null;
        exits = null;
        food = null;
        snakeSprite = null;
        objectsSprite = null;
        background = null;
        foodTimer = null;
        moveTimer = null;
        if (popup != null) {
            popup = null;
        }
        levelMap.release();
        levelMap = null;
        interfaceSprite = null;
        System.gc();
    }

    /**
     * Runs once per game: loads sprites behind a four-step loading gauge, takes the grid cell size
     * from frame 0 of the snake sheet, and resets the values that carry across levels (score,
     * lives, pending growth, bonus counter). Errors are printed and rethrown, so they propagate
     * out of update.
     */
    private void loadAssets() throws Exception {
        try {
            beginLoading(4);
            GameUtil.playMusic("snk", true);
            snakeSprite = new SpriteSheet("snake.lmb");
            // Every cell-to-pixel conversion here uses this size, while Level divides by its own
            // tile size, so the two sheets must match for tileAtPixel to hit the head's cell.
            tileWidth = snakeSprite.getFrameWidth(0);
            tileHeight = snakeSprite.getFrameHeight(0);
            updateLoading(1);
            objectsSprite = new SpriteSheet("objects.lmb");
            foodTimer = new FrameTimer();
            moveTimer = new FrameTimer();
            updateLoading(2);
            interfaceSprite = new SpriteSheet("interface.lmb");
            updateLoading(3);
            gameOver = false;
            paused = false;
            // startLevel adds one modulo 10 before loading, so the first level uses scenery
            // levelNumber % 10; levelNumber 0 gives -1 here and 0 there.
            sceneryIndex = levelNumber - 1;
            score = 0;
            snakeLength = 0;
            lives = 3;
            // Counts meals down to the next extra life, one life per 30 meals.
            bonusCounter = 30;
            // Each row is {col, row, direction}; extendSnake stops at index 249, which keeps
            // bodyCount inside these 250 rows. Rows not yet used hold -1.
            snakeBody = new int[250][3];
            for (int i = 0; i < 250; i++) {
                snakeBody[i][0] = -1;
                snakeBody[i][1] = -1;
                snakeBody[i][2] = -1;
            }
            // exits holds {col, row} pairs and food holds {col, row, flag} with flag 1 for present
            // and -1 for free. Both start zero-filled; startLevel writes the -1 markers that the
            // scans rely on.
            exits = new int[200][2];
            food = new int[10][3];
            finishLoading();
            showMessageBox((new StringBuffer()).append(TextRenderer.getString(9)).append(levelNumber + 1).append("~~").append(TextRenderer.getString(40)).append("~~").toString(), 0, 0, ScreenManager.width, ScreenManager.height, 0x221f17);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * While loading is true, render draws the gauge instead of the game; the gauge shows
     * loadProgress out of stepCount.
     */
    private void beginLoading(int stepCount) {
        loading = true;
        loadStep = stepCount;
        running = true;
        loadProgress = 0;
        repaint();
        GameUtil.sleep(50L);
    }

    private void updateLoading(int step) {
        loadProgress = step;
        repaint();
        GameUtil.sleep(50L);
    }

    /**
     * Shows the full gauge once more before clearing loading, so the next repaint draws the game.
     */
    private void finishLoading() {
        loadProgress = loadStep;
        repaint();
        GameUtil.sleep(50L);
        loading = false;
        running = false;
    }

    /**
     * Rebuilds per-level state: speed and points from levelNumber, the background and map for the
     * next scenery, then a fresh snake at the start cell, no exits and one food item. Score and
     * snakeLength survive from the previous level.
     */
    private void startLevel() throws Exception {
        try {
            beginLoading(4);
            levelOver = false;
            exiting = false;
            retractIndex = 0;
            // Milliseconds between moves: 105 at level 0, 90 at level 3, and 0 from level 21 on,
            // never below 0.
            moveDelay = 105 - levelNumber * 5;
            if (moveDelay < 0) {
                moveDelay = 0;
            }
            // Level 4, for example, gives 29 points per meal.
            pointsPerFood = 25 + levelNumber;
            if (pointsPerFood > 9999999) {
                pointsPerFood = 9999999;
            }
            sceneryIndex = (sceneryIndex + 1) % 10;
            // Level 0 and every even level use back0 and odd levels use back1; level 3 gives
            // back1.
            if (levelNumber == 0) {
                background = new SpriteSheet("back0");
            } else {
                background = new SpriteSheet((new StringBuffer()).append("back").append(levelNumber % 2).toString());
            }
            updateLoading(1);
            System.out.println((new StringBuffer()).append("scenery ").append(sceneryIndex).toString());
            // The map is picked by scenery index, not level number, so the ten maps repeat every
            // ten levels.
            levelMap = new Level((new StringBuffer()).append("level_").append(sceneryIndex).append(".lgd").toString(), "tiles", ScreenManager.width, ScreenManager.height);
            System.gc();
            updateLoading(2);
            // resetSnake reads startCell from the map just loaded, so it has to follow the Level
            // load. clearExits runs before spawnFood, so food avoids only this level's exits.
            resetSnake();
            clearExits();
            updateLoading(3);
            // Frees all ten food slots; flag -1 is what spawnFood, the draw loop and the collision
            // loop treat as empty.
            for (int i = 0; i < 10; i++) {
                food[i][0] = -1;
                food[i][1] = -1;
                food[i][2] = -1;
            }
            foodCount = 0;
            // Each level starts with one food item; more come every 4 seconds through updateSnake.
            spawnFood();
            // Lets updateCamera follow the head again after the previous exit froze it.
            tailFound = false;
            finishLoading();
            running = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Clears exits from the front until the first free slot. spawnExit fills slots in order and
     * nothing removes single entries, so live exits always form a prefix. On the first call the
     * zero-filled array holds no -1 yet, so all 200 rows are cleared.
     */
    private void clearExits() {
        boolean keepChecking = true;
        for (int i = 0; i < 200 && keepChecking; i++) {
            if (exits[i][0] != -1) {
                exits[i][0] = -1;
                exits[i][1] = -1;
            } else {
                keepChecking = false;
            }
        }

        exitCount = 0;
        // -1 means no spawned exit was entered, and retractSnake then tracks the map's target
        // cell.
        exitHit = -1;
    }

    /**
     * Puts the lead cell on startCell facing down (1), with one segment one row above it. Pending
     * growth is raised to 3 + levelNumber (at most 12) but kept if larger, so a snake carried over
     * with 15 segments regrows to 15. Both timers restart, so the first move and the first timed
     * spawn are measured from here.
     */
    private void resetSnake() {
        snakeBody[0][0] = levelMap.startCell[0];
        snakeBody[0][1] = levelMap.startCell[1];
        snakeBody[0][2] = 1;
        nextDirection = 1;
        bodyCount = 0;
        extendSnake();
        int newLength = 3 + levelNumber;
        if (newLength > 12) {
            newLength = 12;
        }
        if (snakeLength < newLength) {
            snakeLength = newLength;
        }
        if (snakeLength < 3) {
            snakeLength = 3;
        }
        // Meals needed before exits open; level 7, for example, needs 8.
        foodLeft = 6 + levelNumber / 3;
        blinkPhase = 2;
        foodTimer.start();
        moveTimer.start();
    }

    /**
     * Appends a segment with the tail's direction, one cell opposite to that direction, so
     * directly behind it: a tail at (5,5) moving right (3) gets a new segment at (4,5). Clearing
     * ateFood is how a meal's growth is used up; past index 249 nothing is added.
     */
    private void extendSnake() {
        ateFood = false;
        if (bodyCount < 249) {
            bodyCount++;
            snakeBody[bodyCount][0] = snakeBody[bodyCount - 1][0];
            snakeBody[bodyCount][1] = snakeBody[bodyCount - 1][1];
            snakeBody[bodyCount][2] = snakeBody[bodyCount - 1][2];
            switch (snakeBody[bodyCount][2]) {
                default:
                    break;

                case 0:
                    snakeBody[bodyCount][1]++;
                    break;

                case 1:
                    snakeBody[bodyCount][1]--;
                    break;

                case 2:
                    snakeBody[bodyCount][0]++;
                    break;

                case 3:
                    snakeBody[bodyCount][0]--;
                    break;
            }
        }
    }

    /**
     * Picks random cells until one is floor (tile 6 or less), not the target cell, not under a
     * present food item and not under segments 1 to bodyCount. The cell then goes into the first
     * free exit slot; with 200 exits it only restarts foodTimer.
     */
    private void spawnExit() {
        if (exitCount < 200) {
            boolean spawned = false;
            do {
                int col = GameUtil.randomRange(1, levelMap.cols - 1);
                int row = GameUtil.randomRange(1, levelMap.rows - 1);
                if (levelMap.tileAt(col, row) > 6) {
                    // continue in a do-while jumps to the condition; spawned is still false here,
                    // so another cell is drawn.
                    continue;
                }
                spawned = true;
                if (levelMap.targetCell[0] == col && levelMap.targetCell[1] == row) {
                    spawned = false;
                }
                if (spawned) {
                    for (int i = 0; i < 10 && spawned; i++) {
                        if (food[i][2] == 1 && food[i][0] == col && food[i][1] == row) {
                            spawned = false;
                        }
                    }
                }
                if (spawned) {
                    for (int i = bodyCount; i > 0 && spawned; i--) {
                        if (snakeBody[i][0] == col && snakeBody[i][1] == row) {
                            spawned = false;
                        }
                    }
                }
                if (!spawned) {
                    continue;
                }
                boolean placed = false;
                for (int i = 0; i < 200 && !placed; i++) {
                    if (exits[i][0] == -1) {
                        exits[i][0] = col;
                        exits[i][1] = row;
                        exitCount++;
                        placed = true;
                    }
                }
            } while (!spawned);
        }
        // Restarting foodTimer here also pushes the next timed food spawn 4 seconds out.
        foodTimer.start();
    }

    /**
     * Called by startLevel and whenever foodTimer passes 4000 ms. With fewer than 10 items it
     * places one on a random cell, checked like spawnExit but against exits instead of food. When
     * all 10 slots are full it removes one at random instead.
     */
    private void spawnFood() {
        if (foodCount < 10) {
            boolean spawned = false;
            do {
                int col = GameUtil.randomRange(1, levelMap.cols - 1);
                int row = GameUtil.randomRange(1, levelMap.rows - 1);
                if (levelMap.tileAt(col, row) > 6) {
                    continue;
                }
                spawned = true;
                if (levelMap.targetCell[0] == col && levelMap.targetCell[1] == row) {
                    spawned = false;
                }
                if (spawned) {
                    boolean keepChecking = true;
                    // Stops at the first free exit slot, because live exits form a prefix.
                    for (int i = 0; i < 200 && spawned && keepChecking; i++) {
                        if (exits[i][0] != -1) {
                            if (exits[i][0] == col && exits[i][1] == row) {
                                spawned = false;
                            }
                        } else {
                            keepChecking = false;
                        }
                    }

                }
                if (spawned) {
                    for (int i = bodyCount; i > 0 && spawned; i--) {
                        if (snakeBody[i][0] == col && snakeBody[i][1] == row) {
                            spawned = false;
                        }
                    }
                }
                if (!spawned) {
                    continue;
                }
                boolean placed = false;
                for (int i = 0; i < 10 && !placed; i++) {
                    if (food[i][2] == -1) {
                        food[i][0] = col;
                        food[i][1] = row;
                        food[i][2] = 1;
                        foodCount++;
                        placed = true;
                    }
                }
            } while (!spawned);
        } else {
            // foodCount is 10 in this branch and every slot is full, so the chosen index holds an
            // item.
            int removeIndex = GameUtil.randomRange(0, 9);
            food[removeIndex][0] = -1;
            food[removeIndex][1] = -1;
            food[removeIndex][2] = -1;
            foodCount--;
        }
        foodTimer.start();
    }

    /**
     * Steps the lead cell one cell in nextDirection (0 up, 1 down, 2 left, 3 right). Then it goes
     * from the tail forward, moving each segment one cell toward its predecessor and recording
     * that direction. Example: the lead at (4,4) moving right goes to (5,4), and segment 1 moves
     * from (3,4) into (4,4).
     */
    private void moveSnake() {
        snakeBody[0][2] = nextDirection;
        switch (snakeBody[0][2]) {
            default:
                break;

            case 0:
                snakeBody[0][1]--;
                break;

            case 1:
                snakeBody[0][1]++;
                break;

            case 2:
                snakeBody[0][0]--;
                break;

            case 3:
                snakeBody[0][0]++;
                break;
        }
        // Going from the tail means each segment still sees where its predecessor was before this
        // move, so it steps into that cell.
        for (int i = bodyCount; i > 0; i--) {
            if (snakeBody[i][0] < snakeBody[i - 1][0]) {
                snakeBody[i][0]++;
                snakeBody[i][2] = 3;
            } else if (snakeBody[i][0] > snakeBody[i - 1][0]) {
                snakeBody[i][0]--;
                snakeBody[i][2] = 2;
            } else if (snakeBody[i][1] < snakeBody[i - 1][1]) {
                snakeBody[i][1]++;
                snakeBody[i][2] = 1;
            } else if (snakeBody[i][1] > snakeBody[i - 1][1]) {
                snakeBody[i][1]--;
                snakeBody[i][2] = 0;
            }
        }

        checkHeadCollision();
        // snakeLength is pending growth. It drops on every move and a segment is added while it
        // stays above 0, so a value of N grows a one-segment snake to N. Afterwards it keeps going
        // negative, which drawObjects and drawSnake read. This growth also clears ateFood, so a
        // meal eaten while growth is pending adds no extra segment.
        snakeLength--;
        if (snakeLength > 0) {
            extendSnake();
        }
        moveTimer.start();
    }

    /**
     * Does nothing while exiting. Otherwise it flags a crash for a wall (tile above 8), for a head
     * off the map, or for a segment from index 5 on that shares the head's cell. It then eats any
     * food under the head and, once foodLeft is 0, starts exiting on the target cell or a spawned
     * exit.
     */
    private void checkHeadCollision() {
        if (!exiting) {
            // The head cell goes to pixels and back through Level's tile size; -1 means outside
            // the map.
            int tile = levelMap.tileAtPixel(tileWidth * snakeBody[1][0], tileHeight * snakeBody[1][1]);
            if (tile > 8 || tile == -1) {
                crashed = true;
            }
            if (bodyCount > 4) {
                for (int i = 5; i <= bodyCount; i++) {
                    if (snakeBody[i][0] == snakeBody[1][0] && snakeBody[i][1] == snakeBody[1][1]) {
                        crashed = true;
                    }
                }

            }
            int headX = snakeBody[1][0];
            int headY = snakeBody[1][1];
            for (int i = 0; i < 10; i++) {
                if (food[i][2] == 1 && food[i][0] == headX && food[i][1] == headY) {
                    food[i][0] = -1;
                    food[i][1] = -1;
                    food[i][2] = -1;
                    foodCount--;
                    ateFood = true;
                    score += pointsPerFood;
                    if (score > 9999999) {
                        score = 9999999;
                    }
                    // Once the quota is met, each further meal tries to add another exit instead
                    // of lowering foodLeft.
                    if (foodLeft == 0) {
                        spawnExit();
                    } else {
                        foodLeft--;
                    }
                    // With lives already at 9 the bonus life is lost, but the counter still
                    // restarts at 30.
                    bonusCounter--;
                    if (bonusCounter == 0) {
                        bonusCounter = 30;
                        lives++;
                        if (lives > 9) {
                            lives = 9;
                        }
                    }
                }
            }

            // Exits count only after the food quota is met, and not on a move that crashed.
            if (!crashed && foodLeft == 0) {
                boolean keepChecking;
                if (levelMap.targetCell[0] == headX && levelMap.targetCell[1] == headY) {
                    exiting = true;
                }
                keepChecking = true;
                for (int i = 0; i < 200 && keepChecking; i++) {
                    if (exits[i][0] != -1) {
                        if (exits[i][0] == headX && exits[i][1] == headY) {
                            exiting = true;
                            keepChecking = false;
                            // Remembering which exit was entered lets retractSnake follow the body
                            // through that cell; the target cell leaves exitHit at -1.
                            exitHit = i;
                        }
                    } else {
                        keepChecking = false;
                    }
                }

            }
        }
    }

    /**
     * Runs every frame while exiting. It finds the highest segment index on the entered exit, or
     * on the target cell when exitHit is -1, and sets retractIndex one below it, so drawSnake
     * hides the segments ahead of it as the snake moves on. When retractIndex + 1 reaches
     * bodyCount the level ends: with bodyCount 6 and the tail on the exit, retractIndex becomes 5
     * and the next call ends the level, carrying 6 as the next growth target.
     */
    private void retractSnake() {
        if (retractIndex + 1 < bodyCount) {
            if (exitHit != -1) {
                for (int i = 1; i <= bodyCount; i++) {
                    if (exits[exitHit][0] == snakeBody[i][0] && exits[exitHit][1] == snakeBody[i][1]) {
                        tailFound = true;
                        retractIndex = i;
                    }
                }

                retractIndex--;
            } else {
                for (int i = 1; i <= bodyCount; i++) {
                    if (levelMap.targetCell[0] == snakeBody[i][0] && levelMap.targetCell[1] == snakeBody[i][1]) {
                        tailFound = true;
                        retractIndex = i;
                    }
                }

                retractIndex--;
            }
        } else {
            snakeLength = bodyCount;
            retractIndex = bodyCount;
            levelNumber++;
            levelOver = true;
        }
    }

    /**
     * Applies a meal's growth on the frame it was eaten, runs the 4-second food timer, and
     * advances the exit animation.
     */
    private void updateSnake() {
        if (ateFood) {
            extendSnake();
        }
        if (foodTimer.elapsedMillis() > 4000) {
            spawnFood();
        }
        if (exiting) {
            retractSnake();
        }
    }

    /**
     * Centers the head in the view, then copies back the offsets Level clamped for drawing. Head
     * column 20 with 16-pixel tiles and halfWidth 120 asks for x = 320 - 120 = 200.
     */
    public final void updateCamera() {
        int scrollX = tileWidth * snakeBody[1][0] - ScreenManager.halfWidth;
        int scrollY = tileHeight * snakeBody[1][1] - ScreenManager.halfHeight;
        levelMap.setCamera(scrollX, scrollY);
        cameraX = levelMap.getCameraX();
        cameraY = levelMap.getCameraY();
    }

    /**
     * A crash is handled on the frame after the move that caused it, so render can draw the crash
     * frame first. Losing a life clears exits, zeroes pending growth so resetSnake restores the
     * level's base length, and resets foodLeft; food on the board stays.
     */
    private void updateGame() {
        if (!paused) {
            if (crashed) {
                clearExits();
                snakeLength = 0;
                resetSnake();
                lives--;
                if (lives == 0) {
                    gameOver = true;
                }
                String msg = "";
                if (!gameOver) {
                    msg = (new StringBuffer()).append(msg).append(TextRenderer.getString(13)).append("~").append(TextRenderer.getString(40)).toString();
                } else {
                    msg = (new StringBuffer()).append(msg).append(TextRenderer.getString(15)).append("~").append(TextRenderer.getString(12)).append(" ").append(score).toString();
                }
                showMessage(msg, ScreenManager.halfWidth, ScreenManager.halfHeight, 0x221f17);
                crashed = false;
            }
            if (moveTimer.elapsedMillis() > moveDelay) {
                moveSnake();
                // Once some segment is found on the exit cell, the camera stays put instead of
                // following the head.
                if (!tailFound) {
                    updateCamera();
                }
            }
            updateSnake();
        }
    }

    /**
     * Screen position is cell times tile size minus the camera. The target marker appears only
     * once the food quota is met, and exits are drawn up to the first free slot.
     */
    private void drawObjects(Graphics g) {
        for (int i = 0; i < 10; i++) {
            if (food[i][2] == 1) {
                objectsSprite.drawFrame(g, 0, food[i][0] * tileWidth - cameraX, food[i][1] * tileHeight - cameraY, Graphics.TOP | Graphics.LEFT, 0);
            }
        }

        if (foodLeft == 0) {
            objectsSprite.drawFrame(g, 1, levelMap.targetCell[0] * tileWidth - cameraX, levelMap.targetCell[1] * tileHeight - cameraY, Graphics.TOP | Graphics.LEFT, 0);
        }
        boolean keepDrawing = true;
        for (int i = 0; i < 200 && keepDrawing; i++) {
            if (exits[i][0] != -1) {
                objectsSprite.drawFrame(g, 1, exits[i][0] * tileWidth - cameraX, exits[i][1] * tileHeight - cameraY, Graphics.TOP | Graphics.LEFT, 0);
            } else {
                keepDrawing = false;
            }
        }

        // Marks the cell one row above startCell, where the first segment is placed. It disappears
        // once pending growth drops below 0: from the fourth move on when growth starts at 3.
        if (!levelOver && snakeLength > -1) {
            objectsSprite.drawFrame(g, 1, levelMap.startCell[0] * tileWidth - cameraX, levelMap.startCell[1] * tileHeight - cameraY - tileHeight, Graphics.TOP | Graphics.LEFT, 0);
        }
    }

    /**
     * Draws from the tail back to retractIndex + 1, rotating each frame by the segment's
     * direction. A segment whose direction differs from the one ahead uses frame 3, index 1 frame
     * 0, and the tail frame 2, or frame 1 while more than one segment of growth is pending. Other
     * straight segments use frame 1.
     */
    private void drawSnake(Graphics g) {
        int tailFrame = 2;
        int transform = 0;
        if(snakeLength > 1) tailFrame--;

        for (int i = bodyCount; i > retractIndex; i--) {
            int direction = snakeBody[i][2];

            if (direction == 0)
                transform = 0;
            else if (direction == 1)
                transform = Sprite.TRANS_ROT180;
            else if (direction == 2)
                transform = Sprite.TRANS_ROT270;
            else if (direction == 3)
                transform = Sprite.TRANS_ROT90;

            if(i <= 0 || direction != snakeBody[i-1][2])
                snakeSprite.drawFrame(g, 3, tileWidth * snakeBody[i][0] - cameraX, tileHeight * snakeBody[i][1] - cameraY, Graphics.TOP | Graphics.LEFT, transform);
            else if(i != 1 && i != bodyCount)
                snakeSprite.drawFrame(g, 1, tileWidth * snakeBody[i][0] - cameraX, tileHeight * snakeBody[i][1] - cameraY, Graphics.TOP | Graphics.LEFT, transform);
            else if(i == 1)
                snakeSprite.drawFrame(g, 0, tileWidth * snakeBody[i][0] - cameraX, tileHeight * snakeBody[i][1] - cameraY, Graphics.TOP | Graphics.LEFT, transform);
            else
                snakeSprite.drawFrame(g, tailFrame, tileWidth * snakeBody[i][0] - cameraX, tileHeight * snakeBody[i][1] - cameraY, Graphics.TOP | Graphics.LEFT, transform);
        }

        // The crash overlay reuses the transform of the last segment drawn, which is the head when
        // nothing is retracted.
        if (crashed) {
            snakeSprite.drawFrame(g, 4, tileWidth * snakeBody[1][0] - cameraX, tileHeight * snakeBody[1][1] - cameraY, Graphics.TOP | Graphics.LEFT, transform);
        }
    }

    /**
     * Clears running while the popup's execute runs and restores it afterward; any exception from
     * the popup is swallowed, so the game loop carries on.
     */
    private void showMessage(String message, int x, int y, int color) {
        try {
            boolean runningSave = running;
            running = false;
            popup = new MessageBox(message, x, y, color);
            popup.execute();
            popup = null;
            running = runningSave;
            System.gc();
        } catch (Exception e) { }
    }

    private void showMessageBox(String message, int x, int y, int width, int height, int color) {
        try {
            boolean runningSave = running;
            running = false;
            popup = new MessageBox(message, x, y, width, height, color);
            popup.execute();
            popup = null;
            running = runningSave;
            System.gc();
        } catch (Exception e) { }
    }

    /**
     * Lays out the bar in units of the width of symbol frame 2: the lives icon near 4 units, the
     * lives count near 5, the food icon at 6, the score at 7, and foodLeft (or the exit icon once
     * it is 0) at 12. Lives show one less than the counter, so 3 shows 2, and 0 shows blank.
     */
    private void drawHud(Graphics g) {
        int hudFrame = GameScreen2.symbolSprite.getFrameWidth(2);
        int hudOffset = hudFrame / 2;
        int hudY = (ScreenManager.height - hudFrame) + hudFrame / 3;
        drawPanel(g, 1, ScreenManager.height - hudFrame * 2, ScreenManager.width - 2, hudFrame * 3, 0x261807);
        GameScreen2.symbolSprite.drawFrame(g, 2, hudFrame, hudY, Graphics.LEFT | Graphics.VCENTER, Sprite.TRANS_MIRROR_ROT180);
        snakeSprite.drawFrame(g, 0, hudFrame * 4 - hudOffset, hudY, Graphics.LEFT | Graphics.VCENTER, 0);
        String livesText = ""; 
        if(lives > 0) livesText += lives - 1; else livesText += "  ";
        TextRenderer.drawText(g, hudFrame * 5 - hudOffset, hudY, Graphics.LEFT | Graphics.VCENTER, livesText);
        objectsSprite.drawFrame(g, 0, hudFrame * 6, hudY, Graphics.LEFT | Graphics.VCENTER, 0);
        String scoreText = ""; 
        scoreText += score;
        TextRenderer.drawText(g, hudFrame * 7, hudY, Graphics.LEFT | Graphics.VCENTER, scoreText);
        if (foodLeft == 0) {
            objectsSprite.drawFrame(g, 1, hudFrame * 12, hudY, Graphics.LEFT | Graphics.VCENTER, 0);
        } else {
            String foodText = ""; 
            foodText += foodLeft;
            TextRenderer.drawText(g, hudFrame * 12, hudY, Graphics.LEFT | Graphics.VCENTER, foodText);
        }
    }

    /**
     * During pause the HUD is replaced by a panel with three TextRenderer strings.
     */
    public final void render(Graphics g, boolean fullRepaint) {
        if (!loading) {
            g.setColor(0);
            g.fillRect(0, 0, ScreenManager.width, ScreenManager.height);
            background.drawFrame(g, 0, ScreenManager.halfWidth, ScreenManager.halfHeight, Graphics.HCENTER | Graphics.VCENTER, 0);
            levelMap.render(g);
            drawObjects(g);
            drawSnake(g);
            if (!paused) {
                drawHud(g);
            } else {
                int fontH = TextRenderer.getFontHeight();
                drawPanel(g, 1, ScreenManager.height - fontH * 3, ScreenManager.width - 2, fontH * 4, 0x261807);
                TextRenderer.drawText(g, ScreenManager.halfWidth, ScreenManager.height - fontH - 1, Graphics.BOTTOM | Graphics.HCENTER, TextRenderer.getString(37));
                TextRenderer.drawText(g, fontH * 2, ScreenManager.height - 1, Graphics.BOTTOM | Graphics.LEFT, TextRenderer.getString(39));
                TextRenderer.drawText(g, ScreenManager.width - fontH * 2, ScreenManager.height - 1, Graphics.BOTTOM | Graphics.RIGHT, TextRenderer.getString(38));
            }
        } else {
            drawLoading(g);
        }
    }

    /**
     * Fills and frames a box with interface frames: frame 1 along the top and bottom, frame 2
     * along the sides, and frame 0 at the corners, drawn last over the edge ends. While foodLeft
     * is 0 the fill changes on each call between the color plus 45 and the plain color, 0x261834
     * and 0x261807 for the HUD, because blinkPhase goes 1, 2, 1, 2.
     */
    private void drawPanel(Graphics g, int x, int y, int width, int height, int color) {
        if (foodLeft == 0) {
            blinkPhase--;
            if (blinkPhase == 0) {
                blinkPhase = 2;
            }
            if (blinkPhase % 2 == 0) {
                g.setColor(color);
            } else {
                color += 45;
                if (color > 0xffffff) {
                    color = 0xffffff;
                }
                g.setColor(color);
            }
        } else {
            g.setColor(color);
        }
        g.fillRect(x, y, width, height);
        int borderSize = interfaceSprite.getFrameWidth(0);
        int cornerIndex = 0;
        int borderIndex = 0;
        for (int cornerX = x + borderSize; cornerX < (x + width) - borderSize; cornerX += borderSize) {
            interfaceSprite.drawFrame(g, 1, cornerX, y, Graphics.TOP | Graphics.LEFT, 0);
            interfaceSprite.drawFrame(g, 1, cornerX, y + height, Graphics.BOTTOM | Graphics.LEFT, Sprite.TRANS_MIRROR_ROT180);
        }

        for (int cornerY = y + borderSize; cornerY < (y + height) - borderSize; cornerY += borderSize) {
            interfaceSprite.drawFrame(g, 2, x, cornerY, Graphics.TOP | Graphics.LEFT, 0);
            interfaceSprite.drawFrame(g, 2, x + width, cornerY, Graphics.TOP | Graphics.RIGHT, Sprite.TRANS_MIRROR);
        }

        interfaceSprite.drawFrame(g, 0, x, y, Graphics.TOP | Graphics.LEFT, 0);
        interfaceSprite.drawFrame(g, 0, x + width, y, Graphics.TOP | Graphics.RIGHT, Sprite.TRANS_MIRROR);
        interfaceSprite.drawFrame(g, 0, x, y + height, Graphics.BOTTOM | Graphics.LEFT, Sprite.TRANS_MIRROR_ROT180);
        interfaceSprite.drawFrame(g, 0, x + width, y + height, Graphics.BOTTOM | Graphics.RIGHT, Sprite.TRANS_ROT180);
    }

    /**
     * Division comes before multiplication, so an 80-pixel gauge over 4 steps fills 20 pixels per
     * step and 60 at step 3.
     */
    private void drawLoading(Graphics g) {
        g.setColor(0x1e1309);
        g.fillRect(0, 0, ScreenManager.width, ScreenManager.height);
        g.setColor(0x444444);
        g.fillRect(ScreenManager.halfWidth - gaugeWidth / 2 - 2, ScreenManager.halfHeight - gaugeHeight / 2 - 2, gaugeWidth + 4, gaugeHeight + 4);
        int fillWidth = gaugeWidth / loadStep * loadProgress;
        g.setColor(0x777777);
        g.fillRect(ScreenManager.halfWidth - gaugeWidth / 2, ScreenManager.halfHeight - gaugeHeight / 2, fillWidth, gaugeHeight);
        TextRenderer.drawStringId(g, ScreenManager.halfWidth, ScreenManager.halfHeight + gaugeHeight, Graphics.TOP | Graphics.HCENTER, 10);
    }

    /**
     * In play, a key is checked against snakeBody[0][2], the direction of the last move, so a turn
     * onto the same axis is ignored even if nextDirection has changed since. Moving up, pressing
     * left then down before the next move keeps left. While paused or loading only the pause
     * toggle and ending the game work; unpausing restarts foodTimer so paused time does not
     * trigger a food spawn.
     */
    protected final void onKeyPressed(int keyCode, int gameAction) {
        if(!paused && !loading) {
            int direction = snakeBody[0][2];
            switch (keyCode) {
                case Canvas.KEY_STAR:
                case 21:
                    paused = !paused;
                    break;
                case Canvas.KEY_NUM4:
                case Canvas.LEFT:
                    if(direction != 2 && direction != 3) nextDirection = 2;
                    break;
                case Canvas.DOWN:
                case Canvas.KEY_NUM8:
                    if(direction != 1 && direction != 0) nextDirection = 1;
                    break;
                case Canvas.RIGHT:
                case Canvas.KEY_NUM6:
                    if(direction != 3 && direction != 2) nextDirection = 3;
                    break;
                case Canvas.UP:
                case Canvas.KEY_NUM2:
                    if(direction != 0 && direction != 1) nextDirection = 0;
                    break;
            }    
            return;
        }
        switch (keyCode) {
            case Canvas.KEY_STAR:
            case 21:
                foodTimer.start();
                paused = !paused;
                break;
            case Canvas.KEY_POUND:
            case 22:
                gameOver = true;
                break;
        }
    }

    public final void onKeyReleased(int keyCode, int gameAction) {
    }

    private SpriteSheet background;
    private Level levelMap;
    private SpriteSheet objectsSprite;
    private FrameTimer foodTimer;
    private FrameTimer moveTimer;
    private int levelNumber;
    private int lives;
    /**
     * Meals still needed; at 0 it turns on the target marker, the extra exits and the panel blink.
     */
    private int foodLeft;
    public int score;
    private int moveDelay;
    private int pointsPerFood;
    private int tileWidth;
    private int tileHeight;
    private boolean ateFood;
    private boolean exiting;
    private boolean levelOver;
    private boolean crashed;
    private boolean gameOver;
    private int cameraX;
    private int cameraY;
    private int[][] snakeBody;
    private int[][] exits;
    private int[][] food;
    private int bodyCount;
    /**
     * Segments with an index up to this one are hidden while exiting.
     */
    private int retractIndex;
    private int sceneryIndex;
    private int bonusCounter;
    private int snakeLength;
    private int exitCount;
    private int foodCount;
    private int exitHit;
    /**
     * Direction for the next move, applied to the lead cell by moveSnake.
     */
    private int nextDirection;
    private boolean paused;
    private SpriteSheet snakeSprite;
    private boolean tailFound;
    private SpriteSheet interfaceSprite;
    private int blinkPhase;
    private boolean loading;
    private int loadStep;
    private int loadProgress;
    private MessageBox popup;
    /**
     * Computed once when the class is initialised, from ScreenManager.width at that moment.
     */
    private static final int gaugeWidth = ScreenManager.width / 3;
    private static final int gaugeHeight = gaugeWidth / 6;
}
