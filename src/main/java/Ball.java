/*
 * Holds one ball's position, velocity and a length taken from FastMath.sqrt of velX² + velY², and
 * draws it centered with a sprite sheet that all balls share.
 */
import javax.microedition.lcdui.Graphics;

public final class Ball {

	public Ball(int posX, int posY, int velX, int velY) throws Exception {
		this.posX = posX;
		this.posY = posY;
		this.velX = velX;
		this.velY = velY;
		length = FastMath.sqrt(this.velX * this.velX + this.velY * this.velY);
		sprite = new SpriteSheet("ball.lmb");
	}

	public final void release() {
		sprite = null;
	}

	public final void draw(Graphics g, int kind) {
		// kind 0 draws frame 0, kind 2 frame 1, and any other value frame 2.
		if(kind == 0)
			sprite.drawFrame(g, 0, posX, posY, Graphics.HCENTER | Graphics.VCENTER, 0);
		else if(kind == 2)
			sprite.drawFrame(g, 1, posX, posY, Graphics.HCENTER | Graphics.VCENTER, 0);
		else
			sprite.drawFrame(g, 2, posX, posY, Graphics.HCENTER | Graphics.VCENTER, 0);
	}

	public int posY;
	public int posX;
	/**
	 * Static, so each constructor reloads it for every ball and release clears it for all of them.
	 */
	public static SpriteSheet sprite;
	public int velX;
	public int velY;
	public int length;
}
