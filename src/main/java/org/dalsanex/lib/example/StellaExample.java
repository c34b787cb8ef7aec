package org.dalsanex.lib.example;

import org.dalsanex.lib.StellaActivity;

/**
 * The Stella library's example host: the library loads no engine, so its host does. Here that is
 * the engine stand-in (libClawApp.so); a game would load its own.
 */
public class StellaExample extends StellaActivity
{
    static
    {
        // The shared C++ runtime must be loaded before ClawApp, which links against it.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("ClawApp");
    }
}
