/*
 * Drives a MIDlet game loop on the UI thread. Each run pass, queued with callSerially, does
 * one-time setup on its first pass, applies a pending resume, measures the frame time, advances
 * the engine timer, calls the subclass update, refreshes the engine and then queues itself again.
 * The lifecycle callbacks set flags and start or stop the engine. startApp and run share
 * callScheduled under the object lock, so startApp does not queue a second pass while one is
 * pending. An exit that is not unconditional leaves teardown and notifyDestroyed to the end of a
 * run pass.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameMidlet extends MIDlet implements Runnable {
    private long lastUpdate;
    private int sampleIndex;
    /**
     * Ring buffer of the last 8 raw frame times in ms, indexed by sampleIndex. It is allocated on
     * the first run pass, so resetTiming must not be called before that.
     */
    private int[] frameTimes;
    /**
     * Always equals the sum of the 8 buffered samples, each capped at 500, which is why the
     * outgoing sample is capped on subtraction too.
     */
    private int frameTimeSum;
    private boolean started;
    private boolean initialized;
    protected boolean exiting;
    private boolean unconditional;
    private boolean paused;
    /**
     * Set by startApp on resume and consumed by the next run pass; it is re-read under the lock
     * when a pass ends, so a resume that races with a pass ending is not lost.
     */
    private boolean resumePending;
    /**
     * True while a run pass is queued or executing; guarded by this object's lock and cleared only
     * when a pass ends paused or exiting.
     */
    private boolean callScheduled;
    static GameMidlet instance;
    /**
     * One-shot: when set, the next frame's time is not added to the game timer, and run clears it
     * every frame.
     */
    static boolean skipTimer;
    private boolean updatesSuspended;

    protected GameMidlet() {
        // Stores the static reference that openUrl and the timer expiry in run go through.
        instance = this;
        Engine.register(this);
    }

    /**
     * Runs on the UI thread via callSerially and re-queues itself each pass while neither exiting
     * nor paused. Otherwise it clears callScheduled under the lock so startApp can queue it again,
     * or queues itself when a startApp came before that.
     */
    public void run() {
        l1: {
            l2: {
                try {
                    try {
                        if (!initialized) {
                            frameTimes = new int[8];
                            resetTiming();
                            Engine.init();
                            changeState(2);
                            initialized = true;
                        }
                        if (resumePending) {
                            changeState(1);
                            Engine.setPhase(1);
                            paused = false;
                            resumePending = false;
                            Engine.refresh();
                        }
                        if (!paused && !exiting) {
                            long now = System.currentTimeMillis();
                            // After a resume, startApp has reset lastUpdate, so the paused
                            // interval is not counted as one long frame.
                            int delta = (int) (now - lastUpdate);
                            lastUpdate = now;
                            // rolling sum of the last 8 frame times, each capped at 500 ms
                            frameTimeSum -= Math.min(frameTimes[sampleIndex], 500);
                            // Example: with all samples at 40 (sum 320), a 700 ms frame in slot 0
                            // gives 320 - 40 + 500 = 780 and an average of 780 >> 3 = 97. When
                            // slot 0 is overwritten later, 500 is subtracted, which keeps the sum
                            // exact.
                            frameTimeSum += Math.min(delta, 500);
                            frameTimes[sampleIndex] = delta;
                            // Operator precedence makes this (sampleIndex + 1) & 7, which wraps 7
                            // back to 0.
                            sampleIndex = sampleIndex + 1 & 7;
                            int average = frameTimeSum >> 3;
                            if (!skipTimer) {
                                GameTimer timer = Engine.getTimer();
                                // sampleIndex has already advanced, so the slot before it holds
                                // this frame's uncapped delta; the timer counts long frames in
                                // full, unlike the average.
                                int index = sampleIndex - 1;
                                if (index < 0) {
                                    index = 7;
                                }
                                int frameTime = frameTimes[index];
                                // A limit of 0 disables expiry. On expiry the timer stops itself,
                                // so status 1 and state 5 are reported once.
                                if (timer.running && timer.limit != 0) {
                                    timer.elapsed += frameTime;
                                    if (timer.elapsed > timer.limit) {
                                        timer.status = 1;
                                        timer.running = false;
                                        instance.changeState(5);
                                    }
                                }
                            }
                            skipTimer = false;
                            if (!this.updatesSuspended) {
                                update(average);
                            }
                            Engine.setPhase(2);
                            Engine.refresh();
                        }
                        Thread.yield();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A swallowed exception still falls through to the requeue below, so one
                        // failing frame does not stop the loop.
                        break l2;
                    }
                } catch (Throwable e) {
                    if (!exiting && !paused) {
                        Display.getDisplay(this).callSerially(this);
                    } else {
                        synchronized (this) {
                            callScheduled = false;
                        }
                    }
                    // Errors are rethrown only after the loop is requeued or callScheduled is
                    // cleared, so a later startApp can still schedule a pass.
                    throw e;
                }
                if (!exiting && !paused) {
                    Display.getDisplay(this).callSerially(this);
                    break l1;
                }
                synchronized (this) {
                    // A startApp that found callScheduled still set left its resume to this pass.
                    if (resumePending) {
                        Display.getDisplay(this).callSerially(this);
                    } else {
                        callScheduled = false;
                    }
                    break l1;
                }
            }
            if (!exiting && !paused) {
                Display.getDisplay(this).callSerially(this);
            } else {
                synchronized (this) {
                    callScheduled = false;
                }
            }
        }
        // A non-unconditional exit finishes here, once the loop has stopped requeuing; an
        // unconditional exit already reported state 3 in destroyApp.
        if (exiting && !unconditional) {
            Engine.stop();
            Engine.dispose();
            changeState(3);
            notifyDestroyed();
        }
    }

    protected void destroyApp(boolean unconditional) {
        Engine.stop();
        Engine.dispose();
        this.unconditional = unconditional;
        exiting = true;
        if (unconditional) {
            changeState(3);
            return;
        }
    }

    protected void pauseApp() {
        // The paused flag makes repeated calls no-ops, and it also stops the next run pass from
        // requeuing.
        if (!paused) {
            Engine.suspend();
            Engine.stop();
            changeState(0);
            Engine.setPhase(0);
            paused = true;
        }
    }

    protected void startApp() {
        if (started && paused) {
            // Resume path: the run pass that sees resumePending reports state 1 and clears paused.
            lastUpdate = System.currentTimeMillis();
            resumePending = true;
            synchronized (this) {
                if (paused && !callScheduled) {
                    callScheduled = true;
                    Display.getDisplay(this).callSerially(this);
                }
            }
            return;
        }
        // First start only: the engine is marked running and the first pass, which does the
        // initialization, is queued.
        if (!started) {
            Engine.setRunning(true);
            synchronized (this) {
                if (!callScheduled) {
                    callScheduled = true;
                    Display.getDisplay(this).callSerially(this);
                }
            }
            started = true;
        }
    }

    public abstract void render(Graphics graphics);

    /**
     * Receives the average of the last 8 frame times in ms, each capped at 500; it is skipped
     * while updates are suspended.
     */
    public abstract void update(int averageFrameTime);

    public abstract void onKeyEvent(int keyCode, int action);

    public abstract void onPointerEvent(int action, int x, int y);

    /**
     * Receives 2 after first-pass setup, 1 on resume, 0 on pause, 3 on teardown and 5 when the
     * game timer passes its limit.
     */
    public abstract void changeState(int state);

    public GameScreen createScreen() {
        return new GameScreen();
    }

    /**
     * Seeds every slot with 40 ms so the sum is 8 * 40 = 320 and the first averages are 40. The
     * sum must match the slots or the rolling average drifts.
     */
    public final void resetTiming() {
        lastUpdate = System.currentTimeMillis();
        sampleIndex = 0;
        for (int i = 0; i < 8; i++) {
            frameTimes[i] = 40;
        }
        frameTimeSum = 320;
    }

    /**
     * Returns false only when platformRequest throws. When it returns true, the platform needs the
     * MIDlet to exit first, so a non-unconditional destroy begins and run then stops requeuing and
     * tears down.
     */
    public static boolean openUrl(String url) {
        boolean success = true;
        try {
            if (instance.platformRequest(url)) {
                instance.destroyApp(false);
            }
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    /**
     * Only the update call is skipped; timing, the game timer and engine refresh go on.
     * Engine.suspend and Engine.stop run whether the flag is set or cleared.
     */
    public final void setUpdatesSuspended(boolean updatesSuspended) {
        this.updatesSuspended = updatesSuspended;
        Engine.suspend();
        Engine.stop();
    }
}
