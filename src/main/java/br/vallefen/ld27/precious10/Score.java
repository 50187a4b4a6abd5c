package br.vallefen.ld27.precious10;

import android.graphics.Canvas;
import android.graphics.Paint;

//============================================================================================================
// Class Score - it will create, update and show the player's score
//============================================================================================================

public class Score {
                                                // --------------------------------------
    int     score = 0;                          // Set variables used to show score
    String  strScore;                           // --------------------------------------

    /**
     * Not used by draw, which takes its Paint as a parameter.
     */
    Paint   paintScore;                         // Paint variable

    Score(){
    }
    
    /**
     * There is no bound check, so negative values lower the score and a very large total wraps
     * around as an int.
     */
    public void add(int value){                 // Add to score
        score += value;
                                                // --------------------------------------
    }                                           // Get score value
    
    public int getScore(){
        return score;                           // --------------------------------------

    }

    public void reset() { score = 0; }          // Reset score

    //--------------------------------------------------------------------------------------------------------
    // Draw method
    //--------------------------------------------------------------------------------------------------------
    public void draw(Canvas canvas, Paint paint){                           // Update strScore with current value
                                                                            // of score in the int variable score
        strScore = String.valueOf(score);                                   // ------------------------------------
                                                                            // Draw a text in canvas
        canvas.drawText("SCORE: " + strScore, canvas.getWidth()/2 +         // (it will position itself at half
            canvas.getWidth()/20, (int)(canvas.getHeight()*0.95), paint);   // of canvas' width plus 1/20 of
                                                                            // canvas' width, so it is
                                                                            // "screen-resolution-independent")
                                                                            // ------------------------------------
    }
}
