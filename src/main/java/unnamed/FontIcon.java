/*
 * Supplies a font's asset path and looks up icon text by key.
 */
package unnamed;

public interface FontIcon {
  CharSequence getFontPath();

  CharSequence getIcon(CharSequence key);
}
