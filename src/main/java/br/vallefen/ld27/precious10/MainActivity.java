/*
 * Runs a full-screen Android game in one activity whose custom view redraws itself on every frame
 * and steps through an enum of game states: loading the menu, showing it, loading a level,
 * playing, paused, game over and leaving. Each frame, the view's onDraw acts on the current state,
 * draws the time bar and calls invalidate to schedule the next frame. Touches arrive in onTouch
 * and change the same shared state fields, so drawing and input cooperate only through gameState,
 * items, ABT, score and timer. Sprites and rectangles are built lazily on the first frame, because
 * they need the canvas size.
 */
package br.vallefen.ld27.precious10;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class MainActivity extends Activity implements View.OnTouchListener
{
	Tela tela;
	/**
	 * Short sound replayed for every item hit during play; prepared once in the view's
	 * constructor.
	 */
	private MediaPlayer _playerDie;
	
	//Menu
	Menu menu;
	
	//Pause e Resume
	Rect pauseRectOrig;
	Rect pauseRectDest;
	
	Bitmap pauseButton;
	Bitmap playButton;
	
	//Textos e Fontes
	Paint paint;
	Paint paintScore;
	
	//Tempo e Timer
	Timer timer = new Timer(10000, 1);
	/**
	 * Milliseconds to wait after gameTimer before the next launch; starting at 0 makes the first
	 * launch happen on the first playing frame.
	 */
	double nextLaunch = 0;
	double gameTimer = System.nanoTime() / 1000000;
	
	//Load
	Bitmap timeBar;
	Bitmap timeSlot;
	Bitmap timeBack;
	Bitmap expositor;
	
	Rect expositorDest;
	Rect expositorOrig;
	
	//Do Not Destroy Itens modo colorido (sera embaralhado aleato todos os X tempo)
	Rect origDoNotDestroy;
	Rect doNotDestroy1;
	Rect doNotDestroy2;
	Rect doNotDestroy3;
	/**
	 * Three distinct item ids, each in 0 to numItems-1, that the player must not hit; redrawn at
	 * level load and whenever the timer signals a change.
	 */
	ArrayList<Integer> ABT;
	
	//Imagem do Fundo
	Bitmap gameBG;
	Bitmap bmpGameOver;
	Bitmap bmpABT;
	Score score = new Score();
	
	/**
	 * Number of item sprites, loaded as 0.png to 7.png, and the exclusive upper bound for item
	 * ids; setABT needs it to be at least 3.
	 */
	int numItems = 8;
	
	Rect srcBG;
	Rect srcGO;
	
	Rect destBG;
	
	//Itens e Joias a serem mostrados
	ArrayList<Item> items = new ArrayList<Item>();
	ArrayList<Bitmap> itemsBMP = new ArrayList<Bitmap>();
	
	public static enum enumGameState
	{
		loadingMenu, showingMenu, loadingLevel, playing, paused, gameOver, leaving;
	}
	
	enumGameState gameState = enumGameState.loadingMenu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		tela = new Tela(this);
		
		tela.setOnTouchListener(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(tela);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		tela.stopMusic();
		
		// The process is killed whenever the activity pauses, so leaving the app ends the game
		// instead of suspending it.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	@Override
	public void onBackPressed()
	{
		// While playing, back returns to the menu, shown afresh; anywhere else the default handling
		// runs and the app leaves.
		if(gameState == enumGameState.playing)
		{
			gameState = enumGameState.showingMenu;
			menu.reset();
		}
		
		else
		{
			super.onBackPressed();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		int touchX = (int) event.getX();
		int touchY = (int) event.getY();
		
		// Only the initial press is handled, so a drag or release never triggers a second action.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			switch(gameState)
			{
				case showingMenu:
				
					menu.processInput(touchX, touchY);
					break;
					
				case paused:
					
						if (pauseRectDest.contains(touchX, touchY))
						{
							gameState = enumGameState.playing;
						}
					
						break;
						
				case playing:
				
					if (pauseRectDest.contains(touchX, touchY))
					{
						gameState = enumGameState.paused;
					}
					
					// A hit on an ABT id costs 100 and any other hit gains 100; a miss returns -1,
					// which can never be in ABT because ids are 0 or more, so misses score
					// nothing. For example, with ABT = [2, 5, 7], touching item 5 gives -100 and
					// touching item 3 gives +100.
					for (Item item : items)
					{
						int clickedID = item.processInput(touchX, touchY);
						
						if(clickedID != -1)
						{
							// Rewinds the sound if it is still playing, so quick successive hits
							// restart it rather than being dropped.
							if(_playerDie.isPlaying())
							{
								_playerDie.seekTo(0);
							}
							
							else
							{
								_playerDie.start();
							}
						}
						
						if (ABT.contains(clickedID))
						{
							score.add(-100);
							System.out.println("ABT + ID: MATCH");
						}
						
						else
						{
							if (clickedID != -1)
							{
								score.add(100);
								System.out.println("ABT + ID: DO NOT MATCH");
							}
						}
						
					}
					
					break;
					
				// Any touch on the game over screen resets the timer, menu and score and returns
				// to the menu; control then falls into default, which only breaks.
				case gameOver:
					
					gameState = enumGameState.showingMenu;
					timer.reset();
					menu.reset();
					score.reset();
					
				default:
					
					break;	
			}
		}
		
		
		return true;
	}

	/**
	 * Custom view that owns the background music and does all per-frame updating and drawing for
	 * the activity.
	 */
	public class Tela extends View
	{
		private MediaPlayer _mediaPlayer;
		
		Context contextRef;		
		Item abtItem;
		String strScore;
		
		int oldX, oldY;
		int x, y;
		int r = 255, g = 255, b = 255;
		int count = 0;
		
		public void drawPause(Canvas canvas)
		{
			canvas.drawBitmap(pauseButton, pauseRectOrig, pauseRectDest, null);
		}
		
		public void drawPlay(Canvas canvas)
		{
			canvas.drawBitmap(playButton, pauseRectOrig, pauseRectDest, null);
		}
		
		/**
		 * Must run after loadSprites, which creates these rects and sizes expositorDest. With a
		 * 1000x1600 canvas, expositorDest is 650x160 and padding is 162, so slot 1 spans x 100 to
		 * 196 and y 16 to 112, and slots 2 and 3 start at x 262 and 424.
		 */
		public void setDoNotDestroy(Canvas canvas)
		{
			int paddingBetweenDoNotDestroy = expositorDest.width()/4;
			
			doNotDestroy1.set(canvas.getWidth()/10, expositorDest.height()/10, canvas.getWidth()/10 + (expositorDest.height()/10) * 6, (expositorDest.height()/10) * 7);
			
			doNotDestroy2.set(doNotDestroy1.left + paddingBetweenDoNotDestroy, doNotDestroy1.top, doNotDestroy1.right + paddingBetweenDoNotDestroy, doNotDestroy1.bottom);
			doNotDestroy3.set(doNotDestroy2.left + paddingBetweenDoNotDestroy, doNotDestroy2.top, doNotDestroy2.right + paddingBetweenDoNotDestroy, doNotDestroy2.bottom);
		}

		public void drawDoNotDestroy(Canvas canvas)
		{
			// Draws the sprite of each protected id into its slot, reusing one source rect for all
			// three.
			canvas.drawBitmap(itemsBMP.get(ABT.get(0)), origDoNotDestroy, doNotDestroy1, null);
			canvas.drawBitmap(itemsBMP.get(ABT.get(1)), origDoNotDestroy, doNotDestroy2, null);
			canvas.drawBitmap(itemsBMP.get(ABT.get(2)), origDoNotDestroy, doNotDestroy3, null);
		}
		
		public void drawExpositorAndGems(Canvas canvas)
		{
			canvas.drawBitmap(expositor, expositorOrig, expositorDest, null);
		}
		
		private void loadScorePaint(Canvas canvas)
		{
			// Runs at each level load, so the font asset is read again every time a level starts.
			paintScore.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf"));
						
			paintScore.setARGB(255, 255, 255, 255);
			// Text height is one fifteenth of the canvas height, e.g. 1600 / 15 = 106 pixels.
			paintScore.setTextSize(canvas.getHeight()/15);
			paintScore.setTextAlign(Paint.Align.CENTER);
			paintScore.setAntiAlias(true);
		
		}

		private void setABT()
		{
			Random rnd = new Random();
			ABT = new ArrayList<Integer>();
			
			// Keeps drawing random ids until three distinct ones are found; duplicates are
			// discarded, so with fewer than three item kinds the loop would never end.
			while(ABT.size() < 3)
			{
				int id = rnd.nextInt(numItems);
				
				if(!ABT.contains(id))
				{
					ABT.add(id);
					System.out.println("ABT: " + id);

				}
			}
		}

		private void loadMenu()
		{
			menu = new Menu(contextRef);
			timer = new Timer(10000, 1);
		}

		public Tela(Context context)
		{
			super(context);
			
			contextRef = context;
			
			paint = new Paint();
			paintScore = new Paint();
								
			paint.setAntiAlias(true);
			paint.setARGB(255, 255, 255, 255);
			paint.setTextSize(32);
			paint.setTextAlign(Paint.Align.CENTER);
			setFocusable(true);
			
			try
			{
				// The looping song starts as soon as the view is built, before any menu is drawn;
				// on an IOException the trace is printed and construction continues.
				AssetFileDescriptor afd = context.getAssets().openFd("audio/song.mp3");
				
				_mediaPlayer = new MediaPlayer();
				_mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				_mediaPlayer.setLooping(true);
				_mediaPlayer.prepare();
				_mediaPlayer.start();
				
				afd.close();
				
				afd = context.getAssets().openFd("audio/die.mp3");
				
				_playerDie = new MediaPlayer();
				_playerDie.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				_playerDie.prepare();
				
				afd.close();
				
			} 
			
			catch (IOException e)
			{
		        e.printStackTrace();
		    }
		}

		
		@Override
		public void onDraw(Canvas canvas)
		{
			double dt;
			canvas.drawARGB(255, 0, 0, 0);
			
			// The loading states do their work in one frame and switch state, so each one runs
			// only once per entry.
			switch(gameState)
			{
			case loadingMenu:
				loadMenu();
				loadSprites(canvas);
				setDoNotDestroy(canvas);
				gameState = enumGameState.showingMenu;
				break;
			case showingMenu:
				menu.update(timer.getDelta(), canvas);
				
				if(menu.isPlay())
				{
					gameState = enumGameState.loadingLevel;
				}
				
				else if (menu.isExit())
				{
					gameState = enumGameState.leaving;
				}
				break;
			
			// Every level starts with a fresh set of protected ids and an empty item list.
			case loadingLevel:
				loadScorePaint(canvas);
				setABT();
				gameState = enumGameState.playing;
				items = new ArrayList<Item>();
				break;
			
			case paused:
				dt = timer.getDelta();
				
				// The timer reports -1 once time is up, and this ends the round even while paused.
				if (dt == -1)
				{
					gameState = enumGameState.gameOver;
				}
				
				else
				{
					drawStuff(canvas);
					drawExpositorAndGems(canvas);
					drawDoNotDestroy(canvas);
					drawPlay(canvas);
				}
				break;
			
			case playing:
				dt = timer.getDelta();
				
				if(dt == -1)
				{
					gameState = enumGameState.gameOver;
				}
				
				else
				{
					tryToLaunch(canvas);
					updateStuff(dt);
					drawStuff(canvas);
					drawExpositorAndGems(canvas);
					drawDoNotDestroy(canvas);
					drawPause(canvas);
				}
					
				break;
				
			case gameOver:
				canvas.drawBitmap(gameBG, srcBG, destBG, null);
				canvas.drawBitmap(bmpGameOver, srcGO, destBG, null);
				score.draw(canvas, paintScore);	
				break;
				
			case leaving:
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
			}
			
			// Checked again after the switch, whatever the state, so time running out moves any
			// state to gameOver on the next frame.
			if (timer.getDelta() == -1)
			{
				gameState = enumGameState.gameOver;
			}
			
			drawTimer(canvas);
			// Invalidating at the end of every draw keeps frames coming, which makes this the game
			// loop.
			invalidate();
		}

		private void loadSprites(Canvas canvas)
		{
			AssetManager am = contextRef.getAssets();
			InputStream is;
			
			try
			{
				for (int i = 0;i<numItems;i++)
				{
					is = am.open(i + ".png");
										
					itemsBMP.add(BitmapFactory.decodeStream(is));
					
					is.close();
				}
				
				// The source rect starts four bitmap heights from the left edge of sprite 0 and
				// runs to its right edge; every sprite is assumed to share that size.
				origDoNotDestroy = new Rect(itemsBMP.get(0).getHeight() * 4, 0, itemsBMP.get(0).getWidth(), itemsBMP.get(0).getHeight());
				doNotDestroy1 = new Rect();
				doNotDestroy2 = new Rect();
				doNotDestroy3 = new Rect();
				
				is = am.open("gameBG.png");
				gameBG = BitmapFactory.decodeStream(is);
				is.close();
				
				srcBG = new Rect(0, 0, gameBG.getWidth(), gameBG.getHeight());
				destBG = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
							
				is = am.open("timeBar.png");
				timeBar = BitmapFactory.decodeStream(is);
				is.close();
				
				is = am.open("timeSlot.png");
				timeSlot = BitmapFactory.decodeStream(is);
				is.close();
				
				is = am.open("timeBack.png");
				timeBack = BitmapFactory.decodeStream(is);
				is.close();
				
				is = am.open("expositor.png");
				expositor = BitmapFactory.decodeStream(is);
				is.close();
				
				expositorOrig = new Rect();
				expositorDest = new Rect();
			
				expositorOrig.set(0, 0, expositor.getWidth(), expositor.getHeight());
				// The display strip spans 65% of the width and one tenth of the height at the top
				// left, e.g. 650x160 on a 1000x1600 canvas.
				expositorDest.set(0, 0, (int) (canvas.getWidth()*0.65), canvas.getHeight()/10);
				
				is = am.open("pauseButton.png");
				pauseButton = BitmapFactory.decodeStream(is);
				is.close();
				
				is = am.open("playButton.png");
				playButton = BitmapFactory.decodeStream(is);
				is.close();
				
				pauseRectOrig = new Rect(0, 0, pauseButton.getWidth(), pauseButton.getHeight());
				// The pause/play button is a square in the right 15% of the width, as tall as it
				// is wide.
				pauseRectDest = new Rect((int)(canvas.getWidth()*0.85), 0,  canvas.getWidth(), (int)(canvas.getWidth()*0.15));
				
				is = am.open("gameOver.png");
				bmpGameOver = BitmapFactory.decodeStream(is);
				is.close();
				
				srcGO = new Rect(0, 0, bmpGameOver.getWidth(), bmpGameOver.getHeight());
				
			} 
			
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * Launches only after the random wait has passed since the last launch, measured in
		 * milliseconds from System.nanoTime.
		 */
		private void tryToLaunch(Canvas canvas)
		{
			if(gameTimer + nextLaunch < System.nanoTime() / 1000000)
			{
				Random rnd = new Random();
				
				// Launches between 1 and 4 items, each with a random id from 0 to numItems-1.
				int numPiecesToLaunch = rnd.nextInt(4) + 1;
				
				for(int i = 0; i < numPiecesToLaunch; i++)
				{
					items.add(new Item(rnd.nextInt(numItems), 
							canvas.getHeight()*2, 
							rnd.nextInt(canvas.getHeight()/2) + canvas.getHeight(),
							15,
							contextRef,
							5,
							120));
				}
				
				// setCanvas and throwItem are applied to every item in the list, including ones
				// launched earlier.
				for(Item i : items)
				{
					i.setCanvas(canvas);
					i.throwItem();
				}
				
				// Next wait is 500 to 999 ms, counted from now.
				nextLaunch = rnd.nextInt(500) + 500;
				gameTimer = System.nanoTime() / 1000000;
			}
		}
		
		private void drawTimer(Canvas canvas)
		{
			int currentTimeInSeconds = timer.getElapsedTimeInSeconds();
			
			//Suponho que a altura do desenho da barra deva ser equivalente a 10% da altura da tela, logo desenho 10 barras embaixo da tela, e de acordo com segundos vou descendo na tela
			int tenthOfACanvas = canvas.getHeight()/10;
			
			// Rounds the height down to a multiple of ten tenths, e.g. 805 becomes 800.
			int originalHeight = tenthOfACanvas*10;
			int barWidth = canvas.getWidth()/20;
					
			Rect origin = new Rect();
			Rect destinationBar = new Rect();
			Rect destinationSlotBack = new Rect();
			
			origin.set(0, 0, timeBar.getWidth(), timeBar.getHeight());
			// The bar's top drops one tenth of the screen per elapsed second: at 800 pixels tall,
			// after 3 seconds it spans y 240 to 800, and by 10 seconds it is empty.
			destinationBar.set(0, currentTimeInSeconds * tenthOfACanvas, barWidth, originalHeight);
			destinationSlotBack.set(0, 0, barWidth, originalHeight);
					
			// Drawn back to front: background, then the shrinking bar, then the slot frame on top.
			canvas.drawBitmap(timeBack, origin, destinationSlotBack, null);
			canvas.drawBitmap(timeBar, origin, destinationBar, null);
			canvas.drawBitmap(timeSlot, origin, destinationSlotBack, null);

		}
		
		private void drawStuff(Canvas canvas)
		{
			Rect orig = new Rect();
			Rect dest = new Rect();
			
			orig.set(0, 0, gameBG.getWidth(), gameBG.getHeight());
			// The background is drawn as a square with sides equal to the canvas height, anchored
			// at the top left.
			dest.set(0, 0, canvas.getHeight(), canvas.getHeight());
			
			canvas.drawBitmap(gameBG, orig, dest, null);
			
			for(Item i : items)
			{
				i.draw();
			}
			
			score.draw(canvas, paintScore);	
		}

		private void updateStuff(double dt)
		{
			// Removal goes through the iterator so the list can shrink during the loop without a
			// ConcurrentModificationException.
			Iterator<Item> i = items.iterator();
			
			while(i.hasNext())
			{
				Item s = i.next();
				
				if(s.canBeRemoved())
				{
					i.remove();
				}
				
				else
				{
					s.update(dt);
				}
			}
			
			// When the timer signals a change, the protected ids are reshuffled in the middle of
			// the round.
			if (timer.getTimeForChange())
			{
				setABT();
			}
		}
		
		public void stopMusic()
		{
			// Called from onPause just before the process is killed.
			_mediaPlayer.stop();
		}
		
		public void startMusic()
		{
			if(!_mediaPlayer.isPlaying())
			{
				_mediaPlayer.start();
			}
		}
	}
}
