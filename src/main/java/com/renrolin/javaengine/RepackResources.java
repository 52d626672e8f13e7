/*
 * Merges an update ZIP archive into an existing base ZIP on a background thread and reports the
 * outcome as an event string. doInBackground first checks the update. When no base exists, it
 * copies the update whole. Otherwise it scans the update once to collect the names it supplies and
 * the names listed in its ".remove" entry. A second pass writes a temporary archive holding each
 * base entry that is neither removed nor replaced, followed by the update's own entries, and that
 * archive then takes the place of the base file. onPreExecute and onPostExecute post the start
 * event and then the finish or failure event around this work, and cancellation noticed during the
 * passes makes the background step return false.
 */
package com.renrolin.javaengine;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.renrolin.billing.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Both paths are fixed at construction. As an AsyncTask, each instance runs once, with
 * doInBackground on a worker thread and the pre/post hooks on the main thread.
 */
public class RepackResources extends AsyncTask<Void, Long, Boolean> {


    /**
     * Event names posted through the game event handler: start before the work, then finished or
     * failed according to the background result.
     */
    public static final String Event_StartPackingFile  				= "StartPackingFile";		
    public static final String Event_FinishedPackingFile  			= "FinishedPackingFile";
    public static final String Event_FailedPackingFile  			= "FailedPackingFile";

    /**
     * Path of the update archive. It is read twice and deleted once the merged temporary archive
     * is complete.
     */
    private String m_SourcePath;
    /**
     * Path of the base archive, which is replaced in place. The same path plus ".tmp" holds the
     * merged result while it is being built.
     */
    private String m_DestPath;

    public RepackResources(String _SourcePath, String _DestPath)
    {
        m_SourcePath = _SourcePath;
        m_DestPath = _DestPath;
    }

    /**
     * Byte-for-byte copy that creates or overwrites dst. read returns -1 at end of file, so the >
     * 0 test ends the loop. The nested finally closes the output even when closing the input
     * throws, and if opening the output fails, the input is still closed.
     */
    private void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = null;
        try {
            out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            try {
                in.close();
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        }
    }


    /**
     * Chunk size for copying entry data between the archives.
     */
    private static final int BUFFER = 2048;

    @Override
    protected Boolean doInBackground(Void... params) {

        Logger.d("PackResources",  String.format("Assets run packing"));

        try {
            // Lowers this worker thread's priority so the repack competes less with the UI. A
            // failure here is only logged and the work carries on.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        File sourceZip = new File(m_SourcePath);

        // A missing update file is a failure, while a zero-length one is treated as nothing to
        // apply and reported as success.
        if ( !sourceZip.exists() ) {
            return false;
        }

        if ( sourceZip.length() == 0 ) {
            Logger.d("PackResources",  String.format("Empty update not needed"));
            return true;
        }

        ArrayList<String> sourceNames = new ArrayList<String>();
        ArrayList<String> obsoleteNames = new ArrayList<String>();

        ZipFile zf = null;
        try {
            // ZipFile is opened only to check that the update is a readable archive with at least
            // one entry. An unreadable file fails the task, an archive with no entries succeeds,
            // and the finally closes it on every path, including these returns.
            zf = new ZipFile(m_SourcePath);
            if ( zf.size() <= 0 ) {
                return true;
            }
        } catch (Exception e) {
            Logger.e("PackResources", "Invalid zip file");
            e.printStackTrace();
            return false;
        } finally {

            try {
                if ( zf != null ) {
                    zf.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        File destZip = new File(m_DestPath);


        // With no base archive yet, a verbatim copy of the update becomes the base and the task
        // ends. The update file is not deleted on this path.
        if ( !destZip.exists() && sourceZip.exists() ) {
            try {
                copy(sourceZip, destZip);
            } catch (Exception e1) {
                e1.printStackTrace();
                return false;
            }
            return true;
        }


        FileInputStream fis = null;
        ZipInputStream zis = null;
        CheckedInputStream checksum = null;
        ZipEntry ze = null;


        try
        {
            fis = new FileInputStream(sourceZip);
            // The Adler32 wrapper only feeds the checksum log lines. Entries are read through the
            // ZipInputStream built on top of it.
            checksum = new CheckedInputStream(fis, new Adler32());
            Logger.d("PackResources",  "Checksum = "+checksum.getChecksum().getValue());
            Logger.d("PackResources",  "length = "+sourceZip.length());
            zis = new ZipInputStream(new BufferedInputStream(checksum));

            // First pass: sort every update entry by name without writing anything. The loop also
            // stops when the task is cancelled, and cancellation is checked again once the streams
            // are closed.
            while((ze = zis.getNextEntry()) != null  && !isCancelled() )
            {
                // A failure inside one entry is only logged, so the scan moves on to the next
                // entry.
                try {
                    // ZipEntry.getSize() is -1 when a streamed entry does not declare its size up
                    // front, so only the "empty" marker and entries declared zero-length are
                    // skipped here.
                    if ( ze.getName().equals("empty") || ( ze.getSize() == 0L )  ) {
                        Logger.d("PackResources",  String.format("empty ze.getName() == %s", ze.getName()));
                    } else if (ze.getName().equals(".remove")) {
                        Logger.d("PackResources",  String.format("ze.getName() == %s", ".remove"));

                        byte[] buffer = new byte[2048];
                        int size = 0;
                        String data = "";
                        ByteArrayOutputStream bytes = null;
                        // The whole ".remove" entry is read into memory, and read returns -1 at
                        // the entry's end. If reading fails, data stays empty because toString
                        // runs only after the loop, so no names are added.
                        try {
                            bytes = new ByteArrayOutputStream();
                            while ((size = zis.read(buffer, 0, buffer.length)) > 0) {
                                bytes.write(buffer, 0, size);
                            }
                            // Decodes with the platform default charset. Each line names one path
                            // to drop from the base.
                            data = bytes.toString();

                        } catch (Exception e1) {
                            e1.printStackTrace();
                        } finally {
                            try {
                                if ( bytes != null ) {
                                    bytes.close();
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        obsoleteNames.addAll(getObsoleteFiles(data));
                    } else {
                        Logger.d("PackResources",  String.format("sourceNames add = %s", ze.getName()));
                        // Names gathered here are the entries the second pass copies out of the
                        // update, and also the base entries it drops as replaced.
                        sourceNames.add(ze.getName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        zis.closeEntry();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch(Exception e) {

            Logger.d("PackResources",  "Checksum = "+checksum.getChecksum().getValue());
            e.printStackTrace();
            return false;
        }
        finally
        {
            // Each close sits in its own try, so one failure, or a NullPointerException from a
            // stream that was never built, doesn't skip the rest. Closing the ZipInputStream
            // already closes the streams it wraps.
            try {
                zis.close();
                zis = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                fis.close();
                fis = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                checksum.close();
                checksum = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        // A cancelled scan fails the task before anything is written, leaving both archives
        // untouched.
        if ( isCancelled() ) {
            return false;
        }

        Logger.e("PackResources", String.format("sourceNames count = %d, obsoleteNames count = %d", sourceNames.size(), obsoleteNames.size() ));

        // An update holding only "empty" entries, zero-size entries or a ".remove" list with no
        // names changes nothing. The base stays as it is, the update file is kept, and success is
        // reported.
        if ( sourceNames.isEmpty() && obsoleteNames.isEmpty() ) {
            Logger.d("PackResources",  String.format("Empty update not needed"));
            return true;
        }

        FileOutputStream fos = null;
        CheckedOutputStream checksum1 = null;
        ZipOutputStream out = null;
        // The merged archive is built beside the base and only swapped in after all streams are
        // closed.
        String tempZip = m_DestPath+".tmp";

        FileInputStream fmis = null;
        ZipInputStream base = null;
        CheckedInputStream bchecksum = null;
        ZipEntry nextZipEntry = null;

        FileInputStream fsis = null;
        ZipInputStream sourceStream = null;
        CheckedInputStream bsourceStream = null;
        ZipEntry sze = null;

        try
        {

            // Three streams are open at once: the temp output, the base read from m_DestPath, and
            // a second read of the update.
            fos = new FileOutputStream( tempZip );

            checksum1 = new CheckedOutputStream(fos, new Adler32());

            out = new ZipOutputStream(new BufferedOutputStream(checksum1));


            fmis = new FileInputStream(m_DestPath);
            bchecksum = new CheckedInputStream(fmis, new Adler32());

            base = new ZipInputStream(new BufferedInputStream(bchecksum));


            fsis = new FileInputStream(sourceZip);
            bsourceStream = new CheckedInputStream(fsis, new Adler32());

            sourceStream = new ZipInputStream(new BufferedInputStream(bsourceStream));



            // Copy the base entries that are neither obsolete nor replaced by the update
            while( ( nextZipEntry = base.getNextEntry()) != null  && !isCancelled()) {

                try {
                    // Obsolete names are checked first, so a base entry listed in ".remove" is
                    // dropped even if the update also supplies it, and the update's copy is still
                    // appended in the second pass. Example: with base {a, b, c}, update {b} and
                    // .remove listing c, a is copied here, b is skipped as replaced and c is
                    // skipped as obsolete.
                    if (obsoleteNames.contains(nextZipEntry.getName())){
                        Logger.e("PackResources", String.format("skip file name = %s", nextZipEntry.getName()));
                        base.closeEntry();
                    } else if ( !sourceNames.contains(nextZipEntry.getName()) ) {
                        Logger.e("PackResources", String.format("putNextEntry name = %s", nextZipEntry.getName()));

                        try {
                            // Only the name is carried over. The fresh ZipEntry lets
                            // ZipOutputStream compute size, CRC and time anew, and the data is
                            // recompressed with its default method.
                            out.putNextEntry(new ZipEntry(nextZipEntry.getName()));

                            // Transfer bytes from the ZIP file to the output file
                            byte[] buf = new byte[BUFFER];
                            int len;
                            while ((len = base.read(buf, 0, buf.length)) > 0) {
                                out.write(buf, 0, len);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // A write error here fails the whole task. The finally blocks still
                            // close every stream, and the base file is left in place.
                            return false;
                        }
                    } else {
                        // Base entries the update replaces are skipped here. Their new contents
                        // are written after all kept base entries.
                        Logger.e("PackResources", String.format("base zip entry name = %s", nextZipEntry.getName()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    base.closeEntry();
                }
            }

            // Cancellation after the base copy leaves the base file untouched and returns false.
            if ( isCancelled() ) {
                return false;
            }

            // Append the entries of the update
            if ( sourceNames.size() > 0 ) {

                // Second pass over the update in stream order: each entry whose name is still in
                // sourceNames is copied and one matching element is removed. Example: with
                // sourceNames [a, b] and entries empty, a, b, "empty" matches nothing, a matches
                // index 0 leaving [b], b matches index 0 leaving [], and any later entry ends the
                // loop through the else branch.
                while( (sze = sourceStream.getNextEntry()) != null  && !isCancelled()) {

                    try {
                        int i;
                        if ( sourceNames.size() != 0 ) {
                            for (i = 0; i < sourceNames.size() && !isCancelled(); i++) {
                                if (sourceNames.get(i).equals(sze.getName())){
                                    Logger.e("PackResources", String.format("add new entry name = %s", sze.getName()));

                                    try {
                                        out.putNextEntry(new ZipEntry(sze.getName()));

                                        // Transfer bytes from the ZIP file to the output file
                                        byte[] buf = new byte[BUFFER];
                                        int len;
                                        while ((len = sourceStream.read(buf, 0, buf.length)) > 0) {
                                            out.write(buf, 0, len);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    sourceNames.remove(i);
                                    break;
                                }
                            }
                        } else {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    } finally {
                        try {
                            sourceStream.closeEntry();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                if ( isCancelled() ) {
                    return false;
                }
            }

        }
        catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        finally
        {
            try {
                sourceStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                fsis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                base.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                fmis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Closing the ZipOutputStream writes the archive's central directory. This must
                // happen before the temp file replaces the base, which is why the swap follows
                // this finally.
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                bsourceStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                checksum1.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                bchecksum.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // result stays false unless the temp archive ends up at the destination path.
        boolean result = false;

        try {

            File temp = new File(tempZip);

            Logger.e("PackResources", String.format("delete sourceZip (%s) = true", m_SourcePath));
            // The update is deleted first and the result of the delete is ignored, so the update
            // is gone even if the swap below fails.
            sourceZip.delete();
            // The base is deleted so the rename has a free target. If that delete fails, the temp
            // archive is discarded, the old base is kept, and the task reports failure.
            if ( destZip.delete() ) {
                Logger.e("PackResources", String.format("delete destZip (%s) = true", m_DestPath ));

                // renameTo can fail, for example across file systems, so the fallback is a byte
                // copy followed by deleting the temp file. If that copy throws, result stays
                // false.
                boolean tempRemaname = temp.renameTo(destZip);
                if ( tempRemaname ) {
                    Logger.e("PackResources", String.format("rename tempZip (%s) = true", tempZip ));
                } else {
                    Logger.e("PackResources", String.format("rename tempZip (%s) = false", tempZip ));
                    try {
                        copy(temp, destZip);
                        tempRemaname = true;
                        temp.delete();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                // The task succeeds only when the temp file reaches the destination.
                result = tempRemaname;
            } else {
                Logger.e("PackResources", String.format("delete destZip (%s) = false", m_DestPath ));
                temp.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Runs on the main thread before doInBackground and announces the start event.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Logger.e("PackResources",  String.format("Assets start packing"));
        GameEventHandler.getInstance().postEvent(Event_StartPackingFile);

    }


    /**
     * Only forwards to the base class. doInBackground never calls publishProgress.
     */
    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);
    }

    /**
     * Runs on the main thread with the value doInBackground returned and turns it into the
     * finished or failed event. AsyncTask skips it for a cancelled task.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        Logger.d("PackResources",  String.format("Assets finish packing"));
        if ( result ) {
            Logger.d("PackResources",  String.format("Assets finish downloading success"));
            GameEventHandler.getInstance().postEvent(Event_FinishedPackingFile);
        } else {
            Logger.d("PackResources",  String.format("Assets finish downloading failed"));
            GameEventHandler.getInstance().postEvent(Event_FailedPackingFile);
        }
    }

    /**
     * Parses the ".remove" text into entry names: one per line, trimmed (which also drops a
     * trailing \r), with blank lines skipped and one leading / or \ removed. Example:
     * "/data/a.bin\r\n\n b.txt" gives [data/a.bin, b.txt], while empty or null input gives an
     * empty list.
     */
    private ArrayList<String> getObsoleteFiles(String raw) {
        ArrayList<String> result = new ArrayList<String>();

        if ( TextUtils.isEmpty(raw) ) {
            return result;
        }

        Logger.d("PackResources","[AssetsDownloadManager]: Removing obsolete files...\n");

        String[] lines = raw.split("\n");
        String line = null;
        for(int i=0;i<lines.length;i++){
            line=lines[i].trim();
            Logger.e("PackResources", String.format("read obsolete file name = %s", line));
            if ( TextUtils.isEmpty(line) ) {
                continue;
            }
            if ( line.startsWith("/") || line.startsWith("\\")  )
            {
                line = line.substring(1);
            }
            Logger.e("PackResources", String.format("add obsolete processing file name = %s", line));
            result.add(line);
        }

        return result;
    }
}
