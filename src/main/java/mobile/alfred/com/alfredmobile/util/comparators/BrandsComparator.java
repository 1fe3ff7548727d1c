/*
 * Orders brands alphabetically by name, lowering both names first so letter case does not decide
 * the order.
 */
package mobile.alfred.com.alfredmobile.util.comparators;

import java.util.Comparator;

import unnamed.Brand;

public class BrandsComparator implements Comparator<Brand> {

    @Override
    public int compare(Brand brand1, Brand brand2) {
        return brand1.getName().toLowerCase().compareTo(brand2.getName().toLowerCase());
    }
}
