/*
 * Base for modal screens: execute() pushes the screen onto ScreenManager's stack, runs update(),
 * then pops it, while ScreenManager drives render and the key handlers.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Screen
{

	protected boolean running;

	public final void execute() throws Exception
	{
		ScreenManager.pushScreen(this);
		
		try
		{
			// Paint and key dispatch skip the screen until update sets this; popping in finally
			// keeps the stack balanced when update throws.
			running = false;
			this.update();
		}
		catch (Exception exception)
		{
			System.out.println("Error in a Dynamic Screen!");
			exception.printStackTrace();
			throw exception;
		}
		finally
		{
			ScreenManager.popScreen();
		}
	}
	
	protected abstract void update() throws Exception;

	protected abstract void render(Graphics graphics, boolean fullRepaint);

	public final boolean isRunning()
	{
		return running;
	}

	protected final void repaint()
	{
		ScreenManager.repaintNow();
	}

	protected abstract void onKeyPressed(int keyCode, int gameAction);

	protected void onKeyReleased(int keyCode, int gameAction)
	{
	}
}
