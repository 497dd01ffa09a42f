package app.storage;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class DaltetroStorage extends BaseStorage
{
    private Context context;

    public DaltetroStorage(Context context){ this.context = context; }

    /**
     * Resolves to the app's internal files directory plus "Daltetro", created on demand; a null
     * files directory becomes an IOException.
     */
    @Override
    public File getBaseDirectory() throws IOException
    {
        final File baseDirectory = context.getFilesDir();
        if (baseDirectory == null)
        {
            throw new IOException("Couldnt create file");
        }

        final File daltetroDirectory = new File(baseDirectory,"Daltetro");
        if (!daltetroDirectory.isDirectory())
        {
            daltetroDirectory.mkdirs();
        }

        return daltetroDirectory;
    }
}
