package org.cocos2dx.javascript.ads;

import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

import org.cocos2dx.javascript.AppActivity;

/**
 * Offerwall-only provider. The load and show methods are empty, although canShowInter returns
 * true.
 */
public class AdIron implements AdInterface {
    private String TAG = "jsw_mmmm_AdIron";
    private AppActivity appActivity;

    public void init(AppActivity activity) {
        this.appActivity = activity;
        // The listener is set before IronSource.init so the availability callbacks from that init
        // reach it.
        IronSource.setOfferwallListener(new OfferwallListener() {
            // Invoked when there is a change in the Offerwall availability status.
            @Override
            public void onOfferwallAvailable(boolean isAvailable) {
                Log.i(TAG, "onOfferwallAvailable: " + isAvailable);
                // Each false availability report calls init again with the same key and ad unit,
                // so repeated false reports repeat the init.
                if(!isAvailable) {
                    IronSource.init(appActivity, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.OFFERWALL);
                }
            }

            // Invoked when the Offerwall opens.
            @Override
            public void onOfferwallOpened() {
                Log.i(TAG, "onOfferwallOpened: ");

            }

            // Invoked when the Offerwall fails to show.
            @Override
            public void onOfferwallShowFailed(IronSourceError ironSourceError) {
                Log.i(TAG, "onOfferwallShowFailed: "+ironSourceError.getErrorMessage());

            }

            // Invoked each time the user completes an Offerwall offer.
            @Override
            public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
                Log.i(TAG, "onOfferwallAdCredited: "+credits);
                Log.i(TAG, "onOfferwallAdCredited: "+totalCredits);
                Log.i(TAG, "onOfferwallAdCredited: "+totalCreditsFlag);
                // Credits are only logged here and are never forwarded to the script side.
                return false;
            }

            // Invoked when the method 'getOfferwallCredits' fails to retrieve the user's Offerwall credit balance info.
            @Override
            public void onGetOfferwallCreditsFailed(IronSourceError ironSourceError) {
                Log.i(TAG, "onGetOfferwallCreditsFailed: ");
            }

            // Invoked when the user is about to return to the application after closing the Offerwall.
            @Override
            public void onOfferwallClosed() {
                Log.i(TAG, "onOfferwallClosed: ");
                // This literal name is not among the NativeEvent constants, so the receiving side
                // must listen for exactly this string.
                appActivity.emitEvent("onOfferwallClosed", "");
            }
        });
        IronSource.init(appActivity, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.OFFERWALL);
    }

    public void loadInter() {

    }

    public void loadVideo() {

    }

    public boolean canShowInter() {
        return true;
    }

    public void showInter() {

    }

    public void showVideo() {


    }
}
