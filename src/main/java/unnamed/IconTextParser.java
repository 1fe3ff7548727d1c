package unnamed;

import android.content.Context;

import info.hoang8f.android.segmented.utils.BootstrapText;

/**
 * Contains helper methods to parse normal strings into bootstrap text strings
 *
 */
public class IconTextParser {
  /**
   * Parse a bootstrap readable string into a BootstrapText. Strings must use the following format: "{md_person}
   * icons {md_casino} with text".
   *
   * @param context
   *     - Used to fetch the typefaces of the loaded fonts
   * @param fullText
   *     - Text to be rendered, use {} and reference the name of the string as specified by the IconFont you are using
   * @param disableIcons
   *     - Set to true if you want to disable rendering the icons
   * @return the parsed text, or null if fullText is null
   */
  public static BootstrapText buildText(Context context, String fullText, boolean disableIcons) {
    // A null input gives null rather than an empty text.
    if (fullText == null) return null;

    BootstrapText.Builder textBuilder = new BootstrapText.Builder(context, disableIcons);

    int startIndex = 0;
    int openIndex = -1;
    int closeIndex = -1;
    char currentChar;

    // Check char elements at positions 0 to length - 1
    for (int i = 0; i < fullText.length(); i++) {
      currentChar = fullText.charAt(i);

      if (currentChar == '\\') {
        i += 2; // Skip escaped char
      } else {
        if (currentChar == '{') {
          openIndex = i;
        } else if (currentChar == '}' && openIndex != -1) {
          closeIndex = i;
        }

        if (openIndex != -1 && closeIndex != -1) {
          if (openIndex < 0 || closeIndex >= fullText.length()) {
            openIndex = -1;
            closeIndex = -1;
            continue;
          }

          String iconStr = fullText.substring(openIndex + 1, closeIndex);
          // Hyphens become underscores, so "{fa-home}" produces the key "fa_home" and
          // "{md-person}" produces "md_person".
          iconStr = iconStr.replaceAll("\\-", "_");

          // Concatenate string before icon
          textBuilder.addText(fullText.substring(startIndex, openIndex));

          if (iconStr.matches("(fa_|fa-)[a-z_0-9]+")) {
            if (disableIcons) {
              textBuilder.addText("?");
            } else {
              // getFont with false throws RuntimeException when the fontawesome font is not
              // registered.
              textBuilder.addIcon(iconStr, FontManager.getFont("fontawesome-webfont.ttf", false));
            }
          } else {
            if (disableIcons) {
              textBuilder.addText("?");
            } else {
              // Throws IllegalArgumentException when no registered font maps the key. When icons
              // are disabled, every braced key renders as "?" instead.
              textBuilder.addIcon(iconStr, findIcon(iconStr));
            }
          }

          // Moving startIndex past the '}' keeps the braced key out of the literal text.
          startIndex = closeIndex + 1;
          openIndex = -1;
          closeIndex = -1;
        }
      }
    }

    // Concatenate string after icon
    return textBuilder.addText(fullText.substring(startIndex, fullText.length())).build();
  }

  /**
   * Scan the registered fonts and return the one that contains the given icon.
   *
   * @throws java.lang.IllegalArgumentException
   *     if the icon could not be associated with a registered font
   */
  private static FontIcon findIcon(String iconStr) {
    // The registry is a HashMap, so when two fonts map the same key, which font wins is not fixed.
    for (FontIcon currFont : FontManager.getRegisteredFonts()) {
      // Exclude fontawesome from the scan, as it has its own handlers / ids
      if (currFont.getFontPath().equals("fontawesome-webfont.ttf")) {
        continue;
      }

      CharSequence currentIcon = currFont.getIcon(iconStr);
      if (currentIcon != null) {
        return currFont;
      }
    }
    throw new IllegalArgumentException(
        String.format("Could not find FontIcon value for '%s', please ensure that it is mapped to a valid font",
            iconStr));
  }

}
