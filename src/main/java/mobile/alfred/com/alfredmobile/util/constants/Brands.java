package mobile.alfred.com.alfredmobile.util.constants;

import android.widget.ImageView;

import mobile.alfred.com.alfredmobile.R;

/**
 * Brand names as the install lists and the backend use them, and their logos.
 */
public class Brands {

    private static final String GEENY = "Geeny";
    // Devices of this brand are linked through a Geeny account
    private static final String DEVELCO = "Develco";

    /**
     * Whether the brand's devices are reached through a Geeny account. Spaces and case are
     * ignored.
     */
    public static boolean brandBelongsToGeeny(String brand) {
        String name = brand.replace(" ", "");
        return name.equalsIgnoreCase(DEVELCO) || name.equalsIgnoreCase(GEENY);
    }

    /**
     * Shows the brand's logo card in the view; a brand with no logo clears it. Spaces and case in
     * the brand are ignored, so "Smart Things" and "SmartThings" give the same logo.
     */
    public static void setLogo(ImageView view, String brand) {
        int logo = getLogo(brand);
        if (logo != 0) {
            view.setImageResource(logo);
        } else {
            view.setImageDrawable(null);
        }
    }

    private static int getLogo(String brand) {
        switch (brand.replace(" ", "").toLowerCase()) {
            case "amazon":
                return R.drawable.logocard_amazonecho;
            case "belkin":
                return R.drawable.logocard_wemo;
            case "ecobee":
                return R.drawable.logocard_ecobee;
            case "energenie":
                return R.drawable.logocard_energenie;
            case "fibaro":
                return R.drawable.logocard_fibaro;
            case "flic":
                return R.drawable.logocard_flic;
            case "google":
                return R.drawable.logocard_googlehome;
            case "greeniq":
                return R.drawable.logocard_greeniq;
            case "honeywell":
                return R.drawable.logocard_honeywell;
            case "honeywelltcc":
                return R.drawable.logocard_honeywelltcc;
            case "insteon":
                return R.drawable.logocard_insteon;
            case "iotty":
                return R.drawable.logocard_iotty;
            case "lifx":
                return R.drawable.logocard_lifx;
            case "musaic":
                return R.drawable.logocard_musaic;
            case "myfox":
                return R.drawable.logocard_myfox;
            case "nest":
                return R.drawable.logocard_nest;
            case "netatmo":
                return R.drawable.logocard_netatmo;
            case "philips":
                return R.drawable.logocard_philips;
            case "ring":
                return R.drawable.logocard_ring;
            case "smartthings":
                return R.drawable.logocard_smartthings;
            case "sonos":
                return R.drawable.logocard_sonos;
            case "tplink":
                return R.drawable.logocard_tplink;
            case "wifiplug":
                return R.drawable.logocard_wifiplug;
            case "wink":
                return R.drawable.logocard_wink;
            default:
                return 0;
        }
    }
}
