/*
 * Forwards paint to the current GameMidlet and turns canvas key and pointer callbacks into
 * onKeyEvent and onPointerEvent calls, with action 0 for press, 1 for release and 2 for repeat or
 * drag. It keeps the last key it passed on, so that releaseKey, reached through Engine.suspend,
 * can send a release for it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas: hands its drawing and input to the running GameMidlet.
 */
public class GameScreen extends Canvas {
    // The key pressed and not yet released; 0 is none, as no key has code 0.
    private int heldKey;

    protected void paint(Graphics graphics) {
        GameMidlet.instance.render(graphics);
    }

    // Input reaches the game only while it runs and is not paused.
    private static boolean accepts() {
        return Engine.running && Engine.phase != 0;
    }

    private void key(int keyCode, int action) {
        if (accepts()) {
            GameMidlet.instance.onKeyEvent(keyCode, action);
        }
    }

    private void pointer(int action, int x, int y) {
        if (accepts()) {
            GameMidlet.instance.onPointerEvent(action, x, y);
        }
    }

    protected void keyPressed(int keyCode) {
        if (accepts()) {
            // Only a press that got through is remembered, so releaseKey never releases a key the
            // game did not see pressed.
            heldKey = keyCode;
            GameMidlet.instance.onKeyEvent(keyCode, 0);
        }
    }

    protected void keyReleased(int keyCode) {
        // Cleared even when the release itself is dropped, so releaseKey will not send it later.
        if (keyCode == heldKey) {
            heldKey = 0;
        }
        key(keyCode, 1);
    }

    protected void keyRepeated(int keyCode) {
        key(keyCode, 2);
    }

    protected void pointerPressed(int x, int y) {
        pointer(0, x, y);
    }

    protected void pointerReleased(int x, int y) {
        pointer(1, x, y);
    }

    protected void pointerDragged(int x, int y) {
        pointer(2, x, y);
    }

    /**
     * Sends the release of a key still held, so that no key stays down while the game is paused
     * or takes no updates.
     */
    void releaseKey() {
        int keyCode = heldKey;
        if (keyCode != 0) {
            // Cleared before sending, so a second call sends nothing.
            heldKey = 0;
            GameMidlet.instance.onKeyEvent(keyCode, 1);
        }
    }
}
