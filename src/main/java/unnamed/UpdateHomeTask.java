/*
 * Saves an edited home's details to the server from one of three screens. Each constructor sets
 * exactly one screen field, and every check tests them in order: simple transparent activity, then
 * home settings tabs, then change address. Before the request, doInBackground copies the home's
 * nested lists, clears them on the object, and sets them back in a finally block. On code 200,
 * onPostExecute copies the saved fields into the matching home of the cached user in the container
 * and signals the calling screen. Errors either finish the simple activity with RESULT_CANCELED or
 * report a save error. Some paths also restart services with the container's devices.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobile.alfred.com.GideonApplication;
import mobile.alfred.com.alfredmobile.util.Container;
import mobile.alfred.com.alfredmobile.util.Log;
import mobile.alfred.com.alfredmobile.util.ServicesUtil;
import mobile.alfred.com.alfredmobile.util.api.EncryptedConfigLoader;
import mobile.alfred.com.alfredmobile.util.controllers.Controllers;
import mobile.alfred.com.ui.SimpleTransparentActivity;
import mobile.alfred.com.ui.settings.ChangeAddressHomeActivity;
import mobile.alfred.com.ui.settings.SlidingTabDetailHomeSettingActivity;

public class UpdateHomeTask extends AsyncTask<Void, Void, OperationResult> {

    /**
     * Only one of these three activity fields is non-null for a given instance; the constructor
     * used decides which.
     */
    private SlidingTabDetailHomeSettingActivity slidingTabActivity;
    private ChangeAddressHomeActivity changeAddressActivity;
    private SimpleTransparentActivity simpleActivity;
    private Home home;
    /**
     * Fetched in the constructor, on the thread that creates the task. It is used both when
     * sending the request and when updating the cached user.
     */
    private Container container;

    public UpdateHomeTask(SimpleTransparentActivity simpleActivity, Home home) {
        this.simpleActivity = simpleActivity;
        this.home = home;
        // The cast assumes the application object is a GideonApplication.
        container = ((GideonApplication) this.simpleActivity.getApplication()).getContainer();
        Log.d("UpdateHomeTask", "SimpleTransparentActivity");
    }

    public UpdateHomeTask(SlidingTabDetailHomeSettingActivity slidingTabActivity, Home home) {
        this.slidingTabActivity = slidingTabActivity;
        this.home = home;
        container = ((GideonApplication) this.slidingTabActivity.getApplication()).getContainer();
        Log.d("UpdateHomeTask", "slidingTabDetailHomeSettingActivity");
    }

    public UpdateHomeTask(ChangeAddressHomeActivity changeAddressHomeActivity, Home home) {
        this.changeAddressActivity = changeAddressHomeActivity;
        this.home = home;
        container = ((GideonApplication) this.changeAddressActivity.getApplication()).getContainer();
        Log.d("UpdateHomeTask", "changeAddressHomeActivity");
    }


    @Override
    protected OperationResult doInBackground(Void... params) {
        // The config loader comes from whichever activity is set, tested in the same order as
        // everywhere else.
        GideonController controller = Controllers.getGideonController(simpleActivity != null ? new EncryptedConfigLoader(simpleActivity) :
                (slidingTabActivity != null ? new EncryptedConfigLoader(slidingTabActivity) : new EncryptedConfigLoader(changeAddressActivity)));
        try {
            Log.d("parameters updatehome", "home" + home);
            // The nested lists are detached before the home is sent and put back afterwards
            ArrayList<LinkedAccount> accounts = new ArrayList<>();
            ArrayList<DeviceGroup> rooms = new ArrayList<>();
            ArrayList<Trick> tricks = new ArrayList<>();
            ArrayList<Scenario> scenarios = new ArrayList<>();
            ArrayList<User> members = new ArrayList<>();
            accounts.addAll(home.getAccounts());
            rooms.addAll(home.getRooms());
            tricks.addAll(home.getTricks());
            scenarios.addAll(home.getScenarios());
            members.addAll(home.getUsers());
            home.setAccounts((List<LinkedAccount>) null);
            home.setRooms((List<DeviceGroup>) null);
            home.setRules((List) null);
            home.setScenarios((List<Scenario>) null);
            home.setUsers((List<User>) null);
            OperationResult operationResult;
            // The finally block restores the lists even when execute throws. That IOException is
            // then caught below and turned into a null result.
            try {
                operationResult = controller.homeUpdate(container.getUser().getId(), home).execute();
            } finally {
                home.setAccounts(accounts);
                home.setRooms(rooms);
                home.setTricks(tricks);
                home.setScenarios(scenarios);
                home.setUsers(members);
            }
            return operationResult;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(OperationResult result) {
        Log.d("UpdateHomeTask", "" + result);
        // Null result: the simple activity finishes with RESULT_CANCELED. The other screens show
        // their save error and then restart services.
        if (result == null) {
            if (simpleActivity != null) {
                simpleActivity.setResult(Activity.RESULT_CANCELED);
                simpleActivity.finish();
            } else {
                if (slidingTabActivity != null) {
                    slidingTabActivity.onHomeSaveError();
                    // Services are stopped and then started again with the devices currently held
                    // by the container.
                    ServicesUtil sUtils = new ServicesUtil();
                    sUtils.stopAllServices(slidingTabActivity);
                    sUtils.startAllServices(slidingTabActivity, container.getDevices());
                } else {
                    changeAddressActivity.showSaveError();
                    ServicesUtil sUtils = new ServicesUtil();
                    sUtils.stopAllServices(changeAddressActivity);
                    sUtils.startAllServices(changeAddressActivity, container.getDevices());
                }
            }
        } else {
            switch (result.getCode()) {
                case 200:
                    try {
                        // Looks up the cached home by id. If no cached home matches, currentHome
                        // stays null, the setter calls below throw, and the catch reports a save
                        // error.
                        User user = container.getUser();
                        Home currentHome = null;
                        for (Home h : user.getHomes()) {
                            if (h.getId().equals(home.getId())) {
                                currentHome = h;
                                break;
                            }
                        }
                        // The cached entry is taken out of the user's homes and added back after
                        // its fields are updated.
                        user.getHomes().remove(currentHome);
                        // Ten scalar fields are copied from the edited home; the cached home's
                        // nested lists are not touched.
                        currentHome.setAddress(home.getAddress());
                        currentHome.setLat(home.getLat());
                        currentHome.setLon(home.getLon());
                        currentHome.setName(home.getName());
                        currentHome.setTimezone(home.getTimezone());
                        currentHome.setCategory(home.getCategory());
                        currentHome.setCountry(home.getCountry());
                        currentHome.setPostalCode(home.getPostalCode());
                        currentHome.setCity(home.getCity());
                        currentHome.setProvince(home.getProvince());
                        user.getHomes().add(currentHome);
                        // Marks the home name as changed and stores the updated user back in the
                        // container.
                        container.setHomeNameChanged(true);
                        container.setUser(user);
                        // The simple transparent flow ends with RESULT_OK, so its caller can read
                        // the outcome.
                        if (simpleActivity != null) {
                            simpleActivity.setResult(Activity.RESULT_OK);
                            simpleActivity.finish();
                        } else {
                            if (slidingTabActivity != null) {
                                slidingTabActivity.onHomeSaved();
                            } else {
                                // Change-address flow: it hides the keyboard and progress,
                                // restarts services, stores the updated home for the settings
                                // screen, and only then calls onSaveSuccess.
                                if (changeAddressActivity != null) {
                                    changeAddressActivity.hideKeyboardAndProgress();
                                    ServicesUtil sUtils = new ServicesUtil();
                                    sUtils.stopAllServices(changeAddressActivity);
                                    sUtils.startAllServices(changeAddressActivity, container.getDevices());
                                    container.setHomeForHomeSetting(currentHome);
                                    changeAddressActivity.onSaveSuccess();
                                } else {
                                    container.setHomeForHomeSetting(currentHome);
                                    changeAddressActivity.onSaveSuccess();
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (simpleActivity != null) {
                            simpleActivity.setResult(Activity.RESULT_CANCELED);
                            simpleActivity.finish();
                        } else if (slidingTabActivity != null) {
                            slidingTabActivity.onHomeSaveError();
                        } else {
                            changeAddressActivity.showSaveError();
                        }
                    }
                    break;
                // Code 500 is handled the same way as the default branch below: the activity is
                // cancelled or the save error is shown.
                case 500:
                    if (simpleActivity != null) {
                        simpleActivity.setResult(Activity.RESULT_CANCELED);
                        simpleActivity.finish();
                    } else if (slidingTabActivity != null) {
                        slidingTabActivity.onHomeSaveError();
                    } else {
                        changeAddressActivity.showSaveError();
                    }
                    break;
                default:
                    if (simpleActivity != null) {
                        simpleActivity.setResult(Activity.RESULT_CANCELED);
                        simpleActivity.finish();
                    } else if (slidingTabActivity != null) {
                        slidingTabActivity.onHomeSaveError();
                    } else {
                        changeAddressActivity.showSaveError();
                    }
                    break;
            }
        }
    }

}
