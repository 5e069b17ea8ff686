/*
 * Holds two fixed int arrays of attribute ids, one for list use and one for item use, each in
 * ascending numeric order.
 */
package app.ui;

public abstract class ThemeAttrIds {

	/**
	 * The array references are final, but any caller can still overwrite their elements.
	 */
	public static final int[] listAttrs = {
		2130969141,
		2130969142,
		2130969143,
		2130969144,
		2130969145,
		2130969789,
		2130969899,
		2130969900,
		2130969901,
		2130969902,
		2130969903,
		2130969904
	};

	public static final int[] itemAttrs = {
		2130968895,
		2130969126,
		2130969140,
		2130969192,
		2130969790,
		2130969791,
		2130969792,
		2130969793,
		2130969794
	};
}
