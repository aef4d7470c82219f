/*
 * Uploads one item per intent on the IntentService worker thread and blocks that thread until the
 * result arrives. onHandleIntent copies the extras into a request map and registers this service
 * as a ResponseListener. It then sends the request tagged with its own simple class name, which is
 * how the RequestDispatcher handler finds it again. onUploadResult then runs on that handler's
 * thread, shows a toast, broadcasts the result and wakes the worker through notifyFinished.
 */
package com.alsania.service;

import android.app.IntentService;
import android.content.Intent;

import com.mifeng.ui.R;
import com.alsania.data.AlbumPhoto;
import com.alsania.data.MediaItem;
import com.alsania.net.ApiConfig;
import com.alsania.utils.Utils;

import java.util.HashMap;

public class UploadService extends IntentService implements ResponseListener {
    private int albumId;
    private String photoPath;
    private AlbumPhoto photo;
    private MediaItem mediaInfo;
    private String note;
    /**
     * Handshake flag between the worker waiting in onHandleIntent and the callback thread. It is
     * set to true only while the lock on this service is held.
     */
    private volatile boolean finished;

    public UploadService() {
        super("upload_service");
    }

    @Override
    public void onUploadResult(Object... params) {
        // The service unregisters first so this instance receives no later results.
        RequestDispatcher.removeListener(this);
        // The entries arrive in the dispatcher's order: what, then the result map, then arg1.
        int what = (Integer) params[0];
        HashMap<String, Object> items = (HashMap<String, Object>) params[1];
        if (items != null) {
            int status = (Integer) items.get(ApiConfig.statusCodeKey);
            String message = (String) items.get(ApiConfig.messageKey);
            switch (what) {
                case 1005:
                    if (status == 0) {
                        Utils.showToast(UploadService.this, R.string.put_success);
                        photo = (AlbumPhoto) items.get("photo");
                        // With albumId 0 a plain action with no extra is broadcast; any other
                        // album gets "activity_notify" carrying the photo.
                        if (albumId == 0) {
                            sendBroadcast(new Intent("com.alsania.updata"));
                        } else
                            sendBroadcast(new Intent("activity_notify").putExtra("photo", photo));
                    } else {
                        Utils.showToast(UploadService.this, message);
                    }
                    notifyFinished();
                    break;
                case 10096:
                    if (status == 0) {
                        Utils.showToast(UploadService.this, R.string.put_success);
                        mediaInfo = (MediaItem) items.get("MediaInfo");
                        // For media results, a broadcast is sent only when albumId is non-zero.
                        if (albumId != 0) {
                            sendBroadcast(new Intent("com.alsania.updata.activity").putExtra("MediaInfo", mediaInfo));
                        }
                    } else {
                        Utils.showToast(UploadService.this, message);
                    }
                    notifyFinished();
                    break;
                // Other codes return without signalling, so this call does not wake the worker.
                default:
                    break;
            }

        } else {
            // A null map still wakes the worker.
            notifyFinished();
        }

    }

    /**
     * The flag is set before notify while the lock is held, so a worker that checks the flag in
     * its loop cannot miss the signal.
     */
    private void notifyFinished() {
        synchronized (this) {
            finished = true;
            this.notify();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();

        albumId = intent.getExtras().getInt("aid");
        String tags = intent.getExtras().getString("tags");
        note = intent.getExtras().getString("note");
        photoPath = intent.getExtras().getString("phontPath");
        int duration = intent.getExtras().getInt("duration");

        int requestCode = 0;
        String key = "";
        String audiopath = "";

        // Only the audio action sets request code 1005 and the "audiopath" key. Any other action
        // leaves requestCode at 0 and key empty.
        if (action.equals("com.alsania.upload.AUDIO")) {
            audiopath = intent.getExtras().getString("audiopath");
            key = "audiopath";
            requestCode = 1005;
        }

        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("aid", albumId);
        params.put("tags", tags);
        params.put("note", note);
        params.put(key, audiopath);
        params.put("duration", duration);
        params.put("imagePath", photoPath);

        TaskRequest request = new TaskRequest(requestCode, params);
        // The flag is reset before registering and sending. A result that arrives before the wait
        // below therefore leaves finished true, and the loop skips waiting.
        finished = false;
        RequestDispatcher.addListener(UploadService.this);
        RequestDispatcher.sendRequestWithActivityName(request, UploadService.this);

        // block the worker thread until the result callback arrives
        synchronized (this) {
            try {
                // The loop rechecks the flag after each wakeup. An interrupt ends the wait early,
                // and the method returns even if no result came.
                while (!finished) {
                    this.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
