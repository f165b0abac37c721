/*
 * Runs a public method, looked up by name on a target object, on a new thread, optionally passing
 * one argument. initWithThreadSelector resolves the Method and must run before start; run then
 * invokes it, and detachNewThreadSelector performs both steps.
 */
package com.hg.android.CoreTypes;

import android.util.Log;

import java.lang.reflect.Method;

public class NSThread extends Thread {
	
	static public void detachNewThreadSelector (String selector, Object target, Object data)
    {
        NSThread t = new NSThread ();
        t.initWithThreadSelector (selector, target, data);
        t.start ();
    }
	
	private Object mTarget;
    private Object mUserData;
    private Method mMethod;

    public void initWithThreadSelector (String selector, Object target, Object data)
    {
        mTarget = target;
        mUserData = data;

        try
        {
            // getMethod matches exact parameter types, so the method must be public and, with
            // data, must declare the argument's runtime class; a String argument does not match a
            // method taking Object. On failure mMethod stays null and run does nothing.
            if ( mUserData != null )
                mMethod = target.getClass ().getMethod (selector, mUserData.getClass ());
            else
                mMethod = target.getClass ().getMethod (selector);
        }
        catch ( Exception e )
        {
            Log.e ("NSThread", "NSThread initWithThreadSelector(): ", e);
        }
    }

    public void run ()
    {
        if ( mMethod == null )
            return;

        try
        {
            if ( mUserData == null )
                mMethod.invoke (mTarget);
            else
                mMethod.invoke (mTarget, mUserData);
        }
        catch ( Exception e )
        {
            Log.e ("NSThread", "NSThread.run(): ", e);
        }
    }

}
