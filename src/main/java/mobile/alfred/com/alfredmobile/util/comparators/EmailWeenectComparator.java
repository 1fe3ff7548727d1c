/*
 * Orders tracker mails by ascending number: numbers 3 and 1 give 2, which puts the second mail
 * first.
 */
package mobile.alfred.com.alfredmobile.util.comparators;

import java.util.Comparator;

import unnamed.TrackerMail;

public class EmailWeenectComparator implements Comparator<TrackerMail> {

    @Override
    public int compare(TrackerMail mail1, TrackerMail mail2) {
        return mail1.getNumber() - mail2.getNumber();
    }
}
