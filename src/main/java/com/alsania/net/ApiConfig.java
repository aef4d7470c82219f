/*
 * Holds the server endpoints as mutable public statics: relative paths that start with "v2/" and
 * PHP script names, plus the response-map keys and status codes. Entries that contain %d or %s are
 * format templates that need an integer or string argument. getChannel works out the distribution
 * channel once, stores it in the static channel field, and returns that stored value on every
 * later call.
 */
package com.alsania.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.alsania.utils.LogUtils;
import com.alsania.utils.Utils;

public class ApiConfig {

    /**
     * A relative path with no host and no leading slash, like every other v2 entry here.
     */
    public static String versionInfoUrl = "v2/homepage/versionInfo";

    public static String rankDefUrl = "v2/homepage/ranks/rankDef";
    public static String rankInfoUrl = "v2/homepage/ranks/rankInfo";

    /**
     * Entries ending in ".php" name server scripts and follow a different naming scheme from the
     * "v2/" paths.
     */
    public static String getInteractUsersScript = "serv_getinteractusers.php";
    public static String getRankDetailScript = "serv_getrankdetail.php";

    public static String verifyAccountScript = "serv_verifyaccount.php";
    public static String checkCodeScript = "serv_check_code.php";
    public static String loginWeiboScript = "serv_loginweibo.php";
    public static String loginQqScript = "serv_loginqq.php";
    public static String loginWeixinScript = "serv_loginweixin.php";
    /**
     * One login script per sign-in method; the renren script is declared separately below.
     */
    public static String loginDypnsScript = "serv_logindypns.php";
    public static String loginCmpScript = "serv_logincmp.php";
    public static String regVisitorScript = "serv_reg_visitor.php";


    public static String loginRenrenScript = "serv_loginrenren.php";

    public static String getActUserInfoScript = "serv_getactuserinfo.php";

    public static String getActCommentScript = "serv_getactcomment.php";

    public static String commentActScript = "serv_commentact.php";

    public static String getActivitiesScript = "serv_getactivities.php";

    /**
     * Poster listing path for rooms.
     */
    public static String postersUrl = "v2/yrooms/posters";

    /**
     * Null until getChannel fills it. Any non-empty value stored here before getChannel runs is
     * returned unchanged, because the resolution block is skipped.
     */
    public static String channel;

    public static String smsPayProductsScript = "serv_smspay_products.php";

    public static String getFriendsScript = "serv_getfriends.php";

    public static String updateFriendshipScript = "serv_updatefriendship.php";

    public static String updatePushSwitchScript = "serv_update_pushswitch.php";
    public static String updateWardSwitchScript = "serv_update_wardswitch.php";

    public static String androidRechargeScript = "serv_android_recharge.php";

    public static String getAndroidRechargeResultScript = "serv_get_androidrecharge_result.php";

    public static String getVipDetailScript = "serv_getvipdetail.php";

    public static String vipExchangeGoldScript = "serv_vip_exchange_gold.php";

    /**
     * The VIP purchase exists both as a script and as a v2 path on the next line.
     */
    public static String buyVipScript = "serv_buy_vip.php";
    public static String buyVipUrl = "v2/mall/buyvip";

    public static String getProfilePropScript = "serv_getprofile_prop.php";

    public static String getAchievementProfileScript = "serv_get_achievement_profile.php";

    public static String getPropsScript = "serv_getprops.php";

    public static String buyPropScript = "serv_buyprop.php";


    public static String buyVehicleUrl = "v2/mall/buyvehicle";
    public static String getPropDetailScript = "serv_getprop_detail.php";

    public static String completeTaskScript = "serv_completetask.php";

    public static String getLetterUsersScript = "serv_getletterusers.php";

    public static String getFamilyPostersScript = "serv_getfamilyposters.php";

    public static String joinFamilyScript = "serv_joinfamily.php";

    public static String editFamilyScript = "serv_editfamily.php";

    public static String getFamilyInfoScript = "serv_getfamilyinfo.php";

    public static String getFamilyMembersScript = "serv_getfamilymembers.php";

    public static String manageFamilyMembersScript = "serv_managefamilymembers.php";

    public static String reportUploadMediaStatusScript = "serv_report_uploadmedia_status.php";

    public static String getActDetailScript = "serv_getactdetail.php";

    public static String applyActScript = "serv_applyact.php";

    public static String getUserGiftsByRankScript = "serv_getusergiftsbyrank.php";

    public static String getActVotersScript = "serv_getactvoters.php";

    public static String updateActIntroScript = "serv_updateactintro.php";

    public static String sysSetupScript = "serv_syssetup.php";

    public static String activateScript = "serv_activate.php";

    public static String getAlbumCommentScript = "serv_getalbumcomment.php";

    public static String commentAlbumScript = "serv_commentalbum.php";

    public static String commentHallScript = "serv_commenthall.php";

    public static String getHallActCommentScript = "serv_gethallactcomment.php";

    public static String manageBlacklistScript = "serv_manageblacklist.php";

    public static String getBlacklistScript = "serv_getblacklist.php";

    public static String userAttentionScript = "serv_user_attention.php";

    public static String userCommentListsScript = "serv_user_comment_lists.php";

    public static String deleteUserCommentScript = "serv_delete_usercomment.php";

    public static String getUserMedalsScript = "serv_getusermedals.php";

    public static String getUserLevelScript = "serv_getuserlevel.php";

    public static String ppcallScript = "serv_ppcall.php";

    public static String checkPpcallScript = "serv_check_ppcall.php";

    public static String ppcallUserDetailScript = "serv_ppcall_userdetail.php";

    public static String ppcallUserSetupScript = "serv_ppcall_usersetup.php";

    public static String ppcallUserListScript = "serv_ppcall_userlist.php";

    public static String dealSysMessageScript = "serv_deal_sysmessage.php";

    public static String getGiftPackagesScript = "serv_get_giftpackages.php";

    public static String getAndroidRechargeListScript = "serv_getandroid_rechargelist.php";

    public static String loginScript = "serv_login.php";

    /**
     * Takes one integer argument through String.format-style %d substitution.
     */
    public static String anonymousUrl = "v2/users/%d/anonymous";

    public static String silentAllUrl = "v2/yrooms/%d/silentall";

    public static String newAndroidProductsUrl = "v2/ypay/products/newAndroid";

    /**
     * The pretty-number paths below cover buying, listing, using and cancelling; none of them is a
     * template.
     */
    public static String prettyNoUrl = "v2/prettyno";

    public static String buyPrettyNoUrl = "v2/prettyno/buyprettyno";
    public static String myPrettyNoUrl = "v2/prettyno/my";
    public static String usePrettyNoUrl = "v2/prettyno/useno";
    public static String cancelPrettyNoUrl = "v2/prettyno/cancelno";
    public static String myIndPrettyNoUrl = "v2/prettyno/my/ind";

    public static String couponsUrl = "v2/users/%d/coupons";

    public static String buyClothesUrl = "v2/users/clothes/buyclothes";
    public static String myClothesUrl = "v2/users/clothes/my/%d";
    public static String useClothesUrl = "v2/users/clothes/useclothes";
    public static String cancelClothesUrl = "v2/users/clothes/cancelclothes";

    public static String deleteSmsVerifySendUrl = "v2/users/delete/smsVerify/send";
    /**
     * These delete paths use %s, so they expect a string argument rather than an integer.
     */
    public static String deleteUserWealthUrl = "v2/users/delete/%s/userWealth";
    public static String deleteUserUrl = "v2/users/delete/%s/delete";

    public static String attackUrl = "v2/yrooms/%d/attack";
    /**
     * Unlike most paths here, this one keeps a trailing slash after the room id.
     */
    public static String yroomUrl = "v2/yrooms/%d/";

    public static String yroomBagUrl = "v2/yrooms/bag";


    public static int statusCodeFirst = 111;

    public static int statusCodeSecond = 112;

    /**
     * statusCodeSuccess and successCode hold the same value, 0, which is the success status that
     * PrettySignActivity compares against as a literal.
     */
    public static int statusCodeSuccess = 0;
    public static int successCode = 0;
    public static int statusCodeNegative = -1122;


    /**
     * Map keys that PrettySignActivity.refresh uses to read the status code and the message from a
     * result map.
     */
    public static String statusCodeKey = "statuscode";
    public static String messageKey = "message";

    public static int errorCodeNeg100 = -100;
    public static int errorCodeNeg10001 = -10001;


    public static String getNearbyScript = "serv_getnearby.php";

    /**
     * Upload paths; the %d variants take one integer argument.
     */
    public static String uploadMsgPicUrl = "v2/image/uploadMsgPic/%d";
    public static String uploadMsgVideoUrl = "v2/image/uploadMsgVideo";
    public static String uploadAvatarUrl = "v2/image/uploadAvatar/%d";
    public static String uploadPhotoUrl1 = "v2/image/uploadPhoto/%d";
    public static String uploadCoverUrl = "v2/image/uploadCover/%d";
    public static String saveUserInfoUrl = "v2/users/extendibleFunction/SAVE_USER_INFO";

    public static String searchUserScript = "serv_searchuser.php";
    public static String bindMobileScript = "serv_bindmobile.php";
    public static String getCodeScript = "serv_getcode.php";
    public static String getNotifScript = "serv_getnotif.php";
    public static String dpUpdateRelationScript = "serv_dp_update_relation.php";
    public static String interactScript = "serv_interact.php";
    public static String recommendGameScript = "serv_recommend_game.php";
    public static String getHallTaskExtScript = "serv_gethalltaskext.php";
    public static String updateLiveStatusScript = "serv_update_livestatus.php";


    public static int reservedIntA = 0;
    public static int reservedIntB = 0;

    public static String receivedGiftsUrl = "v2/users/%d/receivedgifts";
    public static String sendedGiftsUrl = "v2/users/%d/sendedgifts";
    public static String privateMsgStatusUrl = "v2/users/privateMessage/%d/status";
    public static String privateMsgBlockUrl = "v2/users/privateMessage/%d/block";
    public static String rapidLoginScript = "serv_rapidlogin.php";

    public static String salesBuyUrl = "v2/yrooms/sales/buy";
    public static String editPasswordScript = "serv_edit_password.php";
    /**
     * Several "Alt" entries hold exactly the same string as an earlier field: getCodeScript,
     * getFriendsScript, interactScript and updateFriendshipScript.
     */
    public static String getCodeAltScript = "serv_getcode.php";
    public static String regMobileScript = "serv_reg_mobile.php";
    public static String loginMobileScript = "serv_loginmobile.php";
    public static String logoutScript = "serv_logout.php";
    public static String updateProfileScript = "serv_updateprofile.php";
    public static String getProfileScript = "serv_getprofile.php";
    public static String getProfileInfoScript = "serv_getprofile_info.php";

    public static String getAlbumScript = "serv_getalbum.php";

    public static String uploadPhotoScript = "serv_uploadphoto.php";

    public static String getSysGiftsScript = "serv_getsysgifts.php";

    public static String giveGiftsScript = "serv_givegifts.php";

    public static String getFriendsAltScript = "serv_getfriends.php";

    public static String replayBandUrl = "v2/rooms/replay/band";

    public static String interactAltScript = "serv_interact.php";

    public static String updateFriendshipAltScript = "serv_updatefriendship.php";

    public static String getSysProductsScript = "serv_getsysproducts.php";

    public static String orderScript = "serv_order.php";


    /**
     * Takes an integer and then a string, in that order.
     */
    public static String fansRankUrl = "v2/users/%d/fansrank/%s";
    public static String userRankInfoUrl = "v2/users/%d/rankinfo";
    public static String hiddenRankUrl = "v2/yrooms/%d/hiddenrank";

    public static String getProfileAchieveScript = "serv_getprofile_achieve.php";

    public static String getFamilyBoardScript = "serv_getfamilyboard.php";

    public static String searchFamilyScript = "serv_searchfamily.php";

    public static String checkMyFamilyScript = "serv_checkmyfamily.php";

    public static String getFamilyApplyInfoScript = "serv_getfamilyapplyinfo.php";

    public static String deleteFamilyApplyInfoScript = "serv_deletefamilyapplyinfo.php";

    /**
     * Same value as getActCommentScript; commentActAltScript below likewise repeats
     * commentActScript.
     */
    public static String getActCommentListScript = "serv_getactcomment.php";

    public static String commentActAltScript = "serv_commentact.php";


    public static String getHotScript = "serv_gethot.php";

    /**
     * The v2 counterpart of orderScript.
     */
    public static String orderUrl = "v2/ypay/order";

    /**
     * Builds myChannel as "s40202" plus the version name without dots plus "999900", so version
     * 1.2.3 gives "s40202123999900". A decoded packaged channel is kept only if it matches
     * myChannel once the last six characters are dropped from each. For example, "s40202123000123"
     * is kept for version 1.2.3, while "s40202122000123" is replaced. Because myChannel always
     * contains the literal parts, the isEmpty check on it always passes.
     */
    public static String getChannel(Context context) {
        // Uses getPackageInfo and its versionName without checking either for null.
        String myChannel = "s40202" + Utils.getPackageInfo(context).versionName.replaceAll("[.]", "") + "999900";
        if (TextUtils.isEmpty(channel)) {
            String ss = Utils.getEncodedChannel(context);
            if (!TextUtils.isEmpty(ss)) {
                String dChannel = null;
                // Decodes with the platform default charset. Malformed Base64 makes Base64.decode
                // throw IllegalArgumentException, which is not caught here.
                dChannel = new String(Base64.decode(ss, Base64.DEFAULT));
                channel = dChannel;
                LogUtils.logDebug("channel", ss);
                LogUtils.logDebug("channel", channel);
            }
            // the packaged channel is kept only when it matches this build apart from its last six characters
            if (TextUtils.isEmpty(channel)) {
                channel = myChannel;
            } else if (!TextUtils.isEmpty(myChannel) && channel.length() > 6 && myChannel.length() > 6) {
                String a1 = channel.subSequence(0, channel.length() - 6).toString();
                String b1 = myChannel.subSequence(0, myChannel.length() - 6).toString();
                // If either string is six characters or shorter, the else branch below switches to
                // myChannel instead of comparing.
                if (!a1.equals(b1)) {
                    channel = myChannel;
                }
            } else {
                channel = myChannel;
            }
        }

        // Later calls reach this line directly, because channel is no longer empty.
        LogUtils.logDebug("channel", channel);
        return channel;
    }

    /**
     * Payment channel paths for the two app payment providers.
     */
    public static String weixinAppChannelUrl = "v2/pay/weixin/app/channel";

    public static String alipayAppChannelUrl = "v2/pay/alipay/app/channel";
}
