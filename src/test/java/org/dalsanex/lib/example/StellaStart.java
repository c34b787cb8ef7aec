package org.dalsanex.lib.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.Nornetia.Android.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The Stella library's example, not a test: `mvn -q test -Dtest=StellaStart` starts the example
 * host, prints its screen and what reached the engine, and writes target/stella.png (the splash
 * shows for its first two seconds).
 */
@RunWith(RobolectricTestRunner.class)
public class StellaStart
{
    @Test public void start() throws Exception
    {
        ShadowLog.stream = System.out;
        StellaExample activity = Robolectric.buildActivity(StellaExample.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Start.show(activity, "target/stella.png");
    }
}
