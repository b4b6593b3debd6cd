package com.selrotor.core.io;

import com.selrotor.core.util.SerializeException;

import java.io.FileNotFoundException;
import java.util.Set;

public interface IRestrictedFolder<T extends IRestrictedFolderItem> {

    /**
     * Adds an element to the folder.
     * @param item The element to be saved.
     * @return The hash corresponding to the item used to save the element.
     */
    String put(T item);

    /**
     * Replaces a file that is already in the folder with a new element.
     * @param item The element that needs to be saved.
     * @return The hash corresponding to the item used to save the element.
     * @throws {@link FileNotFoundException} if we could not remove a file with the given hash.
     * @throws {@link SerializeException} if we could not store the given item.
     */
    String replace(T item)
            throws FileNotFoundException, SerializeException;

    /**
     * Replaces a file that is already in the folder with a new element.
     * @param item The element that needs to be saved.
     * @param oldKey The hash of the element to be replaced.
     * @return The hash corresponding to the item used to save the element.
     * @throws {@link FileNotFoundException} if we could not remove a file with the given hash.
     * @throws {@link SerializeException} if we could not store the given item.
     */
    String replace(T item, String oldKey)
            throws FileNotFoundException, SerializeException;

    /**
     * Retrieves the first valid element if able to be retrieved
     * from the queue but leaves it in there.
     */
    T peek()  throws SerializeException;

    /**
     * Retrieves the element with the given key if able to be retrieved
     * from the queue but leaves it in there.
     */
    T peek(String key) throws SerializeException;

    /**
     * Retrieves and removes the first valid element from the queue
     * if able to be retrieved from the queue. The fetched item
     * will be returned back to the calling thread.
     */
    T remove();

    /**
     * Retrieves and removes the element with the given key from the queue
     * if able to be retrieved from the queue.  The fetched item
     * will be returned back to the calling thread.
     */
    T remove(String key);

    /**
     * Removes the given item from the queue if it is valid. If it is not
     * valid, it will be removed, but not returned.
     * If the item was removed from the list, it is returned.
     * @param item The value to be removed if valid.
     */
    T remove(T item);

    /**
     * Checks if the provided key exists in this folder.
     */
    boolean contains(String key);

    /**
     * Checks if the provided item exists in this folder.
     */
    boolean contains(T item);

    /**
     * Gets a reference to the set containing the keys to all elements contained
     * in this folder.
     * NOTE: Modifying the elements in the returned set can corrupt the data
     * inside this folder and cause undefined behavior.
     */
    Set<String> keysSet();

    /**
     * Gets a reference to the set containing the keys to the valid elements
     * contained in this folder.
     * NOTE: Modifying the elements in the returned set can corrupt the data
     * inside this folder and cause undefined behavior.
     */
    Set<String> validKeysSet();

    /**
     * Returns the key corresponding to the oldest element in the folder.
     */
    String getOldestKey();

    /**
     * Returns the key corresponding to the oldest valid element in the folder.
     * @throws SerializeException if the elements in this folder cannot be correctly deserialized.
     */
    String getOldestValidKey()
            throws SerializeException;
}
