package com.selrotor;

import com.selrotor.core.log.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

final class SettingsMap implements Bundle2, Serializable
{
	/**
	 * Internal map.
	 */
	private Map values;

	/**
	 * Parent map.
	 */
	private WeakReference<Bundle2> parent;

	/**
	 * Logger.
	 */
	private static final Logger log = new Logger();

	/**
	 * Creates settings map.
	 * 
	 * @param mapData map data
	 * @param parentBundle parent object
	 */
	SettingsMap(final Map mapData, final SettingsMap parentBundle)
	{
		if (mapData == null)
		{
			throw new NullPointerException(SettingsMap.decodeString('\u825e', 27, 0).intern());
		}
		
		this.values = mapData;
		
		if (parentBundle != null)
		{
			this.parent = new WeakReference<Bundle2>(parentBundle);
		}
	}
	
	/**
	 * @see com.selrotor.Bundle2#getString(java.lang.String)
	 */
	@Override
	public final String getString(final String key) throws NullPointerException
	{
		SettingsMap.log.d(SettingsMap.decodeString('\0', 37, 45).intern() + key);

		// check for null values
		if (key == null)
		{
			// throw exception
			throw new NullPointerException(SettingsMap.decodeString('\ud92a', 18, 27).intern());
		}


		// get value
		Object value = this.values.get(key);

		// check value
		if (value != null)
		{
			// check if string and return string
			if (value instanceof String)
			{
				return (String)value;
			}

			// convert to string and return
			return String.valueOf(value);
		}

		// return null
		return null;
	}

	/**
	 * @see com.selrotor.Bundle2#getInteger(java.lang.String)
	 */
	@Override
	public final Integer getInteger(final String key) throws NullPointerException
	{
		SettingsMap.log.d(SettingsMap.decodeString('\0', 34, 82).intern() + key);

		// check for null values
		if (key == null)
		{
			// throw exception
			throw new NullPointerException(SettingsMap.decodeString('\ud92a', 18, 27).intern());
		}

		// get value
		Number numberValue = (Number)this.values.get(key);

		// check value
		if (numberValue == null)
		{
			// return null
			return null;
		}

		// parse to integer and return
		return (numberValue instanceof Integer) ? (Integer)numberValue : numberValue.intValue();
	}

	/**
	 * @see com.selrotor.Bundle2#getBoolean(java.lang.String)
	 */
	@Override
	public final Boolean getBoolean(final String key) throws NullPointerException
	{
		SettingsMap.log.d(SettingsMap.decodeString('\ubb53', 38, 116).intern() + key);

		// check for null values
		if (key == null)
		{
			// throw exception
			throw new NullPointerException(SettingsMap.decodeString('\ud92a', 18, 27).intern());
		}

		// get value
		Object value = this.values.get(key);

		// convert to boolean value
		if (!(value instanceof String))
		{
			// cast and return boolean
			return (Boolean)value;
		}

		// get string value
		String stringValue = (String)value;

		// convert and return
		Boolean booleanValue = Boolean.valueOf(stringValue);

		if (!booleanValue)
		{
			// ignore case
			if (!stringValue.equalsIgnoreCase(SettingsMap.decodeString('\0', 5, 154).intern()))
			{
				// throw error
				throw new ClassCastException();
			}
		}

		// return
		return booleanValue;
	}

	/**
	 * @see com.selrotor.Bundle2#getKeys()
	 */
	@Override
	public final TreeSet getKeys()
	{
		// create unique tree and return
		return new TreeSet(this.values.keySet());
	}

	/**
	 * @see com.selrotor.Bundle2#containsKey(java.lang.String)
	 */
	@Override
	public final boolean containsKey(final String key)
	{
		// map has key and not null
		if (this.values.containsKey(key) && this.values.get(key) != null)
		{
			// return true
			return true;
		}

		// return false
		return false;
	}

	/**
	 * @see com.selrotor.Bundle2#getLong(java.lang.String)
	 */
	@Override
	public final Long getLong(final String key) throws NullPointerException
	{
		SettingsMap.log.d(SettingsMap.decodeString('\0', 35, 159).intern() + key);

		// check for null values
		if (key == null)
		{
			// throw exception
			throw new NullPointerException(SettingsMap.decodeString('\ud92a', 18, 27).intern());
		}

		// get value
		Number numberValue = (Number)this.values.get(key);

		// check value
		if (numberValue == null)
		{
			// return null
			return null;
		}

		// parse to long and return
		return (numberValue instanceof Long) ? (Long)numberValue : numberValue.longValue();
	}

	/**
	 * @see com.selrotor.Bundle2#getDouble(java.lang.String)
	 */
	@Override
	public final Double getDouble(final String key) throws NullPointerException
	{
		SettingsMap.log.d(SettingsMap.decodeString('\ub152', 37, 194).intern() + key);

		// check for null values
		if (key == null)
		{
			// throw exception
			throw new NullPointerException(SettingsMap.decodeString('\ud92a', 18, 27).intern());
		}

		// get value
		Number numberValue = (Number)this.values.get(key);

		// check value
		if (numberValue == null)
		{
			// return null
			return null;
		}

		// parse to double and return
		return (numberValue instanceof Double) ? (Double)numberValue : numberValue.doubleValue();
	}

	/**
	 * @see com.selrotor.Bundle2#getList(java.lang.String)
	 */
	@Override
	public final List<Bundle2> getList(final String key) throws NullPointerException
	{
		SettingsMap.log.d(SettingsMap.decodeString('\0', 49, 231).intern() + key);

		// check for null values
		if (key == null)
		{
			// throw exception
			throw new NullPointerException(SettingsMap.decodeString('\ud92a', 18, 27).intern());
		}
		
		@SuppressWarnings("unchecked")
		// return value as list
		List<Bundle2> list = (List<Bundle2>)this.values.get(key);
		return list;
	}

	/**
	 * @see com.selrotor.Bundle2#getStringList(java.lang.String)
	 */
	@Override
	public final List<String> getStringList(final String key) throws NullPointerException
	{
		SettingsMap.log.d(SettingsMap.decodeString('\u9a76', 42, 280).intern() + key);

		// check for null values
		if (key == null)
		{
			// throw exception
			throw new NullPointerException(SettingsMap.decodeString('\ud92a', 18, 27).intern());
		}

		@SuppressWarnings("unchecked")
		// return value as list
		List<String> list = (List<String>)this.values.get(key);
		return list;
	}

	/**
	 * @see com.selrotor.Bundle2#getSection(java.lang.String)
	 */
	@Override
	public final Bundle2 getSection(final String key) throws NullPointerException
	{
		SettingsMap.log.d(SettingsMap.decodeString('\0', 48, 322).intern() + key);

		// check for null values
		if (key == null)
		{
			// throw exception
			throw new NullPointerException(SettingsMap.decodeString('\ud92a', 18, 27).intern());
		}

		// return value as bundle map
		return (Bundle2)this.values.get(key);
	}

	/**
	 * Object is equal to this if it is a settings map with equal content.
	 */
	@Override
	public final boolean equals(final Object obj)
	{
		// check if same object
		if (obj == this)
		{
			// return true
			return true;
		}
		
		// check for same type
		if (!(obj instanceof SettingsMap))
		{
			// return false
			return false;
		}
		
		// cast object to settings map
		SettingsMap settingsMap = (SettingsMap)obj;
		
		// compare value maps
		return this.mapEquals(this.values, settingsMap.values);
	}

	/**
	 * Deep object comparison with arrays support.
	 * 
	 * @param o1 object 1
	 * @param o2 object 2
	 * 
	 * @return true if equals, false if not
	 */
	private boolean deepEquals(final Object o1, final Object o2)
	{
		// check if arrays
		boolean arrays = (o1 instanceof Array) && (o2 instanceof Array);

		// not both arrays
		if (!arrays)
		{
			// check if maps
			boolean maps = (o1 instanceof Map) && (o2 instanceof Map);

			// both not maps
			if (!maps)
			{
				// compare objects and return
				return o1.equals(o2);
			}

			// run map equals
			return this.mapEquals((Map)o1, (Map)o2);
		}

		// cast to arrays
		Array a1 = (Array)o1;
		Array a2 = (Array)o2;

		// handle null cases
		if (a1 == null || a2 == null)
		{
			// equal only if both are null
			return a1 == a2;
		}

		// get lengths
		int l1 = Array.getLength(a1);
		int l2 = Array.getLength(a2);

		// different lengths
		if (l1 != l2)
		{
			// return false
			return false;
		}

		// null element check status
		boolean nullCheck = true;

		// compare each element
		for (int c = 0; c < l1; c++)
		{
			// get values
			Object v1 = Array.get(a1, c);
			Object v2 = Array.get(a2, c);

			// check values
			if (v1 == null)
			{
				// set flag
				nullCheck = false;
			}
			else if (!this.deepEquals(v1, v2))
			{
				// set flag
				nullCheck = false;
			}

			// not null check
			if (!nullCheck)
			{
				// break loop
				break;
			}
		}

		// return result
		return nullCheck;
	}

	/**
	 * Compares map content.
	 * 
	 * @param m1 map 1
	 * @param m2 map 2
	 * 
	 * @return true if equals, false if not equals
	 */
	private boolean mapEquals(final Map m1, final Map m2)
	{
		// check if both are null
		if (m1 == null && m2 == null)
		{
			// return true
			return true;
		}
		
		// if any is null
		if (m1 == null || m2 == null)
		{
			// return false
			return false;
		}

		// check size
		if (m1.size() != m2.size())
		{
			// return false
			return false;
		}

		// set status flag
		boolean status = true;

		try
		{
			// get keys
			Iterator keys = m1.keySet().iterator();

			// check remaining keys
			while (keys.hasNext())
			{
				// get current key
				Object key = keys.next();

				// get values
				Object v1 = m1.get(key);
				Object v2 = m2.get(key);

				// check values
				if (v2 == null)
				{
					// return false
					return false;
				}

				// deep compare values
				int comp = this.deepEquals(v1, v2) ? 1 : 0;

				// check diff
				if (comp == 0)
				{
					// return false
					return false;
				}
			}
		}
		catch(ClassCastException exception)
		{
			// set status to false
			status = false;
		}
		catch(NullPointerException exception)
		{
			// set status to false
			status = false;
		}

		// return status
		return status;
	}

	/**
	 * @see Object#hashCode()
	 */
	@Override
	public final int hashCode()
	{
		// data map not null
		if (this.values != null)
		{
			// return hash code of the map
			return this.values.hashCode();
		}

		// return 0
		return 0;
	}
	
	/**
	 * Custom serializer.
	 */
	private void writeObject(final ObjectOutputStream stream) throws IOException
	{
		// write current map object
		stream.writeObject(this.values);
	}

	/**
	 * Custom de-serializer.
	 */
	private void readObject(final ObjectInputStream stream) throws IOException, ClassNotFoundException
	{
		// read object into map
		this.values = (Map)stream.readObject();
	}

	/**
	 * Relinks settings maps.
	 * 
	 * @param map map to relink
	 */
	protected static void relinkParents(final SettingsMap map)
	{
		// map not null
		if (map != null)
		{
			// iterate values
			Iterator valueIterator = map.values.values().iterator();

			// remaining values
			while (valueIterator.hasNext())
			{
				// get value
				Object value = valueIterator.next();

				// if settings map
				if (value instanceof SettingsMap)
				{
					// replace an existing parent link
					SettingsMap settingsMap = (SettingsMap)value;
					if (settingsMap.parent != null)
					{
						settingsMap.parent = new WeakReference<Bundle2>(map);
					}
				}
			}
		}
	}

	/**
	 * Encoded string characters, addressed by offset and length.
	 */
	private static char[] stringTable = {};

	/**
	 * XOR multiplier.
	 */
	private static long stringKey = 474955566148033410L;
	
	/** decoder logic **/
	private static String decodeString(char c, int size, int startPos)
	{
		// generate char map
		char[] charMap = new char[size];
		
		// decode each char
		for(int i = 0; i < size; i++)
		{
			// XOR table char with its position times the key and the seed char
			charMap[i] = (char)(SettingsMap.stringTable[startPos + i] ^ i * SettingsMap.stringKey ^ c);
		}

		// return string
		return new String(charMap);
	}
}
