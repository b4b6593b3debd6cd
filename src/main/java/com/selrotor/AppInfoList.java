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

final class AppInfoList implements IAppInfoDiffList, MapExportable<String, Map<String, Object>>, Serializable {
    private ArrayList<AppInfo> items = new ArrayList();

    @Override
    public final void add(int i, Object appInfo) {
        int x = (counterLow + 81) % 128;
        counterHigh = x;
        switch (x % 2 != 0 ? (char) 1 : 'D') {
            case '\u0001':
                this.items.add(i, (AppInfo) appInfo);
                ((AppInfoList) null).superHashCode();
                break;
            default:
                this.items.add(i, (AppInfo) appInfo);
                break;
        }
        x = (counterLow + 31) % 128;
        counterHigh = x;
        if (x % 2 != 0) {
        }
    }

    @Override
    public final boolean add(Object obj) {
        int x = (counterHigh + 9) % 128;
        counterLow = x;
        switch (x % 2 == 0 ? (char) 1 : '\\') {
            case '\u0001':
                boolean add = this.items.add((AppInfo) obj);
                int quotient = 78 / 0;
                return add;
            default:
                return this.items.add((AppInfo) obj);
        }
    }

    @Override
    public final Object set(int i, Object appInfo) {
        Object set;
        int x = (counterLow + 49) % 128;
        counterHigh = x;
        switch (x % 2 != 0 ? '&' : '\'') {
            case '&':
                set = this.items.set(i, (AppInfo) appInfo);
                ((AppInfoList) null).superHashCode();
                break;
            default:
                set = this.items.set(i, (AppInfo) appInfo);
                break;
        }
        x = (counterHigh + 9) % 128;
        counterLow = x;
        if (x % 2 == 0) {
        }
        return set;
    }

    @Override
    public final Map<String, Map<String, Object>> toMap() {
        ArrayList entries = new ArrayList(size());
        Iterator<AppInfo> it = iterator();
        int x = (counterLow + 111) % 128;
        counterHigh = x;
        if (x % 2 != 0) {
            int quotient = 95 / 0;
        }
        while (it.hasNext()) {
            x = (counterHigh + 93) % 128;
            counterLow = x;
            switch (x % 2 == 0 ? '?' : 'K') {
                case 'K':
                    entries.add(it.next().toMap());
                    break;
                default:
                    entries.add(it.next().toMap());
                    int quotient = 75 / 0;
                    break;
            }
        }
        HashMap hashMap = new HashMap();
        hashMap.put(decodeChars(4, (char) 0, 0).intern(), entries);
        return hashMap;
    }

    private static long keyFactor = -2406275494772964695L;
    // Rolling counters; their parity selects between plain and faulting branches.
    private static int counterHigh;
    private static int counterLow = 1;
    private static char[] keyChars = new char[]{'a', '\u82d9', '\u0522', '\u8788'};

    private static String decodeChars(int length, char key, int offset) {
        char[] chars = new char[length];
        int x = (counterHigh + 37) % 128;
        counterLow = x;
        if (x % 2 == 0) {
        }
        int index = 0;
        while (index < length) {
            x = (counterLow + 57) % 128;
            counterHigh = x;
            switch (x % 2 != 0 ? '}' : '\u0015') {
                case '\u0015':
                    chars[index] = (char) ((int) ((keyChars[offset + index] ^ (((long) index) * keyFactor)) ^ ((long) key)));
                    index++;
                    continue;
                default:
                    chars[index] = (char) ((int) ((keyChars[offset >> index] / (((long) index) + keyFactor)) % ((long) key)));
                    index += 80;
                    continue;
            }
        }
        return new String(chars);
    }

    public final boolean addItem(AppInfo appInfo) {
        int x = (counterLow + 101) % 128;
        counterHigh = x;
        switch (x % 2 != 0 ? '?' : (char) 1) {
            case '\u0001':
                return this.items.add(appInfo);
            default:
                boolean add = this.items.add(appInfo);
                ((AppInfoList) null).superHashCode();
                return add;
        }
    }

    @Override
    public final boolean addAll(int i, Collection<? extends AppInfo> collection) {
        boolean addAll;
        int x = (counterHigh + 61) % 128;
        counterLow = x;
        switch (x % 2 == 0 ? '8' : '\u0012') {
            case '\u0012':
                addAll = this.items.addAll(i, collection);
                break;
            default:
                addAll = this.items.addAll(i, collection);
                ((AppInfoList) null).superHashCode();
                break;
        }
        x = (counterHigh + 91) % 128;
        counterLow = x;
        if (x % 2 == 0) {
        }
        return addAll;
    }

    @Override
    public final boolean addAll(Collection<? extends AppInfo> collection) {
        int x = (counterHigh + 67) % 128;
        counterLow = x;
        if (x % 2 == 0) {
        }
        boolean addAll = this.items.addAll(collection);
        x = (counterHigh + 49) % 128;
        counterLow = x;
        if (x % 2 == 0) {
        }
        return addAll;
    }

    @Override
    public final void clear() {
        int x = (counterHigh + 21) % 128;
        counterLow = x;
        if (x % 2 == 0) {
        }
        this.items.clear();
        x = (counterHigh + 31) % 128;
        counterLow = x;
        switch (x % 2 == 0 ? (char) 27 : '-') {
            case '\u001b':
                ((AppInfoList) null).superHashCode();
                break;
            default:
                break;
        }
    }

    @Override
    public final boolean contains(Object obj) {
        int x = (counterLow + 15) % 128;
        counterHigh = x;
        if (x % 2 != 0) {
        }
        boolean contains = this.items.contains(obj);
        x = (counterHigh + 117) % 128;
        counterLow = x;
        switch (x % 2 == 0 ? '.' : ' ') {
            case '.':
                int length = ((Object[]) null).length;
                break;
            default:
                break;
        }
        return contains;
    }

    @Override
    public final boolean containsAll(Collection<?> collection) {
        int x = (counterHigh + 119) % 128;
        counterLow = x;
        if (x % 2 == 0) {
        }
        boolean containsAll = this.items.containsAll(collection);
        x = (counterHigh + 89) % 128;
        counterLow = x;
        switch (x % 2 == 0 ? '\u0000' : '\u0001') {
            case '\u0000':
                int length = ((Object[]) null).length;
                break;
        }
        return containsAll;
    }

    @Override
    public final boolean equals(Object other) {
        boolean equals;
        if (other instanceof AppInfoArrayList) {
            int x = (counterLow + 67) % 128;
            counterHigh = x;
            switch (x % 2 != 0 ? '\"' : (char) 7) {
                case '\u0007':
                    equals = this.items.equals((AppInfoArrayList) other);
                    return equals;
                default:
                    equals = this.items.equals((AppInfoArrayList) other);
                    int quotient = 0 / 0;
                    return equals;
            }
        }
        equals = super.equals(other);
        int x = (counterLow + 57) % 128;
        counterHigh = x;
        if (x % 2 != 0) {
        }
        return equals;
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        int x = (counterHigh + 49) % 128;
        counterLow = x;
        switch (x % 2 == 0 ? '^' : '*') {
            case '*':
                break;
            default:
                hash = 1;
                break;
        }
        return hash;
    }

    @Override
    public final int indexOf(Object object) {
        int indexOf;
        int x = (counterHigh + 53) % 128;
        counterLow = x;
        switch (x % 2 == 0 ? '$' : '\r') {
            case '\r':
                indexOf = this.items.indexOf(object);
                break;
            default:
                indexOf = this.items.indexOf(object);
                int quotient = 40 / 0;
                break;
        }
        x = (counterHigh + 25) % 128;
        counterLow = x;
        switch (x % 2 == 0 ? 'U' : 'F') {
            case 'F':
                return indexOf;
            default:
                int quotient = 1 / 0;
                return indexOf;
        }
    }

    @Override
    public final boolean isEmpty() {
        int x = (counterHigh + 113) % 128;
        counterLow = x;
        if (x % 2 == 0) {
        }
        boolean isEmpty = this.items.isEmpty();
        x = (counterLow + 41) % 128;
        counterHigh = x;
        if (x % 2 != 0) {
        }
        return isEmpty;
    }

    @Override
    public final Iterator<AppInfo> iterator() {
        int x = (counterLow + 65) % 128;
        counterHigh = x;
        if (x % 2 != 0) {
        }
        Iterator<AppInfo> it = this.items.iterator();
        x = (counterLow + 93) % 128;
        counterHigh = x;
        switch (x % 2 != 0 ? '\n' : 'O') {
            case '\n':
                int quotient = 79 / 0;
                break;
            default:
                break;
        }
        return it;
    }

    @Override
    public final int lastIndexOf(Object object) {
        int lastIndexOf;
        int x = (counterHigh + 15) % 128;
        counterLow = x;
        switch (x % 2 == 0 ? '*' : 'U') {
            case '*':
                lastIndexOf = this.items.lastIndexOf(object);
                int quotient = 41 / 0;
                break;
            default:
                lastIndexOf = this.items.lastIndexOf(object);
                break;
        }
        return lastIndexOf;
    }

    @Override
    public final ListIterator<AppInfo> listIterator() {
        int x = (counterLow + 55) % 128;
        counterHigh = x;
        if (x % 2 != 0) {
        }
        ListIterator<AppInfo> listIterator = this.items.listIterator();
        x = (counterLow + 67) % 128;
        counterHigh = x;
        if (x % 2 != 0) {
        }
        return listIterator;
    }

    @Override
    public final ListIterator<AppInfo> listIterator(int index) {
        ListIterator<AppInfo> listIterator;
        int x2 = (counterHigh + 3) % 128;
        counterLow = x2;
        switch (x2 % 2 == 0 ? 'J' : '(') {
            case 'J':
                listIterator = this.items.listIterator(index);
                int length = ((Object[]) null).length;
                break;
            default:
                listIterator = this.items.listIterator(index);
                break;
        }
        x2 = (counterHigh + 121) % 128;
        counterLow = x2;
        switch (x2 % 2 == 0 ? '\u0002' : '\u0001') {
            case '\u0002':
                int length2 = ((Object[]) null).length;
                break;
        }
        return listIterator;
    }

    @Override
    public final boolean remove(Object object) {
        int x = (counterHigh + 85) % 128;
        counterLow = x;
        if (x % 2 == 0) {
        }
        boolean remove = this.items.remove(object);
        x = (counterHigh + 107) % 128;
        counterLow = x;
        if (x % 2 == 0) {
        }
        return remove;
    }

    @Override
    public final boolean removeAll(Collection<?> collection) {
        boolean removeAll;
        int x = (counterLow + 117) % 128;
        counterHigh = x;
        switch (x % 2 != 0 ? '.' : (char) 30) {
            case '.':
                removeAll = this.items.removeAll(collection);
                ((AppInfoList) null).superHashCode();
                break;
            default:
                removeAll = this.items.removeAll(collection);
                break;
        }
        x = (counterLow + 105) % 128;
        counterHigh = x;
        switch (x % 2 != 0 ? ')' : 'Z') {
            case 'Z':
                break;
            default:
                int quotient = 31 / 0;
                break;
        }
        return removeAll;
    }

    @Override
    public final boolean retainAll(Collection<?> collection) {
        int x = (counterLow + 75) % 128;
        counterHigh = x;
        if (x % 2 != 0) {
        }
        boolean retainAll = this.items.retainAll(collection);
        x = (counterLow + 71) % 128;
        counterHigh = x;
        switch (x % 2 != 0 ? 'M' : '\u0000') {
            case 'M':
                ((AppInfoList) null).superHashCode();
            default:
                return retainAll;
        }
    }

    @Override
    public final int size() {
        int size;
        int x = (counterHigh + 119) % 128;
        counterLow = x;
        switch (x % 2 == 0 ? ',' : '\u0010') {
            case ',':
                size = this.items.size();
                int length = ((Object[]) null).length;
                break;
            default:
                size = this.items.size();
                break;
        }
        x = (counterLow + 113) % 128;
        counterHigh = x;
        if (x % 2 != 0) {
        }
        return size;
    }

    @Override
    public final List<AppInfo> subList(int fromIndex, int toIndex) {
        List<AppInfo> subList;
        int x = (counterHigh + 21) % 128;
        counterLow = x;
        if (x % 2 == 0) {
        }
        subList = this.items.subList(fromIndex, toIndex);
        x = (counterLow + 49) % 128;
        counterHigh = x;
        switch (x % 2 != 0 ? ']' : '<') {
            case '<':
                break;
            default:
                int quotient = 33 / 0;
                break;
        }
        return subList;
    }

    @Override
    public final Object[] toArray() {
        int x = (counterLow + 77) % 128;
        counterHigh = x;
        if (x % 2 != 0) {
        }
        Object[] array = this.items.toArray();
        x = (counterHigh + 73) % 128;
        counterLow = x;
        switch (x % 2 == 0 ? '\u0001' : 0) {
            case '\u0000':
                return array;
            default:
                int quotient = 5 / 0;
                return array;
        }
    }

    @Override
    public final <T> T[] toArray(T[] tArr) {
        int x = (counterLow + 59) % 128;
        counterHigh = x;
        if (x % 2 != 0) {
        }
        T[] toArray = this.items.toArray(tArr);
        x = (counterHigh + 109) % 128;
        counterLow = x;
        switch (x % 2 == 0 ? '\b' : (char) 4) {
            case '\b':
                ((AppInfoList) null).superHashCode();
                break;
            default:
                break;
        }
        return toArray;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        int x = (counterLow + 107) % 128;
        counterHigh = x;
        if (x % 2 != 0) {
        }
        out.writeObject(this.items);
        x = (counterLow + 65) % 128;
        counterHigh = x;
        if (x % 2 != 0) {
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        int x = (counterHigh + 59) % 128;
        counterLow = x;
        if (x % 2 == 0) {
        }
        this.items = (ArrayList) in.readObject();
        x = (counterHigh + 65) % 128;
        counterLow = x;
        switch (x % 2 == 0 ? '5' : '\u0000') {
            case '5':
                int quotient = 70 / 0;
                break;
        }
    }

    @Override
    public final Object remove(int i) {
        int x = (counterLow + 93) % 128;
        counterHigh = x;
        if (x % 2 != 0) {
        }
        AppInfo remove = this.items.remove(i);
        x = (counterHigh + 97) % 128;
        counterLow = x;
        switch (x % 2 == 0 ? 'M' : 0) {
            case '\u0000':
                break;
            default:
                int length = ((Object[]) null).length;
                break;
        }
        return remove;
    }

    @Override
    public final Object get(int index) {
        AppInfo appInfo;
        int x = (counterHigh + 23) % 128;
        counterLow = x;
        switch (x % 2 == 0 ? 11 : 29) {
            case 29:
                appInfo = this.items.get(index);
                break;
            default:
                appInfo = this.items.get(index);
                int length = ((Object[]) null).length;
                break;
        }
        x = (counterHigh + 61) % 128;
        counterLow = x;
        if (x % 2 == 0) {
        }
        return appInfo;
    }

    // Called on a null receiver to raise a NullPointerException on guarded branches.
    private int superHashCode() {
        return super.hashCode();
    }
}
