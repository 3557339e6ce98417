/*
 * Generates every placeholder resource file the game loads, writing each one as binary into the
 * resources folder. main calls one helper per file kind. The sprite and font helpers both build
 * frame sizes with f and colour indices with c, then pass them to sheet, which lays out the shared
 * frame-sheet format. The strings and level helpers write their own DataOutputStream layouts,
 * while the music helper copies a fixed byte array. Every file goes through write, except the
 * background pictures, which ImageIO writes.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import javax.imageio.ImageIO;

/**
 * Writes the game's placeholder resources into src/main/resources:
 * flat-coloured sprites, a font drawn from a JDK font, the text strings,
 * the snake levels and silent music.
 * Run from the project's root: java tools/MakeResources.java
 **/
public final class MakeResources {

    /**
     * A relative path, so the files land under whatever directory the tool is started from.
     */
    private static final File OUT = new File("src/main/resources");
    /**
     * Colour index used for tile 0 and for the non-ink pixels of each glyph.
     */
    private static final int CLEAR = 192;

    // Index into SpriteSheet's colour table: red and green 0-7, blue 0-3
    private static int c(int r, int g, int b) {
        // Red takes 32 per step, green 4 and blue 1, so the ranges fill exactly 0..255 and fit one
        // byte; c(7, 7, 3) = 224 + 28 + 3 = 255.
        return r * 32 + g * 4 + b;
    }

    // A frame: width, height and one colour index
    private static int[] f(int w, int h, int color) {
        return new int[] {w, h, color};
    }

    public static void main(String[] args) throws Exception {
        // Creates the output directory first, since FileOutputStream and ImageIO cannot create
        // missing parent folders.
        OUT.mkdirs();
        sprite("logo.lmb", f(120, 60, c(1, 2, 3)), f(120, 60, c(7, 4, 0)));
        sprite("cover.lmb", f(176, 110, c(0, 1, 2)), f(176, 110, c(1, 1, 1)), f(100, 12, c(7, 5, 0)));
        sprite("symbols.lmb", f(6, 8, c(7, 7, 3)), f(6, 8, c(7, 7, 3)), f(8, 5, c(0, 7, 3)));
        sprite("sides.lmb", f(176, 3, c(4, 3, 1)), f(3, 220, c(4, 3, 1)));
        sprite("interface.lmb", f(4, 4, c(7, 6, 1)), f(4, 2, c(5, 4, 1)), f(2, 4, c(5, 4, 1)));
        sprite("snake.lmb", f(8, 8, c(0, 7, 0)), f(8, 8, c(0, 5, 0)), f(8, 8, c(0, 3, 0)), f(8, 8, c(0, 4, 0)), f(8, 8, c(7, 0, 0)));
        sprite("objects.lmb", f(8, 8, c(7, 7, 0)), f(8, 8, c(0, 4, 3)));
        // Tiles are built in a loop so each tile's index in the array is its frame number in
        // tiles.lmb.
        int[][] tiles = new int[10][];
        tiles[0] = f(8, 8, CLEAR);
        for (int i = 1; i < 9; i++) {
            // Green cycles through i % 4; for example, tile 5 gets c(1, 1, 1) = 37.
            tiles[i] = f(8, 8, c(1, i % 4, 1));
        }
        // Frame 9 pairs with level, which writes 9 for wall cells and 0 for empty ones.
        tiles[9] = f(8, 8, c(4, 4, 2));
        sprite("tiles.lmb", tiles);
        sprite("bricks.lmb", f(16, 8, c(7, 0, 0)), f(16, 8, c(7, 4, 0)), f(16, 8, c(7, 7, 0)), f(16, 8, c(0, 6, 0)),
                f(16, 8, c(0, 3, 3)), f(16, 8, c(5, 0, 3)), f(16, 8, c(3, 3, 1)));
        sprite("player.lmb", f(24, 4, c(6, 6, 3)), f(36, 4, c(7, 7, 2)), f(2, 4, c(7, 0, 3)));
        int[][] items = new int[8][];
        for (int i = 0; i < 8; i++) {
            // With i from 0 to 7, red stays in 1..7, green falls from 7 to 0 and blue stays in
            // 0..3; for example, i = 7 gives c(1, 0, 3) = 35.
            items[i] = f(8, 6, c(1 + i % 7, 7 - i, i % 4));
        }
        sprite("items.lmb", items);
        sprite("ball.lmb", f(4, 4, c(7, 7, 3)), f(4, 4, c(7, 2, 0)), f(4, 4, c(0, 7, 3)));
        // Pictures are 176 by 220, the same span as the wide and tall frames in sides.lmb.
        picture("back0.sbi", 0x102810);
        picture("back1.sbi", 0x101830);
        picture("back2.sbi", 0x281028);
        font("fontBig.fnt");
        strings("txt.str");
        for (int i = 0; i < 10; i++) {
            level("level_" + i + ".lgd", i);
        }
        music("snk.mid");
        music("brck.mid");
        music("ttr.mid");
    }

    private static void write(String name, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(OUT, name));
        out.write(data);
        out.close();
    }

    // SpriteSheet format 1: short count, per frame width and height, then the pixels
    private static byte[] sheet(int[][] frames, byte[][] pixels) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(1);
        // All sizes are written before any pixels, so a reader must read the whole size table
        // before it can locate a frame's pixel data.
        out.writeShort(frames.length);
        for (int i = 0; i < frames.length; i++) {
            out.writeShort(frames[i][0]);
            out.writeShort(frames[i][1]);
        }
        for (int i = 0; i < frames.length; i++) {
            // Each pixel array must hold exactly width * height bytes, one colour index per pixel
            // in row order, because no lengths or padding separate the frames.
            out.write(pixels[i]);
        }
        return bytes.toByteArray();
    }

    private static void sprite(String name, int[]... frames) throws Exception {
        byte[][] pixels = new byte[frames.length][];
        for (int i = 0; i < frames.length; i++) {
            pixels[i] = new byte[frames[i][0] * frames[i][1]];
            // The byte cast keeps the low 8 bits, so index 255 becomes -1 in Java but is still
            // written as 0xff.
            java.util.Arrays.fill(pixels[i], (byte) frames[i][2]);
        }
        write(name, sheet(frames, pixels));
    }

    private static void picture(String name, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(176, 220, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 176, 220);
        g.dispose();
        // PNG data is written even though the file ends in .sbi.
        ImageIO.write(image, "png", new File(OUT, name));
    }

    // Glyphs of a JDK font, white on transparent, one frame per char
    private static void font(String name) throws Exception {
        Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 11);
        BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        FontMetrics metrics = scratch.createGraphics().getFontMetrics(font);
        // Every glyph shares this height, so all rows line up; only the widths differ.
        int height = metrics.getAscent() + metrics.getDescent();
        // Covers the 95 printable ASCII characters from 32 (space) to 126.
        int count = 127 - 32;
        int[][] frames = new int[count][];
        byte[][] pixels = new byte[count][];
        for (int i = 0; i < count; i++) {
            char ch = (char) (32 + i);
            // Clamped to at least 1, because a BufferedImage cannot have width 0.
            int width = Math.max(1, metrics.charWidth(ch));
            BufferedImage glyph = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = glyph.createGraphics();
            g.setFont(font);
            g.setColor(Color.WHITE);
            g.drawString(String.valueOf(ch), 0, metrics.getAscent());
            g.dispose();
            frames[i] = f(width, height, 0);
            pixels[i] = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Tests only the low byte (blue) of the rendered colour; since the ink is
                    // white on black, anti-aliased pixels brighter than half count as ink.
                    boolean ink = (glyph.getRGB(x, y) & 0xff) > 127;
                    pixels[i][y * width + x] = (byte) (ink ? c(7, 7, 3) : CLEAR);
                }
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The font header comes first: the glyph count, two single bytes, then one char per glyph
        // in sheet order, followed by the sprite sheet itself.
        out.writeShort(count);
        out.writeByte(1);
        out.writeByte(0);
        for (int i = 0; i < count; i++) {
            out.writeChar(32 + i);
        }
        out.write(sheet(frames, pixels));
        write(name, bytes.toByteArray());
    }

    private static void strings(String name) throws Exception {
        String[] text = new String[43];
        // Unassigned slots become empty strings because writeUTF throws on null.
        java.util.Arrays.fill(text, "");
        text[0] = "Snake";
        text[1] = "Bricks";
        text[2] = "Blocks";
        text[3] = "Sound on/off";
        text[4] = "Help";
        text[5] = "Version";
        text[6] = "Play";
        text[7] = "Select level";
        text[8] = "High scores";
        text[9] = "Level ";
        text[10] = "Loading";
        text[12] = "Score";
        text[13] = "You crashed!";
        text[15] = "Game over";
        text[16] = "MENU: up/down or 2/8 scroll, fire or 5 chooses, left soft key goes back.~~"
                + "SNAKE: arrows or 2/4/6/8 steer. Eat the food, then go to the exit.~~"
                + "BRICKS: left/right or 4/6 move the paddle, fire or 5 launches the ball.~~"
                + "BLOCKS: left/right or 4/6 move, up or 2 turns, down or 8 moves down, fire or 5 drops.~~"
                + "In every game * or the left soft key pauses; in pause # or the right soft key quits.";
        text[17] = "Version ";
        for (int i = 1; i <= 9; i++) {
            // Fills slots 19 through 27 with "1" to "9", and slot 28 holds "10".
            text[18 + i] = String.valueOf(i);
        }
        text[28] = "10";
        text[29] = "About";
        text[30] = "Three games behind one menu: snake, bricks and falling blocks. Beat a high score to enter your name.";
        text[31] = "Chosen level";
        text[32] = "Full game";
        text[37] = "Quit the game?";
        text[38] = "Yes";
        text[39] = "No";
        text[40] = "Press fire to go on";
        text[41] = "~~Three games, one menu";
        text[42] = "Sound on?";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The count comes first, then each string as a length-prefixed modified UTF-8 entry, so
        // each entry is limited to 65535 encoded bytes.
        out.writeShort(text.length);
        for (int i = 0; i < text.length; i++) {
            out.writeUTF(text[i]);
        }
        write(name, bytes.toByteArray());
    }

    // A walled map with a bar of wall per level number, the bars leaving gaps at alternate ends
    private static void level(String name, int number) throws Exception {
        int cols = 30;
        int rows = 36;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(cols);
        out.writeByte(rows);
        out.writeByte(0);
        out.writeByte(0);
        // The five header bytes come before the grid, which is stored one byte per cell, row by
        // row.
        out.writeByte(11);
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                boolean wall = row == 0 || col == 0 || row == rows - 1 || col == cols - 1;
                int bar = row - 9;
                // A bar sits on rows 9, 12, 15 and so on, and bar k is drawn only while k is less
                // than number. So level 0 has none, and level 9 has nine, the last on row 33.
                if (bar >= 0 && bar % 3 == 0 && bar / 3 < number) {
                    // Even bars wall columns 8 and up, leaving columns 1 to 7 open. Odd bars wall
                    // columns up to 21, leaving 22 to 28 open, so a path must zigzag. For example,
                    // level 2 has a gap on the left at row 9 and a gap on the right at row 12.
                    wall |= bar / 3 % 2 == 0 ? col >= 8 : col <= cols - 9;
                }
                out.writeByte(wall ? 9 : 0);
            }
        }
        out.writeShort(4);
        out.writeShort(6);
        // Column 15 and row 34: the middle column and the inner row just above the bottom wall,
        // below every bar.
        out.writeShort(cols / 2);
        out.writeShort(rows - 2);
        write(name, bytes.toByteArray());
    }

    // A MIDI file of one track holding only a tempo and, two seconds later, its end
    private static void music(String name) throws Exception {
        // The bytes are copied to the file exactly as listed, without any encoding step.
        write(name, new byte[] {
            'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
            'M', 'T', 'r', 'k', 0, 0, 0, 12,
            0, (byte) 0xff, 0x51, 3, 0x07, (byte) 0xa1, 0x20,
            (byte) 0x83, 0, (byte) 0xff, 0x2f, 0
        });
    }
}
