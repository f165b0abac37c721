// Stand-in for the outside com.buongiorno.wrapper library, which this build cannot have:
// a plain Activity that the framework's and the game's activities extend; it adds nothing.
package com.buongiorno.wrapper;

import android.app.Activity;

public class SuperStartActivity extends Activity
{
}
