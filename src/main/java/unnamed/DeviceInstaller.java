package unnamed;

import mobile.alfred.com.ui.installation.PagerInstallDeviceActivity;

/**
 * Starts installing one brand's device of one type from the install wizard, the way a search
 * result does: the wizard keeps the type and brand, then moves to its third page, where that
 * brand's sign-in or discovery begins.
 */
public class DeviceInstaller {

    public static void installDevice(PagerInstallDeviceActivity activity, String type, String brand) {
        activity.type = type;
        activity.brand = brand;
        // on the third page itself (its connect button) the brand's installation begins
        if (activity.getPager().getCurrentItem() == 2) {
            activity.beginBrandInstallation();
            return;
        }
        activity.getPager().setCurrentItem(2);
    }
}
