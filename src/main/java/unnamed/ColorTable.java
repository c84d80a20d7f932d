/*
 * Two shared RGB colours, red then green, looked up by index.
 */
package unnamed;

public final class ColorTable {
	public static final int[] colors = new int[2];

	static {
		colors[0] = 0xff0000;
		colors[1] = 0x00FF00;
	}
}
