/*
 * Helpers for drawing with a libGDX SpriteBatch: solid colour rectangles and lines sampled from a
 * palette texture, sub-regions of images, scaled text, sliced buttons and framed backgrounds, plus
 * text formatting for numbers and durations. Most drawing methods add the shared offset stored by
 * translateCamera to every position, so that offset must be set before a frame's draws and stays
 * in force until it is changed again; drawLine and the drawImage variants that take pixel
 * coordinates do not add it to source positions, and drawLine ignores it entirely. Overloads with
 * fewer parameters fill in defaults and forward to the fullest variant.
 */
package com.obdelin.gps.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.obdelin.gps.ResourceManager;

import java.text.NumberFormat;

public class Util {

	public static final String FONT_CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789][_!$%#@|\\/?-+=()*&.;,{}\"\u00b4`'<>:^\u00e4\u00f6\u00fc\u00c4\u00d6\u00dc\u00df$\u20ac~\u00a7\u221e";
	/**
	 * Colour constants select a column in the palette texture, where each cell is 9 pixels wide
	 * and the sampled pixel sits 3 pixels into its cell; red (1) reads source x 12.
	 */
	public static final byte color_gray = 0;
	public static final byte color_red = 1;
	public static final byte color_green = 2;
	public static final byte color_blue = 3;
	public static final byte color_orange = 4;
	public static final byte color_brown = 5;
	public static final byte color_shop = 6;
	public static final byte color_background = 7;
	public static final byte color_message = 9;
	/**
	 * Font scale is size divided by this value, so a requested size of 30 gives a scale of 0.2.
	 */
	public static final int schrifth = 150;
	/**
	 * Brightness constants select a row of the palette in the same 9-pixel steps; the two groups
	 * reuse the values 0 to 2, so a number only names a row, not a specific shade.
	 */
	public static final byte brightness_shop1 = 0;
	public static final byte brightness_shop1_icon = 1;
	public static final byte brightness_shop2 = 2;
	public static final byte brightness_shop2_icon = 3;
	public static final byte brightness_bar = 0;
	public static final byte brightness_progressbar1 = 1;
	public static final byte brightness_progressbar2 = 2;
	public static final byte brightness_levelbar1 = 3;
	public static final byte brightness_levelbar2 = 4;

	/**
	 * Maps a 0 to 255 channel value to libGDX's 0 to 1 range, e.g. 51 gives 0.2.
	 */
	public static float f(int farbWert) {

		return farbWert / 255f;
	}

	/**
	 * Offset added to draw positions by fillRect, drawImage and drawFont; it is shared by every
	 * caller.
	 */
	private static int xTranslate = 0, yTranslate = 0;

	public static void translateCamera(int x, int y) {

		xTranslate = x;
		yTranslate = y;
	}

	/**
	 * Samples one palette pixel and stretches it to w by h; color 1 and brightness 2 read the
	 * pixel at (12, 21) inside the region.
	 */
	public static void fillRect(SpriteBatch batch, TextureRegion colors, int x, int y, int w, int h, byte color, int brightness) {

		Util.drawImage(colors, batch, x, y, w, h, color * 9 + 3, brightness * 9 + 3, 1, 1);
	}

	/**
	 * Rotation r and scale s pivot on the rectangle's corner (origin 0,0) rather than its centre,
	 * and only a single texel is stretched.
	 */
	public static void fillRect(SpriteBatch batch, TextureRegion colors, int x, int y, int w, int h, byte color, int brightness, float r, float s) {

		int drawX = x + xTranslate;
		int drawY = y + yTranslate;
		batch.draw(colors.getTexture(), drawX, drawY, 0, 0, w, h, s, s, r, colors.getRegionX() + 3 + color * 9, colors.getRegionY() + 3 + brightness * 9, 1, 1, false, true);
	}

	/**
	 * The four values are percentages of the region; the last two are the right and bottom edges,
	 * not a width and height.
	 */
	public static void drawImage(SpriteBatch batch, TextureRegion t, int x, int y, int w, int h, float BildXProzent, float BildYProzent, float BildWProzent, float BildHProzent) {

		drawImage(batch, t, x, y, w, h, BildXProzent, BildYProzent, BildWProzent, BildHProzent, 0);
	}

	public static void drawImage(SpriteBatch batch, TextureRegion t, int x, int y, int w, int h, float BildXProzent, float BildYProzent, float BildWProzent, float BildHProzent, float r) {

		int drawX = x + xTranslate;
		int drawY = y + yTranslate;
		// With a region 200 wide, X 25 and W 75 give source x 50 and source width 150 minus 50,
		// which is 100; rotation pivots on the centre, and the source is flipped vertically.
		batch.draw(t.getTexture(), drawX, drawY, w / 2, h / 2, w, h, 1, 1, r, t.getRegionX() + (int) (t.getRegionWidth() * BildXProzent / 100), t.getRegionY() + (int) (t.getRegionHeight() * BildYProzent / 100), (int) (t.getRegionWidth() * BildWProzent / 100) - (int) (t.getRegionWidth() * BildXProzent / 100), (int) (t.getRegionHeight() * BildHProzent / 100) - (int) (t.getRegionHeight() * BildYProzent / 100), false, true);
	}

	/**
	 * Source coordinates are pixels relative to the region's own origin, and scale s is applied
	 * about the centre.
	 */
	public static void drawImage(TextureRegion t, SpriteBatch b, float x, float y, float w, float h, int BildX, int BildY, int BildW, int BildH, float r, float s) {

		float fx = x + xTranslate;
		float fy = y + yTranslate;
		b.draw(t.getTexture(), fx, fy, w / 2, h / 2, w, h, s, s, r, t.getRegionX() + BildX, t.getRegionY() + BildY, BildW, BildH, false, true);
	}

	/**
	 * Unlike the region variant, BildX and BildY are absolute texture coordinates.
	 */
	public static void drawImage(Texture t, SpriteBatch b, float x, float y, float w, float h, int BildX, int BildY, int BildW, int BildH, float r, float s) {

		b.draw(t, x + xTranslate, y + yTranslate, w / 2, h / 2, w, h, s, s, r, BildX, BildY, BildW, BildH, false, true);
	}

	public static void drawImage(TextureRegion t, SpriteBatch b, int x, int y, int w, int h, int BildX, int BildY, int BildW, int BildH) {

		Util.drawImage(t, b, x, y, w, h, BildX, BildY, BildW, BildH, 0, 1f);
	}

	/**
	 * Draws the whole region, from 0 to 100 percent on both axes.
	 */
	public static void drawImage(SpriteBatch b, TextureRegion t, int x, int y, int w, int h) {

		drawImage(b, t, x, y, w, h, 0, 0, 100, 100);
	}

	/**
	 * Scales the font in place, so the scale persists for later uses of the same font.
	 */
	public static void setTextSize(BitmapFont font, float size) {

		float a = size / schrifth;

		// libGDX rejects a font scale of zero, so zero or negative sizes are clamped to a tiny
		// positive scale.
		if (a <= 0) a = 0.0001f;
		font.getData().setScale(a, a);
	}

	/**
	 * Defaults to centred white text.
	 */
	public static GlyphLayout drawFont(SpriteBatch batch, BitmapFont font, float size, int x, int y, int w, String s) {

		return drawFont(batch, font, size, x, y, w, s, Align.center, 1, 1, 1);
	}

	public static GlyphLayout drawFont(SpriteBatch batch, BitmapFont font, float size, int x, int y, int w, String s, int align) {

		return drawFont(batch, font, size, x, y, w, s, align, 1, 1, 1);
	}

	/**
	 * w is the target width that the alignment refers to; wrapping is off, so long text is not
	 * broken.
	 */
	public static GlyphLayout drawFont(SpriteBatch batch, BitmapFont font, float size, int x, int y, int w, String s, int align, float r, float g, float b) {

		int drawX = x + xTranslate;
		int drawY = y + yTranslate;
		setTextSize(font, size);
		// Alpha comes from the batch so text fades along with other sprites; the font keeps this
		// colour after the call.
		font.setColor(r, g, b, batch.getColor().a);
		return font.draw(batch, s, drawX, drawY, w, align, false);

	}

	/**
	 * Uses the default locale's grouping, e.g. 1234567 becomes "1,234,567" under an English
	 * locale.
	 */
	public static String format(long a) {

		return NumberFormat.getInstance().format(a);
	}

	public static String format(double a) {

		return NumberFormat.getInstance().format(a);
	}

	/**
	 * Takes milliseconds; 3725000 gives 3725 s, then 62 min 5 s, then 1 h 2 min, so "1:02:05".
	 */
	public static String getTime(long t) {

		long sek = t / 1000;
		int m = 0;
		int h = 0;

		while (sek >= 60) {

			sek = sek - 60;
			m++;
		}

		while (m >= 60) {
			m = m - 60;
			h++;
		}

		String time, hh, mm;
		String sekk;
		hh = h + "";
		if (sek < 10) sekk = "0" + sek;
		else sekk = sek + "";

		if (m < 10) mm = "0" + m;
		else mm = m + "";

		// Hours appear only when nonzero and are not zero-padded, so under an hour the result is
		// "mm:ss".
		if (h > 0) {
			time = hh + ":" + mm + ":" + sekk;
		} else {
			time = mm + ":" + sekk;
		}

		return time;

	}

	/**
	 * Gives a compact duration of at most two units, dropping the smaller unit when it is zero.
	 */
	public static String getTime2(long t) {

		long sek = t / 1000;
		int m = 0;
		int h = 0;
		int d = 0;

		// Days, hours and minutes are taken from the seconds in turn, e.g. 90061000 ms gives 1 d,
		// 1 h, 1 min, 1 s, formatted as "1d 1h".
		while (sek >= 86400) {

			sek = sek - 86400;
			d++;
		}

		while (sek >= 3600) {

			sek = sek - 3600;
			h++;
		}

		while (sek >= 60) {

			sek = sek - 60;
			m++;
		}

		while (m >= 60) {
			m = m - 60;
			h++;
		}

		while (h >= 24) {
			m = m - 24;
			d++;
		}

		String time;

		// The chosen branch depends on the largest nonzero unit; 3600000 gives "1h", and 125000
		// gives "2min 5s".
		if (d > 0 && h == 0) {//d
			time = d + "d";
		} else if (d > 0) {//d h
			time = d + "d " + h + "h";
		} else if (h > 0 && m == 0) {
			time = h + "h";
		} else if (h > 0) {
			time = h + "h " + m + "min";
		} else if (m > 0 && sek == 0) {
			time = m + "min";
		} else if (m > 0) {
			time = m + "min " + sek + "s";
		} else {
			time = sek + "s";
		}

		return time;

	}

	public static void drawButton(ResourceManager r, SpriteBatch b, int x, int y, int w, int h, int sX, int sY, boolean pressed) {

		Util.drawButton(r, b, x, y, w, h, sX, sY, 1, pressed);
	}

	public static void drawButton(ResourceManager r, SpriteBatch b, int x, int y, int w, int h, int sX, int sY) {

		Util.drawButton(r, b, x, y, w, h, sX, sY, 1, false);
	}

	public static void drawButton(ResourceManager r, SpriteBatch b, int x, int y, int w, int h, int sX, int sY, float scale, boolean pressed) {

		Util.drawButton(r, b, x, y, w, h, sX, sY, scale, pressed, 1);
	}

	/**
	 * sX and sY pick a 256 by 256 cell in the button sheet; alpha only affects the pressed
	 * overlay.
	 */
	public static void drawButton(ResourceManager r, SpriteBatch b, int x, int y, int w, int h, int sX, int sY, float scale, boolean pressed, float alpha) {

		int h2 = h / 2;
		// h2 is h/2 rounded up, so the two caps together cover an odd height; h 45 gives 23.
		if (h2 * 2 < h) h2++;
		// Square buttons draw the whole cell; others draw a left cap, a middle stretched to w
		// minus h, and a right cap, with the caps' x shifted outward by scale around the button
		// centre.
		if (w == h) {
			drawImage(r.buttons, b, x, y, h, h, sX * 256, sY * 256, 256, 256, 0, scale);
		} else if (w / h < 5) {
			// The ratio test uses integer division, so a 90 by 20 button counts as 4.
			drawImage(r.buttons, b, w / 2 + x - w * scale / 2, y, 0.5f + h2, h, sX * 256, sY * 256, 128, 256, 0, scale);
			drawImage(r.buttons, b, x + h2, y, w - h, h, sX * 256 + 64, sY * 256, 128, 256, 0, scale);
			drawImage(r.buttons, b, w / 2 + x + w * scale / 2 - h / 2, y, h2, h, sX * 256 + 128, sY * 256, 128, 256, 0, scale);
		} else {
			drawImage(r.buttons, b, w / 2 + x - w * scale / 2, y, 0.5f + h2, h, sX * 256, sY * 256, 128, 256, 0, scale);
			drawImage(r.buttons, b, x + h2, y, w - h, h, sX * 256 + 64, sY * 256, 128, 256, 0, scale);
			drawImage(r.buttons, b, 0.5f + (w / 2 + x + w * scale / 2 - h / 2), y, h2, h, sX * 256 + 128, sY * 256, 128, 256, 0, scale);
		}

		// pressed
		if (pressed) {
			// Draws the overlay cell at column 4, row 1 at half the given alpha, then restores the
			// batch's previous alpha so later draws are unaffected.
			Color color = b.getColor();
			float oldAlpha = color.a;
			color.a = 0.5f * alpha;
			b.setColor(color);
			if (w == h) {
				drawImage(r.buttons, b, x, y, h, h, 256 * 4, 256, 256, 256, 0, scale);
			} else {
				drawImage(r.buttons, b, x, y, h2, h, 256 * 4, 256, 128, 256, 0, scale);
				drawImage(r.buttons, b, x + h2, y, w - h, h, 256 * 4 + 64, 256, 128, 256, 0, scale);
				drawImage(r.buttons, b, x + w - h / 2, y, h2, h, 256 * 4 + 128, 256, 128, 256, 0, scale);
			}
			color.a = oldAlpha;
			b.setColor(color);
		}

	}

	/**
	 * Draws a 256-pixel source square at (base, base) as a nine-patch: 40-pixel source corners
	 * shown at edgeS pixels, with the edges and centre stretched.
	 */
	public static void drawButtonBackground(ResourceManager r, SpriteBatch b, int x, int y, int w, int h, int edgeS, int base) {

		int edge = 40;
		// Width is raised to two corners so the middle widths are not negative; edgeS 20 and w 30
		// become w 40 with a middle width of 0. Height is not clamped.
		if (w < edgeS * 2) w = edgeS * 2;
		Util.drawImage(r.icons, b, x, y, edgeS, edgeS, base, base, edge, edge); // oben
																				// links
		Util.drawImage(r.icons, b, x + edgeS, y, w - edgeS * 2, edgeS, base + edge, base, 256 - edge * 2, edge); // oben
		Util.drawImage(r.icons, b, x + w - edgeS, y, edgeS, edgeS, base + 256 - edge, base, edge, edge); // oben
																											// rechts

		Util.drawImage(r.icons, b, x, y + edgeS, edgeS, h - edgeS * 2, base, base + edge, edge, 256 - edge * 2); // links
		Util.drawImage(r.icons, b, x + edgeS, y + edgeS, w - edgeS * 2, h - edgeS * 2, base + edge, base + edge, 256 - edge * 2, 256 - edge * 2); // mitte
		Util.drawImage(r.icons, b, x + w - edgeS, y + edgeS, edgeS, h - edgeS * 2, base + 256 - edge, base + edge, edge, 256 - edge * 2); // rechts

		Util.drawImage(r.icons, b, x, y + h - edgeS, edgeS, edgeS, base, base + 256 - edge, edge, edge); // unten
																											// links
		Util.drawImage(r.icons, b, x + edgeS, y + h - edgeS, w - edgeS * 2, edgeS, base + edge, base + 256 - edge, 256 - edge * 2, edge); // unten
		Util.drawImage(r.icons, b, x + w - edgeS, y + h - edgeS, edgeS, edgeS, base + 256 - edge, base + 256 - edge, edge, edge); // unten
																																	// rechts

	}

	/**
	 * Stretches one palette pixel into a rotated bar starting at (x1, y1), extended by half the
	 * thickness past the end point.
	 */
	public static void drawLine(SpriteBatch batch, float x1, float y1, float x2, float y2, float thickness, TextureRegion t, byte color, int brightness) {
		float length = calculateDistance(x1, y1, x2, y2);
		float dx = x1 - x2;
		float dy = y1 - y2;

		// The difference points from p2 to p1, so subtracting 180 degrees turns it toward p2;
		// (0,0) to (10,0) gives atan2(0, -10), which is 180 degrees, so the angle is 0.
		float angle = ((180f / ((float) Math.PI)) * MathUtils.atan2(dy, dx)) - 180f;
		// The origin (0, half the thickness) pivots the bar on the middle of its starting end,
		// which keeps the line centred on (x1, y1).
		batch.draw(t.getTexture(), x1, y1 - thickness * 0.5f, 0, thickness * 0.5f, length + thickness / 2, thickness, 1, 1, angle, t.getRegionX() + 3 + color * 9, t.getRegionY() + 3 + brightness * 9, 1, 1, false, false);
	}

	/**
	 * Euclidean distance between the two points.
	 */
	private static float calculateDistance(float x1, float y1, float x2, float y2) {

		return (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
	}
}
