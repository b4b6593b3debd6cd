/*
 * Keeps one process-wide list of lock-state listeners and sends each lock change to all of them.
 * Adding, removing, clearing and notifying all synchronize on the class, so the list cannot change
 * while a notification runs.
 */
package com.ixdetro.picasso.util.screenlocker;

import java.util.ArrayList;
import java.util.List;

public class SlLockerSwitchListener {

    private static List<EventListener> mEventListener = new ArrayList<EventListener>();

    public static synchronized void addLockerChanged( EventListener listener ){
        mEventListener.add( listener );
    }

    public static synchronized void removeLockerChanged( EventListener listener ) {
        // List.remove drops only the first matching entry, so a listener that was registered twice
        // stays registered once.
        mEventListener.remove( listener );
    }

    public static synchronized void clear(){
        mEventListener.clear();
    }

    /**
     * Listeners run in registration order on the caller's thread. Null entries are skipped, and a
     * listener added twice is called twice.
     */
    public static synchronized void notifyLockerChanged(boolean locked) {
        for( EventListener listener : mEventListener ){
            if(listener != null) {
                listener.onLockerChanged(locked);
            }
        }
    }

    public interface EventListener {
        void onLockerChanged( boolean locked );
    }
}
