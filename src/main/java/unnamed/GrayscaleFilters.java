/*
 * Shared color filter that draws content in grayscale, built once from a color matrix whose
 * saturation is set to zero.
 */
package unnamed;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public final class GrayscaleFilters {
	private static final ColorMatrix saturationMatrix;

	static {
		saturationMatrix = new ColorMatrix();
		saturationMatrix.setSaturation(0);
	}

	public static final ColorFilter grayscaleFilter = new ColorMatrixColorFilter(saturationMatrix);
}
