/*
 * Base class of protected lifecycle hooks. Its constructor ignores its context, key and event
 * stream arguments, and every method body is empty.
 */
package app.cast;

import android.content.Context;
import android.os.Bundle;

public class CastLifecycleBase{
    protected CastLifecycleBase(Context context,String apiKey,String eventStream){

    }

    protected void onCreate(Bundle savedInstance){

    }

    protected void onVisibilityChanged(boolean isVisible){

    }

    protected void onStart(Bundle savedInstance){

    }

    protected void onResume(Bundle savedInstance){

    }

    protected void onPause(Bundle savedInstance){

    }
}
