/* Stand-in for the Nest Android SDK's NestListener (not served by any registry): the callbacks of
 * an authentication and of Nest Protect (smoke and CO alarm) updates. */
package com.nestlabs.sdk;

import java.util.ArrayList;

public interface NestListener {

    interface AuthListener extends NestListener {
        void onAuthSuccess();

        void onAuthFailure(NestException exception);

        void onAuthRevoked();
    }

    interface SmokeCOAlarmListener extends NestListener {
        void onUpdate(ArrayList<SmokeCOAlarm> smokeCOAlarms);
    }
}
