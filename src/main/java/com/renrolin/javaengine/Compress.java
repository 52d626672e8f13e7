/*
 * Writes a list of files into a new zip archive, each stored under the name it has in files. path
 * is prefixed to each name by plain string joining, so it must end with a separator, e.g. path
 * "/data/" and name "save/a.dat" read /data/save/a.dat and store it as save/a.dat.
 */
package com.renrolin.javaengine;

import com.renrolin.billing.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Compress
{
    private static final int BUFFER = 2048;

    /**
     * Returns nothing and throws nothing; failures only reach the log.
     */
    public static void zip(String path, String[] files, String zipFile)
    {
        FileOutputStream dest = null;
        ZipOutputStream out = null;

        try
        {
            dest = new FileOutputStream(zipFile);
            out = new ZipOutputStream(new BufferedOutputStream(dest));

            byte data[] = new byte[BUFFER];

            for (int i = 0; i < files.length; i++)
            {
                String fileName = path + files[i];

            	Logger.i("Compress", "Adding: " + fileName + "; as path:" + files[i]);

            	FileInputStream fi = new FileInputStream(fileName);

                BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);

                try
                {
                // The entry name keeps any folders in the given name, and these become folders
                // inside the archive.
                ZipEntry entry = new ZipEntry(files[i]);

                out.putNextEntry(entry);

                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1)
                {
                	out.write(data, 0, count);
                }
                }
                finally
                {
                try
                {
                    // Each input is closed in its own finally, so one file's stream is released
                    // before the next opens, even when copying it fails.
                    origin.close();
                }
                catch (Exception e)
                {
                	e.printStackTrace();
                }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure aborts the whole archive
            e.printStackTrace();
        }
        finally
        {
            // Closing out writes the end of the archive; dest is closed after it.
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            if (dest != null)
            {
                try
                {
                    dest.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

}
