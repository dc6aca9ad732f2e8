/*
 * Gives Fresco's image pipeline byte buffers backed by ordinary Java arrays instead of pooled
 * native memory. Input from a stream is copied through the shared PooledByteStreams into an
 * Output, whose ByteArrayOutputStream grows as needed. toByteBuffer then fixes the collected bytes
 * as a Buffer. Each Buffer owns its own array, so no pool is involved, and close only marks it;
 * size and reads after close throw.
 */
package com.elrotro.appstore.pb.base;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferFactory;
import com.facebook.common.memory.PooledByteBufferOutputStream;
import com.facebook.common.memory.PooledByteStreams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Fresco keeps fetched image bytes in native memory (NativeMemoryChunk, libimagepipeline.so), which
 * a device has and this host's JVM hasn't. This keeps them in Java byte arrays instead, as Fresco's
 * later releases can (MemoryChunkType.BUFFER_MEMORY); TestMBKApplication hands it to Fresco.
 */
class HeapByteBufferFactory implements PooledByteBufferFactory {
    /**
     * Supplied by the pool factory; only the stream-to-buffer copy uses it.
     */
    private final PooledByteStreams streams;

    HeapByteBufferFactory(PooledByteStreams streams) {
        this.streams = streams;
    }

    @Override public PooledByteBuffer newByteBuffer(int size) {
        // The array is zero-filled and exactly size long, so a size of 0 gives an empty buffer.
        return new Buffer(new byte[size], size);
    }

    @Override public PooledByteBuffer newByteBuffer(InputStream in) throws IOException {
        // Starts the copy with a 16 KiB array; a longer stream just makes it grow.
        return newByteBuffer(in, 16 * 1024);
    }

    @Override public PooledByteBuffer newByteBuffer(byte[] bytes) {
        // Cloned so that later changes the caller makes to its array don't show in the buffer.
        return new Buffer(bytes.clone(), bytes.length);
    }

    @Override public PooledByteBuffer newByteBuffer(InputStream in, int initialCapacity) throws IOException {
        Output out = newOutputStream(initialCapacity);
        streams.copy(in, out);
        return out.toByteBuffer();
    }

    @Override public Output newOutputStream() {
        return new Output(16 * 1024);
    }

    @Override public Output newOutputStream(int initialCapacity) {
        // ByteArrayOutputStream rejects a negative capacity, so 0 and -5 both become 1.
        return new Output(Math.max(initialCapacity, 1));
    }

    static final class Output extends PooledByteBufferOutputStream {
        private final ByteArrayOutputStream bytes;

        Output(int initialCapacity) {
            bytes = new ByteArrayOutputStream(initialCapacity);
        }

        @Override public void write(int b) {
            bytes.write(b);
        }

        @Override public void write(byte[] b, int off, int len) {
            bytes.write(b, off, len);
        }

        @Override public PooledByteBuffer toByteBuffer() {
            // toByteArray returns a copy, so later writes to this stream don't alter a buffer
            // already handed out, and its size matches the copy's length.
            return new Buffer(bytes.toByteArray(), bytes.size());
        }

        @Override public int size() {
            return bytes.size();
        }
    }

    static final class Buffer implements PooledByteBuffer {
        private final byte[] bytes;
        private final int size;
        /**
         * Volatile so that a close on one thread is seen by reads on another.
         */
        private volatile boolean closed;

        Buffer(byte[] bytes, int size) {
            this.bytes = bytes;
            this.size = size;
        }

        @Override public int size() {
            check();
            return size;
        }

        @Override public byte read(int offset) {
            check();
            if (offset < 0 || offset >= size) throw new ArrayIndexOutOfBoundsException(offset);
            return bytes[offset];
        }

        @Override public int read(int offset, byte[] buffer, int bufferOffset, int length) {
            check();
            // Copies at most the bytes left after offset: with size 10, offset 8 and length 5 it
            // copies 2, and an offset equal to size copies 0.
            int count = Math.min(Math.max(0, size - offset), length);
            System.arraycopy(bytes, offset, buffer, bufferOffset, count);
            return count;
        }

        @Override public long getNativePtr() {
            // No native memory backs this buffer, so there is no address to give.
            throw new UnsupportedOperationException("heap buffer");
        }

        @Override public void close() {
            closed = true;
        }

        @Override public boolean isClosed() {
            return closed;
        }

        private void check() {
            if (closed) throw new ClosedException();
        }
    }
}
