/*
 * An empty marker interface with no members.
 */
package com.belvalin.ad.config;

public interface BannerAdTag {
}
