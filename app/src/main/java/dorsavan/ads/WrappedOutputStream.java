/*
 * OutputStream adapter over either a SegmentBuffer (kind 0) or a FileOutputStream (kind 1), with
 * each write dispatched on kind. Buffer mode writes into the buffer and treats flush as a no-op.
 * File mode forwards writes and flush to the file stream. close does nothing in either mode, so
 * the wrapped target is left open for its owner.
 */
package dorsavan.ads;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class WrappedOutputStream extends OutputStream {
    public final int kind;
    public final Object target;

    private final void skip() {}

    private final void ignore() {}

    private final void noOp() {}

    @Override
    public final void close() {
        int kind = this.kind;
    }

    @Override
    public final void flush() throws IOException {
        switch (this.kind) {
            case 0:
                break;
            default:
                ((FileOutputStream) this.target).flush();
                break;
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 0:
                // Buffer mode names the stream after the buffer's own text with an outputStream()
                // suffix.
                return ((SegmentBuffer) this.target) + ".outputStream()";
            default:
                return super.toString();
        }
    }

    @Override
    public final void write(int i) throws IOException {
        switch (this.kind) {
            case 0:
                ((SegmentBuffer) this.target).writeByte(i);
                break;
            default:
                ((FileOutputStream) this.target).write(i);
                break;
        }
    }

    /**
     * For kind 0 this falls back to OutputStream's version, which calls the three-argument write
     * and so reaches the buffer's writeBytes.
     */
    @Override
    public void write(byte[] bytes) throws IOException {
        switch (this.kind) {
            case 1:
                // getClass serves as a null check, throwing NullPointerException before the target
                // is touched.
                bytes.getClass();
                ((FileOutputStream) this.target).write(bytes);
                break;
            default:
                super.write(bytes);
                break;
        }
    }

    @Override
    public final void write(byte[] bytes, int offset, int length) throws IOException {
        switch (this.kind) {
            case 0:
                // The same null check runs in both branches before the offset and length are
                // handed on.
                bytes.getClass();
                ((SegmentBuffer) this.target).writeBytes(bytes, offset, length);
                return;
            default:
                bytes.getClass();
                ((FileOutputStream) this.target).write(bytes, offset, length);
                return;
        }
    }

    public WrappedOutputStream(SegmentBuffer buffer) {
        this.kind = 0;
        this.target = buffer;
    }

    public WrappedOutputStream(FileOutputStream fileOutputStream) {
        this.kind = 1;
        this.target = fileOutputStream;
    }
}
