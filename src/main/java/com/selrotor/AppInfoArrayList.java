/*
 * Keeps an ordered list of IAppInfo entries in one ArrayList and hands every List operation
 * straight to it, so indexes, bounds checks and iteration behave as in ArrayList. toMap turns the
 * list into a one-entry map whose value holds each element's own map, in list order, under a key
 * built by decodeText. Java serialization writes and reads just that ArrayList.
 */
package com.selrotor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

final class AppInfoArrayList implements IAppInfoList, MapExportable<String, Map<String, Object>>, Serializable {
    /**
     * Subtracted from every char in decodeText after maxVal is added; it is static and non-final,
     * so changing it alters every later decoded key.
     */
    private static int charOffset = 137;

    /**
     * The only state, set by a constructor or, for deserialized instances, by readObject, since
     * this class's constructors do not run then.
     */
    private ArrayList < IAppInfo > appInfos;

    @Override
    public void add(final int location, IAppInfo info) {
        appInfos.add(location, info);
    }

    AppInfoArrayList() {
        appInfos = new ArrayList < IAppInfo > ();
    }

    /**
     * size is only the initial capacity, so the list still starts empty; ArrayList rejects a
     * negative value with IllegalArgumentException.
     */
    AppInfoArrayList(int size) {
        appInfos = new ArrayList < IAppInfo > (size);
    }

    @Override
    public Map < String, Map < String, Object >> toMap() {
        List < Map < String, Object >> array = new ArrayList < Map < String, Object >> (size());
        for (IAppInfo i: this) {
            array.add(i.toMap());
        }

        Map map = new HashMap();
        map.put(decodeText(4, 246, "",
                false, 2)
                .intern(), array);
        return map;
    }

    /**
     * Same as add, since an AppInfoInstall is stored as an IAppInfo; ArrayList.add always returns
     * true.
     */
    public boolean appendInfo(final AppInfoInstall v) {
        return appInfos.add(v);
    }

    @Override
    public boolean add(final IAppInfo v) {
        return appInfos.add(v);
    }

    @Override
    public boolean addAll(final int location,
                          final Collection<? extends IAppInfo> collection) {
        return appInfos.addAll(location, collection);
    }

    @Override
    public boolean addAll(final Collection<? extends IAppInfo> collection) {
        return appInfos.addAll(collection);
    }

    @Override
    public void clear() {
        appInfos.clear();
    }

    @Override
    public boolean contains(final Object v) {
        return appInfos.contains(v);
    }

    @Override
    public boolean containsAll(final Collection<?> collection) {
        return appInfos.containsAll(collection);
    }

    @Override
    public boolean equals(final Object v) {
        if (!(v instanceof AppInfoArrayList)) {
            return super.equals(v);
        }

        return appInfos.equals((AppInfoArrayList) v);
    }

    @Override
    public int hashCode() {
        // A constant hash keeps the equals and hashCode contract whatever equals returns, but puts
        // every instance in one hash bucket.
        return 0;
    }

    @Override
    public int indexOf(final Object v) {
        return appInfos.indexOf(v);
    }

    @Override
    public boolean isEmpty() {
        return appInfos.isEmpty();
    }

    @Override
    public Iterator < IAppInfo > iterator() {
        return appInfos.iterator();
    }

    @Override
    public int lastIndexOf(final Object v) {
        return appInfos.lastIndexOf(v);
    }

    @Override
    public ListIterator < IAppInfo > listIterator() {
        return appInfos.listIterator();
    }

    @Override
    public ListIterator < IAppInfo > listIterator(final int location) {
        return appInfos.listIterator(location);
    }

    @Override
    public boolean remove(final Object v) {
        return appInfos.remove(v);
    }

    @Override
    public boolean removeAll(final Collection < ? > collection) {
        return appInfos.removeAll(collection);
    }

    @Override
    public boolean retainAll(final Collection < ? > collection) {
        return appInfos.retainAll(collection);
    }

    @Override
    public int size() {
        return appInfos.size();
    }

    @Override
    public List < IAppInfo > subList(final int start, final int end) {
        // The result is a view backed by appInfos: writes through it show here, and structural
        // changes made here make the view fail.
        return appInfos.subList(start, end);
    }

    @Override
    public Object[] toArray() {
        return appInfos.toArray();
    }

    @Override
    public < T > T[] toArray(final T[] arr) {
        return appInfos.toArray(arr);
    }

    private void writeObject(ObjectOutputStream s) throws IOException {
        // Writes only the backing list, so readObject must read exactly one object back.
        s.writeObject(appInfos);
    }

    private void readObject(ObjectInputStream s)
            throws IOException, ClassNotFoundException {
        appInfos = (ArrayList < IAppInfo > ) s.readObject();
    }

    @Override
    public IAppInfo remove(final int location) {
        return appInfos.remove(location);
    }

    @Override
    public IAppInfo get(final int location) {
        return appInfos.get(location);
    }

    @Override
    public IAppInfo set(final int location, IAppInfo object) {
        return appInfos.set(location, object);
    }

    // Shifts every char, rotates the buffer by len and optionally reverses it.
    private static String decodeText(int modifyOpType, int maxVal,
                             String charTypeStr,
                             boolean charIsAll, int len) {
        int type = 0;

        char[] ifType =
                charTypeStr != null
                        ? charTypeStr.toCharArray()
                        : null;

        // modifyOpType sets the output length and how many chars are read from charTypeStr.
        char[] buff = new char[modifyOpType];
        while (type < modifyOpType) {
            // Each char is maxVal plus the input char minus charOffset, wrapped to 16 bits: a char
            // of value 10 with maxVal 246 gives 246 + 10 - 137 = 119.
            buff[type] = (char) (maxVal + ifType[type]);
            buff[type++] -= charOffset;
        }

        if (len > 0) {
            char[] rotated = new char[modifyOpType];
            System.arraycopy(buff, 0, rotated, 0, modifyOpType);
            // Rotates left by len, which must lie between 0 and modifyOpType: for a b c d with len
            // 1, a goes to the end and b c d move to the front, giving b c d a.
            System.arraycopy(rotated, 0, buff, modifyOpType - len, len);
            System.arraycopy(rotated, len, buff, 0, modifyOpType - len);
        }

        // When set, a fresh array is filled from the rotated one back to front, so b c d a becomes
        // a d c b.
        if (charIsAll) {
            char[] xorBuff = buff;
            buff = new char[modifyOpType];
            int ifMaxType = 0;
            while (ifMaxType < modifyOpType) {
                buff[ifMaxType] =
                        xorBuff[modifyOpType - ifMaxType -
                                1];
                ifMaxType++;
            }
        }

        return new String(buff);
    }
}
