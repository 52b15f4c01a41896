/*
 * Operations each ad wrapper provides: initialise with the activity, then load and show
 * interstitial or rewarded ads.
 */
package org.cocos2dx.javascript.ads;

import org.cocos2dx.javascript.AppActivity;

public interface AdInterface {
    void init(AppActivity activity);//初始化

    void loadInter();//请求插屏

    void loadVideo();//请求激励视频

    boolean canShowInter();

    void showInter();//显示插屏

    void showVideo();//显示激励视频
}
