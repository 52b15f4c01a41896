/*
 * Supplies settings for stats uploads. Only the request headers and the process name carry real
 * values; the other hooks return null or false. The headers depend on the registration response
 * held by the initializer's RegistrationManager, so events sent before registration completes get
 * an empty header map.
 */
package app.sdk.internal;

import com.fenreria.sdk.core.FenreRiaSdk;
import com.fenreria.sdk.core.bean.RegisterResponse;
import com.fenreria.sdk.core.net.http.MD5;
import com.fenreria.sdk.core.stat.StatsEvent;
import com.fenreria.sdk.core.stat.StatsHelper;

import java.util.HashMap;
import java.util.Map;

public class StatsConfigProvider implements StatsHelper.StatsConfig {
    public final SdkInitializer initializer;

    public StatsConfigProvider(SdkInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public String requestUrl(String action) {
        return null;
    }

    @Override
    public Map<String, String> requestHeaders(String eventString) {
        Map<String, String> headers = new HashMap<String, String>();
        RegisterResponse response = initializer.registrar.response;
        String signature = null;
        if(response != null) {
            // MD5.compute is applied to the event string followed by the response's log key. The
            // result is lowercased and sent as the sign header.
            signature = MD5.compute(eventString + response.getEasyLogKey());
            if (signature != null) {
                headers.put("sign", signature.toLowerCase());
            }
        }
        return headers;
    }

    @Override
    public Map<String, Object> getExtraParams() {
        return null;
    }

    @Override
    public boolean needUploadLog(StatsEvent event) {
        return false;
    }

    @Override
    public String getSource() {
        return null;
    }

    @Override
    public String getProcessName() {
        return FenreRiaSdk.getInstance().getAppProcessName();
    }
}
