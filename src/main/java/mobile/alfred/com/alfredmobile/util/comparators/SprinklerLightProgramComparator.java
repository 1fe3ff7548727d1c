/*
 * Orders light programs by program number compared as lowered text, so "10" comes before "9"
 * because the first characters, '1' and '9', decide.
 */
package mobile.alfred.com.alfredmobile.util.comparators;

import java.util.Comparator;

import mobile.alfred.com.entity.LightProgramSprinkler;

public class SprinklerLightProgramComparator implements Comparator<LightProgramSprinkler> {

    @Override
    public int compare(LightProgramSprinkler s1, LightProgramSprinkler s2) {
        return s1.getProgramNumber().toLowerCase().compareTo(s2.getProgramNumber().toLowerCase());
    }
}
