/*
 * Handles zip reading for the game's data: an instance extracts one archive into a target
 * directory, and readFileToString pulls one entry's text out of the data packs. The constructor
 * creates the target directory at once; unzip then streams each entry, skipping entries whose
 * resolved path leaves that directory, creating folders as needed and copying file contents in
 * 2048-byte blocks. readFileToString scans the packs in the OBB folder whose names start with
 * GameView.getObbPack(true) and returns the first matching entry it finds.
 */
package com.renrolin.javaengine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress
{
    private static final int BUFFER = 2048;

    /**
     * _location is joined to entry names by plain string joining, so it should end with a
     * separator; an empty string means the current directory.
     */
    private String _zipFile;
    private String _location;

    public Decompress(String zipFile, String location)
    {
        _zipFile = zipFile;
        _location = location;

        _dirChecker("");
    }

    /**
     * Returns null when the OBB folder cannot be listed or no entry matches.
     */
    public static String readFileToString(final String szExternalDataPath, final String szFileName)
    {
        String szObbPath = GameView.getObbPath();

        FilenameFilter filter = new FilenameFilter()
        {
            public boolean accept(File dir, String name)
            {
                return name.startsWith(GameView.getObbPack(true));
            }
        };

        File packObject = new File(szObbPath);

        String packs[] = packObject.list(filter);

        if (packs == null)
            return null;

        boolean res = false;

        String ret = null;

        for (String pack : packs)
        {
            ZipInputStream zInput = null;
            try
            {
                FileInputStream fInput = new FileInputStream(packObject.getPath() + "/" + pack);
                zInput = new ZipInputStream(fInput);
                ZipEntry zEntry = null;

                while ((zEntry = zInput.getNextEntry()) != null)
                {
                    if (zEntry.getName() != null)
                    {
                        // Matching is by substring, so the first entry whose name contains
                        // szFileName wins, e.g. "menu.html" also matches "help/menu.html" and
                        // "menu.html.bak"; pack order comes from File.list and is not sorted here.
                        if (zEntry.getName().contains(szFileName))
                        {
                            int BUFFER_SIZE = 2048;

                            int size = 0;

                            byte[] buffer = new byte[BUFFER_SIZE];

                            ByteArrayOutputStream o = new ByteArrayOutputStream();

                            while ((size = zInput.read(buffer, 0, buffer.length)) > 0)
                            {
                                o.write(buffer, 0, size);
                            }

                            // Bytes are decoded with the platform default charset.
                            ret = o.toString();
                            res = true;
                        }
                    }

                    zInput.closeEntry();

                    // res ends both the entry loop and the pack loop after the first match.
                    if (res)
                        break;
                }

                zInput.close();

                if (res)
                    break;
            }
            catch (Exception e)
            {
                // A damaged or unreadable pack is logged and the scan moves on to the next pack.
                e.printStackTrace();
            }
            finally
            {
                if (zInput != null)
                {
                    try
                    {
                        zInput.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        return ret;
    }

    public void unzip()
    {
        ZipInputStream zis = null;
        try
        {
            FileInputStream fis = new FileInputStream(_zipFile);
            zis = new ZipInputStream(fis);
            ZipEntry ze = null;

            while ((ze = zis.getNextEntry()) != null)
            {
                // Directories are created for directory entries, and a file's missing parent
                // directories are created before it is written.
                File target = new File(_location + ze.getName());

                // An entry whose canonical path lands outside _location, as with a name holding
                // ../, is skipped and nothing is written for it.
                if (!_isInsideLocation(target))
                {
                    zis.closeEntry();
                    continue;
                }

                if (ze.isDirectory())
                {
                    _dirChecker(ze.getName());
                }
                else
                {
                    File parent = target.getParentFile();
                    if (parent != null && !parent.isDirectory())
                    {
                        parent.mkdirs();
                    }

                    // An existing file at the target is overwritten.
                    FileOutputStream fout = new FileOutputStream(target);

                    try
                    {
                        byte[] buffer = new byte[BUFFER];
                        int len = 0;
                        while ((len = zis.read(buffer, 0, buffer.length)) > 0)
                        {
                            fout.write(buffer, 0, len);
                        }
                    }
                    finally
                    {
                        fout.close();
                    }

                    zis.closeEntry();
                    fout.close();
                }

            }
            zis.close();
        }
        catch (Exception e)
        {
            // Any failure stops extraction; entries already written stay on disk.
            e.printStackTrace();
        }
        finally
        {
            if (zis != null)
            {
                try
                {
                    zis.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links; the separator is added to the
     * base so a sibling such as /data/game2 does not count as inside /data/game.
     */
    private boolean _isInsideLocation(File f) throws IOException
    {
        String base = new File(_location.length() == 0 ? "." : _location).getCanonicalPath();
        String target = f.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;

        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Creates the directory, with any missing parents, only when it does not already exist.
     */
    private void _dirChecker(String dir)
    {
        File f = new File(_location + dir);

        if (!f.isDirectory())
        {
            f.mkdirs();
        }
    }
}
