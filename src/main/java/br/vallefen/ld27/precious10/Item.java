/*
 * Models one tappable sprite that is launched from the bottom edge of the canvas at a random
 * upward angle, flies under gravity, and plays an explosion animation when tapped. It moves
 * through ready, alive, dying and dead: throwItem starts the flight, processInput starts the
 * explosion, and update drives motion and frame timing. setCanvas must be called before throwItem,
 * update or draw, because all three read the canvas size or draw to it.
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
import java.util.Random;

public class Item
{
	enum state
	{
		ready,
		alive,
		dying,
		dead
	}

	private double _velX;
	private double _velY;
	private double _posX;
	private double _posY;
	private float _gravity;
	private int _angleRange;
	private int _verticalVel;
	private Rect _touchArea;
	private int _id;
	private double _currentAccumulatedTime;
	private Canvas _canvas;
	state _currentState;
	private Bitmap _spritesheet;
	private Rect _originInSpritesheet;
	private int _spriteHeight;
	private int _spriteWidth;
	private int _currentFrame;
	private int _timeBetweenExplosionFrames;

	/**
	 * The asset is named after the id, such as 5.png. Frames sit side by side in one row, so each
	 * frame is the sheet width divided by numQuadros. If opening fails, the sheet and frame sizes
	 * stay unset.
	 */
	public Item(int id, float gravity, int verticalVel, int angleRange,
			Context context, int numQuadros, int timeBetweenExplosionFrames)
	{
		_id = id;
		_touchArea = new Rect();
		_timeBetweenExplosionFrames = timeBetweenExplosionFrames;

		_velX = 0;
		_velY = 0;
		_posX = 0;
		_posY = 0;
		_gravity = gravity;
		_angleRange = angleRange;
		_verticalVel = verticalVel;
		_currentAccumulatedTime = 0.0d;

		_currentState = state.ready;
		_currentFrame = 0;
		
		// Read the spritesheet
		AssetManager assets = context.getAssets();
		InputStream stream;
		try
		{
			stream = assets.open(id + ".png");

			_spritesheet = BitmapFactory.decodeStream(stream);
			stream.close();

			_spriteWidth = _spritesheet.getWidth() / numQuadros;
			_spriteHeight = _spritesheet.getHeight();

		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public void setCanvas(Canvas canvas)
	{
		_canvas = canvas;
	}

	public void throwItem()
	{
		if (_currentState == state.ready)
		{
			// get some random angle within our bounds
			Random rnd = new Random();
			// angleRange must be positive for nextInt. With a range of 30, the angle falls between
			// 60 and 119 degrees, around straight up.
			int angle = rnd.nextInt(_angleRange * 2) - _angleRange + 90;

			_velX = Math.cos(Math.toRadians(angle)) * _verticalVel;
			// The sign is flipped because canvas y grows downward, so an upward flight needs a
			// negative y speed.
			_velY = Math.sin(Math.toRadians(angle)) * _verticalVel * -1;
			_posX = rnd.nextInt(_canvas.getWidth() - _touchArea.width());
			_posY = _canvas.getHeight();
			
			// Initialize the area in which it can be tapped
			_touchArea.set(0, 0, _canvas.getWidth() / 5, _canvas.getWidth() / 5);

			// Actual region of the spritesheet
			_originInSpritesheet = new Rect(0, 0, _spriteWidth, _spriteHeight);

			_touchArea.offsetTo((int)_posX, (int)_posY);

			_currentState = state.alive;
		}
	}


	public boolean canBeRemoved()
	{
		return _currentState == state.dead;
	}

	/**
	 * Returns this item's id on a hit that starts the explosion, or -1 when there is no hit or the
	 * item is not alive.
	 */
	public int processInput(int inputX, int inputY)
	{
		if (_currentState == state.alive && _touchArea.contains(inputX, inputY))
		{
			_currentState = state.dying;
			return _id;
		} else
		{
			return -1;
		}

	}

	public int nextFrame()
	{
		_currentFrame++;
		// With 4 frames, the sheet width over the frame width is 4, so frames 1 and 2 are shown
		// and the call returns 0 when the counter reaches 3.
		if (_currentFrame < _spritesheet.getWidth() / _spriteWidth - 1)
		{
			// Base the origin on it's width
			_originInSpritesheet.offsetTo(_currentFrame * _spriteWidth,
					_originInSpritesheet.top);
			return 1;
		}

		return 0;
	}


	public int getID()
	{
		return _id;
	}

	public void update(double deltaTimeInMs)
	{
		switch (_currentState)
		{
		case alive:
			_posX += (_velX * deltaTimeInMs) / 1000;
			_posY += (_velY * deltaTimeInMs) / 1000;
			_velY += (_gravity * deltaTimeInMs / 1000) / 2;

			// The item dies once it is fully past the left edge, past the right edge, or a full
			// height below the bottom edge.
			if (_posX < -_touchArea.width() || _posX > _canvas.getWidth()
					|| _posY > _canvas.getHeight() + _touchArea.height())
			{
				_currentState = state.dead;
			}
			_touchArea.offsetTo((int) _posX, (int) _posY);

			break;
		case dying:
			_currentAccumulatedTime += deltaTimeInMs;

			// Advance the explosion frame once enough time has passed
			if (_currentAccumulatedTime >= _timeBetweenExplosionFrames)
			{
				// The timer restarts at zero, so any time beyond the threshold is dropped and
				// frames cannot advance twice in one update.
				_currentAccumulatedTime = 0.0d;
				if (nextFrame() == 0)
				{
					_currentState = state.dead;
				}
			}
			break;
		default:
			break;
		}
	}

	public void draw()
	{
		// The item is only shown if alive / dying ;)
		if (_currentState == state.alive || _currentState == state.dying)
		{
			// Draw only the current frame
			_canvas.drawBitmap(_spritesheet, _originInSpritesheet, _touchArea,
					null);
		}
	}
}
