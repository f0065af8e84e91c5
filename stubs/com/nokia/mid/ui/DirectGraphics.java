// Stands in for the phone's Nokia UI API: draws one-bit pixels and filled triangles on a MIDP Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectGraphics {
	private final Graphics g;

	DirectGraphics(Graphics g) {
		this.g = g;
	}

	/** Format 1: one bit a pixel, set bits dark; only pixels whose mask bit is set are drawn (all when mask is null). */
	public void drawPixels(byte[] pixels, byte[] mask, int offset, int scanlength, int x, int y, int width, int height,
			int manipulation, int format) {
		int color = g.getColor();
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int bit = offset + row * scanlength + col;
				if (mask != null && (mask[bit >> 3] & (0x80 >> (bit & 7))) == 0)
					continue;
				g.setColor((pixels[bit >> 3] & (0x80 >> (bit & 7))) != 0 ? 0x000000 : 0xFFFFFF);
				g.fillRect(x + col, y + row, 1, 1);
			}
		}
		g.setColor(color);
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
		int color = g.getColor();
		g.setColor(argbColor & 0xFFFFFF);
		g.fillTriangle(x1, y1, x2, y2, x3, y3);
		g.setColor(color);
	}
}
