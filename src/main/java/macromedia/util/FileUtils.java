package macromedia.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils
{
    public static File getParentFile(File file)
    {
        return file.getParentFile();
    }

    public static File getCanonicalFile(File file) throws IOException
    {
        return file.getCanonicalFile();
    }

    /**
     * The canonical path, or the absolute one when the file cannot be canonicalized; null for null.
     */
    public static String canonicalPath(File file)
    {
        if (file == null)
            return null;
        try
        {
            return file.getCanonicalPath();
        }
        catch (IOException e)
        {
            // getAbsolutePath throws no IOException, so a path always comes back for a non-null
            // file.
            return file.getAbsolutePath();
        }
    }

    /**
     * Copies what is left of the stream into memory; the stream itself is not closed.
     */
    public static InputStream readStream(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        // Reads until end of stream, so a stream that never ends blocks here.
        while ((count = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, count);
        }
        // The returned stream holds every byte, so its available() is the full remaining length.
        return new ByteArrayInputStream(out.toByteArray());
    }
}
