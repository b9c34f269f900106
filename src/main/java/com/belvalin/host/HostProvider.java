/*
 * Supplies a host string, which HostConfig reads from an implementation it creates by reflection.
 */
package com.belvalin.host;

public interface HostProvider {

    String getHost();
}
