// Stands for the device-id (OAID) SDK's com.bun.miitmdid.interfaces.IdSupplier, which cannot be had:
// what a supporting device answers.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();
}
