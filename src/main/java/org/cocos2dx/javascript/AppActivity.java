package org.cocos2dx.javascript;

import android.os.Bundle;

import com.fenreria.sdk.core.FenreRiaSdk;
import com.fenreria.sdk.core.SdkConfiguration;

import org.cocos2dx.javascript.ads.AdFenreria;
import org.cocos2dx.javascript.ads.AdIron;
import org.cocos2dx.javascript.ads.AdLovinMax;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

import java.util.concurrent.FutureTask;

/**
 * The game's activity: starts the FenreRia SDK and the ad providers, carries their events to the
 * game script, and offers the script static calls into the providers.
 */
public class AppActivity extends Cocos2dxActivity {
    public static AppActivity app;

    public AdFenreria adFenreria;
    public AdIron adIron;
    public AdLovinMax adLovinMax;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = this;
        FenreRiaSdk.initialize(getApplication(),
                new SdkConfiguration("YOUR_FENRERIA_APP_KEY", "YOUR_FENRERIA_APP_SECRET"), null);
        adFenreria = new AdFenreria();
        adFenreria.init(this);
        adIron = new AdIron();
        adIron.init(this);
        adLovinMax = new AdLovinMax();
        adLovinMax.init(this);
    }

    /**
     * Emits the event with its data to the game script, on the GL thread.
     */
    public void emitEvent(String event, String data) {
        final String script = "cc.game.emit(" + JSONObject.quote(event) + ", " + JSONObject.quote(data) + ");";
        runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(script));
    }

    // Called by the game script through the engine's bridge.

    public static void showFenreriaVideo() {
        app.runOnUiThread(() -> app.adFenreria.showVideo());
    }

    public static void showMaxVideo() {
        app.runOnUiThread(() -> app.adLovinMax.showVideo());
    }

    public static void showMaxInter() {
        app.runOnUiThread(() -> app.adLovinMax.showInter());
    }

    public static boolean canShowMaxInter() {
        FutureTask<Boolean> task = new FutureTask<>(() -> app.adLovinMax.canShowInter());
        app.runOnUiThread(task);
        try {
            return task.get();
        } catch (Exception e) {
            return false;
        }
    }

    public static void showAdDebug() {
        app.runOnUiThread(() -> app.adLovinMax.showAdDebug());
    }
}
