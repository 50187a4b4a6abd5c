/*
 * Drives the whole game through its activity. Before each test a fresh activity, screen and canvas
 * are built, and the game only moves when a test draws a frame by calling the Tela view's onDraw
 * directly. later advances Robolectric's clock before drawing, so game time passes only in the
 * amounts a test asks for. The helpers build on each other: toMenu draws two frames, play taps
 * Play from that menu and draws two more, and flyingAlone then isolates one thrown item. Private
 * fields such as _touchArea, _mediaPlayer and _playerDie are read by reflection, so renaming them
 * in the game breaks these tests.
 */
package br.vallefen.ld27.precious10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Process;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import br.vallefen.ld27.precious10.MainActivity.enumGameState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

//============================================================================================================
// One test a job: the game runs in its host, frames are drawn on a 480 x 800 screen, taps are dispatched
// to the Tela view and time follows Robolectric's clock
//============================================================================================================

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

    /**
     * Kept beside the activity so that later lifecycle steps, such as pause, can be driven on the
     * same instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity game;
    private Bitmap screen;
    private Canvas canvas;

    @Before
    public void start() {
        // The host's part: what the sounds hold
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // setup takes the activity through creation, start and resume, so the view, the music and
        // the hit sound all exist before any test body runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        game = controller.get();
        // The 480 x 800 size is what the checks below assume: the lower-half test starts at y 400,
        // items count as in view up to y 800, and the score row is sampled at y 740.
        screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(screen);
    }

    private void frame() {
        // Each call is one step of the game as these tests see it; between calls the game changes
        // only through taps or clock moves.
        game.tela.onDraw(canvas);
    }

    private void later(long ms) {
        // The clock moves before the frame, so that frame's timers measure exactly the ms just
        // added.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        frame();
    }

    private void tap(int x, int y) {
        // Only an ACTION_DOWN is sent, with down time, event time and meta state all 0, so the
        // game must treat a press alone as a tap.
        game.tela.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private void tap(Rect rect) {
        // Taps the centre of the rect; for example Rect(100, 200, 300, 400) is tapped at (200,
        // 300).
        tap(rect.centerX(), rect.centerY());
    }

    private static Rect area(Item item) {
        return ReflectionHelpers.getField(item, "_touchArea");
    }

    private void toMenu() {
        frame();                                    // Loads the menu
        frame();                                    // Shows it
    }

    private void play() {
        toMenu();
        tap(game.menu.destPlay);
        frame();                                    // The menu reports Play
        frame();                                    // The level is loaded
    }

    // Waits for a throw until one of its items is alive in full view, and keeps it alone, so that a tap hits it only
    private Item flyingAlone() {
        // The snapshot lets only items thrown after this call qualify.
        List<Item> before = new ArrayList<>(game.items);
        Item item;
        do {
            later(50);
            // bottom <= 800 means the item's whole touch area is above the screen's lower edge, so
            // a tap at its centre lands on screen.
            item = game.items.stream().filter(i -> !before.contains(i) && i._currentState == Item.state.alive
                    && area(i).bottom <= 800).findFirst().orElse(null);
        } while (item == null);
        // retainAll works on the game's own list, so the other items are dropped from the game
        // itself and not just from this view.
        game.items.retainAll(List.of(item));
        return item;
    }

    // The forbidden items become the given id and the two after it
    private void forbid(int id) {
        // % 8 wraps within the eight item bitmaps; for example id 7 gives 7, 0 and 1. The list is
        // a new mutable ArrayList each time.
        game.ABT = new ArrayList<>(List.of(id % 8, (id + 1) % 8, (id + 2) % 8));
    }

    // The screen shows the bitmap in dest: a point a quarter into both has the same colour
    private void assertShown(Bitmap bitmap, Rect dest) {
        // A point a quarter into each rect avoids the edges. The check assumes the bitmap is drawn
        // scaled into dest; for the time bar at Rect(0, 0, 24, 800), the screen pixel sampled is
        // (6, 200).
        assertEquals(bitmap.getPixel(bitmap.getWidth() / 4, bitmap.getHeight() / 4),
                screen.getPixel(dest.left + dest.width() / 4, dest.top + dest.height() / 4));
    }

    // The white score text crosses a row near the bottom
    private boolean scoreShown() {
        // Scans only the right half of row 740, x 240 to 479.
        for (int x = 240; x < 480; x++) {
            if (screen.getPixel(x, 740) == Color.WHITE) return true;
        }
        return false;
    }

    @Test
    public void theLauncherStartsTheGameFullScreenWithItsMusic() {
        Intent launch = game.getPackageManager().getLaunchIntentForPackage(game.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertSame(game.tela, shadowOf(game).getContentView());
        assertTrue(game.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        MediaPlayer music = ReflectionHelpers.getField(game.tela, "_mediaPlayer");
        assertTrue(music.isPlaying() && music.isLooping());
        MediaPlayer die = ReflectionHelpers.getField(game, "_playerDie");
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(die).getState());
    }

    @Test
    public void theMenuShowsItsButtonsInRandomOrderInTheLowerHalf() {
        // The first frame switches to the menu and loads the eight item bitmaps; the second lays
        // out and draws the buttons.
        frame();
        assertEquals(enumGameState.showingMenu, game.gameState);
        assertEquals(8, game.itemsBMP.size());
        frame();
        Menu menu = game.menu;
        assertEquals(new HashSet<>(List.of(0, 1, 2)), new HashSet<>(menu.buttonID));
        Rect[] buttons = {menu.destPlay, menu.destCredits, menu.destExit};
        // The buttons are walked in buttonID order. Each one must start at or below the bottom of
        // the one before it, and the first must start at y 400 or lower.
        int top = 400;
        for (int id : menu.buttonID) {
            assertTrue(buttons[id].top >= top);
            top = buttons[id].bottom;
        }
        assertShown(menu.menuBG, menu.destBG);
        assertShown(menu.menuPlay, menu.destPlay);
        assertShown(menu.menuCredits, menu.destCredits);
        assertShown(menu.menuExit, menu.destExit);
        assertShown(game.timeBar, new Rect(0, 0, 24, 800));
    }

    @Test
    public void creditsShowUntilTheNextTapWhateverItHits() {
        toMenu();
        tap(game.menu.destCredits);
        frame();
        assertShown(game.menu.credits, game.menu.destCrScreen);
        // This tap lands where Play is drawn, yet it only closes the credits.
        tap(game.menu.destPlay);
        frame();
        assertEquals(enumGameState.showingMenu, game.gameState);
        assertShown(game.menu.menuBG, game.menu.destBG);
    }

    @Test
    public void exitKillsTheProcess() {
        toMenu();
        tap(game.menu.destExit);
        frame();
        frame();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void playLoadsTheLevelAndThrowsItemsEveryHalfSecondToASecond() {
        play();
        assertEquals(enumGameState.playing, game.gameState);
        // Three distinct forbidden ids.
        assertEquals(3, new HashSet<>(game.ABT).size());
        assertNotNull(game.paintScore.getTypeface());
        // One ms is enough for the first throw, which brings one to four items.
        later(1);
        assertShown(game.pauseButton, game.pauseRectDest);
        List<Item> first = new ArrayList<>(game.items);
        assertTrue(first.size() >= 1 && first.size() <= 4);

        later(500);
        // After 500 more ms, no new item has appeared, and every remaining item still has its top
        // above the bottom edge.
        assertTrue(first.containsAll(game.items));
        for (Item item : game.items) {
            assertTrue(area(item).top < 800);
        }

        // At 1001 ms in total, a second throw has added at least one new item.
        later(500);
        List<Item> second = new ArrayList<>(game.items);
        second.removeAll(first);
        assertTrue(second.size() >= 1 && second.size() <= 4);

        // Forty 100 ms frames, four seconds of game time, are enough for every first-throw item to
        // be removed.
        for (int i = 0; i < 40; i++) {
            later(100);
        }
        assertTrue(game.items.stream().noneMatch(first::contains));
    }

    @Test
    public void aHitExplodesTheItemAndScoresByTheForbiddenItems() {
        play();
        Item allowed = flyingAlone();
        // Forbidding id+1 forbids id+1, id+2 and id+3 mod 8, so the item's own id is allowed; for
        // example id 7 forbids 0, 1 and 2.
        forbid(allowed.getID() + 1);
        Rect at = area(allowed);
        // Taps the opposite half of the screen at the item's height: x 400 if its centre is left
        // of 240, otherwise x 80. Because the item is alone, this misses.
        tap(at.centerX() < 240 ? 400 : 80, at.centerY());
        assertEquals(0, game.score.getScore());
        tap(at);
        assertEquals(100, game.score.getScore());
        MediaPlayer die = ReflectionHelpers.getField(game, "_playerDie");
        assertTrue(die.isPlaying());
        // Five 120 ms frames, 600 ms in all, cover the explosion traced in RulesTest, which is
        // removed after four 120 ms steps.
        for (int i = 0; i < 5; i++) {
            later(120);
        }
        assertFalse(game.items.contains(allowed));
        assertTrue(scoreShown());

        Item forbidden = flyingAlone();
        // Forbidding the item's own id makes the hit cost 100, taking the score from 100 back to
        // 0.
        forbid(forbidden.getID());
        tap(area(forbidden));
        assertEquals(0, game.score.getScore());
    }

    @Test
    public void theForbiddenItemsChangeEveryFiveSeconds() {
        play();
        // The reference is kept because a change replaces the list object, which assertSame and
        // assertNotSame detect.
        List<Integer> shown = game.ABT;
        later(4999);
        assertSame(shown, game.ABT);
        // 4999 + 2 = 5001 ms passes the five-second mark; RulesTest shows the timer signals only
        // after more than 5000 ms.
        later(2);
        assertNotSame(shown, game.ABT);
        assertEquals(3, new HashSet<>(game.ABT).size());
    }

    @Test
    public void thePauseButtonStopsAndResumesPlay() {
        play();
        // One frame first, so that items are thrown and the pause button is drawn before the tap.
        later(1);
        tap(game.pauseRectDest);
        assertEquals(enumGameState.paused, game.gameState);
        List<Item> items = new ArrayList<>(game.items);
        // The rects are copied so the later comparison is against the positions at pause time,
        // even if the game changes the rects in place.
        List<Rect> areas = items.stream().map(item -> new Rect(area(item))).toList();
        later(1000);
        assertEquals(items, game.items);
        assertEquals(areas, items.stream().map(GameTest::area).toList());
        assertShown(game.playButton, game.pauseRectDest);

        tap(game.pauseRectDest);
        assertEquals(enumGameState.playing, game.gameState);
        later(1000);
        // After resuming, a second of play brings new items.
        assertFalse(items.containsAll(game.items));
    }

    @Test
    public void timeUpEndsTheGameUntilATapReturnsToTheMenu() {
        play();
        tap(area(flyingAlone()));
        int finalScore = game.score.getScore();
        // A hit is worth plus or minus 100 depending on the forbidden list, so the score is
        // nonzero either way.
        assertTrue(finalScore != 0);
        later(10000);
        // One more frame is drawn past the 10 s mark before gameOver is checked.
        frame();
        assertEquals(enumGameState.gameOver, game.gameState);
        assertShown(game.bmpGameOver, game.destBG);
        assertTrue(scoreShown());

        // Returning to the menu must give a new buttonID list object.
        List<Integer> order = game.menu.buttonID;
        // (0, 0) is outside any item or button, showing that any tap leaves the game-over screen.
        tap(0, 0);
        frame();
        assertEquals(enumGameState.showingMenu, game.gameState);
        assertEquals(0, game.score.getScore());
        assertEquals(0, game.timer.getElapsedTimeInSeconds());
        assertNotSame(order, game.menu.buttonID);
    }

    @Test
    public void backReturnsFromPlayToTheMenuAndQuitsElsewhere() {
        play();
        // Back during play returns to the menu without finishing the activity.
        game.onBackPressed();
        assertFalse(game.isFinishing());
        frame();                                    // The menu stays, waiting for a tap
        assertEquals(enumGameState.showingMenu, game.gameState);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // The second back, pressed at the menu, kills the process.
        game.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void leavingStopsTheMusicAndEndsTheProcess() {
        // Pausing the activity is enough to stop the music and kill the process.
        controller.pause();
        MediaPlayer music = ReflectionHelpers.getField(game.tela, "_mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(music).getState());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
