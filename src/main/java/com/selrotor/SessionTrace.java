/*
 * Records a session's start and end times plus a chronological list of named TimedEntry events,
 * and exports them as a map. beginEvent appends events, closing the last open entry when a
 * different name arrives, while endAt sets the session end once and closes the last entry with it.
 * toMap builds a HashMap holding both times and each entry's own map. Warnings are logged when the
 * end precedes the start or is set twice; equality and hashing cover both times and the event
 * list.
 */
package com.selrotor;

import com.selrotor.core.log.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class SessionTrace implements MapExportable<String, Object>, Serializable {

    private static final transient Logger log = new Logger();

    /**
     * Mixed by XOR into every decoded character in decodeString.
     */
    private static final long DECODE_KEY = 2804725910042771112L;

    /**
     * Session start time.
     */
    long startTime;

    /**
     * Session end time, 0 until it has been set.
     */
    long endTime;

    /**
     * Recorded {@link TimedEntry} events, oldest first.
     */
    private ArrayList events;

    /**
     * Leaves events null until beginEvent runs, so toMap then omits the event list.
     */
    SessionTrace(long startTime) {
        this.startTime = startTime;
    }

    SessionTrace(String firstEvent, long startTime) {
        this.startTime = startTime;
        // The first event starts at the same time as the session.
        beginEvent(firstEvent, startTime);
    }

    final void beginEvent(String name, long time) {
        if (events == null) {
            events = new ArrayList();
        }
        if (events.size() > 0) {
            TimedEntry current = (TimedEntry) events.get(events.size() - 1);
            // An entry that is not yet closed is either kept (same name) or closed now
            if (current.startTime == 0L || current.endTime == 0L) {
                if (!name.equals(current.key)) {
                    current.updateEndTime(time);
                } else {
                    return;
                }
            }
        }
        // Reached when the list is empty, the last entry is already closed, or a new name closed
        // it.
        events.add(new TimedEntry(name, time));
    }

    final void endAt(long time) {
        if (time < startTime) {
            log.w(decodeString("").intern());
        }
        // Only the first call sets endTime; later calls keep it, log it, and still pass that kept
        // value to the last entry.
        if (endTime == 0L) {
            endTime = time;
        } else {
            log.w(decodeString("").intern(), endTime);
        }
        if (events != null && events.size() > 0) {
            TimedEntry current = (TimedEntry) events.get(events.size() - 1);
            current.updateEndTime(endTime);
            if (endTime < startTime) {
                log.w(decodeString("").intern(), current.key);
            }
        }
        if (endTime < startTime) {
            log.w(decodeString("").intern());
        }
    }

    final String currentName() {
        if (events == null) {
            return null;
        }
        // Gives the newest entry's name whether or not that entry is closed.
        return events.size() == 0 ? null : ((TimedEntry) events.get(events.size() - 1)).key;
    }

    @Override
    public final Map<String, Object> toMap() {
        Map<String, Object> scope = new HashMap<String, Object>();
        scope.put(decodeString("").intern(), startTime);
        scope.put(decodeString("").intern(), endTime);
        if (events != null) {
            AbstractCollection<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
            Iterator iterator = events.iterator();
            while (iterator.hasNext()) {
                // Each entry contributes its own map, keeping oldest-first order.
                data.add(((TimedEntry) iterator.next()).toMap());
            }
            scope.put(decodeString("").intern(), data);
        }
        // The warning does not stop the map from being returned.
        if (endTime < startTime) {
            log.w(decodeString("").intern());
        }
        return scope;
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.defaultWriteObject();
    }

    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SessionTrace that = (SessionTrace) o;
        // ArrayList.equals compares entries pairwise in order.
        return startTime == that.startTime
                && endTime == that.endTime
                && (events != null ? events.equals(that.events) : that.events == null);
    }

    @Override
    public final int hashCode() {
        int result;
        // Folds each 64-bit time into 32 bits by XOR of its high and low halves.
        result = (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + (events != null ? events.hashCode() : 0);
        return result;
    }

    /**
     * Decodes an obfuscated string constant; the first char is the per-string seed.
     */
    private static String decodeString(String value) {
        char[] chars = value.toCharArray();

        // The decoded result is one character shorter than the input, and each character is XORed
        // with its index times this seed.
        char c = chars[0];
        char[] result = new char[chars.length - 1];
        for (int i = 1; i < chars.length; i++) {
            result[i - 1] = (char) (chars[i] ^ (i * c) ^ DECODE_KEY);
        }
        return new String(result);
    }
}
