/*
 * Provides reflective object creation and a manual retain counter. self and the no-argument alloc
 * find the calling class from frame 3 of the current thread's stack trace, and alloc instantiates
 * that class through its no-argument constructor; alloc(Class) does the same for an explicit
 * class.
 */
package com.hg.android.CoreTypes;

import android.util.Log;

public class NSObject {
	
	/**
	 * The result depends on call depth: it is the class at stack index 3, so adding or removing a
	 * call level between the caller and this method changes which class is found.
	 */
	static public Class<? extends Object> self ()
    {
        try {
            return Class.forName (
                    Thread.currentThread ().getStackTrace ()[3].getClassName ());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException ("Cannot find class: "
                    + Thread.currentThread ().getStackTrace ()[3].getClassName ());
        }
    }

    @SuppressWarnings({"unchecked"})
    static public <T> T alloc ()
    {
        T obj = null;

        try {
            
            Class<?> cls = Class.forName (
                Thread.currentThread ().getStackTrace ()[3].getClassName ());
            // Needs an accessible no-argument constructor; if instantiation fails, the error is
            // logged and null is returned, while an unknown class name throws
            // IllegalStateException.
            obj = (T)cls.newInstance ();
            
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException ("Cannot find class: "
                    + Thread.currentThread ().getStackTrace ()[3].getClassName ());
        } catch (InstantiationException e) {
            Log.e ("NSObject", "cannot allocate object ", e);
        } 
        catch (IllegalAccessException e) {
            Log.e ("NSObject", "cannot allocate object ", e);
        }
        
        
        return obj;
    }

    static public <T> T alloc (java.lang.Class<T> cls) {
        T obj = null;

        try {
            obj = cls.newInstance ();
        } 
        catch (IllegalAccessException e) {
            Log.e ("NSObject", "cannot allocate object ", e);
        } 
        catch (InstantiationException e) {
            Log.e ("NSObject", "cannot allocate object ", e);
        }
        
        return obj;
    }
    
    /**
     * Starts at 1 from the constructor; retain adds one and release subtracts one, and nothing
     * here frees the object or calls dealloc when it reaches zero.
     */
    private int retainCount;

    public NSObject () {
        retainCount++;
    }

    public final void release () {
        retainCount--;
    }

    @SuppressWarnings({"unchecked"})
    public final <T extends NSObject> T retain () {
        retainCount++;
        // The cast is unchecked, so assigning the result to an unrelated type fails with
        // ClassCastException at the caller.
        return (T)this;
    }

    public void dealloc() {
    }

    public void init() {
    }
}
