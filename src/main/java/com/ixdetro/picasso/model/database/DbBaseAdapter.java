package com.ixdetro.picasso.model.database;

import android.content.Context;

/**
 * Base of the table adapters on DbHelper's database. Each table is keyed by a content id (an image
 * id, a cid, a key, ...), so DeleteLocalItemsTask can remove an item's row without knowing the
 * table.
 */
public abstract class DbBaseAdapter {

	/**
	 * @return true if the table has a row for id
	 */
	public abstract boolean hasContent(Context context, String id) throws Exception;

	/**
	 * Deletes the rows of id.
	 *
	 * @return true if a row was deleted
	 */
	public abstract boolean deleteContent(Context context, String id) throws Exception;
}
