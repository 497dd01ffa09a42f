/*
 * Gives each note its own directory, named with a random UUID under a base directory from the
 * subclass, with a metadata.json file inside it.
 */
package app.storage;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public abstract class BaseStorage
{
    public abstract File getBaseDirectory() throws IOException;

    /**
     * Creates an empty metadata.json if it is absent. The note directory must already exist, or
     * createNewFile throws IOException.
     */
    public File getMetadataFile(File noteDirectory) throws IOException
    {
        final File metadataFile = new File(noteDirectory, "metadata.json");
        if (!metadataFile.exists())
        {
            metadataFile.createNewFile();
        }

        return metadataFile;
    }

    /**
     * A random UUID makes each call return a fresh directory; the result of mkdirs is not checked.
     */
    public File createUniqueDirectory() throws IOException
    {
        final File baseDirectory = getBaseDirectory();
        final UUID noteUUID = UUID.randomUUID();
        final File newDirectory = new File(baseDirectory, noteUUID.toString());
        if (!newDirectory.isDirectory())
        {
            newDirectory.mkdirs();
        }
        return newDirectory;
    }
}
