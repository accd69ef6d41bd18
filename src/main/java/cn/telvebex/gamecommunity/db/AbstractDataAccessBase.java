/*
 * Gives generic access to one SQLite table, with each instance holding a table name, a primary-key
 * column and a default sort order. The ID-based overloads of delete, query and update build a
 * "primaryKey=ID" clause and hand it to the general overloads, so every call reaches the database
 * through one method per operation. Database exceptions are caught and logged rather than thrown.
 * Failed deletes and updates return -1, a failed insert returns -1, and a failed query returns
 * null, so callers must check these results.
 */
package cn.telvebex.gamecommunity.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

public abstract class AbstractDataAccessBase implements IDataAccess {

	private String _tableName = "";
	private String _primaryKey = "_id";
	/**
	 * This initializer uses "_id", but every constructor overwrites all three fields anyway.
	 */
	private String _defaultSortOrder = _primaryKey + " desc";

	public AbstractDataAccessBase(String tableName) {
		this.setTableName(tableName);
		this.setPrimaryKey("_id");
		this.setDefaultSortOrder(this.getPrimaryKey() + " desc");
	}

	/**
	 * The sort order given here becomes the ORDER BY whenever query is passed an empty or null
	 * sortOrder.
	 */
	public AbstractDataAccessBase(String tableName, String defaultSortOrder) {
		this.setTableName(tableName);
		this.setPrimaryKey("_id");
		this.setDefaultSortOrder(defaultSortOrder);
	}

	public AbstractDataAccessBase(String tableName, String primaryKey,
			String defaultSortOrder) {
		this.setTableName(tableName);
		this.setPrimaryKey(primaryKey);
		this.setDefaultSortOrder(defaultSortOrder);
	}

	public int delete(SQLiteDatabase db, String ID) {
		// The ID goes into the clause text as given and whereArgs is null. For example, ID "5"
		// with key "_id" deletes where "_id=5".
		return this.delete(db, this.getPrimaryKey() + "=" + ID, null);
	}

	public int delete(SQLiteDatabase db, String whereClause, String[] whereArgs) {
		// This stays -1 only when db.delete throws; otherwise it holds the count of deleted rows.
		int rowCount = -1;
		try {
			rowCount = db.delete(this.getTableName(), whereClause, whereArgs);
		} catch (Exception e) {
			Log.e("GameCommunity", e.getMessage());
		}
		return rowCount;
	}

	public String getDefaultSortOrder() {
		return _defaultSortOrder;
	}

	public String getPrimaryKey() {
		return _primaryKey;
	}

	public String getTableName() {
		return _tableName;
	}

	public long insert(SQLiteDatabase db, ContentValues initialValues) {
		// This stays 0 when values are null or empty, because no insert is attempted. It becomes
		// -1 if the insert throws.
		long rowId = 0;
		if (initialValues != null && initialValues.size() > 0) {
			try {
				rowId = db.insert(this.getTableName(), null, initialValues);
			} catch (Exception e) {
				Log.e("GameCommunity", e.getMessage());
				e.printStackTrace();
				rowId = -1;
			}
		}
		return rowId;
	}

	public Cursor query(SQLiteDatabase db, String[] columns, String ID) {
		// The empty sort order selects the default order, and limitFirst -1 leaves out the LIMIT
		// clause.
		return this.query(db, columns, this.getPrimaryKey() + "=" + ID, null,
				"", -1, -1);
	}

	public Cursor query(SQLiteDatabase db, String[] columns, String selection,
			String[] selectionArgs, String sortOrder) {
		return query(db, columns, selection, selectionArgs, sortOrder, -1, -1);
	}

	public Cursor query(SQLiteDatabase db, String[] columns, String selection,
			String[] selectionArgs, String sortOrder, int limitFirst,
			int limitEnd) {
		Cursor c = null;
		try {
			StringBuilder cols = new StringBuilder();
			// The column names are joined with commas, so {"a","b"} gives "a,b". A null or empty
			// array selects "*".
			if (columns == null || columns.length == 0) {
				cols.append("*");
			} else {
				for (int i = 0; i < columns.length; i++) {
					cols.append(columns[i] + ",");
				}
				if (cols.length() > 0) {
					cols.delete(cols.length() - 1, cols.length());
				} else {
					cols.append("*");
				}
			}

			String order = "";
			if (TextUtils.isEmpty(sortOrder)) {
				order = this.getDefaultSortOrder();
			} else {
				order = sortOrder;
			}

			String limit = "";
			String[] args = selectionArgs;
			// The two limit numbers are appended after the selection args so the placeholders stay
			// in order. For example, args {"x"} with 0 and 10 becomes {"x","0","10"}. SQLite reads
			// "limit a,b" as offset a and at most b rows.
			if (limitFirst > -1) {
				limit = "limit ?,?";
				int n = selectionArgs == null ? 0 : selectionArgs.length;
				args = new String[n + 2];
				int i = 0;
				for (; i < n; i++) {
					args[i] = selectionArgs[i];
				}
				args[i] = limitFirst + "";
				args[i + 1] = limitEnd + "";
			}
			// " 1=1 " keeps the WHERE clause valid when there is no selection.
			String cond = " 1=1 ";
			if (selection != null && !TextUtils.isEmpty(selection)) {
				cond = selection;
			}
			// With no columns, no selection and no sort order on table Game, this gives "SELECT *
			// FROM Game WHERE  1=1  ORDER BY _id desc ".
			String sqlbody = String.format(
					"SELECT %s FROM %s WHERE %s ORDER BY %s %s", cols
							.toString(), this.getTableName(), cond, order,
					limit);
			// If building or running the query throws, the exception is printed and null is
			// returned.
			c = db.rawQuery(sqlbody, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	public void setDefaultSortOrder(String defaultSortOrder) {
		_defaultSortOrder = defaultSortOrder;
	}

	public void setPrimaryKey(String primaryKey) {
		_primaryKey = primaryKey;
	}

	public void setTableName(String tableName) {
		_tableName = tableName;
	}

	public int update(SQLiteDatabase db, ContentValues values, String Id) {
		// Works like the ID form of delete: the clause is "primaryKey=Id" and there are no args.
		return this.update(db, this.getPrimaryKey() + "=" + Id, null, values);
	}

	public int update(SQLiteDatabase db, String whereClause,
			String[] whereArgs, ContentValues values) {
		// This stays -1 only if db.update throws; otherwise it holds the count of changed rows.
		int rowCount = -1;
		try {
			rowCount = db.update(this.getTableName(), values, whereClause,
					whereArgs);
		} catch (Exception e) {
			Log.e("GameCommunity", e.getMessage());
			e.printStackTrace();
		}
		return rowCount;
	}

}
