package br.vallefen.ld27.precious10;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

//============================================================================================================
// The start - does the host's part: Robolectric is the Android host that runs MainActivity, and this class
// stands in for the launcher and the display. Run it with: mvn -B test -Dtest=GameStart
//============================================================================================================

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {

    @Test
    public void start() throws Exception {
        // Host stand-in for the device's decoder: tells Robolectric's media player what the sounds hold
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));

        // The launcher's part: onCreate creates the Tela view, starts the music and prepares the hit sound
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The display's part: the first frame loads the menu and its sprites, the next draws it
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        // A single frame would only load the menu, so the saved image would not show it.
        activity.tela.onDraw(canvas);
        activity.tela.onDraw(canvas);

        // A relative path resolves against the working directory, which under Maven is the project
        // root, so the image lands in its target folder.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored and the file keeps the drawn
            // pixels exactly.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Game state: " + activity.gameState + "; screen: " + file.getAbsolutePath());
    }
}
