/*
 * Checks that a Particle moves at a constant step, fades, grows, and dies at an area edge, below
 * zero, or at the end of its lifetime. Spot, a Canvas, records the last circle a particle draws,
 * so each update is seen through the following draw. The lifetime field is set by reflection, so
 * that its end can be tested apart from the fade.
 */
package com.dralero.LibAnimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParticleTest {
	/** Notes the circle that a particle draws. */
	private static final class Spot extends Canvas {
		/**
		 * The arguments of the last drawCircle call, read after each particle.draw.
		 */
		float x, y, radius;
		int color;

		@Override
		public void drawCircle(float cx, float cy, float r, Paint paint) {
			x = cx;
			y = cy;
			radius = r;
			color = paint.getColor();
		}
	}

	@Test
	public void updatesMoveFadeAndGrowAParticleUntilItDies() {
		Particle particle = new Particle(500, 500);
		Rect area = new Rect(0, 0, 1000, 1000);
		Spot spot = new Spot();
		particle.draw(spot);
		assertEquals(500, spot.x, 0);
		assertEquals(500, spot.y, 0);
		// A new particle is fully opaque at its start point, with a radius from 0.5 to 1.5.
		assertTrue(spot.radius >= 0.5f && spot.radius <= 1.5f);
		assertEquals(255, Color.alpha(spot.color));

		particle.update(area);
		float x = spot.x, y = spot.y, radius = spot.radius;
		int alpha = Color.alpha(spot.color);
		particle.draw(spot);
		// The first step becomes the expected velocity: each later update must move the particle
		// by the same offset.
		float stepX = spot.x - x, stepY = spot.y - y;
		assertTrue(stepX != 0 || stepY != 0);
		int updates = 1;
		while (particle.isAlive()) {
			assertTrue(spot.radius > radius);
			assertTrue(Color.alpha(spot.color) < alpha);
			x = spot.x;
			y = spot.y;
			radius = spot.radius;
			alpha = Color.alpha(spot.color);
			particle.update(area);
			updates++;
			particle.draw(spot);
			assertEquals(stepX, spot.x - x, 1e-3f);
			assertEquals(stepY, spot.y - y, 1e-3f);
		}
		// Counting the first update, a particle must die within 75 updates inside a 1000 x 1000
		// area.
		assertTrue(updates <= 75);
	}

	@Test
	public void diesAtEachEdgeBelowZeroAndAtTheEndOfItsLifetime() throws Exception {
		Rect area = new Rect(10, 10, 100, 100);
		// A start on any of the four edges, with 99 as the last pixel right and below, must be
		// dead after one update.
		int[][] edges = { { 10, 50 }, { 99, 50 }, { 50, 10 }, { 50, 99 } };
		for (int[] at : edges) {
			Particle particle = new Particle(at[0], at[1]);
			particle.update(area);
			assertFalse(particle.isAlive());
		}
		Rect wide = new Rect(-100, -100, 100, 100);
		int below = 0;
		Spot spot = new Spot();
		for (int i = 0; i < 100; i++) {
			// The area reaches -100, so a particle that goes below zero is still inside it. The
			// test expects that particle to be dead anyway, and at least one of 100 particles must
			// go left, so the direction varies.
			Particle particle = new Particle(1, 50);
			particle.update(wide);
			particle.draw(spot);
			assertEquals(spot.x >= 0, particle.isAlive());
			if (spot.x < 0)
				below++;
		}
		assertTrue(below > 0);

		// Three updates fade it by 45 at most, so only its lifetime ends it.
		Particle particle = new Particle(500, 500);
		Field lifetime = Particle.class.getDeclaredField("lifetime");
		lifetime.setAccessible(true);
		// With lifetime 3, the particle is alive after two updates and dead after the third.
		lifetime.setInt(particle, 3);
		Rect room = new Rect(0, 0, 1000, 1000);
		particle.update(room);
		particle.update(room);
		assertTrue(particle.isAlive());
		particle.update(room);
		assertFalse(particle.isAlive());
	}
}
