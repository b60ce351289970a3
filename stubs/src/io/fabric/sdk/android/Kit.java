package io.fabric.sdk.android;

/** Stand-in for Fabric (not served here): a kit that Fabric.with starts. The README names it. */
public abstract class Kit {}
