package org.cocos2dx.javascript;

/**
 * Each value is the event name passed to AppActivity.emitEvent, so the receiving side has to match
 * it exactly as written. Renaming a field is harmless, but changing a value silently stops
 * delivery. Note that "fenreria_reward_ad_notloaded" has no underscore between "not" and "loaded".
 */
public class NativeEvent {
    //AD
    public static String PlayAdNotLoaded = "play_ad_not_loaded";
    public static String PlayAdSuccess = "play_ad_success";
    public static String PlayAdClosed = "play_ad_closed";
    public static String PlayAdError = "play_ad_error";
    public static String PlayAdStart = "play_ad_start";

    public static String PlayInterstitialAdNotLoaded = "play_interstitial_ad_not_loaded";
    public static String PlayInterstitialAdStart = "play_interstitial_ad_start";
    public static String PlayInterstitialAdSuccess = "play_interstitial_ad_success";
    public static String PlayInterstitialAdError = "play_interstitial_ad_error";

    public static String FenreriaRewardADCompleted = "fenreria_reward_ad_completed";
    public static String FenreriaRewardADClosed = "fenreria_reward_ad_closed";
    public static String FenreriaRewardADError = "fenreria_reward_ad_error";
    public static String FenreriaRewardADNotLoaded = "fenreria_reward_ad_notloaded";

    // PAY
    public static String PaySuccess = "pay_success";
    public static String PayError = "pay_error";
    public static String PayCancel = "pay_cancel";

    public static String ConsumeSuccess = "consume_success";
    public static String ConsumeError = "consume_error";
    public static String ConsumeCancel = "consume_cancel";

    public static String PayReport = "pay_report";

    // share
    public static String ShareSuccess = "share_success";
    public static String ShareError = "share_error";
    public static String ShareCancel = "share_cancel";

    // login
    public static String LoginSuccess = "login_success";
    public static String LoginError = "login_error";
    public static String LoginCancel = "login_cancel";

    public static String GameRequestSuccess = "game_request_success";
    public static String GameRequestError = "game_request_error";
    public static String GameRequestCancel = "game_request_cancel";
}
