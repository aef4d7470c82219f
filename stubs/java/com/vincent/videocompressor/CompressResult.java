// Stand-in for the video compressor's result (com.vincent.videocompressor, not served): the file to
// send and whether it is a compressed copy (a temporary file the caller may delete).
package com.vincent.videocompressor;

public class CompressResult {
    public final String path;
    public final boolean compressed;

    public CompressResult(String path, boolean compressed) {
        this.path = path;
        this.compressed = compressed;
    }
}
