/*
 * Gives extractors the metadata file and the directory for extracted resource files.
 */
package daltetro.export;

import java.io.File;

public interface StorageLocations {
    public File getMetadataFile();
    public File getExternalStorageDirectory();
}
