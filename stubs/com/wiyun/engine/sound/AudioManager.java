// Stand-in for WiEngine (com.wiyun.engine), a native game engine with no published artifact: its sound
// switch. The stand-in engine plays no sound; the calls only keep the mute/paused state.
package com.wiyun.engine.sound;

public class AudioManager {
    private static boolean sMute;
    private static boolean sBackgroundMusicPaused;

    private AudioManager() {
    }

    public static void setMute(boolean mute) {
        sMute = mute;
    }

    public static void resumeBackgroundMusic() {
        sBackgroundMusicPaused = false;
    }

    public static void pauseBackgroundMusic() {
        sBackgroundMusicPaused = true;
    }
}
