/*
 * Orders sprinkler programs by program number compared as lowered text, so "10" sorts before "2"
 * because characters are compared one at a time.
 */
package mobile.alfred.com.alfredmobile.util.comparators;

import java.util.Comparator;

import mobile.alfred.com.entity.ProgramSprinkler;

public class ProgramSprinklerComparator implements Comparator<ProgramSprinkler> {

    @Override
    public int compare(ProgramSprinkler s1, ProgramSprinkler s2) {
        return s1.getProgramNumber().toLowerCase().compareTo(s2.getProgramNumber().toLowerCase());
    }
}
