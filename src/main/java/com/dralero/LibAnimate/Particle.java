package com.dralero.LibAnimate;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/** Information on each individual particle in particle animation system.
*
*  Construct the Particle with initial position.
*
*<br>  Call update() to change the position, scale and alpha based on velocity
*   and boundary of effect canvas.
*<br>  Call draw(canvas) to draw the current particle on canvas
*   at current position, with current scale and alpha factor. */
public final class Particle
{
	private int age;
	private int alphaDecayMax;
	private int alphaDecayMin;
	private int color;
	private int lifetime;
	private Paint paint;
	private float posX;
	private float posY;
	private int state; // 0 is alive, 1 is not alive
	private float width; // scale factor of particle image at current time
	private float height; // scale factor of particle image at current time
	private double velocityX;
	private double velocityY;

	/* initialize the particle's position and colors
	*/
	public Particle(int posX, int posY)
	{
		this.posX = posX;
		this.posY = posY;
		this.state = 0; // particle starts out alive.
		this.width = randomIntBetween(1, 3); // my scale dimension is 1 to 3 pixels.
		this.height = this.width; // same dimension in either x or y dir.
		this.lifetime = randomIntBetween(25, 75); // my lifetime is 25 to 75 draw cycles.
		// Integer division, e.g. a lifetime of 50 gives 255/50 = 5 per cycle and an upper bound of
		// 7.
		this.alphaDecayMin = 255 / this.lifetime; // lower bound of alpha decay per draw cycle
		this.alphaDecayMax = this.alphaDecayMin * 3 / 2; // upper bound of alpha decay per draw cycle
		this.age = 0; // no time has elapsed yet.
		// Each component falls in [-3, 3).
		this.velocityX = randomBetween(0.0, 6.0) - 3.0;
		this.velocityY = randomBetween(0.0, 6.0) - 3.0;
		double velocityRadius = this.velocityX * this.velocityX + this.velocityY * this.velocityY;
		// Squared speed is compared with 3 squared; faster particles are slowed to 70%, so no
		// particle can reach the corner speed of about 4.24.
		if (velocityRadius > 3.0 * 3.0)
		{
			this.velocityX = this.velocityX * 0.7;
			this.velocityY = this.velocityY * 0.7;
		}
		color = Color.argb(255, randomIntBetween(0, 255), randomIntBetween(0, 255), randomIntBetween(0, 255));
		// The colour is passed as Paint flags here, and draw sets the real colour on each call.
		paint = new Paint(color);
	}

	/*	draw the particle on the provided canvas
	 *	at its current position and size. */
	public final void draw(Canvas canvas)
	{
		paint.setColor(color);
		canvas.drawCircle(posX, posY, width/2f, paint);
	}

	public final boolean isAlive()
	{
		return (state == 0);
	}

	public final void update(Rect dimensions)
	{
		if (isAlive())
		{
			// A particle that reaches the rect's edges, with its size taken off the right and
			// bottom, is marked dead before it moves.
			if ((posX <= dimensions.left) || (posX >= (dimensions.right - width)))
			{
				state = 1;
			}
			if ((posY <= dimensions.top) || (posY >= (dimensions.bottom - height)))
			{
				state = 1;
			}
		}

		if (state == 1)
		{
			return;
		}

		posX += velocityX;
		posY += velocityY;

		// After moving, check for boundaries crossed
		if (posX < 0)
		{
			state = 1;
			return;
		}
		if (posY < 0)
		{
			state = 1;
			return;
		}
		// Age only counts cycles in which the particle actually moved.
		age += 1; // count one more full draw cycle.
		if (age >= lifetime)
		{
			state = 1;
			return;
		}

		// fade the particle by a random amount each draw cycle
		int alpha = ((color >>> 24) & 0xff) - randomIntBetween(alphaDecayMin, alphaDecayMax);
		if (alpha <= 0)
		{
			state = 1;
			return;
		}
		else
		{
			// The RGB is kept and the top byte is replaced with the new alpha.
			color = ((color) & 0xffffff) + (alpha << 24);
			paint.setAlpha(alpha);

			// grow the particle slightly
			double newSize = randomBetween(1.0, 3.0);
			// Each cycle the size grows by 0.05 to 0.15.
			newSize *= 0.05;
			width += newSize;
			height += newSize;
		}
	}

	// double random generator
	private static double randomBetween(double bound1, double bound2)
	{
		return ((bound2 - bound1) * Math.random()) + bound1;
	}

	// integer random generator
	private static int randomIntBetween(int bound1, int bound2)
	{
		// Both bounds are inclusive, e.g. (1, 3) returns 1, 2 or 3.
		return (int) (bound1 + (Math.random() * (bound2 - bound1 + 1)));

	}
}
