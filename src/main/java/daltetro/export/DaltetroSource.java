package daltetro.export;

import android.net.Uri;

import java.io.IOException;

/**
 * Reads Daltetro metadata and resource chunks embedded in an image file. Implementations differ in
 * where in the file they look for the chunks.
 */
public interface DaltetroSource {

    /**
     * Checks whether the file contains embedded Daltetro metadata or resource chunks.
     *
     * @return true if a Daltetro chunk is found, false otherwise
     */
    boolean hasDaltetroData() throws IOException;

    /**
     * Extracts metadata file and associated resources to the provided storage
     * @param storage the locations to write the metadata file and resources to
     */
    void extractTo(final StorageLocations storage) throws IOException;

    /** Get source URI */
    Uri getUri();
}
