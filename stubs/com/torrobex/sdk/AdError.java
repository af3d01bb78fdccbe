// Stand-in for the Torrobex ad SDK's AdError.
package com.torrobex.sdk;

public class AdError {
    static final AdError NO_FILL = new AdError(1, "No fill");

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + "}";
    }
}
