/*
 * Ad object of the rewarded video styles, holding its video and countdown; it counts as valid when
 * a video is present, whether or not the countdown is.
 */
package com.fenreria.sdk.core.bean.asset;

public class RewardedVideoAdObject extends AdObject {
    private AdAsset.Video video;
    private AdAsset.TimeCount timeCount;

    public AdAsset.Video getVideo() {
        return video;
    }

    public AdAsset.TimeCount getTimeCount() {
        return timeCount;
    }

    @Override
    public boolean isStructAvalid() {
        return video != null;
    }
}
