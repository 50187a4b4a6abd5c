/*
 * Tests the game's building blocks directly, without the activity. Timer and Score are exercised
 * on their own, an Item is thrown onto a shared canvas and stepped with explicit millisecond
 * deltas, and Menu is reshuffled repeatedly. Timer reads Robolectric's clock, so advance moves
 * time between its calls, while Item tests pass the elapsed time to update themselves.
 */
package br.vallefen.ld27.precious10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

//============================================================================================================
// The rules under the jobs: Timer, Score, Item and Menu, on Robolectric's clock and a 480 x 800 canvas
//============================================================================================================

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

    /**
     * One canvas serves every item in a test; each item gets it through setCanvas before being
     * thrown.
     */
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));

    private static void advance(long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
    }

    private Item thrownItem(int id) {
        // The constructor arguments are passed as they stand. The item is placed on the canvas and
        // thrown before it is returned, so each test starts with an item that is alive and flying.
        Item item = new Item(id, 1600, 1000, 15, RuntimeEnvironment.getApplication(), 5, 120);
        item.setCanvas(canvas);
        item.throwItem();
        return item;
    }

    @Test
    public void timerGivesDeltasUntilItsLifetimeThenMinusOneUntilReset() {
        // A 1000 ms lifetime: deltas of 40 and 959 sum to 999 and are still returned, and the next
        // 1 ms reaches exactly 1000, so -1 comes back. After reset the count restarts from zero.
        Timer timer = new Timer(1000, 1);
        advance(40);
        // Each delta is the time since the previous getDelta call, not since construction.
        assertEquals(40, timer.getDelta(), 0);
        advance(959);
        assertEquals(959, timer.getDelta(), 0);
        advance(1);
        assertEquals(-1, timer.getDelta(), 0);
        advance(30);
        assertEquals(-1, timer.getDelta(), 0);
        timer.reset();
        advance(999);
        assertEquals(999, timer.getDelta(), 0);
        advance(1);
        assertEquals(-1, timer.getDelta(), 0);
    }

    @Test
    public void timerSignalsAChangeAtMostOncePerFiveSeconds() {
        // The 60 s lifetime keeps the timer from ending during the test. At exactly 5000 ms there
        // is no change, at 5001 there is one, a second query right away is false, and at 10001 the
        // answer is still false.
        Timer timer = new Timer(60000, 1);
        advance(5000);
        assertFalse(timer.getTimeForChange());
        advance(1);
        assertTrue(timer.getTimeForChange());
        assertFalse(timer.getTimeForChange());
        advance(5000);
        assertFalse(timer.getTimeForChange());
    }

    @Test
    public void scoreAddsNegativeValuesAndResets() {
        Score score = new Score();
        score.add(100);
        score.add(-300);
        assertEquals(-200, score.getScore());
        score.reset();
        assertEquals(0, score.getScore());
    }

    @Test
    public void anItemIsHitOnlyWhileAliveAndOnlyOnce() {
        Item item = thrownItem(5);
        Rect area = ReflectionHelpers.getField(item, "_touchArea");
        // One pixel left of the touch area misses and returns -1. A hit at the centre returns the
        // item's id, 5, and any later hit returns -1.
        assertEquals(-1, item.processInput(area.left - 1, area.centerY()));
        assertEquals(5, item.processInput(area.centerX(), area.centerY()));
        assertEquals(-1, item.processInput(area.centerX(), area.centerY()));
    }

    @Test
    public void aHitItemShowsExplosionFramesOneToThreeThenIsRemoved() {
        Item item = thrownItem(2);
        Rect area = ReflectionHelpers.getField(item, "_touchArea");
        item.processInput(area.centerX(), area.centerY());
        // 119 ms leaves frame 0. Each further 120 ms step advances one frame to 3, and the fourth
        // step makes the item removable, 599 ms in all.
        item.update(119);
        assertEquals(0, (int) ReflectionHelpers.getField(item, "_currentFrame"));
        for (int frame = 1; frame <= 3; frame++) {
            item.update(120);
            assertEquals(frame, (int) ReflectionHelpers.getField(item, "_currentFrame"));
            assertFalse(item.canBeRemoved());
        }
        item.update(120);
        assertTrue(item.canBeRemoved());
    }

    @Test
    public void aFlyingItemDiesOnlyOnceOffScreen() {
        Item item = thrownItem(0);
        assertFalse(item.canBeRemoved());
        // Up to 100 steps of 50 ms, five seconds of game time. Removal is allowed only once the
        // touch area no longer meets the 480 x 800 screen.
        for (int i = 0; i < 100 && !item.canBeRemoved(); i++) {
            item.update(50);
        }
        assertTrue(item.canBeRemoved());
        Rect area = ReflectionHelpers.getField(item, "_touchArea");
        assertFalse(Rect.intersects(area, new Rect(0, 0, 480, 800)));
    }

    @Test
    public void menuResetReshufflesTheButtons() {
        Menu menu = new Menu(RuntimeEnvironment.getApplication());
        // An update with delta 0 draws the menu once before the resets begin.
        menu.update(0, canvas);
        Set<List<Integer>> orders = new HashSet<>();
        // Each reset must give a permutation of three ids. Thirty resets yielding a single order
        // would be a 1 in 6^29 chance if the shuffle were uniform.
        for (int i = 0; i < 30; i++) {
            menu.reset();
            assertEquals(3, new HashSet<>(menu.buttonID).size());
            orders.add(menu.buttonID);
        }
        assertTrue(orders.size() > 1);
    }
}
