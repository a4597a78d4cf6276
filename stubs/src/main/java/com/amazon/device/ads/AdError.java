// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk, an AAR): the bidding service is not rebuilt.
package com.amazon.device.ads;

public final class AdError {
    public enum ErrorCode {
        NO_FILL,
        INTERNAL_ERROR
    }

    private final ErrorCode code;
    private final String message;

    public AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
