/*
 * Enumerates three connection styles as plain constants with no fields or behaviour.
 */
package com.melrelix.beaconset.enums;

public enum ConnectStyle {
    connect_single,
    connect_mult,
    connect_dis
}
