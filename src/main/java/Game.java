/*
 * Shows the game's state, the average frame time, the level timer and the last input event as
 * lines of text. Each callback only stores its argument, and render reads those fields and
 * Engine's timer whenever the canvas paints.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The MIDlet that the device starts: it shows as text what GameMidlet hands the game.
 */
public class Game extends GameMidlet {
    int state;
    int frameTime;
    String input = "";

    public void changeState(int state) {
        this.state = state;
        // State 2 starts the level: the timer takes the first time limit and begins counting.
        if (state == 2) {
            GameTimer timer = Engine.getTimer();
            timer.limit = GameTables.timeLimits[0];
            timer.running = true;
        }
    }

    public void update(int averageFrameTime) {
        frameTime = averageFrameTime;
    }

    public void onKeyEvent(int keyCode, int action) {
        input = "key " + keyCode + " action " + action;
    }

    public void onPointerEvent(int action, int x, int y) {
        input = "pointer action " + action + " at " + x + "," + y;
    }

    public void render(Graphics graphics) {
        graphics.setColor(0xffffff);
        // Clears the whole clip to white so that text from the previous frame is painted over.
        graphics.fillRect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(),
                graphics.getClipHeight());
        graphics.setColor(0);
        GameTimer timer = Engine.getTimer();
        String[] lines = {"state " + state, "frame " + frameTime + " ms",
                "timer " + timer.elapsed / 1000 + " / " + timer.limit / 1000 + " s", input};
        int height = graphics.getFont().getHeight();
        for (int i = 0; i < lines.length; i++) {
            graphics.drawString(lines[i], 2, 2 + i * height, Graphics.TOP | Graphics.LEFT);
        }
    }
}
