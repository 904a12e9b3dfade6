/*
 * Stand-in for Fabric's kit base class (io.fabric.sdk.android) (not served here): a service
 * started through Fabric.with.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
