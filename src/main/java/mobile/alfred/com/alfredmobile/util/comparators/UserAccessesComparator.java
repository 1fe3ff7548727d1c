/*
 * Orders media info entries alphabetically by short name, lowering both names first so letter case
 * does not decide the order.
 */
package mobile.alfred.com.alfredmobile.util.comparators;

import java.util.Comparator;

import unnamed.MediaInfo;

public class UserAccessesComparator implements Comparator<MediaInfo> {
    @Override
    public int compare(MediaInfo mediaInfo1, MediaInfo mediaInfo2) {
        return mediaInfo1.getShortName().toLowerCase().compareTo(mediaInfo2.getShortName().toLowerCase());
    }
}
