/*
 * Immutable value object holding a count of devices in use and the advertised device limit,
 * exposed through the GnomeEngine.DeviceCounts getters. Equality compares both counts against any
 * DeviceCounts, not only this class, and hashCode folds the two ints into a single hash.
 */
package com.evernote.engine.gnome;

final class DeviceLimitInfo extends GnomeEngine.DeviceCounts {
    private final int currentDevicesUsed;
    private final int advertisedDeviceLimit;

    DeviceLimitInfo(final int currentDevicesUsed, final int advertisedDeviceLimit) {
        this.currentDevicesUsed = currentDevicesUsed;
        this.advertisedDeviceLimit = advertisedDeviceLimit;
    }

    @Override
    public int getAdvertisedDeviceLimit() {
        return advertisedDeviceLimit;
    }

    @Override
    public int getCurrentDevicesUsed() {
        return currentDevicesUsed;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (o instanceof GnomeEngine.DeviceCounts) {
            final GnomeEngine.DeviceCounts deviceCounts = (GnomeEngine.DeviceCounts) o;

            return currentDevicesUsed == deviceCounts.getCurrentDevicesUsed()
                    && advertisedDeviceLimit == deviceCounts.getAdvertisedDeviceLimit();

        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Starts from 1, multiplies by 1000003 and XORs each field in turn. Equal pairs always
        // hash alike, and swapping the two counts generally changes the hash.
        int hash = 1;
        hash = hash * 1000003;
        hash ^= currentDevicesUsed;
        hash = hash * 1000003;
        hash ^= advertisedDeviceLimit;
        return hash;
    }

    @Override
    public String toString() {
        return "DeviceLimitInfo{"
                + "currentDevicesUsed=" + currentDevicesUsed
                + ", advertisedDeviceLimit=" + advertisedDeviceLimit
                + "}";
    }
}
