package org.dalsanex.lib;

/**
 * Part 2 of 2 of the landscape splash: a solid dark green 160x90 rectangle (a placeholder PNG's
 * bytes, 0-255; MTImage joins the parts and decodes them).
 */
class MTImageLandscapeData2 {
	/**
	 * Each entry is one byte value kept as an int; MTImage appends this part after part 1, so the
	 * order of the parts matters.
	 */
	static final int[] data = {
		1, 49, 32, 6, 20, 1, 3, 98, 64, 48, 32, 6, 4, 3, 98, 64, 48, 32, 6, 4, 3, 98, 64, 48, 32, 6, 4,
		3, 98, 64, 48, 32, 6, 4, 3, 98, 64, 48, 32, 6, 4, 3, 98, 64, 48, 32, 6, 4, 3, 98, 64, 48, 32,
		6, 4, 3, 98, 64, 48, 32, 6, 196, 128, 96, 64, 12, 8, 6, 196, 128, 96, 64, 12, 8, 6, 196, 128,
		96, 64, 12, 8, 6, 196, 128, 96, 64, 12, 8, 6, 196, 128, 96, 64, 12, 8, 6, 196, 128, 96, 64, 12,
		8, 183, 5, 220, 225, 8, 26, 180, 0, 48, 97, 0, 0, 0, 0, 73, 69, 78, 68, 174, 66, 96, 130
	};
}
