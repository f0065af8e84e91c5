/*
 * Draws 1-bit packed images, with an optional 1-bit transparency mask, through the Nokia
 * DirectGraphics API. The constructor reads the pixel plane and the mask plane from one resource
 * with loadBytes. drawAt and drawPart then shift the target point by the anchor, clip against the
 * left and top edges, and pass the planes to drawPixels.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class Sprite {
	byte[] pixels;
	byte[] mask;
	int width;
	int height;

	Sprite(String path, int w, int h, boolean hasMask) {
		// 1-bit rows are padded to a multiple of 8 pixels
		int paddedWidth = w + 7 & ~7;
		pixels = loadBytes(path, paddedWidth * h / 8, 0);
		if (hasMask) {
			// The mask plane is stored directly after the pixel plane, so it is read from the same
			// resource starting one plane length in.
			mask = loadBytes(path, paddedWidth * h / 8, paddedWidth * h / 8);
		} else {
			mask = null;
		}
		// For example, w = 10 rounds up to 16, since + binds tighter than &; with h = 8 each plane
		// is 16 * 8 / 8 = 16 bytes.
		width = paddedWidth;
		height = h;
	}

	final void drawAt(Graphics gfx, int x, int y, int anchor, int manipulation) {
		try {
			int srcOffset = 0;
			int destX = x;
			int destY = y;
			int w = width;
			int h = height;
			if ((anchor & Graphics.HCENTER) != 0)
				destX -= width / 2;
			else if ((anchor & Graphics.RIGHT) != 0) {
				destX -= width;
			}
			if ((anchor & Graphics.VCENTER) != 0)
				destY -= height / 2;
			else if ((anchor & Graphics.BOTTOM) != 0) {
				destY -= height;
			}
			// With destX = -3, drawing starts 3 source pixels in, 3 columns narrower, at x = 0; it
			// returns once the whole width is off screen.
			if (destX < 0) {
				if (destX <= -w)
					return;
				srcOffset -= destX;
				w += destX;
				destX = 0;
			}
			if (destY < 0) {
				if (destY <= -h)
					return;
				// Each clipped row skips one full padded row, width, of source.
				srcOffset -= destY * width;
				h += destY;
				destY = 0;
			}
			DirectGraphics dg = DirectUtils.getDirectGraphics(gfx);
			dg.drawPixels(pixels, mask, srcOffset, width, destX, destY, w, h,
					manipulation, 1);
		} catch (Exception e) {
		}
	}

	/**
	 * Works like drawAt but on a regionW by regionH window at (srcX, srcY), so anchoring uses the
	 * region size while rows keep the full sprite stride.
	 */
	final void drawPart(Graphics gfx, int x, int y, int srcX, int srcY,
			int regionW, int regionH, int anchor, int manipulation) {
		try {
			int srcOffset = srcX + srcY * width;
			int destX = x;
			int destY = y;
			int w = regionW;
			int h = regionH;
			if ((anchor & Graphics.HCENTER) != 0)
				destX -= regionW / 2;
			else if ((anchor & Graphics.RIGHT) != 0) {
				destX -= regionW;
			}
			if ((anchor & Graphics.VCENTER) != 0)
				destY -= regionH / 2;
			else if ((anchor & Graphics.BOTTOM) != 0) {
				destY -= regionH;
			}
			if (destX < 0) {
				if (destX <= -w)
					return;
				srcOffset -= destX;
				w += destX;
				destX = 0;
			}
			if (destY < 0) {
				if (destY <= -h)
					return;
				srcOffset -= destY * width;
				h += destY;
				destY = 0;
			}
			DirectGraphics dg = DirectUtils.getDirectGraphics(gfx);
			dg.drawPixels(pixels, mask, srcOffset, width, destX, destY, w, h,
					manipulation, 1);
		} catch (Exception e) {
		}
	}

	/**
	 * If any step throws, the exception is swallowed and the array is returned anyway, zero or
	 * partly filled, or null if allocation never happened.
	 */
	static final byte[] loadBytes(String path, int len, int offset) {
		byte[] blob = null;
		try {
			InputStream is = path.getClass().getResourceAsStream(path);
			blob = new byte[len];
			// One skip or read call may stop short, so both go through calls that repeat until done.
			DataInputStream in = new DataInputStream(is);
			in.skipBytes(offset);
			in.readFully(blob);
			in.close();
		} catch (Exception e) {
		}
		return blob;
	}
}
