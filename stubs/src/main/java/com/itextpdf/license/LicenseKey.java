// Stands for iText's com.itextpdf.license.LicenseKey (iText may not be used here: its licence). The
// check stays: a licence file must be given and readable, and an empty or unreadable one is refused.
package com.itextpdf.license;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LicenseKey {
    private static volatile boolean sLoaded;

    private LicenseKey() {
    }

    public static void loadLicenseFile(InputStream licenseIs) {
        if (licenseIs == null) {
            throw new LicenseKeyException("License file not found");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            int n;
            while ((n = licenseIs.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            throw new LicenseKeyException("License file could not be read: " + e.getMessage());
        }
        if (out.size() == 0) {
            throw new LicenseKeyException("License file is empty");
        }
        sLoaded = true;
    }

    public static boolean isLoaded() {
        return sLoaded;
    }
}
