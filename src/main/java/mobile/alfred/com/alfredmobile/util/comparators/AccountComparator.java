/*
 * Orders linked accounts alphabetically by brand, lowering both brands first so that "ABC" and
 * "abc" tie.
 */
package mobile.alfred.com.alfredmobile.util.comparators;

import java.util.Comparator;

import unnamed.LinkedAccount;

public class AccountComparator implements Comparator<LinkedAccount> {

    @Override
    public int compare(LinkedAccount account1, LinkedAccount account2) {
        return account1.getBrand().toLowerCase().compareTo(account2.getBrand().toLowerCase());
    }
}
