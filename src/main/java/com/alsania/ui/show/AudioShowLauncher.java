/*
 * Fetches a voice room's initial data from the v2/yrooms/{id}/initialRooms endpoint and, on
 * success, opens AudioShowActivity with the response copied into intent extras. The public entry
 * points either run their own request (enterRoom) or route to one of two private request builders
 * after guard checks. The static inProgress flag is shared by all three request paths, so only one
 * room request runs at a time. Failures end in a toast or in a dialog shown on the current
 * AudioShowActivity.
 */
package com.alsania.ui.show;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mifeng.ui.R;
import com.alsania.http.HttpRequest2;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.request.RequestOptions;
import com.alsania.http.RequestParams;
import com.alsania.resource.ResourceManager;
import com.alsania.show.bean.RoomInfo;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 语音房间的启动类。
 */
public class AudioShowLauncher {

    /**
     * Set just before a request is sent and cleared first thing in its callback. A second call
     * made while a request is pending returns without doing anything.
     */
    private static boolean inProgress = false;

    /**
     * Push-side entry point: it sets pushOrpull to true, always fixes halfOrFull to false, and
     * carries a quality value instead of bigAvatar or replay_id.
     */
    public static void enterRoom(final Context context, final int roomId, final String quality) {
        // Unlike startRoomActivity and openRoom, this path has no roomId == 0 check, so id 0 is
        // still requested.
        if (inProgress) {
            return;
        }
        inProgress = true;
        RequestParams params = new RequestParams();
        RequestOptions options = new RequestOptions(1);
        String url = HttpRequest2.buildUrl(String.format("v2/yrooms/%d/initialRooms", roomId), 1);
        HttpRequest2 request = new HttpRequest2(url, params, options, context);
        request.execute(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 httpRequest, Object response) {
                // Cleared before the response is inspected, so later calls are unblocked even when
                // the response is not a JSONObject and nothing is launched or shown.
                inProgress = false;
                Intent intent = new Intent(context, AudioShowActivity.class);
                intent.putExtra("pushOrpull", true);
                intent.putExtra("roomid", roomId);
                if (response instanceof JSONObject) {
                    JSONObject json = (JSONObject) response;
                    int statusCode = json.optInt("statuscode");
                    String message = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    // optInt returns 0 when statuscode is absent, so a response with a data object
                    // and no statuscode takes the success branch.
                    if (statusCode == 0 && data != null) {
                        JSONArray playBox = data.optJSONArray("playBoxCodes");
                        JSONArray gict = data.optJSONArray("treasureBoxes");
                        String media_url_app = data.optString("media_url_app");
                        RoomInfo roomInfo = RoomInfo.jsonToBean(json.optJSONObject("data").toString());
                        // With new authentication enabled, the server's param_quality overrides
                        // the caller's quality. Otherwise the caller's value is used, and null
                        // becomes an empty string.
                        if (ResourceManager.getNewAuthenticationEnable()) {
                            String paramQuality = data.optString("param_quality");
                            intent.putExtra("quality", paramQuality);
                        } else {
                            intent.putExtra("quality", quality != null ? quality : "");
                        }
                        intent.putExtra("l_avatar", data.optString("l_avatar"));
                        intent.putExtra("media_url", media_url_app);
                        intent.putExtra("halfOrFull", false);
                        String shall_serv_ip = data.optString("shall_serv_ip");
                        String shall_serv_port = data.optString("shall_serv_port");
                        intent.putExtra("shall_serv_ip", shall_serv_ip);
                        intent.putExtra("shall_serv_port", shall_serv_port);
                        // The box arrays are passed as JSON text and only when present, so the
                        // activity has to cope with these extras being missing.
                        if (playBox != null) {
                            intent.putExtra("playBoxCodes", playBox.toString());
                        }
                        if (gict != null) {
                            intent.putExtra("treasureBoxes", gict.toString());
                        }
                        if (roomInfo != null) {
                            intent.putExtra("roomInfo", roomInfo);
                        }
                        context.startActivity(intent);
                    } else if (statusCode == -4117) {
                        showConnectErrorDialog(context, json.optString("message"));
                    } else {
                        // An empty or missing message falls back to the generic cannot-connect
                        // string, so the user always sees some text.
                        if (TextUtils.isEmpty(message)) {
                            message = Utils.getResString(R.string.dialog_text_can_not_connect_serv);
                        }
                        // Inside a running room, the error closes that room through a dialog.
                        // Anywhere else it is only a toast.
                        if (context instanceof AudioShowActivity) {
                            showFinishDialog((AudioShowActivity) context, message);
                        } else {
                            Utils.showToast(message);
                        }
                    }
                }
            }
        });
    }

    /**
     * Delegates with startType 0 and hidden false.
     */
    public static void enterRoomWithAvatar(Context context, int roomId, String bigAvatar) {
        enterRoomFull(context, roomId, 0, false, bigAvatar, false);
    }

    /**
     * Delegates with an empty avatar and no startType. hidden adds FLAG_ACTIVITY_NEW_TASK, which
     * lets a non-Activity context start the room.
     */
    public static void enterRoomNewTask(Context context, int roomId, boolean hidden) {
        enterRoomFull(context, roomId, 0, false, "", hidden);
    }

    public static void enterRoomWithType(Context context, int roomId, int startType, String bigAvatar) {
        enterRoomFull(context, roomId, startType, false, bigAvatar, false);
    }

    /**
     * Does nothing while Utils.isBusy() reports true, or while the caller is an AudioShowActivity
     * in audioMode. Otherwise it uses startRoomActivity so that contextMap reaches the room.
     */
    public static void enterRoomWithContext(Context context, int roomId, int startType,
                                            String bigAvatar, HashMap<String, String> contextMap) {
        boolean busy = Utils.isBusy();
        if (!busy) {
            if (context instanceof AudioShowActivity && ((AudioShowActivity) context).audioMode) {
                return;
            }
            startRoomActivity(context, roomId, startType, false, bigAvatar, false, contextMap);
        }
    }

    public static void enterRoomFull(Context context, int roomId, int startType,
                                           boolean flag, String bigAvatar, boolean hidden) {
        // An AudioShowActivity that is already in audioMode ignores requests to enter another
        // room.
        if (context instanceof AudioShowActivity && ((AudioShowActivity) context).audioMode) {
            return;
        }
        openRoom(context, roomId, startType, flag, bigAvatar, hidden);
    }

    private static void startRoomActivity(final Context context,
                                          final int roomId, final int startType, boolean flag, final String bigAvatar, final boolean hidden,
                                          final HashMap<String, String> contextMap) {
        // The busy check runs before the roomId check. Both return before inProgress is set, so a
        // rejected call never leaves the flag stuck.
        if (inProgress) {
            return;
        }
        if (roomId == 0) {
            return;
        }
        inProgress = true;
        RequestParams params = new RequestParams();
        RequestOptions options = new RequestOptions(1);
        String url = HttpRequest2.buildUrl(String.format("v2/yrooms/%d/initialRooms", roomId), 1);
        HttpRequest2 request = new HttpRequest2(url, params, options, context);
        request.execute(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 httpRequest, Object response) {
                inProgress = false;
                Intent intent = new Intent(context, AudioShowActivity.class);
                if (hidden) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.putExtra("pushOrpull", false);
                intent.putExtra("roomid", roomId);
                intent.putExtra("bigAvatar", bigAvatar);
                intent.putExtra("replay_id", startType);
                // contextMap is the only extra that sets this path apart from openRoom. A null map
                // is stored as a null extra.
                intent.putExtra("contextMap", contextMap);
                if (response instanceof JSONObject) {
                    JSONObject json = (JSONObject) response;
                    int statusCode = json.optInt("statuscode");
                    JSONObject data = json.optJSONObject("data");
                    String message = json.optString("message");
                    if (statusCode == 0 && data != null) {
                        String media_url_app = data.optString("media_url_app");
                        int live_status = data.optInt("live_status");
                        String dataJson = data.optString("dataJson");
                        JSONArray playBoxCodes = data.optJSONArray("playBoxCodes");
                        JSONArray treasureBoxes = data.optJSONArray("treasureBoxes");
                        RoomInfo roomInfo = RoomInfo.jsonToBean(json.optJSONObject("data").toString());
                        String shall_serv_ip = data.optString("shall_serv_ip");
                        String shall_serv_port = data.optString("shall_serv_port");
                        intent.putExtra("shall_serv_ip", shall_serv_ip);
                        intent.putExtra("shall_serv_port", shall_serv_port);
                        intent.putExtra("media_url", media_url_app);
                        intent.putExtra("live_status", live_status);
                        // optString gives an empty string when dataJson is missing, so equals
                        // never throws. Only the exact value half_screen yields true.
                        intent.putExtra("halfOrFull", dataJson.equals("half_screen"));
                        if (playBoxCodes != null) {
                            intent.putExtra("playBoxCodes", playBoxCodes.toString());
                        }
                        if (treasureBoxes != null) {
                            intent.putExtra("treasureBoxes", treasureBoxes.toString());
                        }
                        if (roomInfo != null) {
                            intent.putExtra("roomInfo", roomInfo);
                        }
                        context.startActivity(intent);
                    } else {
                        // Unlike openRoom, a failure here is only a toast with the raw server
                        // message, which may be empty.
                        Utils.showToast(message);
                    }
                }
            }
        });
    }

    /**
     * Same request and success handling as startRoomActivity, without contextMap. On failure it
     * uses the same fallback message and dialog-or-toast choice as enterRoom.
     */
    private static void openRoom(final Context context,
                                  final int roomId, final int startType, boolean flag, final String bigAvatar, final boolean hidden) {
        if (inProgress) {
            return;
        }
        if (roomId == 0) {
            return;
        }
        inProgress = true;
        RequestParams params = new RequestParams();
        RequestOptions options = new RequestOptions(1);
        String url = HttpRequest2.buildUrl(String.format("v2/yrooms/%d/initialRooms", roomId), 1);
        HttpRequest2 request = new HttpRequest2(url, params, options, context);
        request.execute(new OnRequestFinishListener() {
            @Override
            public void onRequestFinish(HttpRequest2 httpRequest, Object response) {
                inProgress = false;
                final Intent intent = new Intent(context, AudioShowActivity.class);
                if (hidden) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.putExtra("pushOrpull", false);
                intent.putExtra("roomid", roomId);
                intent.putExtra("bigAvatar", bigAvatar);
                intent.putExtra("replay_id", startType);
                if (response instanceof JSONObject) {
                    JSONObject json = (JSONObject) response;
                    int statusCode = json.optInt("statuscode");
                    String message = json.optString("message");
                    JSONObject data = json.optJSONObject("data");
                    if (statusCode == 0 && data != null) {
                        String media_url_app = data.optString("media_url_app");
                        int live_status = data.optInt("live_status");
                        String dataJson = data.optString("dataJson");
                        JSONArray playBoxCodes = data.optJSONArray("playBoxCodes");
                        JSONArray treasureBoxes = data.optJSONArray("treasureBoxes");
                        RoomInfo roomInfo = RoomInfo.jsonToBean(json.optJSONObject("data").toString());
                        String shall_serv_ip = data.optString("shall_serv_ip");
                        String shall_serv_port = data.optString("shall_serv_port");
                        intent.putExtra("shall_serv_ip", shall_serv_ip);
                        intent.putExtra("shall_serv_port", shall_serv_port);
                        intent.putExtra("media_url", media_url_app);
                        intent.putExtra("live_status", live_status);
                        intent.putExtra("halfOrFull", dataJson.equals("half_screen"));
                        if (playBoxCodes != null) {
                            intent.putExtra("playBoxCodes", playBoxCodes.toString());
                        }
                        if (treasureBoxes != null) {
                            intent.putExtra("treasureBoxes", treasureBoxes.toString());
                        }
                        if (roomInfo != null) {
                            intent.putExtra("roomInfo", roomInfo);
                        }
                        context.startActivity(intent);
                    } else {
                        // Example: a status of 1 with no message shows the cannot-connect string.
                        // It appears as a closing dialog when the caller is an AudioShowActivity,
                        // and as a toast otherwise.
                        if (TextUtils.isEmpty(message)) {
                            message = Utils.getResString(R.string.dialog_text_can_not_connect_serv);
                        }
                        if (context instanceof AudioShowActivity) {
                            showFinishDialog((AudioShowActivity) context, message);
                        } else {
                            Utils.showToast(message);
                        }
                    }
                }
            }
        });
    }

    private static void showConnectErrorDialog(final Context context, final String msg) {
        // Utils.showDialog is only reached with an Activity context. An application or service
        // context makes this a silent no-op.
        if (!(context instanceof Activity)) {
            return;
        }

        Utils.showDialog(context, null, msg, null, 0,
                Utils.getResString(R.string.positive), Utils.getResColor(R.color.custom_dialog_positive), null, true);
    }

    /**
     * Shows a dialog whose confirm button closes the room activity. The dialog is not cancelable,
     * so the user must confirm.
     */
    private static void showFinishDialog(final AudioShowActivity activity, String desc) {
        // Skips the dialog when the activity is already finishing.
        if (activity.isFinishing()) {
            return;
        }
        Utils.showDialog(activity,
                Utils.getResString(R.string.prompt), desc, null, 0,
                Utils.getResString(R.string.positive),
                activity.getResources().getColor(R.color.custom_dialog_positive),
                new UserActionListener() {
                    @Override
                    public void userAction(boolean isOK) {
                        activity.finish();
                    }
                }, false);
        // The show timer task is cancelled as soon as the dialog is shown, not when the user
        // confirms it.
        if (activity.getShowTimerTask() != null)
            activity.getShowTimerTask().cancel();
    }
}
