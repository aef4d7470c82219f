package com.alsania.graphics;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The nine-patch chunk a decoded .9.png bitmap carries (Res_png_9patch): stretch divisions,
 * region colours and the content padding.
 */
public class NinePatchChunk {
    public final Rect padding = new Rect();
    public int[] xDivs;
    public int[] yDivs;
    public int[] colors;

    /**
     * Reads a chunk as returned by Bitmap.getNinePatchChunk(). Throws IllegalArgumentException
     * when the data is not a serialized chunk.
     */
    public static NinePatchChunk parse(byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException("no nine-patch chunk");
        }
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
        if (buffer.get() == 0) {
            throw new IllegalArgumentException("nine-patch chunk not serialized");
        }
        NinePatchChunk chunk = new NinePatchChunk();
        chunk.xDivs = new int[buffer.get()];
        chunk.yDivs = new int[buffer.get()];
        chunk.colors = new int[buffer.get()];
        if (chunk.xDivs.length == 0 || (chunk.xDivs.length & 1) != 0
                || chunk.yDivs.length == 0 || (chunk.yDivs.length & 1) != 0) {
            throw new IllegalArgumentException("bad nine-patch divisions");
        }
        // xDivsOffset and yDivsOffset
        buffer.getInt();
        buffer.getInt();
        chunk.padding.left = buffer.getInt();
        chunk.padding.right = buffer.getInt();
        chunk.padding.top = buffer.getInt();
        chunk.padding.bottom = buffer.getInt();
        // colorsOffset
        buffer.getInt();
        readInts(chunk.xDivs, buffer);
        readInts(chunk.yDivs, buffer);
        readInts(chunk.colors, buffer);
        return chunk;
    }

    private static void readInts(int[] values, ByteBuffer buffer) {
        for (int i = 0; i < values.length; i++) {
            values[i] = buffer.getInt();
        }
    }
}
