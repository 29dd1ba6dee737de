/*
 * Keeps the MIDlet, its canvas and its level timer in static fields, next to the running and phase
 * flags that GameScreen checks, so other classes reach them without holding references. register
 * has to come first, because init asks that MIDlet for its screen and makes it current, and
 * getTimer returns null until register has run. dispose clears running and drops the screen, so
 * later refresh and suspend calls do nothing.
 */
import javax.microedition.lcdui.Display;

/**
 * Joins GameMidlet to its screen and level timer. GameMidlet calls several members twice in a
 * row, so each is harmless when repeated.
 */
public final class Engine {
    private static GameMidlet midlet;
    private static GameScreen screen;
    private static GameTimer timer;
    // GameScreen reads both to decide whether input reaches the game.
    static boolean running;
    static int phase;

    static void register(GameMidlet midlet) {
        Engine.midlet = midlet;
        // Each MIDlet starts its level with a timer of its own.
        timer = new GameTimer();
    }

    static void init() {
        screen = midlet.createScreen();
        Display.getDisplay(midlet).setCurrent(screen);
    }

    static void setRunning(boolean running) {
        Engine.running = running;
    }

    static void setPhase(int phase) {
        Engine.phase = phase;
    }

    static void refresh() {
        GameScreen current = screen;
        // Nothing to draw on before init or after dispose.
        if (current != null) {
            current.repaint();
            // serviceRepaints waits until the queued paint has run, so refresh returns with the
            // frame already drawn.
            current.serviceRepaints();
        }
    }

    static GameTimer getTimer() {
        return timer;
    }

    static void suspend() {
        GameScreen current = screen;
        if (current != null) {
            current.releaseKey();
        }
    }

    static void stop() {
        // The pass after a stop would count the stopped time, so the level timer leaves it out.
        GameMidlet.skipTimer = true;
    }

    static void dispose() {
        running = false;
        screen = null;
    }
}
