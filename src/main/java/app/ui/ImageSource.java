package app.ui;

/**
 * Callback of ImageCaptureDialog: the chosen row (0 camera, 1 gallery, any other clears the image).
 */
public interface ImageSource {
	/**
	 * Values other than 0 and 1 are not errors; they clear the image.
	 */
	void chooseImageSource(int source);
}
