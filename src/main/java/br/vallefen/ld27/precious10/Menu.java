/*
 * Draws the game's start menu and its credits screen on an Android Canvas, and records which
 * button the player touched. The constructor loads six bitmaps from the app assets. The first call
 * to update keeps its canvas, lays out the Play, Credits and Exit buttons in a random vertical
 * order in the lower half of the screen, and sizes the full-screen rectangles. After that, each
 * update just draws. processInput moves menuState between showing, credits and the two exit
 * choices, and the caller polls isPlay and isExit. reset uses the stored canvas, so it needs
 * update to have run at least once.
 */
package br.vallefen.ld27.precious10;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

//============================================================================================================
// Class Menu - it will create, update and show the menu
//============================================================================================================

public class Menu {

                                                                    // ------------------------------------------
    Context context;                                                // Set the variable for interaction with app
    String path;
                                                                    // ------------------------------------------
    Canvas canvas;
    /**
     * Shared by both screens: the credits view also draws its background through this pair.
     */
    Rect srcBG, destBG;
    /**
     * Kept as a field while its right-hand partner is local to createButtons, so it survives
     * between calls.
     */
    int alignLeft;

    Bitmap menuBG, menuPlay, menuCredits, menuExit, credits, crBg;  // Variables for menu sprites
    Rect srcPlay, destPlay;
    int playWidth, playHeight;
    Rect srcCredits, destCredits;
    int creditsWidth, creditsHeight;
    Rect srcExit, destExit;
    int exitWidth, exitHeight;
    Rect srcCrScreen, destCrScreen;

    /**
     * Display order of the buttons: the position in the list is the row (0 top, 2 bottom) and the
     * value is the button (0 Play, 1 Credits, 2 Exit).
     */
    ArrayList<Integer>  buttonID = new ArrayList<>();
    private enum enumMenuState{showing, clickedPlay, clickedCredits, clickedExit}
    /**
     * Guards the one-time setup in update, so the layout is computed for the first canvas only and
     * is not redone if the canvas size later changes.
     */
    boolean buttonsCreated = false;
    enumMenuState menuState = enumMenuState.showing;


    /**
     * Sprites are loaded before any rectangle exists, so a missing asset is reported at
     * construction.
     */
    public Menu(Context _context){
        context = _context;
        loadSprites();
        // Empty rectangles contain no point, so a touch that arrives before the layout is built
        // matches no button.
        srcPlay = new Rect();
        destPlay = new Rect();
        srcCredits = new Rect();
        destCredits = new Rect();
        srcExit = new Rect();
        destExit = new Rect();

    }

    public void setCanvas(Canvas _canvas){
        canvas = _canvas;
    }

    //--------------------------------------------------------------------------------------------------------
    public void reset() {
        // A fresh list is needed because createButtons only adds IDs while the list holds fewer
        // than three; reusing the old list would keep the previous order.
        menuState = enumMenuState.showing;
        buttonID = new ArrayList<>();
        createButtons();
    }

    //--------------------------------------------------------------------------------------------------------
    // Button-creation method - create the rectangles with the corners of the buttons, based on the sprites.
    //--------------------------------------------------------------------------------------------------------
    public void createButtons(){
                                                                // ---------------------------------------
        Random  rnd = new Random();                             // ---- Variable declarations ------------
                                                                // ---------------------------------------
        int     canvasHeight = canvas.getHeight(),              // Canvas height
                canvasWidth = canvas.getWidth(),                // Canvas width
                newCanvasWidth = canvasWidth-(canvasWidth/20);  // Available canvas width
                                                                // ---------------------------------------
        int     alignRight;                                     // Right align of the buttons
        // canvasHeight/2 is integer division done before the float conversion, so an odd height
        // drops the half pixel (1081 gives 540).
        float   halfOfCanvas = canvasHeight/2;                  // Half of the canvas' height
        float   twelfthOfCanvas = (halfOfCanvas)/6;             // Twelfth of the canvas height
        int     newID;                                          // Random value between 0 and 2
                                                                // ---------------------------------------

                                                                // ----------------------------------------------
        while(buttonID.size() < 3){                             // In this loop, buttons will be given
            // Draws random values and keeps only unseen ones until all three appear, leaving a
            // random permutation of 0, 1, 2. Repeated values just cost extra draws.
            newID = rnd.nextInt(3);                             // a random order to be displayed in
            if(!buttonID.contains(newID)){                      // every round
                buttonID.add(newID);                            // ----------------------------------------------
            }

        }

        // The source rectangles cover each whole bitmap, so each sprite is stretched into its
        // destination slot.
        playWidth = menuPlay.getWidth();                        // Separate
        playHeight = menuPlay.getHeight();                      // button
        srcPlay = new Rect(0,0, playWidth, playHeight);    // resources

        creditsWidth = menuCredits.getWidth();
        creditsHeight = menuCredits.getHeight();
        srcCredits = new Rect(0,0, creditsWidth, creditsHeight);

        exitWidth = menuExit.getWidth();
        exitHeight = menuExit.getHeight();
        srcExit = new Rect(0,0, exitWidth, exitHeight);

                                                                // -----------------------------------
        alignLeft = (int)(newCanvasWidth*0.2 + canvasWidth/20); // Align left and right
        // Both edges are offset by a twentieth of the width. For a 1920 width, the usable width is
        // 1824, so left = 364.8 + 96 = 460 and right = 1459.2 + 96 = 1555.
        alignRight = (int)(newCanvasWidth*0.8 + canvasWidth/20);// -----------------------------------


        // Row i is centred at (2i+1) twelfths below the middle of the screen and extends 0.8
        // twelfths above and below that centre. This leaves a gap of 0.4 twelfth between rows, and
        // the three rows fill the lower half.
        for (int i = 0; i < buttonID.size(); i++) {
            switch(buttonID.get(i)) {


                case 0:                             // 0 - Play
                    // For a height of 1080: half = 540 and twelfth = 90. Row 0 spans 558 to 702,
                    // row 1 spans 738 to 882, and row 2 spans 918 to 1062.
                    destPlay = new Rect((alignLeft),
                            (int)((i*2+1)*(twelfthOfCanvas) + halfOfCanvas - (twelfthOfCanvas)*0.8),
                            alignRight,
                            (int)((i*2+1)*(twelfthOfCanvas) + halfOfCanvas + (twelfthOfCanvas)*0.8));

                    break;
                case 1:                             // 1 - Credits
                    destCredits = new Rect((alignLeft),
                            (int)((i*2+1)*(twelfthOfCanvas) + halfOfCanvas - (twelfthOfCanvas)*0.8),
                            alignRight,
                            (int)((i*2+1)*(twelfthOfCanvas) + halfOfCanvas + (twelfthOfCanvas)*0.8));

                    break;
                case 2:                             // 2 - Exit
                    destExit = new Rect((alignLeft),
                            (int)((i*2+1)*(twelfthOfCanvas) + halfOfCanvas - (twelfthOfCanvas)*0.8),
                            alignRight,
                            (int)((i*2+1)*(twelfthOfCanvas) + halfOfCanvas + (twelfthOfCanvas)*0.8));

                    break;

                default:

                    break;
            }

        }
    }


    //--------------------------------------------------------------------------------------------------------
    public void processInput(int touchX, int touchY){

        // This test comes first because the button rectangles stay in place while the credits
        // screen hides them. Any touch there, even one on a hidden button, only returns to the
        // menu.
        if (menuState == enumMenuState.clickedCredits)      // If credits screen is the active screen, you
            menuState = enumMenuState.showing;              // may only go back to main menu

        else if(destPlay.contains(touchX, touchY))           // Else, enum menu state changes depending
            menuState = enumMenuState.clickedPlay;          // on what was clicked

        else if(destCredits.contains(touchX, touchY))
            menuState = enumMenuState.clickedCredits;

        else if(destExit.contains(touchX, touchY))
            menuState = enumMenuState.clickedExit;
    }

    //--------------------------------------------------------------------------------------------------------
    // Update method
    //--------------------------------------------------------------------------------------------------------
    public void update(double dTime, Canvas canvas) {
        // Runs once. The canvas passed here is stored and reused later by reset through
        // createButtons.
        if(!buttonsCreated){
            setCanvas(canvas);                                  // Set the canvas to use within the class

            createButtons();                                    // And create the buttons
                                                                // ------------------------------------------
            srcBG = new Rect(0,0, menuBG.getWidth(),            // Create
                    menuBG.getHeight());                        // rectangles to
            // The background and the credits art are both stretched to the full canvas, whatever
            // the bitmap sizes are.
            destBG = new Rect(0,0, canvas.getWidth(),           // display the
                    canvas.getHeight());                        // sprites
                                                                // ------------------------------------------
            srcCrScreen = new Rect(0,0, credits.getWidth(),     // And create
                    credits.getHeight());                       // rectangles to
            destCrScreen = new Rect(0,0,canvas.getWidth(),      // display
                    canvas.getHeight());                        // the credits screen
                                                                // ------------------------------------------
            buttonsCreated = true;                              // ------------------------------------------
        }

        draw(canvas);
    }

    //--------------------------------------------------------------------------------------------------------
    // Draw method
    //--------------------------------------------------------------------------------------------------------
    public void draw(Canvas canvas) {
        // Only the showing and credits states draw anything. After Play or Exit is chosen, this
        // method leaves the canvas as it is.
        if(menuState == enumMenuState.showing){                 // If screen state is menu showing
            canvas.drawBitmap(menuBG, srcBG, destBG, null);     // Show background
                                                                // ---------------------------------
            canvas.drawBitmap(menuPlay, srcPlay, destPlay, null);
            canvas.drawBitmap(menuCredits, srcCredits, destCredits, null);
            canvas.drawBitmap(menuExit, srcExit, destExit, null);
                                                                // ---------------------------------

        }

                                                                    // If credits screen, show
        else if(menuState == enumMenuState.clickedCredits){         // credits screen

            // crBg is drawn with srcBG, which was measured on menuBG. The part of crBg it takes
            // depends on how the two bitmaps' sizes compare.
            canvas.drawBitmap(crBg, srcBG, destBG, null);
            canvas.drawBitmap(credits, srcCrScreen, destCrScreen, null);
        }

    }


    //--------------------------------------------------------------------------------------------------------
    // Load images method
    //--------------------------------------------------------------------------------------------------------
    private void loadSprites(){
                                                                    // ----------------------------------
        AssetManager  am = context.getAssets();                     // Set asset manager to access folder
                                                                    // ----------------------------------

        try{

            // All six loads share one try block. If an asset fails to open, the loads after it are
            // skipped and those bitmaps stay null.
            InputStream is = am.open("menuBG.png");                 // Open the menu background
            menuBG = BitmapFactory.decodeStream(is);                // Save it to a bitmap variable
            is.close();                                             // Close the stream

            is = am.open("menuPlay.png");                           // Etc...
            menuPlay = BitmapFactory.decodeStream(is);
            is.close();

            is = am.open("menuCredits.png");
            menuCredits = BitmapFactory.decodeStream(is);
            is.close();

            is = am.open("gameBG.png");
            crBg = BitmapFactory.decodeStream(is);
            is.close();

            is = am.open("menuExit.png");
            menuExit = BitmapFactory.decodeStream(is);
            is.close();

            is = am.open("credits.png");
            credits = BitmapFactory.decodeStream(is);
            is.close();

        }

        catch(IOException e){
            // The failure is only printed. Construction still completes, and the missing bitmaps
            // surface later when they are measured or drawn.
            e.printStackTrace();
        }
    }

    //--------------------------------------------------------------------------------------------------------
    public boolean isPlay(){
        // Stays true until reset puts the state back to showing, because only processInput and
        // reset change menuState.
        return menuState == enumMenuState.clickedPlay;
    }

    /**
     * Like isPlay, this reads the state and does not change it, so it can be polled every frame.
     */
    public boolean isExit(){
        return menuState == enumMenuState.clickedExit;
    }
}
