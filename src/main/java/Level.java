/*
 * Loads a tile map from a resource and answers cell lookups and camera-clamped drawing for it. The
 * constructor reads the header, the tiles and the start and target cells in order, then loads the
 * tile sheet. setCamera clamps the view offset that drawTiles uses to pick the visible cells.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class Level
{
	public Level(String levelName, String graphicName, int screenW, int screenH)
		throws Exception
	{
		// Layout: bytes for columns and rows, then tileLimit, cols × rows tile bytes row by row,
		// and then the start and target cells as big-endian shorts, column first.
		DataInputStream dinput = GameUtil.openResource(levelName);              
		cols = dinput.readByte();
		rows = dinput.readByte();
		// two header bytes that are not used
		dinput.skip(1);
		dinput.skip(1);
		tileLimit = dinput.readByte();
		tiles = new short[cols][rows];
		for(int row = 0; row < rows; row++)
			for(int col = 0; col < cols; col++)
				tiles[col][row] = dinput.readByte();
		startCell = new short[2];
		startCell[0] = dinput.readShort();
		startCell[1] = dinput.readShort();
		targetCell = new short[2];
		targetCell[0] = dinput.readShort();
		targetCell[1] = dinput.readShort();
		dinput.close();
		System.gc();
		tileSprite = new SpriteSheet((new StringBuffer()).append(graphicName).append(".lmb").toString());
		tileWidth = tileSprite.getFrameWidth(0);
		tileHeight = tileSprite.getFrameHeight(0);
		cameraX = 0;
		cameraY = 0;
		viewWidth = screenW;
		viewHeight = screenH;
	}

	protected final void release() {
		tiles = null;
		startCell = null;
		targetCell = null;
		tileSprite = null;
		System.gc();
	}

	public final void setCamera(int x, int y) {
		cameraX = x;
		cameraY = y;
		clampCamera();
	}

	public final int getCameraX() {
		return cameraX;
	}

	public final int getCameraY() {
		return cameraY;
	}

	/**
	 * Keeps each offset within 0 to max - 1, where max is the map size minus the view size. The -1
	 * keeps drawTiles' inclusive last column inside the array: 30 columns of 16 px with a
	 * 240-pixel view gives max 240 and offset 239, and (239 + 240) / 16 = 29.
	 */
	private void clampCamera() {
		int maxX = cols * tileWidth - viewWidth;
		if(cameraX < 0) {
			cameraX = 0;
		} else if(cameraX >= maxX) {
			cameraX = maxX - 1;
		}
		int maxY = rows * tileHeight - viewHeight;
		if(cameraY < 0) {
			cameraY = 0;
		} else if(cameraY >= maxY) {
			cameraY = maxY - 1;
		}
	}

	/**
	 * Negative values are tested on their own because integer division rounds toward zero, so x =
	 * -5 would otherwise map to column 0.
	 */
	public final int tileAtPixel(int x, int y) {
		int col = x / tileWidth;
		int row = y / tileHeight;
		if(x < 0 || y < 0 || col >= tiles.length || row >= tiles[0].length)
			return -1;
		else
			return tiles[col][row];
	}

	public final int tileAt(int col, int row) {
		if(col < 0 || col >= cols || row < 0 || row >= rows)
			return -1;
		else
			return tiles[col][row];
	}

	private void drawTiles(Graphics g, int x, int y, int w, int h) {
		int left = cameraX + x;
		int top = cameraY + y;
		if(left < 0) left = 0;
		if(top < 0) top = 0;
		int startCol = left / tileWidth;
		int startRow = top / tileHeight;
		int endCol = (left + w) / tileWidth;
		int endRow = (top + h) / tileHeight;
		int drawX = -left % tileWidth + x;
		int drawY = -top % tileHeight + y;
		int originX = drawX;
		for(int row = startRow; row <= endRow; row++) {
			drawX = originX;
			for(int col = startCol; col <= endCol; col++) {
				short tile = tiles[col][row];
				// Tile values from tileLimit - 1 upward are left undrawn.
				if(tile < tileLimit - 1) tileSprite.drawFrame(g, tile, drawX, drawY, 0, 0);
				drawX += tileWidth;
			}
			drawY += tileHeight;
		}
	}

	public final void render(Graphics g) {
		drawTiles(g, 0, 0, ScreenManager.width, ScreenManager.height);
	}

	public byte cols;
	public byte rows;
	public short[][] tiles;
	protected short[] startCell;
	protected short[] targetCell;
	private SpriteSheet tileSprite;
	private int tileWidth;
	private int tileHeight;
	private byte tileLimit;
	private int cameraX;
	private int cameraY;
	private int viewWidth;
	private int viewHeight;
}
