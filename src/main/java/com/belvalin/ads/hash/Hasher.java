/*
 * Maps a string naming an image to a hash string.
 */
package com.belvalin.ads.hash;

public interface Hasher {
    String hash(String image);
}
