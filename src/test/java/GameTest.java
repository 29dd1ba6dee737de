/*
 * Runs Game under MicroEmulator in headless mode and acts as the device: it calls the MIDlet
 * lifecycle methods and GameScreen's input callbacks directly, then checks the fields Game
 * records. Frames run on the display's UI thread. onUiThread queues work there through
 * callSerially, flushUiThread waits for everything queued before it, and holdFrame stalls one
 * frame to see how the average and the level timer count it. waitFor polls for effects that arrive
 * asynchronously, and after each test destroyApp(true) shuts the MIDlet down.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Plays the device's part against MicroEmulator headless: it starts Game, calls its lifecycle
 * and GameScreen's events, and reads what Game got.
 */
public class GameTest {
    private Game game;
    private GameScreen screen;
    private final int[] seen = new int[2];

    private void start() {
        Headless.main(new String[] {"--appclassloader", "system", "Game"});
        game = (Game) GameMidlet.instance;
        // Startup finishes asynchronously, so this waits for state 2 and a current screen before
        // reading either.
        waitFor(() -> game.state == 2 && Display.getDisplay(game).getCurrent() != null);
        screen = (GameScreen) Display.getDisplay(game).getCurrent();
    }

    @After
    public void destroy() {
        if (game != null) {
            game.destroyApp(true);
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        // Up to 1000 tries 10 ms apart, about ten seconds, then one last check that fails the test
        // if the condition still does not hold.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private void onUiThread(Runnable runnable) {
        Display.getDisplay(game).callSerially(runnable);
    }

    // Waits until the UI thread has run what was queued before, a frame in flight included.
    private void flushUiThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs its runnables in order, so the latch opens only after the earlier ones
        // have finished.
        onUiThread(done::countDown);
        done.await();
    }

    // On the UI thread: holds it 700 ms, then notes the elapsed time and, after the next
    // frame, the average frame time and the timer's growth over that frame.
    private void holdFrame(boolean stop) throws InterruptedException {
        CountDownLatch read = new CountDownLatch(1);
        onUiThread(() -> {
            int before = Engine.getTimer().elapsed;
            if (stop) {
                // With stop set, this call is made inside the held frame; the test expects that
                // frame to be left out of the timer.
                game.setUpdatesSuspended(false);
            }
            sleep(700);
            onUiThread(() -> {
                seen[0] = game.frameTime;
                // Growth since before the hold, so it takes in the whole 700 ms unless that frame
                // was skipped.
                seen[1] = Engine.getTimer().elapsed - before;
                read.countDown();
            });
        });
        read.await();
    }

    // A change to what render draws shows on the device's screen: frames still render.
    private void assertRendering() {
        int[] before = screenPixels();
        // nanoTime makes the text differ from anything drawn before, so the pixels must change
        // once a frame renders it.
        game.input = "changed " + System.nanoTime();
        waitFor(() -> !Arrays.equals(before, screenPixels()));
    }

    private static int[] screenPixels() {
        J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        // Reads back every pixel of the emulated display's image as ARGB ints, row by row.
        BufferedImage image = (BufferedImage) ((J2SEMutableImage) display.getDisplayImage()).getImage();
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    @Test
    public void startShowsGameScreenAndRendersEachFrame() {
        start();
        assertEquals(2, game.state);
        assertRendering();
    }

    @Test
    public void heldFrameIsCappedInAverageAndCountedByTimerUnlessSkipped() throws Exception {
        start();
        holdFrame(false);
        // 500 of the 700 ms over 8 frames: at least 62, and under the 87 that 700 would give.
        assertTrue("average " + seen[0], seen[0] >= 62 && seen[0] < 87);
        // Without a skip the timer takes the full 700 ms, with no cap.
        assertTrue("timer " + seen[1], seen[1] >= 700);
        // After an Engine.stop the timer leaves that frame out, and only that frame.
        holdFrame(true);
        assertTrue("timer " + seen[1], seen[1] < 700);
        holdFrame(false);
        assertTrue("timer " + seen[1], seen[1] >= 700);
    }

    @Test
    public void keysAndPointerReachTheGame() {
        start();
        // The protected callbacks can be called directly because the test shares GameScreen's
        // default package.
        screen.keyPressed(53);
        assertEquals("key 53 action 0", game.input);
        screen.keyRepeated(53);
        assertEquals("key 53 action 2", game.input);
        screen.keyReleased(53);
        assertEquals("key 53 action 1", game.input);
        screen.pointerPressed(10, 20);
        assertEquals("pointer action 0 at 10,20", game.input);
        screen.pointerDragged(11, 21);
        assertEquals("pointer action 2 at 11,21", game.input);
        screen.pointerReleased(12, 22);
        assertEquals("pointer action 1 at 12,22", game.input);
    }

    @Test
    public void pauseReleasesHeldKeyStopsFramesAndDropsInput() throws Exception {
        start();
        screen.keyPressed(53);
        game.pauseApp();
        assertEquals(0, game.state);
        // The release of the held 53 is already in input when pauseApp returns, before any work on
        // the UI thread.
        assertEquals("key 53 action 1", game.input);
        flushUiThread();
        // After the flush no frame is in flight, so a frameTime still at -1 later shows that no
        // update ran while paused.
        game.frameTime = -1;
        screen.keyPressed(50);
        screen.pointerPressed(1, 1);
        sleep(100);
        assertEquals(-1, game.frameTime);
        assertEquals("key 53 action 1", game.input);
        // A second pause does nothing.
        game.state = -1;
        // -1 is a state Game never sets, so any change would show the pause ran again.
        game.pauseApp();
        assertEquals(-1, game.state);
        assertEquals("key 53 action 1", game.input);
    }

    @Test
    public void resumeGoesOnWithoutThePausedTime() throws Exception {
        start();
        game.pauseApp();
        sleep(700);
        game.startApp();
        flushUiThread();
        // 1 marks a resume, where a first start gives 2.
        assertEquals(1, game.state);
        // The 700 ms paused would make an average of at least 62.
        assertTrue("average " + game.frameTime, game.frameTime < 62);
        game.frameTime = -1;
        // A fresh frame shows updates run again before input is checked.
        waitFor(() -> game.frameTime >= 0);
        screen.keyPressed(50);
        assertEquals("key 50 action 0", game.input);
    }

    @Test
    public void destroyUnconditionalAtOnceConditionalOnUiThread() throws Exception {
        start();
        CountDownLatch entered = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // Holds the UI thread until released, so whatever destroyApp(false) queues there cannot
        // run yet.
        onUiThread(() -> {
            entered.countDown();
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        entered.await();
        game.destroyApp(false);
        // destroyApp(false) has returned without changing state; its teardown waits behind the
        // blocked UI thread.
        assertEquals(2, game.state);
        release.countDown();
        // Once released, state 3 is set and the emulator goes back to its launcher.
        waitFor(() -> game.state == 3 && MIDletBridge.getCurrentMIDlet() instanceof Launcher);

        start();
        game.destroyApp(true);
        // destroyApp(true) sets state 3 before it returns.
        assertEquals(3, game.state);
        // run leaves its teardown out: no second state 3 and no notifyDestroyed.
        game.state = -1;
        flushUiThread();
        assertEquals(-1, game.state);
        assertEquals(game, MIDletBridge.getCurrentMIDlet());
        screen.keyPressed(50);
        // After an unconditional destroy, input no longer reaches the game.
        assertNotEquals("key 50 action 0", game.input);
    }

    @Test
    public void levelTimeUpEndsTheLevel() {
        start();
        GameTimer timer = Engine.getTimer();
        assertTrue(timer.running);
        // Set on the UI thread, where frames run, so the change lands between frames; elapsed at
        // the limit should end the level in state 5.
        onUiThread(() -> timer.elapsed = timer.limit);
        waitFor(() -> game.state == 5);
        assertEquals(1, timer.status);
        assertFalse(timer.running);
    }

    // Answers platformRequest with the given outcome and hands the rest to the device.
    private static void platformRequestAnswers(MicroEmulator device, Object outcome) {
        // Wraps the real device in a dynamic proxy that forwards every other MicroEmulator call
        // through reflection, so only platformRequest changes.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(
                MicroEmulator.class.getClassLoader(), new Class[] {MicroEmulator.class},
                (proxy, method, args) -> {
                    if (!method.getName().equals("platformRequest")) {
                        return method.invoke(device, args);
                    }
                    // A RuntimeException outcome is thrown as a failed request; any other value,
                    // such as Boolean.TRUE, is returned as platformRequest's result.
                    if (outcome instanceof RuntimeException) {
                        throw (RuntimeException) outcome;
                    }
                    return outcome;
                }));
    }

    @Test
    public void openUrlHandsOnExitsOrFails() {
        start();
        MicroEmulator device = MIDletBridge.getMicroEmulator();
        try {
            // With the real device the request is handed on and the MIDlet keeps running.
            assertTrue(GameMidlet.openUrl("http://localhost/"));
            assertFalse(game.exiting);
            platformRequestAnswers(device, new IllegalStateException());
            // A request that throws makes openUrl report false without exiting.
            assertFalse(GameMidlet.openUrl("http://localhost/"));
            assertFalse(game.exiting);
            platformRequestAnswers(device, Boolean.TRUE);
            // A true answer means the MIDlet must exit first, so openUrl starts the shutdown that
            // ends in state 3.
            assertTrue(GameMidlet.openUrl("http://localhost/"));
            waitFor(() -> game.state == 3);
        } finally {
            // Restores the real device so that later tests do not go through the proxy.
            MIDletBridge.setMicroEmulator(device);
        }
    }

    @Test
    public void suspendedUpdatesStillRenderAndReleaseHeldKeyOnce() throws Exception {
        start();
        screen.keyPressed(53);
        game.setUpdatesSuspended(true);
        // Suspending releases the held key at once, as pausing does.
        assertEquals("key 53 action 1", game.input);
        flushUiThread();
        game.frameTime = -1;
        assertRendering();
        // Frames still rendered, yet frameTime stayed -1, so no update ran while suspended.
        assertEquals(-1, game.frameTime);
        game.input = "";
        game.setUpdatesSuspended(false);
        // Resuming sends no second release, because the key was already cleared.
        assertEquals("", game.input);
        waitFor(() -> game.frameTime >= 0);
    }
}
