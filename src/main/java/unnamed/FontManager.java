package unnamed;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class FontManager {
  // Cache of typefaces loaded so far, keyed by font path
  private static final Map<CharSequence, Typeface> typefaceCache = new HashMap<CharSequence, Typeface>();
  private static final Map<CharSequence, FontIcon> fontRegistry = new HashMap<CharSequence, FontIcon>();

  /**
   * Loads the typeface of the given font into the typeface cache if needed and returns it
   *
   * @param context
   *     Required to access the Android assets
   * @param fontIcon
   *     FontIcon to load
   * @return Loaded font
   */
  public static Typeface loadTypeface(Context context, FontIcon fontIcon) {
    String fontPath = fontIcon.getFontPath().toString();
    // Each path is created from assets once; later calls reuse the cached Typeface.
    if (typefaceCache.get(fontPath) == null) {
      // createFromAsset throws when the asset path does not exist.
      Typeface tf = Typeface.createFromAsset(context.getAssets(), fontPath);
      typefaceCache.put(fontPath, tf);
      fontRegistry.put(fontPath, fontIcon);
    }
    return typefaceCache.get(fontPath);
  }

  /**
   * @return Loaded FontIcon, or null if it is not registered and allowException is true
   * @throws java.lang.RuntimeException
   *     if the font is not registered and allowException is false
   */
  public static FontIcon getFont(String path, boolean allowException) {
    FontIcon loadedFont = fontRegistry.get(path);
    // Throws only when allowException is false; with true, an unregistered path returns null.
    if (loadedFont == null && !allowException) {
      throw new RuntimeException(String.format("Font '%s' not properly registered", path));
    }
    return loadedFont;
  }

  /**
   * @return Returns all of the registered fonts
   */
  public static Collection<FontIcon> getRegisteredFonts() {
    // This is a live view of the registry map, not a copy.
    return fontRegistry.values();
  }
}
