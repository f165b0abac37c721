/*
 * Low-priority background thread that keeps an unpacked zip bundle in a cache directory in sync
 * with a remote copy. It first fetches a checksum file beside the zip and compares it with the md5
 * file kept in the cache. Only when they differ does it download the zip, verify its MD5, wipe the
 * directory, unpack the entries and finally store the fetched checksum. The checksum is written
 * last, so a run that fails before that point leaves no stored hash and the next run downloads
 * again.
 */
package com.hg.framework.moregames;

import com.hg.framework.FrameworkWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MoreGamesCacheUpdater extends Thread
{
    private final String url;
    /**
     * This directory is wiped and refilled on each update, and it also holds the stored "md5"
     * file.
     */
    private File mCacheDirecory;
    private boolean mEnableDebugLogs;

    public MoreGamesCacheUpdater(String moduleIdentifier, boolean enableDebugLogs, String url, File cacheDirectory)
    {
        // Minimum priority keeps the download from competing with the UI thread.
        this.setPriority(Thread.MIN_PRIORITY);
        this.url = url;
        this.mEnableDebugLogs = enableDebugLogs;
        this.mCacheDirecory = cacheDirectory;
    }

    @Override
    public void run()
    {
        if (this.mEnableDebugLogs)
        {
            FrameworkWrapper.logDebug("MoreGamesBackendRichMoreGames: Start downloading " + url);
        }

        // For example, a URL ending "/Android.zip" becomes "/android.md5". The whole URL is
        // lowercased before the swap, while the zip itself is later fetched with its original
        // case.
        final byte[] fetchedMd5 = download(url.toLowerCase(Locale.US).replace(".zip", ".md5"));
        if (fetchedMd5 == null)
        {
            FrameworkWrapper.logWarning("MoreGamesBackendRichMoreGames: Failed to load moregames md5 hash.");
            return;
        }
        // Lowercased and trimmed, so a trailing newline or uppercase hex in the response still
        // matches the stored value.
        final String md5 = new String(fetchedMd5).toLowerCase(Locale.US).trim();
        if (md5.equals(getCachedHash()))
        {
            if (this.mEnableDebugLogs)
            {
                FrameworkWrapper.logDebug("MoreGamesBackendRichMoreGames: MoreGames hash is up to date.");
            }
            return;
        }

        final byte[] fetchedZip = download(url);
        if (fetchedZip == null)
        {
            FrameworkWrapper.logWarning("MoreGamesBackendRichMoreGames: Failed to load moregames cache.");
            return;
        }

        // Checks the downloaded bytes against the fetched checksum. On a mismatch the existing
        // cache is left untouched.
        final String hash = computeMd5(fetchedZip).toLowerCase(Locale.US).trim();
        if (!md5.equals(hash))
        {
            FrameworkWrapper.logWarning("MoreGamesBackendRichMoreGames: Hash failed. Has " + hash + ", expected: " + md5);
            return;
        }

        // Old contents are removed, including the stored md5 file, so any failure after this point
        // forces a fresh download next time.
        if (mCacheDirecory.exists())
        {
            for (final File file : mCacheDirecory.listFiles())
            {
                file.delete();
            }
            mCacheDirecory.delete();
        }
        mCacheDirecory.mkdirs();

        // extract the zip contents to the cache
        try
        {
            final ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(fetchedZip));
            try
            {
                ZipEntry zipEntry;
                final byte[] buffer = new byte[1024];
                while ((zipEntry = zipInputStream.getNextEntry()) != null)
                {
                    if (zipEntry.isDirectory())
                    {
                        continue;
                    }
                    try
                    {
                        final File file = new File(mCacheDirecory, zipEntry.getName());

                        // prevent zip traversal abuse
                        final String canonicalPath = file.getCanonicalPath();
                        // The separator is appended so that a sibling path such as
                        // ".../moregames2/x" cannot pass a prefix test against ".../moregames".
                        if (!canonicalPath.startsWith(mCacheDirecory.getCanonicalPath() + File.separator))
                        {
                            // SecurityException is not caught by the handlers below. It ends run()
                            // before the md5 file is written.
                            throw new SecurityException("Attempted zip traversal abuse");
                        }

                        final FileOutputStream fileOutputStream = new FileOutputStream(file);
                        try
                        {
                            int returnCount = -1;
                            // read returns -1 at the end of the current entry, which ends this
                            // file.
                            while ((returnCount = zipInputStream.read(buffer)) > 0)
                            {
                                fileOutputStream.write(buffer, 0, returnCount);
                            }
                        }
                        finally
                        {
                            fileOutputStream.close();
                        }
                    }
                    catch (final IllegalArgumentException e)
                    {
                        FrameworkWrapper.logWarning("MoreGamesBackendRichMoreGames: Store moregames zip #" + zipEntry.getName() + ": " + e.getMessage());
                    }
                    catch (final IOException e)
                    {
                        FrameworkWrapper.logWarning("MoreGamesBackendRichMoreGames: Store moregames zip #" + zipEntry.getName() + ": " + e.getMessage());
                    }
                    finally
                    {
                        // Runs whether or not the write succeeded, moving the stream to the next
                        // entry.
                        zipInputStream.closeEntry();
                    }
                }
            }
            finally
            {
                zipInputStream.close();
            }
        }
        catch (final IOException e)
        {
            FrameworkWrapper.logWarning("MoreGamesBackendRichMoreGames: Store moregames zip: " + e.getMessage());
            return;
        }

        try
        {
            final File md5CacheFile = new File(mCacheDirecory, "md5");
            final FileOutputStream fileOutputStream = new FileOutputStream(md5CacheFile);
            try
            {
                // The raw fetched bytes are stored untrimmed. getCachedHash trims and lowercases
                // them when reading back, so the next comparison matches.
                fileOutputStream.write(fetchedMd5);
            }
            finally
            {
                fileOutputStream.close();
            }
        }
        catch (final IOException e)
        {
            FrameworkWrapper.logWarning("MoreGamesBackendRichMoreGames: Store moregames hash: " + e.getMessage());
            return;
        }

        if (this.mEnableDebugLogs)
        {
            FrameworkWrapper.logDebug("MoreGamesBackendRichMoreGames: Stored moregames cache. hash=" + hash + ", size=" + fetchedZip.length);
        }
    }

    /**
     * Returns the whole response body, or null on any IOException. HttpURLConnection's
     * getInputStream throws for error statuses, so those also yield null.
     */
    private byte[] download(String urlString)
    {
        try
        {
            final URL url = new URL(urlString);
            final HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestMethod("GET");
            httpConnection.connect();

            // read the whole response body
            final InputStream fileInputStream = httpConnection.getInputStream();

            final byte[] buffer = readFromStream(fileInputStream);
            fileInputStream.close();
            return buffer;
        }
        catch (final IOException e)
        {
            FrameworkWrapper.logWarning("MoreGamesBackendRichMoreGames: Download Failed " + urlString + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Produces lowercase hex, 32 characters for the 16-byte digest. "%02x" prints a negative byte
     * such as (byte)0xAB as "ab". On failure it returns an empty string.
     */
    private String computeMd5(byte[] data)
    {
        try
        {
            final MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data);
            final StringBuilder sb = new StringBuilder();
            final byte[] baHash = md.digest();
            for (final byte b : baHash)
            {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        }
        catch (final NoSuchAlgorithmException e)
        {
            FrameworkWrapper.logWarning("MoreGamesBackendRichMoreGames: Compute MD5 Hash failed: " + e.getMessage());
            return "";
        }
    }

    /**
     * A missing or unreadable md5 file yields an empty string. That does not equal a real fetched
     * checksum, so the zip is downloaded.
     */
    private String getCachedHash()
    {
        try
        {
            final File file = new File(mCacheDirecory, "md5");
            final FileInputStream fis = new FileInputStream(file);
            try
            {
                byte[] buffer = readFromStream(fis);
                return new String(buffer).toLowerCase(Locale.US).trim();
            }
            finally
            {
                fis.close();
            }
        }
        catch (final IOException e)
        {
            return "";
        }
    }

    /**
     * Reads in 1024-byte chunks until read reports no more data, then returns all bytes read.
     */
    private byte[] readFromStream(InputStream inputStream) throws IOException
    {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final byte[] buffer = new byte[1024];
        int returnCount = -1;
        while ((returnCount = inputStream.read(buffer)) > 0)
        {
            byteArrayOutputStream.write(buffer, 0, returnCount);
        }
        final byte[] result = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        return result;
    }

}
