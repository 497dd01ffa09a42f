// Stands for the device-id (OAID) SDK's com.bun.miitmdid.interfaces.IIdentifierListener (cannot be had).
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
