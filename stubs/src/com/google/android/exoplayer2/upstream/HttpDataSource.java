package com.google.android.exoplayer2.upstream;

import java.io.IOException;

/**
 * Stand-in for part of the ExoPlayer media player, its 2.5 API (the library is not served here);
 * see SimpleExoPlayer for what the stand-in player does.
 * The HTTP data source, of which only its error for an answer with an error status is stood in for.
 */
public interface HttpDataSource {

    /**
     * An HTTP answer with an error status: responseCode the status code.
     */
    final class InvalidResponseCodeException extends IOException {

        public final int responseCode;

        public InvalidResponseCodeException(int responseCode, String url) {
            super("Response code: " + responseCode + " for " + url);
            this.responseCode = responseCode;
        }
    }
}
