/*
 * Application subclass that sets up the Branch referral library once per process and tags it with
 * the device's Android ID; on termination it logs out of Branch, printing and logging any
 * exception instead of letting it escape.
 */
package ir.elvaren.elvaren;

import android.app.Application;
import android.provider.Settings;
import android.util.Log;

import io.branch.referral.Branch;

public class ElvarenApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Branch object initialization
        Branch.getAutoInstance(this);
        String android_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Must follow getAutoInstance, which creates the instance that getInstance returns here.
        Branch.getInstance().setIdentity(android_id);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        try {
            Branch.getInstance().logout();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BRANCH LOGOUT", e.getMessage());
        }
    }
}
