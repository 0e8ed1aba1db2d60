/*
 * Signals an I/O failure caused by a stream reset and carries the reset's error code so callers
 * can inspect it.
 */
package app.http2;

import java.io.IOException;

/**
 * Thrown when a stream was reset.
 */
public final class StreamResetException extends IOException {
    public final ErrorCode errorCode;

    public StreamResetException(ErrorCode errorCode) {
        super("stream was reset: " + errorCode);
        this.errorCode = errorCode;
    }
}
