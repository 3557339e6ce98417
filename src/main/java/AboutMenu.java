/*
 * Runs a falling-block game in a 10-column, 20-row well. update loads the images, then for each
 * level clears the well, spawns a piece and runs a frame loop about every 50 ms that applies the
 * keys, moves the piece and repaints. Key presses only set one-shot flags, which updateGame reads
 * and clears on the next frame. A piece that cannot move down is written into well, full rows are
 * removed and scored, and ten cleared rows end the level. A spawn that does not fit, or pound
 * while paused, ends the game.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * This is the third game: pieces of four cells fall into a well,
 * full rows are removed and score
 **/
public final class AboutMenu extends Screen
{
    /**
     * levelNumber counts from 0; boxes and the panel show it plus one.
     */
    public AboutMenu(int levelNumber) throws Exception
    {
        this.levelNumber = levelNumber;
    }

    /**
     * When a level ends and GameScreen2.scoreCategory is 0, the game ends with the score box.
     * Otherwise the loop starts the next level, whose number removeFullRows has already raised. A
     * game ended inside the frame loop falls straight out.
     */
    public final void update() throws Exception {
        loadAssets();
        for (running = true; !gameOver;) {
            startLevel();
            do {
                GameUtil.resetTimer();
                updateGame();
                repaint();
                GameUtil.sleepRemaining(50);
            } while (!levelOver && !gameOver);
            if (levelOver && GameScreen2.scoreCategory == 0) {
                gameOver = true;
                showMessage(gameOverText(), false);
            }
        }
        running = false;
        release();
    }

    /**
     * loadAssets and startLevel create these again for the next game.
     */
    public final void release() {
        well = null;
        brickImage = null;
        interfaceImage = null;
        fallTimer = null;
        popup = null;
        System.gc();
    }

    /**
     * The well is centred: a 176-pixel screen with 8-pixel cells gives a left edge of (176 - 80) /
     * 2 = 48.
     */
    private void loadAssets() throws Exception {
        GameUtil.playMusic("ttr", true);
        brickImage = new SpriteSheet("bricks.lmb");
        interfaceImage = new SpriteSheet("interface.lmb");
        cellWidth = brickImage.getFrameWidth(0);
        cellHeight = brickImage.getFrameHeight(0);
        wellX = (ScreenManager.width - cellWidth * 10) / 2;
        wellY = 4;
        fallTimer = new FrameTimer();
        score = 0;
        gameOver = false;
        paused = false;
    }

    /**
     * fallDelay is 600 ms at the first level and 50 ms less at each level after it. From the
     * thirteenth level it is 0 or less, so any elapsed time triggers a step. The timer restarts
     * after the level box, so the first fall counts from when showMessage returns.
     */
    private void startLevel() {
        well = new int[20][10];
        rowsCleared = 0;
        levelOver = false;
        fallDelay = 600 - levelNumber * 50;
        spawnPiece();
        showMessage((new StringBuffer()).append(TextRenderer.getString(9)).append(levelNumber + 1).append("~~").append(TextRenderer.getString(40)).toString(), true);
        fallTimer.start();
    }

    private String gameOverText() {
        return (new StringBuffer()).append(TextRenderer.getString(15)).append("~").append(TextRenderer.getString(12)).append(" ").append(score).toString();
    }

    /**
     * The box is centred: the size-4 bar starts at column 3 and the size-2 square at 4. A piece
     * that overlaps filled cells here ends the game at once.
     */
    private void spawnPiece() {
        pieceKind = GameUtil.randomRange(0, 6);
        for (int i = 0; i < 4; i++) {
            cellX[i] = pieceCells[pieceKind][i * 2];
            cellY[i] = pieceCells[pieceKind][i * 2 + 1];
        }
        pieceX = (10 - pieceSizes[pieceKind]) / 2;
        pieceY = 0;
        if (!fits(cellX, cellY, pieceX, pieceY)) {
            gameOver = true;
            showMessage(gameOverText(), false);
        }
        fallTimer.start();
    }

    /**
     * Offsets are added to the box corner (x, y). Cells past either wall or below row 19 fail,
     * while cells above row 0 pass without reading well.
     */
    private boolean fits(int[] xs, int[] ys, int x, int y) {
        for (int i = 0; i < 4; i++) {
            int col = x + xs[i];
            int row = y + ys[i];
            if (col < 0 || col >= 10 || row >= 20 || (row >= 0 && well[row][col] != 0)) {
                return false;
            }
        }
        return true;
    }

    private boolean movePiece(int dx, int dy) {
        if (fits(cellX, cellY, pieceX + dx, pieceY + dy)) {
            pieceX += dx;
            pieceY += dy;
            return true;
        }
        return false;
    }

    /**
     * Turns the piece a quarter clockwise inside its size-by-size box, moving (x, y) to (size - 1
     * - y, x): the bar's row (0,1)…(3,1) becomes the column (2,0)…(2,3). The new arrays are kept
     * only if they fit, so a blocked turn changes nothing and the piece is never shifted off a
     * wall.
     */
    private void turnPiece() {
        int[] xs = new int[4];
        int[] ys = new int[4];
        int last = pieceSizes[pieceKind] - 1;
        for (int i = 0; i < 4; i++) {
            xs[i] = last - cellY[i];
            ys[i] = cellX[i];
        }
        if (fits(xs, ys, pieceX, pieceY)) {
            cellX = xs;
            cellY = ys;
        }
    }

    /**
     * The next gravity step is measured from here, whether the piece moved or a new one spawned.
     */
    private void stepDown() {
        if (!movePiece(0, 1)) {
            landPiece();
        }
        fallTimer.start();
    }

    /**
     * Stores kind + 1 so that 0 stays empty; cells above row 0 are dropped. No piece spawns once
     * the level is over, since startLevel spawns one on its new well.
     */
    private void landPiece() {
        for (int i = 0; i < 4; i++) {
            if (pieceY + cellY[i] >= 0) {
                well[pieceY + cellY[i]][pieceX + cellX[i]] = pieceKind + 1;
            }
        }
        removeFullRows();
        if (!levelOver) {
            spawnPiece();
        }
    }

    /**
     * A full row is removed by moving every row above it down one and putting a new empty row on
     * top. row is not lowered then, so the row that moved in is checked too. Each row scores 10 ×
     * (levelNumber + 1), so four rows at the first level give 40. levelNumber rises once, after
     * the scan.
     */
    private void removeFullRows() {
        int row = 19;
        while (row >= 0) {
            int col = 0;
            while (col < 10 && well[row][col] != 0) {
                col++;
            }
            if (col < 10) {
                row--;
                continue;
            }
            for (int above = row; above > 0; above--) {
                well[above] = well[above - 1];
            }
            well[0] = new int[10];
            score += 10 * (levelNumber + 1);
            if (score > 9999999) {
                score = 9999999;
            }
            if (++rowsCleared >= 10) {
                levelOver = true;
            }
        }
        if (levelOver) {
            levelNumber++;
        }
    }

    /**
     * Keys apply in a fixed order: sideways, then the turn, then the fall. A drop moves the piece
     * down while it fits, then stepDown finds it blocked and lands it in the same frame. The flags
     * are cleared even while paused, so a press acts on at most one frame.
     */
    private void updateGame() {
        if (!paused) {
            if (moveLeft) {
                movePiece(-1, 0);
            }
            if (moveRight) {
                movePiece(1, 0);
            }
            if (turn) {
                turnPiece();
            }
            if (dropRequested) {
                while (movePiece(0, 1)) {
                }
                stepDown();
            } else if (moveDown || fallTimer.elapsedMillis() > fallDelay) {
                stepDown();
            }
        }
        moveLeft = false;
        moveRight = false;
        turn = false;
        moveDown = false;
        dropRequested = false;
    }

    // Shows the message in a box over the whole screen or sized to the text
    private void showMessage(String message, boolean fullScreen) {
        try {
            // running is cleared while the box runs and restored when execute returns.
            boolean runningSave = running;
            running = false;
            if (fullScreen) {
                popup = new MessageBox(message, 0, 0, ScreenManager.width, ScreenManager.height, 0x221f17);
            } else {
                popup = new MessageBox(message, ScreenManager.halfWidth, ScreenManager.halfHeight, 0x221f17);
            }
            popup.execute();
            popup = null;
            running = runningSave;
            System.gc();
        } catch (Exception e) { }
    }

    private void drawCell(Graphics g, int kind, int col, int row) {
        brickImage.drawFrame(g, kind, wellX + col * cellWidth, wellY + row * cellHeight, Graphics.TOP | Graphics.LEFT, 0);
    }

    /**
     * Positions are multiples of the width of symbol frame 2; the last number is how many of the
     * ten rows remain to clear.
     */
    private void drawHud(Graphics g) {
        int unit = GameScreen2.symbolSprite.getFrameWidth(2);
        int textY = (ScreenManager.height - unit) + unit / 3;
        BrickGame.drawPanel(g, interfaceImage, 1, ScreenManager.height - unit * 2, ScreenManager.width - 2, unit * 3, 0x261807);
        GameScreen2.symbolSprite.drawFrame(g, 2, unit, textY, Graphics.LEFT | Graphics.VCENTER, Sprite.TRANS_MIRROR_ROT180);
        TextRenderer.drawText(g, unit * 3, textY, Graphics.LEFT | Graphics.VCENTER, String.valueOf(levelNumber + 1));
        brickImage.drawFrame(g, 0, unit * 6, textY, Graphics.LEFT | Graphics.VCENTER, 0);
        TextRenderer.drawText(g, unit * 9, textY, Graphics.LEFT | Graphics.VCENTER, String.valueOf(score));
        TextRenderer.drawText(g, unit * 18, textY, Graphics.LEFT | Graphics.VCENTER, String.valueOf(10 - rowsCleared));
    }

    /**
     * Stored cells draw frame value - 1, and the piece is drawn after them, over the well. While
     * paused, the panel shows three texts instead of the numbers.
     */
    public final void render(Graphics g, boolean fullRepaint) {
        g.setColor(0);
        g.fillRect(0, 0, ScreenManager.width, ScreenManager.height);
        g.setColor(0x101830);
        g.fillRect(wellX, wellY, cellWidth * 10, cellHeight * 20);
        for (int row = 0; row < 20; row++) {
            for (int col = 0; col < 10; col++) {
                if (well[row][col] != 0) {
                    drawCell(g, well[row][col] - 1, col, row);
                }
            }
        }
        for (int i = 0; i < 4; i++) {
            drawCell(g, pieceKind, pieceX + cellX[i], pieceY + cellY[i]);
        }
        if (!paused) {
            drawHud(g);
        } else {
            int fontH = TextRenderer.getFontHeight();
            BrickGame.drawPanel(g, interfaceImage, 1, ScreenManager.height - fontH * 3, ScreenManager.width - 2, fontH * 4, 0x261807);
            TextRenderer.drawText(g, ScreenManager.halfWidth, ScreenManager.height - fontH - 1, Graphics.BOTTOM | Graphics.HCENTER, TextRenderer.getString(37));
            TextRenderer.drawText(g, fontH * 2, ScreenManager.height - 1, Graphics.BOTTOM | Graphics.LEFT, TextRenderer.getString(39));
            TextRenderer.drawText(g, ScreenManager.width - fontH * 2, ScreenManager.height - 1, Graphics.BOTTOM | Graphics.RIGHT, TextRenderer.getString(38));
        }
    }

    /**
     * While paused, resuming restarts the fall timer so the pause does not count toward the next
     * step. Quitting sets gameOver, which leaves update without the game-over box.
     */
    protected final void onKeyPressed(int keyCode, int gameAction) {
        if (!paused) {
            switch (keyCode) {
                case Canvas.KEY_STAR:
                case 21:
                    paused = true;
                    break;
                case Canvas.LEFT:
                case Canvas.KEY_NUM4:
                    moveLeft = true;
                    break;
                case Canvas.RIGHT:
                case Canvas.KEY_NUM6:
                    moveRight = true;
                    break;
                case Canvas.UP:
                case Canvas.KEY_NUM2:
                    turn = true;
                    break;
                case Canvas.DOWN:
                case Canvas.KEY_NUM8:
                    moveDown = true;
                    break;
                case 20:
                case Canvas.KEY_NUM5:
                    dropRequested = true;
                    break;
            }
            return;
        }
        switch (keyCode) {
            case Canvas.KEY_STAR:
            case 21:
                fallTimer.start();
                paused = false;
                break;
            case Canvas.KEY_POUND:
            case 22:
                gameOver = true;
                break;
        }
    }

    // The seven pieces as column and row pairs of their four cells, and the size of the box they turn in
    private static final int[][] pieceCells = {
        {0, 1, 1, 1, 2, 1, 3, 1},
        {0, 0, 1, 0, 0, 1, 1, 1},
        {0, 1, 1, 1, 2, 1, 1, 0},
        {1, 0, 2, 0, 0, 1, 1, 1},
        {0, 0, 1, 0, 1, 1, 2, 1},
        {0, 0, 0, 1, 1, 1, 2, 1},
        {2, 0, 0, 1, 1, 1, 2, 1}
    };
    /**
     * spawnPiece centres each kind by its size, and turnPiece turns it within a box of that size.
     */
    private static final int[] pieceSizes = {4, 2, 3, 3, 3, 3, 3};

    private SpriteSheet brickImage;
    private SpriteSheet interfaceImage;
    private FrameTimer fallTimer;
    private MessageBox popup;
    /**
     * Indexed [row][column] with row 0 on top; 0 is empty, and any other value is the landed kind
     * + 1.
     */
    private int[][] well;
    private int wellX;
    private int wellY;
    private int cellWidth;
    private int cellHeight;
    private int levelNumber;
    private int rowsCleared;
    private int fallDelay;
    public int score;
    private int pieceKind;
    private int pieceX;
    private int pieceY;
    /**
     * Cell offsets within the box; turnPiece swaps in new arrays for both together.
     */
    private int[] cellX = new int[4];
    private int[] cellY = new int[4];
    private boolean moveLeft;
    private boolean moveRight;
    private boolean turn;
    private boolean moveDown;
    private boolean dropRequested;
    private boolean levelOver;
    private boolean gameOver;
    private boolean paused;
}
