/*
 * Buffers written bytes in memory until the configured threshold would be exceeded, then copies
 * them into a temp file and sends all further writes there. A StreamFactory hands out fresh input
 * streams over whatever has been written: the file once it exists, the memory buffer before that.
 * reset() discards the data and returns to memory mode. The public methods that touch the backing
 * are synchronized, so writes, reads and resets do not interleave.
 */
package com.alibaba.apmplus.agent.android.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SpillOutputStream extends OutputStream {
    private final StreamFactory<InputStream> streamFactory;
    private ExposedByteArrayStream memory;
    private OutputStream out;
    private File file;
    /**
     * Maximum number of bytes kept in memory, taken from the config's buffer size.
     */
    private final int threshold;
    private String dir;
    private String prefix;
    private final boolean deleteOnExit;

    public SpillOutputStream(StreamConfig config) {
        this.dir = config.getCachePath();
        this.prefix = config.getContext();
        this.threshold = config.getBufferSize();
        // The config's verbose flag decides both delete-on-exit marking and whether the factory
        // resets this stream when the factory is finalized.
        this.deleteOnExit = config.isVerbose();
        this.memory = new ExposedByteArrayStream();
        this.out = this.memory;
        if(this.deleteOnExit) {
            this.streamFactory = new StreamFactory<InputStream>() {
                @Override
                public InputStream get() throws FileNotFoundException {
                    return this.createStream();
                }

                public InputStream createStream() throws FileNotFoundException {
                    return SpillOutputStream.this.openStream();
                }

                @Override
                protected void finalize() {
                    // When the factory is finalized, the stream is reset, which closes it and
                    // deletes any spill file; errors are only printed.
                    try {
                        SpillOutputStream.this.reset();
                    } catch (Throwable ex) {
                        ex.printStackTrace(System.err);
                    }
                }
            };
        } else {
            this.streamFactory = new StreamFactory<InputStream>() {
                @Override
                public InputStream get() throws FileNotFoundException {
                    return this.createStream();
                }
                public InputStream createStream() throws FileNotFoundException {
                    return SpillOutputStream.this.openStream();
                }
            };
        }
    }

    /**
     * Uses "prefix_postfix.tmp" inside the configured directory when that is a writable directory,
     * so dir "/cache" and prefix "req" give "/cache/req_in.tmp". That file is created later, when
     * it is opened for writing. Otherwise the platform creates a uniquely named file in the
     * default temp directory.
     */
    private File createTempFile(String spillPrefix, String spillPostfix) throws IOException {
        String name = String.format("%s_%s", spillPrefix, spillPostfix);
        if (null != this.dir && !"".equals(this.dir)) {
            File df = new File(this.dir);
            if (df.isDirectory() && df.canWrite()) {
                name = this.dir + File.separator + name + ".tmp";
                return new File(name);
            }
        }

        File file = File.createTempFile(name, ".tmp");
        if (file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    private synchronized InputStream openStream() throws FileNotFoundException {
        // Before a spill it reads only the first getCount() bytes of the memory buffer, because
        // the array can be longer than the data.
        return null != this.file ? new FileInputStream(this.file) : new ByteArrayInputStream(this.memory.getBuffer(), 0, this.memory.getCount());
    }

    /**
     * Moves the buffered data to a temp file once the memory threshold would be exceeded.
     */
    private void update(int numBytesToAdd) {
        // Called before each write with that write's size. For example, with threshold 2048 and
        // 2000 bytes buffered, a 48-byte write stays in memory but a 49-byte write triggers the
        // spill. After a spill, memory is null, so later calls return at once.
        if (this.memory != null) {
            if (this.file == null) {
                if (this.memory.getCount() + numBytesToAdd <= this.threshold) {
                    return;
                }

                FileOutputStream fout = null;
                try {
                    File file = this.createTempFile(this.prefix, "in");
                    if (this.deleteOnExit) {
                        file.deleteOnExit();
                    }
                    fout = new FileOutputStream(file);
                    fout.write(this.memory.getBuffer(), 0, this.memory.getCount());
                    fout.flush();
                    this.out = fout;
                    this.file = file;
                    this.memory = null;
                } catch (Exception ex) {
                    if (fout != null) {
                        try {
                            fout.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // When the spill fails, out and memory are both cleared, so every later write
                    // is dropped because write() checks out for null.
                    this.out = null;
                    this.memory = null;
                    return;
                }
            }
        }
    }

    public StreamFactory<InputStream> getStreamFactory() {
        return this.streamFactory;
    }

    public synchronized File getFile() {
        return this.file;
    }

    @Override
    public synchronized void close() throws IOException {
        if (this.out != null) {
            this.out.close();
        }

    }

    @Override
    public synchronized void flush() throws IOException {
        if (this.out != null) {
            this.out.flush();
        }

    }

    /**
     * Closes the current backing, then in finally restores an empty memory buffer and deletes any
     * spill file. The file field is cleared before the delete, so even when the delete fails and
     * an IOException is thrown, the stream is back in memory mode.
     */
    public synchronized void reset() throws IOException {
        try {
            this.close();
        } finally {
            if (this.memory == null) {
                this.memory = new ExposedByteArrayStream();
            } else {
                this.memory.reset();
            }

            this.out = this.memory;
            if (this.file != null) {
                File f = this.file;
                this.file = null;
                if (!f.delete()) {
                    throw new IOException("Could not delete: " + f);
                }
            }

        }

    }

    @Override
    public synchronized void write(int singleByte) throws IOException {
        if (this.out != null) {
            this.update(1);
            this.out.write(singleByte);
        }

    }

    @Override
    public synchronized void write(byte[] buffer) throws IOException {
        if (this.out != null) {
            this.write(buffer, 0, buffer.length);
        }

    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int numBytesToWrite) throws IOException {
        if (this.out != null) {
            // update must run before the write so that, when this write crosses the threshold, its
            // bytes land in the new file.
            this.update(numBytesToWrite);
            this.out.write(buffer, offset, numBytesToWrite);
        }

    }

    /**
     *  Description: 该类包含内存缓冲区
     */
    private static class ExposedByteArrayStream extends ByteArrayOutputStream {
        ExposedByteArrayStream() {
        }

        /**
         * Returns the internal array without copying; only the first getCount() bytes are valid.
         */
        byte[] getBuffer() {
            return this.buf;
        }

        int getCount() {
            return this.count;
        }
    }
}
