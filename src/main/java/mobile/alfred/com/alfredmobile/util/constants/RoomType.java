/*
 * Room-type constants and a lookup that turns one of them into a localized string resource.
 * Matching in getTranslatedName is exact and case-sensitive, so names not listed, such as "living
 * room" in lower case, come back unchanged.
 */
package mobile.alfred.com.alfredmobile.util.constants;

import android.content.Context;

import mobile.alfred.com.alfredmobile.R;

public class RoomType
{
    /**
     * The values are title-cased English names and are also the keys that getTranslatedName
     * switches on.
     */
    public static final String BALCONY = "Balcony";
    public static final String BASEMENT = "Basement";
    public static final String BATHROOM = "Bathroom";
    public static final String BEDROOM = "Bedroom";
    public static final String ENTRYWAY = "Entryway";
    public static final String GARAGE = "Garage";
    public static final String GARDEN = "Garden";
    public static final String HALLWAY = "Hallway";
    public static final String KITCHEN = "Kitchen";
    public static final String LIVINGROOM = "Living Room";
    public static final String OFFICE = "Office";
    public static final String OTHER = "Other";

    /**
     * Starts from the input, so any name without a case is returned as given. A null name throws
     * NullPointerException from the String switch.
     */
    public static String getTranslatedName(Context context, String name) {
        String newName = name;

        switch (name) {
            // LIVINGROOM holds "Living Room" with a space, so "LivingRoom" is not matched.
            case RoomType.LIVINGROOM:
                newName = context.getString(R.string.livingroom);
                break;
            case RoomType.BATHROOM:
                newName = context.getString(R.string.bathroom);
                break;
            case RoomType.BEDROOM:
                newName = context.getString(R.string.bedroom);
                break;
            case RoomType.KITCHEN:
                newName = context.getString(R.string.kitchen);
                break;
            case RoomType.GARDEN:
                newName = context.getString(R.string.garden);
                break;
            case RoomType.BASEMENT:
                newName = context.getString(R.string.basement);
                break;
            case RoomType.OFFICE:
                newName = context.getString(R.string.office);
                break;
            case RoomType.BALCONY:
                newName = context.getString(R.string.balcony);
                break;
            case RoomType.ENTRYWAY:
                newName = context.getString(R.string.entryway);
                break;
            case RoomType.HALLWAY:
                newName = context.getString(R.string.hallway);
                break;
            case RoomType.GARAGE:
                newName = context.getString(R.string.garage);
                break;
            case RoomType.OTHER:
                newName = context.getString(R.string.other);
                break;
        }
        return newName;
    }
}
