/*
 * Plays the brick game through Phone. It covers launching and breaking a brick, losing balls down
 * to game over, a ball reaching the paddle line past the paddle's end, and the layout of a chosen
 * level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class BrickGameTest {

    @BeforeClass
    public static void start() {
        Phone.start(false);
    }

    // Holds the left key until the ball is lost and the paddle stands still again
    private static void loseBall(BrickGame game, int livesLeft) {
        Phone.canvas().keyPressed(Phone.LEFT);
        Phone.waitFor("the ball to be lost", () -> (Integer) Phone.get(game, "lives") == livesLeft);
        Phone.canvas().keyReleased(Phone.LEFT);
    }

    @Test
    public void fireLaunchesBricksBreakAndScoreLostBallsEndTheGame() {
        Phone.chooseGame(1, 1);
        MessageBox levelBox = Phone.waitBox("Level 1");
        BrickGame game = (BrickGame) Phone.screen(1);
        int[][] grid = (int[][]) Phone.get(game, "grid");
        // Empty cells and 7 are not among the bricks counted (1 to 6, as the last test checks), so
        // the count is raised before the cell becomes brick 1.
        if (grid[2][5] == 0 || grid[2][5] == 7) {
            Phone.set(game, "bricksLeft", (Integer) Phone.get(game, "bricksLeft") + 1);
        }
        grid[2][5] = 1;
        int bricks = (Integer) Phone.get(game, "bricksLeft");
        Phone.close(levelBox);

        Phone.waitTop(BrickGame.class);
        Ball ball = ((Ball[]) Phone.get(game, "balls"))[0];
        // Until fire is pressed, the ball does not move.
        int startY = ball.posY;
        Phone.sleep(200);
        assertEquals(startY, ball.posY);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the brick to break", () -> grid[2][5] == 0);
        assertEquals(bricks - 1, Phone.get(game, "bricksLeft"));
        // Breaking brick 1 is expected to score 5.
        Phone.waitFor("the score", () -> game.score == 5);

        loseBall(game, 4);
        // With one life left, the next lost ball must end the game.
        Phone.set(game, "lives", 1);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the launch", () -> !(Boolean) Phone.get(game, "attachedToPaddle"));
        loseBall(game, 0);
        MessageBox over = Phone.waitBox("Game over");
        assertEquals("Game over~Score " + game.score, Phone.text(over));
        Phone.close(over);
        Phone.toMainMenu();
    }

    @Test
    public void ballMeetingThePaddleLineBeyondItsEdgeIsLost() {
        Phone.chooseGame(1, 1);
        Phone.close(Phone.waitBox("Level 1"));
        BrickGame game = Phone.waitTop(BrickGame.class);
        Ball ball = ((Ball[]) Phone.get(game, "balls"))[0];
        int paddleY = (Integer) Phone.get(game, "paddleY");
        int left = (Integer) Phone.get(game, "paddleX") - (Integer) Phone.get(game, "paddleHalfWidth") - 1;
        // Paused while the ball is set, so no frame moves it while it is half-placed.
        Phone.set(game, "paused", true);
        Phone.sleep(100);
        // Starts above the paddle's left end and meets its line ten pixels beyond it
        ball.posX = left + 1;
        ball.posY = paddleY - 5;
        ball.velX = -12;
        ball.velY = 6;
        Phone.set(game, "attachedToPaddle", false);
        Phone.set(game, "paused", false);
        // By the time the ball heads up again, lives must be 4, the count the first test sees
        // after one lost ball.
        Phone.waitFor("the ball to turn", () -> ball.velY < 0);
        assertEquals(4, Phone.get(game, "lives"));
        Phone.press(Phone.STAR);
        Phone.press(Phone.POUND);
        Phone.toMainMenu();
    }

    @Test
    public void levelHasABorderMirroredHalvesAndCountsItsBricks() {
        Phone.chooseGame(1, 0);
        Phone.choose(0);
        MessageBox levelBox = Phone.waitBox("Level 10");
        BrickGame game = (BrickGame) Phone.screen(1);
        int[][] grid = (int[][]) Phone.get(game, "grid");
        int bricks = 0;
        for (int row = 0; row < 24; row++) {
            for (int col = 0; col < 11; col++) {
                // The -1 border lies on exactly the outer rows and columns, each row mirrors about
                // column 5, and only values 1 to 6 count as bricks.
                boolean border = row == 0 || row == 23 || col == 0 || col == 10;
                assertTrue(border == (grid[row][col] == -1));
                assertEquals(grid[row][col], grid[row][10 - col]);
                if (grid[row][col] >= 1 && grid[row][col] <= 6) {
                    bricks++;
                }
            }
        }
        assertEquals(bricks, Phone.get(game, "bricksLeft"));
        Phone.close(levelBox);
        Phone.waitTop(BrickGame.class);
        // Star pauses and pound quits.
        Phone.press(Phone.STAR);
        Phone.press(Phone.POUND);
        Phone.toMainMenu();
    }
}
