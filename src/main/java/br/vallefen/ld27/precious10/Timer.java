package br.vallefen.ld27.precious10;

/**
 * All times are whole milliseconds held in doubles. Dividing nanoTime by 1000000L as a long
 * truncates before the conversion to double.
 */
public class Timer {
    private double _startTime;
    private double _lifeTime;
    private double _lastTime;
    private double _lastChangeTime;

    //--------------------------------------------------------------------------------------------------------
    // Constructor - sets the start time of the delta timer
    //--------------------------------------------------------------------------------------------------------
    public Timer(double lifeTime, double launchInterval) {
                                            // -------------------------------------
        _startTime = System.nanoTime() / 1000000L; // Set start time in milliseconds
        _lifeTime = lifeTime;
        _lastTime = _startTime;             // Set last time with current start
        _lastChangeTime = _lastTime;        // -------------------------------------

    }

    //--------------------------------------------------------------------------------------------------------
    // Method that gets the time in milliseconds elapsed since the last call
    //--------------------------------------------------------------------------------------------------------
    public double getDelta() {
        
        // Once the lifetime is reached, every call returns -1, but _lastTime still advances so the
        // tick rhythm continues.
        double currentTime = System.nanoTime() / 1000000L;  // Store current time during this call
        double delta = currentTime - _lastTime;             // Get delta with current and last time
                                                            // --------------------------------------
        if ((currentTime - _startTime) >= _lifeTime){       // If _lifeTime is exceeded, return -1
            delta = -1;                                     // --------------------------------------
        }

        _lastTime = currentTime;                            // Set last time with current time
        return delta;
    }

    //--------------------------------------------------------------------------------------------------------
    // The public reset method
    //--------------------------------------------------------------------------------------------------------
    public void reset() {
        // Only the clock is restarted. The lifetime passed to the constructor is kept.
        _startTime = System.nanoTime() / 1000000L;
        _lastTime = _startTime;                             // Set last time with current start
        _lastChangeTime = _lastTime;
    }

    //--------------------------------------------------------------------------------------------------------
    // Method that converts milliseconds to seconds and returns
    //--------------------------------------------------------------------------------------------------------
    public int getElapsedTimeInSeconds() {
                                                // ---------------------------------------------
        double currentTime = System.nanoTime() / 1000000L; // Store current time during this call
        // The result is truncated, so 9999 ms reports 9 seconds.
        int elapsedTime = (int)(currentTime - _startTime); // elapsedTime = currentTime-startTime
                                                // ---------------------------------------------
        return elapsedTime/1000;                // Convert elapsedTime to seconds and return it
    }

    //--------------------------------------------------------------------------------------------------------
    // Method that returns true when more than 5 seconds passed since the last change
    //--------------------------------------------------------------------------------------------------------
    public boolean getTimeForChange() {
        double currentTime = System.nanoTime() / 1000000L;  // Store current time during this call

        boolean timeForChange = false;
        // This is strictly more than 5000 ms. A true result restarts the interval from now, so
        // calls return true at most once per 5 seconds.
        if((currentTime - _lastChangeTime) > 5000){
            _lastChangeTime = currentTime;
            timeForChange = true;
        }

        return timeForChange;
    }
    
}
