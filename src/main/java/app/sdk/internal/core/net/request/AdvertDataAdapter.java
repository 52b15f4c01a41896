/*
 * Gson deserializer for AdvertData. It picks the advert's concrete class from its "type" field,
 * then fills the advert's ad object by looking up "style_id" in a fixed table of rewarded-video
 * classes. A second Gson, built with only an underscore naming policy, reads the fields in both
 * steps.
 */
package app.sdk.internal.core.net.request;

import com.fenreria.sdk.core.bean.AdvertData;
import com.fenreria.sdk.core.bean.SspAdvert;
import com.fenreria.sdk.core.bean.asset.AdObject;
import com.fenreria.sdk.core.bean.asset.RewardedVideo1AdObject;
import com.fenreria.sdk.core.bean.asset.RewardedVideo2AdObject;
import com.fenreria.sdk.core.bean.asset.RewardedVideo3AdObject;
import com.fenreria.sdk.core.bean.asset.RewardedVideo4AdObject;
import com.fenreria.sdk.core.bean.asset.RewardedVideoAdObject;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads an advert as SspAdvert when its type is "ssp", and its "ad_object" as the class its
 * "style_id" names. An unknown style leaves the ad object null.
 */
public class AdvertDataAdapter implements JsonDeserializer<AdvertData> {
    /**
     * Maps each style id to the AdObject subclass its ad object is read as; there are five styles,
     * all rewarded video.
     */
    public static final Map<String, Class<? extends AdObject>> AD_OBJECT_CLASSES = new HashMap<>();

    static {
        AD_OBJECT_CLASSES.put("rewarded_video", RewardedVideoAdObject.class);
        AD_OBJECT_CLASSES.put("rewarded_video_1", RewardedVideo1AdObject.class);
        AD_OBJECT_CLASSES.put("rewarded_video_2", RewardedVideo2AdObject.class);
        AD_OBJECT_CLASSES.put("rewarded_video_3", RewardedVideo3AdObject.class);
        AD_OBJECT_CLASSES.put("rewarded_video_4", RewardedVideo4AdObject.class);
    }

    // Without this adapter, so reading the fields does not come back here.
    public static final Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    @Override
    public AdvertData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // A non-object element, such as JSON null, yields a null advert rather than an exception.
        if (!json.isJsonObject()) {
            return null;
        }
        JsonObject object = json.getAsJsonObject();
        // A missing "type" counts as not ssp, and a JSON null "type" makes getAsString throw.
        boolean ssp = object.has("type") && "ssp".equals(object.get("type").getAsString());
        // An advert of type "ssp" becomes SspAdvert; every other type, missing included, becomes
        // plain AdvertData.
        AdvertData advert = gson.fromJson(object, ssp ? SspAdvert.class : AdvertData.class);
        // styleId is filled from "style_id" through the lower-case-with-underscores policy; a null
        // or unlisted style id gets null from the map, so no ad object is set.
        Class<? extends AdObject> adObjectClass = AD_OBJECT_CLASSES.get(advert.getStyleId());
        if (adObjectClass != null && object.has("ad_object")) {
            // The first fromJson skipped the transient adObject, so it is set here; for example
            // style_id "rewarded_video_2" reads "ad_object" as RewardedVideo2AdObject.
            advert.setAdObject(gson.fromJson(object.get("ad_object"), adObjectClass));
        }
        return advert;
    }
}
