/*
 * Wraps an HttpEntity so its content is read through filterStream, which subclasses implement.
 * getContent keeps one filtered stream for a streaming entity, which can be read only once, and
 * opens a fresh one for each call otherwise. writeTo reads from getContent, copies in 2048-byte
 * chunks, and always closes the input.
 */
package com.alsania.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

abstract class StreamFilterEntity extends HttpEntityWrapper {

    public StreamFilterEntity(final HttpEntity wrappedEntity) {
        super(wrappedEntity);
    }

    /**
     * If filterStream throws, the unfiltered stream is closed before the exception is rethrown, so
     * it is not left open.
     */
    private InputStream openFilteredStream()
            throws IOException {
        InputStream wrappedInstream = wrappedEntity.getContent();
        try {
            return filterStream(wrappedInstream);
        } catch (IOException ex) {
            wrappedInstream.close();
            throw ex;
        }
    }


    /**
     * Filled only for streaming entities, on the first getContent call.
     */
    private InputStream cachedStream;


    @Override
    public InputStream getContent()
            throws IOException {
        // a streaming entity can be read only once, so its filtered stream is reused
        if (wrappedEntity.isStreaming()) {
            if (cachedStream == null) {
                cachedStream = openFilteredStream();
            }
            return cachedStream;
        }

        // A repeatable entity gets a new filtered stream on each call.
        return openFilteredStream();
    }


    @Override
    public void writeTo(final OutputStream outStream)
            throws IOException {
        // A null output is rejected before any content is opened.
        if (outStream == null) {
            throw new IllegalArgumentException
                    ("Output stream may not be null");
        }

        // For a streaming entity this consumes and closes the cached stream, and a later
        // getContent returns that same closed stream.
        InputStream inStream = getContent();
        try {
            byte[] tmp = new byte[2048];
            int    l;
            while ((l = inStream.read(tmp)) != -1) {
                outStream.write(tmp, 0, l);
            }
        } finally {
            inStream.close();
        }
    }


    /**
     * Must return a stream that reads from wrappedStream. If it throws IOException, the caller
     * closes wrappedStream.
     */
    abstract InputStream filterStream(final InputStream wrappedStream)
            throws IOException;
}
