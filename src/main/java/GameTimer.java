/**
 * The level timer that GameMidlet.run advances by each frame's time.
 */
public class GameTimer {
    boolean running;
    // ms allowed; 0 is no limit
    int limit;
    /**
     * Milliseconds counted so far; Game.render shows it in whole seconds.
     */
    int elapsed;
    // 1 once the limit is passed
    int status;
}
