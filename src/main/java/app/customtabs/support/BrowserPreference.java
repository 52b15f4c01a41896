package app.customtabs.support;

import com.fenreria.sdk.core.net.http.MD5;

import java.security.DigestException;
import java.util.Map;
import java.util.TreeMap;

/**
 * The Custom Tabs browser chosen for this process, and the request signature.
 */
public class BrowserPreference {
    public static String preferredPackage;

    /**
     * MD5 hex of the parameters sorted by key as "k1=v1&k2=v2"; a null value counts as empty.
     */
    public static String sign(Map<String, String> params) throws DigestException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        String signature = MD5.compute(builder.toString());
        if (signature == null) {
            throw new DigestException("MD5 not available");
        }
        return signature;
    }
}
