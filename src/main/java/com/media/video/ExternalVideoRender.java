/*
 * Buffers frames delivered by the streaming SDK's external render callback for a renderer that
 * polls takeFrame. enable turns on SDK external rendering for one stream. start and stop gate both
 * the callback and takeFrame through the enabled flag, and stop also disables SDK rendering and
 * drops queued frames. The queue and lastFrame are only touched while holding the frameQueue lock,
 * because the callback and the reader can run on different threads.
 */
package com.media.video;

import android.annotation.TargetApi;
import android.os.Build;

import com.zego.zegoavkit2.entities.VideoFrame;
import com.zego.zegoavkit2.enums.VideoPixelFormat;
import com.zego.zegoavkit2.videorender.IZegoVideoRenderCallback;
import com.zego.zegoavkit2.videorender.ZegoExternalVideoRender;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 将外部渲染回调收到的帧放入队列，供渲染时取出。
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class ExternalVideoRender implements IZegoVideoRenderCallback {

    private String streamId;
    private ArrayList<VideoFrame> frameQueue = new ArrayList<>();
    private boolean enabled;
    private VideoFrame lastFrame;

    public void enable(String streamId) {
        this.streamId = streamId;
        ZegoExternalVideoRender.enableVideoRender(true, streamId);
    }

    /**
     * Returns the oldest queued frame, or repeats the last one taken when the queue is empty, so a
     * reader polling faster than frames arrive keeps an image. It returns null when disabled or
     * before any frame arrives.
     */
    public VideoFrame takeFrame() {
        if (enabled) {
            synchronized (frameQueue) {
                if (frameQueue.size() > 0) {
                    lastFrame = frameQueue.remove(0);
                }
                return lastFrame;
            }
        }
        return null;
    }

    public void start() {
        enabled = true;
    }

    public void stop() {
        enabled = false;
        ZegoExternalVideoRender.enableVideoRender(false, streamId);
        synchronized (frameQueue) {
            frameQueue.clear();
            lastFrame = null;
        }
    }

    @Override
    public void setFlipMode(String streamID, int mode) {

    }

    @Override
    public void setRotation(String streamID, int rotation) {

    }

    @Override
    public void onVideoRenderCallback(VideoFrame frame, VideoPixelFormat format, String streamID) {
        if (enabled) {
            synchronized (frameQueue) {
                // A new frame is dropped once more than five are waiting, so the queue holds at
                // most six.
                if (frameQueue.size() > 5) {
                    return;//丢弃
                }
                if (frame != null) {
                    // Rows are repacked only when a stride is given and differs from width*4
                    // bytes; for example, width 100 with stride 416 leaves 16 padding bytes per
                    // row.
                    if (frame != null && frame.strides[0] != 0 && frame.strides[0] != frame.width * 4) {
                        try {
                            ByteBuffer byteBuffer = frame.byteBuffers[0];
                            if (byteBuffer != null) {// 去掉行填充，仅保留有效数据
                                byte[] bytes = new byte[byteBuffer.remaining()];
                                byteBuffer.get(bytes, 0, bytes.length);
                                // The row count comes from the buffer length: 41600 bytes at
                                // stride 416 gives 100 rows, each copied as 400 bytes into a
                                // tightly packed array.
                                int nHeight = bytes.length / frame.strides[0];
                                byte[] bytes2 = new byte[frame.width * nHeight * 4];
                                for (int i = 0; i < nHeight; i++) {
                                    System.arraycopy(bytes, i * frame.strides[0], bytes2, i * frame.width * 4, frame.width * 4);
                                }
                                ByteBuffer byteBuffer1 = ByteBuffer.wrap(bytes2);
                                frame.byteBuffers[0] = byteBuffer1;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // A null frame is still queued, so takeFrame can return null even while enabled.
                frameQueue.add(frame);
            }
        }
    }
}
