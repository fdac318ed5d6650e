// Stand-in for the Fabric SDK's kit type (not served): a kit Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
    protected void onStart() {
    }
}
