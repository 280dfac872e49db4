/*
 * Stand-in for the video player SDK, which no registry here serves; it is a native decoder and
 * renderer and is not rebuilt. Written from the app's calls only.
 */
package com.pili.pldroid.player;

public interface PLOnCompletionListener {
    void onCompletion();
}
