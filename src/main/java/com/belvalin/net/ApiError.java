package com.belvalin.net;

/**
 * An error of a server call: the server's err_code and err_msg, or an HTTP status or a client code
 * (30001: timeout) with its message.
 */
public class ApiError {
    public int code;
    public String message;

    public static ApiError createWith(int code, String message) {
        ApiError error = new ApiError();
        error.code = code;
        error.message = message;
        return error;
    }

    public static ApiError create() {
        return new ApiError();
    }
}
