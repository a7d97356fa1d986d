/*
 * Five fence status values, with no fields or behaviour beyond the constants.
 */
package com.tallano.location;

public enum FenceStatus {
    ENTER,
    OUT,
    STAY,
    CREATED,
    CREATE_ERR;

    private FenceStatus() {
    }
}
