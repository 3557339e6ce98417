/*
 * Tests the snake game and its loaders. It covers crashes that cost lives and end in a high score,
 * and the level map's size, start and target cells and off-map answers. It also covers sprite
 * sheets read from a stream that returns one byte at a time, and moving across tile 8 into a wall
 * tile.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SnakeTest {

    @BeforeClass
    public static void start() {
        Phone.start(false);
    }

    // Steers the snake left into the wall and waits for the box that follows the crash
    private static MessageBox crash(GameScreen game, String words) {
        // Waits for the game to be on top so the key reaches it rather than the previous box.
        Phone.waitTop(GameScreen.class);
        Phone.press(Phone.LEFT);
        return Phone.waitBox(words);
    }

    @Test
    public void playCrashesLosesLivesAndHandsTheScoreToTheTable() {
        Phone.chooseGame(0, 1);
        Phone.close(Phone.waitBox("Level 1"));
        GameScreen game = Phone.waitTop(GameScreen.class);
        int[][] body = (int[][]) Phone.get(game, "snakeBody");
        int startRow = body[1][1];
        Phone.waitFor("the snake to move down", () -> body[1][1] > startRow);

        // Each crash takes a life. The first two show You crashed!, and the third, at 0 lives,
        // shows the game-over box with the score.
        Phone.close(crash(game, "You crashed!"));
        assertEquals(2, Phone.get(game, "lives"));
        Phone.close(crash(game, "You crashed!"));
        Phone.set(game, "score", 1500);
        MessageBox over = crash(game, "Game over");
        assertEquals("Game over~Score " + game.score, Phone.text(over));
        assertEquals(0, Phone.get(game, "lives"));
        Phone.close(over);

        Phone.enterName(1);
        // 1500 lands second in table 1 under the name BAA.
        assertArrayEquals(new int[] {2000, game.score, 1000, 500, 250}, GameScreen2.highScores[1]);
        assertArrayEquals(new String[] {"MAY", "BAA", "HEM", "LMV", "TOO"}, GameScreen2.highScoreNames[1]);
        Phone.toMainMenu();
    }

    @Test
    public void levelReadsItsMapAndAnswersOffTheMap() throws Exception {
        Level level = new Level("level_1.lgd", "tiles", 176, 220);
        assertEquals(30, level.cols);
        assertEquals(36, level.rows);
        assertArrayEquals(new short[] {4, 6}, level.startCell);
        assertArrayEquals(new short[] {15, 34}, level.targetCell);
        // Tiles are 8 pixels, so pixel (8 × 8 + 7, 9 × 8 + 7) is the last one of tile (8, 9).
        // Anything before 0 or at the width or height gives -1, whether given in cells or in
        // pixels.
        assertEquals(9, level.tileAt(0, 0));
        assertEquals(0, level.tileAt(7, 9));
        assertEquals(9, level.tileAt(8, 9));
        assertEquals(9, level.tileAtPixel(8 * 8 + 7, 9 * 8 + 7));
        assertEquals(-1, level.tileAt(-1, 5));
        assertEquals(-1, level.tileAt(30, 5));
        assertEquals(-1, level.tileAt(5, 36));
        assertEquals(-1, level.tileAtPixel(-1, 5));
        assertEquals(-1, level.tileAtPixel(30 * 8, 5));
        assertEquals(-1, level.tileAtPixel(5, 36 * 8));
    }

    // Gives at most one byte a read, as a stream may
    private static DataInputStream trickle(byte[] bytes) {
        // Each read returns at most one byte, so a reader that expects one read to fill its buffer
        // fails here.
        return new DataInputStream(new FilterInputStream(new ByteArrayInputStream(bytes)) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        });
    }

    @Test
    public void spriteSheetReadsWholeFramesFromAStreamThatGivesFewerBytes() throws Exception {
        SpriteSheet pixels = new SpriteSheet(trickle(new byte[] {1, 0, 2, 0, 2, 0, 1, 0, 1, 0, 2, (byte) 224, (byte) 192, 28, 3}));
        // Reads column 0 of frame 1, two pixels high.
        int[] rgb = new int[2];
        ((Image[]) Phone.get(pixels, "frames"))[1].getRGB(rgb, 0, 1, 0, 0, 1, 2);
        assertArrayEquals(new int[] {0xFF00FF00, 0xFF0000FF}, rgb);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        DataInputStream in = GameUtil.openResource("back0.sbi");
        byte[] png = new byte[in.available()];
        in.readFully(png);
        // Wraps the PNG bytes after a leading byte 4, a short 1 and a short length. The sheet's
        // frame must then be as wide as the same resource decoded directly.
        out.writeByte(4);
        out.writeShort(1);
        out.writeShort(png.length);
        out.write(png);
        SpriteSheet picture = new SpriteSheet(trickle(bytes.toByteArray()));
        assertEquals(Image.createImage("/back0.sbi").getWidth(), picture.getFrameWidth(0));
    }

    @Test
    public void snakeCrossesTileEightAndCrashesOnAWallTile() {
        Phone.chooseGame(0, 0);
        Phone.choose(1);
        Phone.close(Phone.waitBox("Level 1"));
        GameScreen game = Phone.waitTop(GameScreen.class);
        // Waits until loading ends, so levelMap is the level in play before its tiles are edited
        // while paused.
        Phone.waitFor("the level", () -> !(Boolean) Phone.get(game, "loading"));
        Phone.press(Phone.STAR);
        short[][] tiles = ((Level) Phone.get(game, "levelMap")).tiles;
        // Puts tile 8 at index 8 and wall tile 9 at index 10 of tiles[4], on the snake's way down.
        // The snake must reach 10, passing tile 8, and crash there.
        tiles[4][8] = 8;
        tiles[4][10] = 9;
        Phone.press(Phone.STAR);
        int[][] body = (int[][]) Phone.get(game, "snakeBody");
        int deepest = 0;
        while (!(Phone.top() instanceof MessageBox)) {
            deepest = Math.max(deepest, body[1][1]);
            Phone.sleep(5);
        }
        assertEquals(10, deepest);
        assertTrue(Phone.text(Phone.waitBox("You crashed!")).length() > 0);
        Phone.close((MessageBox) Phone.top());
        Phone.waitTop(GameScreen.class);
        Phone.press(Phone.STAR);
        Phone.press(Phone.POUND);
        Phone.toMainMenu();
    }
}
