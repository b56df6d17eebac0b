/*
 * Tracks a running combo. start opens it with a 6000 ms timer, and registerHit and addPopulation
 * add to it while the timer is positive. tick drains the timer until flush turns the combo into a
 * pending score, which takePendingScore hands out once. paintCombo draws the draining bar and the
 * multiplier label.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Manages the logic and drawing of the combo meter that is displayed whenever a player combos in the game.
 */
public final class ComboMeter {

	private int hitCount;
	private int bonus;
	private int timer;
	private int missTimer;
	private int population;
	private int pendingScore;
	private int hitType;
	private int maxCombo;

	private ImageSet comboImage = SpriteCache.get(131145);
	private ImageSet popImage = SpriteCache.get(131110);
	private ImageSet labelImage = SpriteCache.get(131132);

	public final void reset() {
		// Starting at -2000 stops tick from counting down any further and makes isActive report
		// false.
		timer = -2000;
		missTimer = 0;
		hitCount = 0;
		bonus = 0;
		population = 0;
		maxCombo = 0;
		pendingScore = 0;
	}

	public final void flush() {
		// A score that has not been taken yet is kept. Otherwise, for example, population 50 with
		// 3 hits gives 150.
		if (pendingScore == 0) {
			pendingScore = population * hitCount;
		}
		Records.getInstance().recordMax(0, hitCount);
		hitCount = 0;
		// Zero still counts as active for this frame; the next tick drives the timer negative.
		timer = 0;
	}

	public final int takePendingScore() {
		final int result = pendingScore;
		pendingScore = 0;
		return result;
	}

	public final void tick(int dt) {
		if (timer > 0) {
			// the timer runs faster with every hit
			timer = timer - dt - ((hitCount - 1) * dt / 6);
			missTimer += dt;
			popImage.update(dt);
			if (timer <= 0) {
				flush();
			}
		} else {
			if (timer > -2000) {
				timer -= dt;
			}
			if (missTimer > 0) {
				missTimer += dt;
				// The multiplier label stays on screen until this passes 3000 ms after the combo
				// ends.
				if (missTimer > 3000) {
					missTimer = 0;
				}
			}
		}
	}

	public final boolean start(int hitType, int comboID, int taskTime) {
		if (hitType == 2) {
			return false;
		}
		if (timer > 0) {
			timer = 6000;
			registerHit();
			return false;
		}
		missTimer = 0;
		this.hitType = hitType;
		population = 0;
		hitCount = 1;
		bonus = 1;
		popImage.play(0, -1, true);
		// The timer is at or below zero here, so comboID 1 leaves it there, and later hits and
		// population are ignored.
		if (comboID != 1) {
			timer = 6000;
		}
		return true;
	}

	public final int getHitType() {
		return hitType;
	}

	public final boolean isActive() {
		if (timer >= 0) //true active
		{
			return true;
		}
		return false;
	}

	// counts a hit while the combo is running
	public final void registerHit() {
		if (timer > 0) {
			missTimer = 0;
			hitCount++;
			bonus++;
			maxCombo = Math.max(maxCombo, hitCount);
		}
	}

	public final void addPopulation(int population) {
		if (timer > 0) {
			this.population += population;
		}
	}

	public final void paintCombo(Graphics g) {
		int screenWidth = ResourceLoader.getScreenWidth();
		int screenHeight = ResourceLoader.getScreenHeight();
		
		int x = screenWidth >> 1;
		int flatY = screenHeight;
		int y = 0;
		
		if (timer > 0) {
			int barX = 0, barWidth;
			comboImage.setFrame(0);			
			comboImage.draw(g, x, flatY * y / 100);
			
			comboImage.setFrame(1);
			barX = x - (comboImage.getWidth() >> 1);
			// show the remaining time as the visible part of the bar
			barWidth = comboImage.getWidth() * timer / 6000;
			// For example, a 120-pixel image at timer 3000 is clipped to 60 pixels.
			g.setClip(
					barX, 
					0, 
					barWidth, 
					screenHeight
			);
			comboImage.draw(g, x, flatY * y / 100);
			g.setClip(
					0, 
					0, 
					screenWidth,
					screenHeight
			);
			popImage.draw(g, x, flatY * y / 100);
		}
		if (missTimer > 0) {
			int labelY = -comboImage.getOffsetY() + labelImage.getHeight() / 2;
			FixedMath.drawNumber(g, labelImage, bonus, -1, 'x', false, x, labelY, 36);
		}
	}
}
