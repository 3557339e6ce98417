/*
 * Loads framed images in three encodings and draws single frames. A path ending in .lmb, or a
 * stream, is read as a format byte, a frame count and format data; any other path loads one .sbi
 * resource image as format 4. Format 1 turns 8-bit color-table pixels into images at load time and
 * format 4 decodes embedded image bytes. Format 2 keeps 4-bit packed pixels, which drawFrame
 * expands through the current palette into a shared scratch buffer on every draw.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
    /**
     * Holds 256 ARGB colors indexed by a byte split into red (3 bits), green (3) and blue (2), so
     * index = r*32 + g*4 + b.
     */
    private static final int[] colorTable;
    /**
     * Shared by every format 2 sheet; it only grows, to the largest frame loaded so far.
     */
    private static int[] scratchPixels;

    static {
        colorTable = new int[256];
        int index = 0;
        for (int r = 0; r < 8; r++) {
            for (int g = 0; g < 8; g++) {
                for (int b = 0; b < 4; b++) {
                    // Entry 192 (r 6, g 0, b 0) is stored as 0, fully transparent, so a byte of
                    // 192 yields a transparent pixel in the alpha-processed images.
                    if ((r == 6) && (g == 0) && (b == 0)) {
                        SpriteSheet.colorTable[(index++)] = 0;
                    } else {
                        // Levels are spread evenly over 0 to 255: for example, r 3 gives 765/7 =
                        // 109 and b 2 gives 510/3 = 170.
                        int red = r * 255 / 7;
                        int green = g * 255 / 7;
                        int blue = b * 255 / 3;
                        SpriteSheet.colorTable[(index++)] = (0xFF000000 | red << 16 | green << 8 | blue);
                    }
                }
            }
        }
    }

    private int format;
    private int frameCount;
    private Image[] frames;
    private byte[][] packedFrames;
    private short[] frameWidths;
    private short[] frameHeights;
    /**
     * Holds the 16 ARGB colors used to expand format 2 pixels; setPalette replaces it.
     */
    private int[] palette;
    private int[] loadedPalette;

    private static void ensureScratch(int requiredSize) {
        if ((SpriteSheet.scratchPixels == null) || (requiredSize > SpriteSheet.scratchPixels.length)) {
            SpriteSheet.scratchPixels = new int[requiredSize];
        }
    }

    public SpriteSheet(String path)
            throws Exception {
        this(path, null);
    }

    public SpriteSheet(String path, boolean[] frameSubset)
            throws Exception {
        this.frames = null;
        this.packedFrames = null;
        this.frameWidths = null;
        this.frameHeights = null;
        this.palette = null;
        this.loadedPalette = null;
        if (path.endsWith(".lmb")) {
            DataInputStream in = GameUtil.openResource(path);
            load(in, frameSubset);
            in.close();
        } else {
            this.format = 4;
            this.frameCount = 1;
            this.frames = new Image[1];
            // The resource name gets a leading slash and a .sbi suffix, so path x loads /x.sbi.
            this.frames[0] = Image.createImage(new StringBuffer().append("/").append(path).append(".sbi").toString());
            this.frameWidths = new short[1];
            this.frameWidths[0] = (short) this.frames[0].getWidth();
            this.frameHeights = new short[1];
            this.frameHeights[0] = (short) this.frames[0].getHeight();
        }
    }

    public SpriteSheet(DataInputStream in)
            throws Exception {
        this(in, null);
    }

    public SpriteSheet(DataInputStream in, boolean[] frameSubset)
            throws Exception {
        this.frames = null;
        this.packedFrames = null;
        this.frameWidths = null;
        this.frameHeights = null;
        this.palette = null;
        this.loadedPalette = null;
        load(in, frameSubset);
    }

    private void load(DataInputStream in, boolean[] frameSubset)
            throws Exception {
        // The stream holds one format byte and a short frame count, then format-specific data; an
        // unknown format leaves no frame data loaded.
        this.format = in.readByte();
        this.frameCount = in.readShort();
        this.frameWidths = new short[this.frameCount];
        this.frameHeights = new short[this.frameCount];
        int i;
        int len;
        byte[] data;
        switch (this.format) {
            case 1:
                for (i = 0; i < this.frameCount; i++) {
                    this.frameWidths[i] = in.readShort();
                    this.frameHeights[i] = in.readShort();
                }
                this.frames = new Image[this.frameCount];
                for (i = 0; i < this.frameCount; i++) {
                    // Frames outside the subset are skipped in the stream and left null, but their
                    // sizes were still read above.
                    if ((frameSubset == null) || frameSubset[i]) {
                        data = new byte[this.frameWidths[i] * this.frameHeights[i]];
                        int[] rgba = new int[data.length];
                        in.readFully(data);
                        for (len = data.length; --len >= 0; ) {
                            rgba[len] = SpriteSheet.colorTable[(data[len] & 0xFF)];
                        }
                        this.frames[i] = Image.createRGBImage(rgba, this.frameWidths[i], this.frameHeights[i], true);
                    } else {
                        in.skip(this.frameWidths[i] * this.frameHeights[i]);
                    }
                }
                break;
            case 2:
                data = new byte[16];
                this.loadedPalette = new int[data.length];
                in.readFully(data);
                for (len = this.loadedPalette.length; --len >= 0; ) {
                    this.loadedPalette[len] = SpriteSheet.colorTable[(data[len] & 0xFF)];
                }
                setPalette(this.loadedPalette);
                for (i = 0; i < this.frameCount; i++) {
                    this.frameWidths[i] = in.readShort();
                    this.frameHeights[i] = in.readShort();
                }
                this.packedFrames = new byte[this.frameCount][];
                int maxFrameSize = 0;
                for (i = 0; i < this.frameCount; i++) {
                    int numPixels = this.frameWidths[i] * this.frameHeights[i];
                    // Rounded up to whole bytes: 5 pixels need 2 + 1 = 3 bytes.
                    int packedLen = numPixels / 2 + (numPixels % 2 == 0 ? 0 : 1);
                    if ((frameSubset == null) || frameSubset[i]) {
                        if (packedLen * 2 > maxFrameSize) {
                            // Counted as two per byte because drawFrame writes both nibbles,
                            // including the padding nibble of an odd-sized frame, so a 3-byte
                            // frame needs 6 scratch ints.
                            maxFrameSize = packedLen * 2;
                        }
                        this.packedFrames[i] = new byte[packedLen];
                        in.readFully(this.packedFrames[i]);
                    } else {
                        in.skip(packedLen);
                    }
                }
                ensureScratch(maxFrameSize);
                break;
            case 4:
                // Sizes come first, then each frame's encoded bytes of that length; skipped frames
                // keep width and height 0, because those come from the decoded image.
                int[] frameDataSizes = new int[this.frameCount];
                for (i = 0; i < this.frameCount; i++) {
                    frameDataSizes[i] = in.readShort();
                }
                this.frames = new Image[this.frameCount];
                for (i = 0; i < this.frameCount; i++) {
                    if ((frameSubset == null) || frameSubset[i]) {
                        byte[] frameData = new byte[frameDataSizes[i]];
                        in.readFully(frameData);
                        this.frames[i] = Image.createImage(frameData, 0, frameData.length);
                        this.frameWidths[i] = ((short) this.frames[i].getWidth());
                        this.frameHeights[i] = ((short) this.frames[i].getHeight());
                    } else {
                        in.skip(frameDataSizes[i]);
                    }
                }
        }
    }

    public final void setPalette(int[] pal) {
        // Ignored for other formats; a copy is stored, and entries beyond pal.length stay 0, which
        // is transparent.
        if (this.format == 2) {
            this.palette = new int[16];
            for (int i = pal.length; --i >= 0; ) {
                this.palette[i] = pal[i];
            }
        }
    }

    public final int getFrameCount() {
        return this.frameCount;
    }

    public final int getFrameWidth(int frame) {
        return this.frameWidths[frame];
    }

    public final int getFrameHeight(int frame) {
        return this.frameHeights[frame];
    }

    public final void drawFrame(Graphics g, int frame, int x, int y, int anchor, int transform) {
        Image img;
        if (this.format == 2) {
            // Decodes from the last byte backwards, with the high nibble going to the earlier
            // pixel: byte 0x3A at index 0 yields palette[3] and then palette[10].
            byte[] data = this.packedFrames[frame];
            int[] pixels = SpriteSheet.scratchPixels;
            int idx = data.length;
            int pIdx = idx * 2;
            while (--idx >= 0) {
                pIdx--;
                byte b = data[idx];
                pixels[pIdx] = this.palette[(b & 0xF)];
                pIdx--;
                pixels[pIdx] = this.palette[(b >> 4 & 0xF)];
            }
            // A new image is built on every draw and reads only the first width*height scratch
            // entries, so a padding pixel is ignored.
            img = Image.createRGBImage(pixels, this.frameWidths[frame], this.frameHeights[frame], true);
        } else {
            img = this.frames[frame];
        }
        // Transform 0 draws the whole image directly; any other transform draws the full frame
        // region with that transform.
        if (transform == 0) {
            g.drawImage(img, x, y, anchor);
        } else {
            g.drawRegion(img, 0, 0, this.frameWidths[frame], this.frameHeights[frame], transform, x, y, anchor);
        }
    }
}
