/*
 * Draws text with bitmap fonts and holds a string table loaded from a resource. Up to five fonts
 * sit in parallel per-slot arrays keyed by path, and selectFont picks the slot that drawing,
 * measuring and wrapping use. Glyphs are SpriteSheet frames found through 256-entry tables keyed
 * by character code. Both '~' and '^' act as line breaks, and wrapText inserts '^' in place of
 * spaces. A static clip rectangle, defaulting to the whole screen, limits drawing.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
    private static String[] strings = new String[0];
    private static int currentFont = 0;
    private static String[] fontNames = new String[5];
    private static SpriteSheet[] fontImages = new SpriteSheet[5];
    private static char[][] fontChars = new char[5][];
    private static byte[][] fontAdvances = new byte[5][];
    private static short[][] fontIndex = new short[5][];
    private static int[] fontCharSpacing = new int[5];
    private static int[] fontLineSpacing = new int[5];
    private static int[] fontColors = new int[5];
    /**
     * Stays false until the first setClip, so the first drawText falls back to the full screen.
     */
    private static boolean viewportSet = false;
    private static int clipX1;
    private static int clipY1;
    private static int clipX2;
    private static int clipY2;
    private static int textLength;
    private static char[] textChars;
    private static int lineHeight;

    public static final String getString(int index) {
        return strings[index];
    }

    public static final void loadStrings(String path)
            throws Exception {
        DataInputStream in = GameUtil.openResource(path);
        int count = in.readShort();
        strings = new String[count];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = in.readUTF();
        }
        in.close();
    }

    public static final void loadFont(String path)
            throws Exception {
        int freeSlot = -1;
        // Takes the first empty slot; with all five slots used, freeSlot stays -1 and the first
        // array write throws.
        for (int i = 0; i < 5; i++) {
            if (fontNames[i] == null) {
                freeSlot = i;
                break;
            }
        }
        // The font file holds a short glyph count, char spacing and line spacing bytes, that many
        // chars, then a SpriteSheet whose frame i is the glyph of char i.
        DataInputStream dis = GameUtil.openResource(new StringBuffer().append(path).append(".fnt").toString());
        fontChars[freeSlot] = new char[dis.readShort()];
        fontCharSpacing[freeSlot] = dis.readByte();
        fontLineSpacing[freeSlot] = dis.readByte();
        for (int i = 0; i < fontChars[freeSlot].length; i++) {
            fontChars[freeSlot][i] = dis.readChar();
        }
        fontImages[freeSlot] = new SpriteSheet(dis);
        dis.close();
        fontAdvances[freeSlot] = new byte[256];
        fontIndex[freeSlot] = new short[256];
        for (int i = 0; i < 256; i++) {
            // -1 marks characters without a glyph; drawChars still advances past them by their
            // zero width plus spacing.
            fontIndex[freeSlot][i] = -1;
        }
        int charIdx = fontChars[freeSlot].length;
        while (--charIdx >= 0) {
            // Char codes index 256-entry tables, so each glyph char must be below 256; the advance
            // is the glyph frame's width.
            fontAdvances[freeSlot][fontChars[freeSlot][charIdx]] = ((byte) fontImages[freeSlot].getFrameWidth(charIdx));
            fontIndex[freeSlot][fontChars[freeSlot][charIdx]] = ((short) charIdx);
        }
        // -1 means no color: drawText keeps the current color and drawChars fills no background
        // box.
        fontColors[freeSlot] = -1;
        fontNames[freeSlot] = path;
    }

    public static final void unloadFont(String path) {
        for (int i = 0; i < 5; i++) {
            if ((fontNames[i] != null) && (fontNames[i].equals(path))) {
                fontImages[i] = null;
                fontChars[i] = null;
                fontAdvances[i] = null;
                fontIndex[i] = null;
                fontNames[i] = null;
                return;
            }
        }
    }

    public static final void selectFont(String path) {
        for (int i = 0; i < 5; i++) {
            if ((fontNames[i] != null) && (fontNames[i].equals(path))) {
                currentFont = i;
                return;
            }
        }
    }

    public static final void setClip(int x, int y, int w, int h) {
        TextRenderer.clipX1 = x;
        TextRenderer.clipY1 = y;
        TextRenderer.clipX2 = (x + w);
        TextRenderer.clipY2 = (y + h);
        viewportSet = true;
    }

    public static final void resetClip() {
        setClip(0, 0, ScreenManager.width, ScreenManager.height);
    }

    public static final void drawStringId(Graphics g, int x, int y, int align, int id) {
        drawText(g, x, y, align, getString(id));
    }

    public static final void drawText(Graphics g, int x, int y, int align, String text) {
        // Nothing is drawn for empty text or when the selected slot holds no font.
        if ((text == null) || (text.length() == 0) || (fontNames[currentFont] == null)) {
            return;
        }
        if (!viewportSet) {
            resetClip();
        }
        textChars = text.toCharArray();
        textLength = textChars.length;
        lineHeight = getFontHeight();
        int start = 0;
        int yy = y;
        int numLines = 0;
        int lSpacing = fontLineSpacing[currentFont];
        int c;
        // Lines are counted as one per break char, plus one if the last char is not a break, so
        // AB~CD has 2 lines and VCENTER moves up by 2*(height+spacing)/2.
        if (((align & Graphics.VCENTER) == Graphics.VCENTER) || ((align & Graphics.BOTTOM) == Graphics.BOTTOM)) {
            for (int i = 0; i < textLength; i++) {
                c = textChars[i];
                if ((c == '~') || (c == '^')) {
                    numLines++;
                } else if (i == textLength - 1) {
                    numLines++;
                }
            }
            if ((align & Graphics.VCENTER) == Graphics.VCENTER) {
                yy -= numLines * (lineHeight + lSpacing) / 2;
            } else {
                yy -= numLines * (lineHeight + lSpacing);
            }
        }
        if (fontColors[currentFont] >= 0) {
            g.setColor(fontColors[currentFont]);
        }
        g.setClip(clipX1, clipY1, clipX2 - clipX1, clipY2 - clipY1);
        boolean finished = false;
        boolean hasWidth = ((align & Graphics.HCENTER) == Graphics.HCENTER) || ((align & Graphics.RIGHT) == Graphics.RIGHT);
        int oXSpacing = fontCharSpacing[currentFont];
        // Stops once a line would start below the clip bottom.
        while (yy <= clipY2) {
            int len = 0;
            int width = 0;
            // Collects one line up to a break char or the end; finished is set on reaching the
            // last character, even when that character is a break.
            do {
                c = textChars[(start + len)];
                if (start + len == textLength - 1) {
                    finished = true;
                }
                if ((c == '~') || (c == '^')) {
                    break;
                }
                if (hasWidth) {
                    width += fontAdvances[currentFont][c] + oXSpacing;
                }
                len++;
            } while (!finished);
            // Lines entirely above the clip top are skipped but still advance yy and start.
            if ((len > 0) && (yy + lineHeight >= clipY1)) {
                int xx = x;
                // Removes the trailing spacing: advances 5 and 6 with spacing 1 give width 13 and
                // lineWidth 12, and HCENTER shifts x left by 6.
                int lineWidth = width - oXSpacing;
                if ((align & Graphics.HCENTER) == Graphics.HCENTER) {
                    xx -= lineWidth / 2;
                } else if ((align & Graphics.RIGHT) == Graphics.RIGHT) {
                    xx -= lineWidth;
                }
                drawChars(g, xx, yy, start, len);
            }
            start += len + 1;
            yy += lineHeight + lSpacing;
            if (finished) {
                break;
            }
        }
        // Resets the Graphics clip to the full screen rather than restoring the caller's clip.
        g.setClip(0, 0, ScreenManager.width, ScreenManager.height);
    }

    private static final void drawChars(Graphics g, int x, int y, int start, int length) {
        SpriteSheet imgFont = fontImages[currentFont];
        int imgFrame = 0;
        int XSpacing = fontCharSpacing[currentFont];
        int color = fontColors[currentFont];
        int imgHeight = getFontHeight();
        for (int i = start; i < start + length; i++) {
            int cIdx = textChars[i];
            int cWidth = fontAdvances[currentFont][cIdx];
            // Chars left of the clip are skipped but still move x; the first char that crosses the
            // right clip edge ends the whole line.
            if (x >= clipX1) {
                if (x + cWidth > clipX2) {
                    return;
                }
                if ((imgFrame = fontIndex[currentFont][cIdx]) >= 0) {
                    if (color >= 0) {
                        // With a font color set, a filled box in that color sits behind each
                        // glyph.
                        g.fillRect(x, y, cWidth, imgHeight);
                    }
                    imgFont.drawFrame(g, imgFrame, x, y, 0, 0);
                }
            }
            x += cWidth + XSpacing;
        }
    }

    public static final int getTextWidth(String text) {
        int cost = 0;
        int i = text.length();
        while (--i >= 0) {
            cost += getCharAdvance(text.charAt(i)) + fontCharSpacing[currentFont];
        }
        // Subtracts the trailing spacing; an empty string returns minus the spacing, and break
        // chars are measured like any other char.
        return cost - fontCharSpacing[currentFont];
    }

    public static final int getTextHeight(String text) {
        int c = 0;
        int numLines = 0;
        int len = text.length();
        for (int i = 0; i < len; i++) {
            c = text.charAt(i);
            if ((c == '~') || (c == '^')) {
                numLines++;
            } else if (i == len - 1) {
                numLines++;
            }
        }
        // Each line costs font height plus line spacing, which matches the line count drawText
        // uses.
        return numLines * (getFontHeight() + fontLineSpacing[currentFont]);
    }

    public static final int getCharAdvance(char c) {
        return fontAdvances[currentFont][c];
    }

    public static final int getFontHeight() {
        return fontImages[currentFont].getFrameHeight(0);
    }

    /**
     * Greedy wrap: width is summed per char, spaces included, and once it passes aWidth the last
     * space on the current line becomes '^' and scanning restarts after it. With 5 per char and
     * aWidth 20, ab cd exceeds the width on d (25) and becomes ab^cd. A word with no earlier space
     * on its line is never broken.
     */
    public static final String wrapText(String text, int aWidth) {
        char[] buffer = text.toCharArray();
        char c = '\000';
        int cost = 0;
        int lastSp = -1;
        int oXSpacing = fontCharSpacing[currentFont];
        int i = 0;
        while (i < buffer.length) {
            c = buffer[i];
            if ((c == '~') || (c == '^')) {
                cost = 0;
                lastSp = -1;
            } else if (c == ' ') {
                lastSp = i;
            }
            cost += fontAdvances[currentFont][c] + oXSpacing;
            if ((cost > aWidth) && (lastSp != -1)) {
                buffer[lastSp] = '^';
                cost = 0;
                i = lastSp;
                lastSp = -1;
            }
            i++;
        }
        return new String(buffer);
    }
}
