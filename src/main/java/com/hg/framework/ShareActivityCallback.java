/*
 * Links a share intent, launched for a result, to a native callback. The constructor reserves a
 * request code in PluginRegistry, and startActivity launches with that code. When the result
 * arrives, it deletes the temporary file, drops the registration and notifies native code.
 */
package com.hg.framework;

import android.content.Intent;

import com.buongiorno.wrapper.StartActivity;

import java.io.File;

public class ShareActivityCallback implements IActivityResultListener
{
    private int mCallbackObject;
    private int mCallbackMethod;
    private int mShareRequestCode;
    private File mTempFile;

    public ShareActivityCallback(int callbackObject, int callbackMethod, File tempFile)
    {
        mShareRequestCode = PluginRegistry.registerActivityResultListener( this );
        mCallbackObject = callbackObject;
        mCallbackMethod = callbackMethod;
        mTempFile = tempFile;
    }

    public void startActivity(Intent intent)
    {
        StartActivity.startActivityForResult( FrameworkWrapper.getActivity(), intent, mShareRequestCode );
    }
    
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // This runs for any result code, so the file is removed and the callback fired whether or
        // not the share went through.
        if ( mTempFile != null )
        {
            mTempFile.delete();
        }

        PluginRegistry.unregisterActivityResultListener( mShareRequestCode );

        if ( mCallbackObject != 0 )
        {
            NativeMessageHandler.fireNativeCallback( mCallbackObject, mCallbackMethod, "" );
        }
    }
}
