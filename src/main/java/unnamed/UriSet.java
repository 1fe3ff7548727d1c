/*
 * Static holder of a Uri hash set and a lock object, alongside an empty nested Tag interface.
 */
package unnamed;

import android.net.Uri;

import java.util.HashSet;

public final class UriSet {

	public interface Tag {
	}

	private static HashSet<Uri> uriSet = new HashSet<Uri>();

	private static final Object LOCK = new Object();

}
