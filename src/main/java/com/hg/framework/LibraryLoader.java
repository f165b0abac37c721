/*
 * Copies the app's native libraries out of the installed APK into a private lib directory and
 * loads the main one from there, at most once per process. loadLibraries sets a static flag,
 * clears the directory, extracts each library for the device's primary ABI, and then calls
 * System.load on the copy of the main library.
 */
package com.hg.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class LibraryLoader {
	
	//================================================
	//= Static Data
	//================================================

	private static boolean unpackedLibraries = false;
	
	//================================================
	//= Public Methods
	//================================================
	public static boolean loadLibraries(Context context, String libraryName)
	{
		// The flag is set before any work, so a first attempt that fails still makes every later
		// call return false without retrying.
		if(unpackedLibraries == true)
		{
			return false;
		}
		unpackedLibraries = true;
		
		File mainLibraryFile = getLibraryFile(context, libraryName);

		if(extractLibrary(context))
		{
			try
			{
				System.load(mainLibraryFile.getAbsolutePath());
			}
			catch (UnsatisfiedLinkError e) 
			{
				Log.e("cocos2d-x", "Could not load library", e);
				return false;
			}
		}
		else
		{
			Log.e("cocos2d-x", "Failed to extract native libraries");
			return false;
		}
		
		return true;
	}
	
    private static File getLibraryFile(Context context, String libraryName)
    {
		String systemLibraryName = System.mapLibraryName(libraryName);
		// getDir creates the directory if it is missing, and mode 0 keeps it private to the app.
		// On Android, System.mapLibraryName turns main into libmain.so.
		File libDir = context.getDir("lib", 0);

		File libFile = new File(libDir, systemLibraryName);		
		return libFile;
    }
	
    private static boolean extractLibrary(Context context)
    {
        File libDir = context.getDir("lib", 0);
        
        // clean up old libraries
        try
        {
            File[] oldLibraryFiles = libDir.listFiles();
            if (oldLibraryFiles != null)
            {
                for (File oldLibF : oldLibraryFiles)
                {
                    oldLibF.delete();
                }
            }
            // Deleting the emptied directory is undone by the next getDir call in getLibraryFile,
            // which recreates it before any file is written.
            libDir.delete();
        }
        catch (Exception ex)
        {
        	Log.e("cocos2d-x", "Failed to remove old libraries, ", ex);
        }
        
        // extract new libraries
    	boolean success = false;
    	try
		{
    		ApplicationInfo applicationInfo = context.getApplicationInfo();
    		ZipFile apkFile = new ZipFile(new File(applicationInfo.sourceDir), ZipFile.OPEN_READ);
			// gnustl_shared and main must be present, while ImmEmulatorJ is skipped when absent.
			// Only main is loaded afterwards; the others are just placed beside it.
			extractLibrary(context, "gnustl_shared", apkFile, false);
			extractLibrary(context, "ImmEmulatorJ", apkFile, true);
			extractLibrary(context, "main", apkFile, false);
			
			apkFile.close();
			success = true;
		}
    	catch (IOException e) 
		{
    		Log.e("cocos2d-x", "Failed to extract native libraries", e);
		}
    	return success;
    }

    private static void extractLibrary(Context context, String libraryName, ZipFile apkFile, boolean isOptional) throws IOException
    {
		// Entries are looked up as lib/<ABI>/<mapped name> using Build.CPU_ABI alone, so a library
		// packaged only for a secondary ABI counts as missing.
		ZipEntry e = apkFile.getEntry("lib/" + Build.CPU_ABI + "/" + System.mapLibraryName(libraryName));
		if (e == null)
		{
			if(isOptional)
			{
				return;
			}
			else
			{
				apkFile.close();
				throw new IOException(libraryName + " not found in APK");
			}
		}
		
		File libFile = getLibraryFile(context, libraryName);
		Log.i("cocos2d-x", "Extract library file: " + libFile.getAbsolutePath());
		try
		{
			// createNewFile returns false when the file already exists, and that is treated like
			// any other write failure.
			boolean fileCreated = libFile.createNewFile();
			if(!fileCreated)
			{
				throw new IOException();
			}

			InputStream in = null;
			FileOutputStream out = null; 
			try
			{
				// copy from apk to lib destination
				in = apkFile.getInputStream(e);
				out = new FileOutputStream(libFile);
				final byte[] readBuffer = new byte[16384];
				int readBytesCount = 0;
				while((readBytesCount = in.read(readBuffer)) > 0) {
					out.write(readBuffer, 0, readBytesCount);
				}
			}
			finally
			{
				if(in != null) {
					try {
						in.close();
					} finally {
						if(out != null) {
							out.close();
						}
					}
				}
			}
			
			// Read and execute rights go to every user, and write rights to the owner only, since
			// setWritable(true) defaults to owner-only.
			libFile.setReadable(true, false);
			libFile.setExecutable(true, false);
			libFile.setWritable(true);	
		}
		catch (IOException e1)
		{
			// A failed create or copy is reported like a missing entry: it is ignored for optional
			// libraries, and otherwise the APK is closed and the caller's catch logs it and
			// returns false.
			if(isOptional)
			{
				return;
			}
			else
			{
				apkFile.close();
				throw new IOException(libraryName + " not found in APK");
			}
		}
    }
}
