/*
 * Keeps a local SQLite cache for a game community client: one open helper creates eleven tables
 * and offers typed read, insert, update, delete and insert-or-update methods over them. The tables
 * hold scores, achievements, movements, users, list paging state, modules, user achievements,
 * games, user games, categories and pending results. Public methods take a fair reentrant lock and
 * make sure the cached writable database is open. They then build a where clause or ContentValues
 * and go through a private dispatcher, which picks a per-table DAL from DataAccessFactory by an
 * ACTION_ constant. Reads turn each cursor row into a resource object, and most typed reads drop
 * rows whose updateDate stamp is not newer than a cutoff. Callers reach the instance through the
 * static getHelper methods; the no-argument one relies on a context saved by the one-argument one.
 */
package cn.telvebex.gamecommunity.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.resource.ListStatus;
import cn.telvebex.gamecommunity.resource.Module;
import cn.telvebex.gamecommunity.resource.Movement;
import cn.telvebex.gamecommunity.resource.PendingData;
import cn.telvebex.gamecommunity.resource.Score;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.resource.UserAchievement;
import cn.telvebex.gamecommunity.resource.UserGame;
import cn.telvebex.gamecommunity.utility.ScoreType;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Each instance holds one cached SQLiteDatabase. Every public operation that locks follows the
 * same order: mLock.lock(), openDataBase(), the work, then closeDataBase() and mLock.unlock() in a
 * finally block.
 */
public final class DBHelper extends SQLiteOpenHelper {

	/**
	 * Used as a complete where clause: SQLite treats the literal 1 as true, so it matches every
	 * row. Time-limited readers append " AND updateDate>..." to it, so there "all rows" means all
	 * rows newer than the cutoff.
	 */
	public static final String WHERE_TO_ALL_ROWS = "1";

	/**
	 * Table selectors for the private delete, insert, query and update dispatchers. Each value
	 * maps to one DAL getter on mDataAccessFactory. A value with no case falls to the default
	 * branch, which leaves the result at -1 or the cursor null.
	 */
	public static final int ACTION_SCORE = 1;
	public static final int ACTION_ACHIEVEMENT = 2;
	public static final int ACTION_USER = 3;
	public static final int ACTION_MOVEMENT = 4;
	public static final int ACTION_LIST_STATUS = 5;
	public static final int ACTION_MODULE = 6;
	public static final int ACTION_USER_ACHIEVEMENT = 7;
	public static final int ACTION_GAME = 8;
	public static final int ACTION_USER_GAME = 9;
	public static final int ACTION_CATEGORY = 10;
	public static final int ACTION_PENDINGDATA = 11;

	/**
	 * Process-wide instance handed out by getHelper; it is replaced whenever getHelper finds it
	 * absent or its database not open.
	 */
	private static DBHelper helper = null;
	/**
	 * Saved by getHelper(Context) and used by getHelper() whenever that has to build a new
	 * instance. It is null until the one-argument form has run.
	 */
	public static Context context = null;

	/**
	 * Supplies the per-table DAL objects that the dispatchers call with mDb.
	 */
	protected DataAccessFactory mDataAccessFactory = null;
	/**
	 * Writable database cached by openDataBase and shared by every dispatcher call. It stays null
	 * until the first openDataBase and is set back to null when opening throws.
	 */
	protected SQLiteDatabase mDb = null;
	/**
	 * Fair lock: waiting threads get it in request order. It serialises every locking public
	 * operation on this instance. Because it is reentrant, a thread already holding it through
	 * lockDatabase can call the other methods without blocking itself.
	 */
	private final ReentrantLock mLock;

	/**
	 * Registers the file GameCommunity.db at schema version 1 with SQLiteOpenHelper. Nothing is
	 * opened here: onCreate or onUpgrade run only when openDataBase first asks for the writable
	 * database.
	 */
	public DBHelper(Context context) {
		super(context, "GameCommunity.db", null, 1);
		this.mDataAccessFactory = new DataAccessFactory();
		this.mLock = new ReentrantLock(true);
	}

	/**
	 * Deletes through the DAL chosen by action on the cached mDb and returns its result. It
	 * returns -1 when the action has no case or the DAL throws; the exception is printed, not
	 * rethrown. Every caller holds mLock and has called openDataBase first.
	 */
	private long delete(int action, String whereClause, String[] whereArgs) {
		long result = -1;
		try {
			SQLiteDatabase db = mDb;

			switch (action) {
			case ACTION_SCORE:
				result = mDataAccessFactory.getScoreDal().delete(db, whereClause, whereArgs);
				break;
			case ACTION_ACHIEVEMENT:
				result = mDataAccessFactory.getAchievementDal().delete(db, whereClause, whereArgs);
				break;
			case ACTION_USER:
				result = mDataAccessFactory.getUserDal().delete(db, whereClause, whereArgs);
				break;
			case ACTION_MOVEMENT:
				result = mDataAccessFactory.getMovementDal().delete(db, whereClause, whereArgs);
				break;
			case ACTION_LIST_STATUS:
				result = mDataAccessFactory.getListStatusDal().delete(db, whereClause, whereArgs);
				break;
			case ACTION_MODULE:
				result = mDataAccessFactory.getModuleDal().delete(db, whereClause, whereArgs);
				break;
			case ACTION_USER_ACHIEVEMENT:
				result = mDataAccessFactory.getUserAchievementDal().delete(db, whereClause, whereArgs);
				break;
			case ACTION_GAME:
				result = mDataAccessFactory.getGameDal().delete(db, whereClause, whereArgs);
				break;
			case ACTION_USER_GAME:
				result = mDataAccessFactory.getUserGameDal().delete(db, whereClause, whereArgs);
				break;
			case ACTION_CATEGORY:
				result = mDataAccessFactory.getCategoryDal().delete(db, whereClause, whereArgs);
				break;
			case ACTION_PENDINGDATA:
				result = mDataAccessFactory.getPendingDataDal().delete(db, whereClause, whereArgs);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Runs all statements in one transaction, skipping null or empty entries. If any statement
	 * throws, setTransactionSuccessful is never reached, so endTransaction in finally rolls back
	 * the statements already run; the error is only printed. A null array does nothing.
	 */
	private void executeBatch(String[] sqlArray, SQLiteDatabase db) {
		if (sqlArray != null) {
			try {
				db.beginTransaction();
				for (String sql : sqlArray) {
					if (sql != null && !"".equals(sql)) {
						db.execSQL(sql);
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	/** 
	 * relies on the context set by getHelper(Context)
	 */
	public static DBHelper getHelper() {
		// Rebuilds the singleton in three cases: there is none, it has never opened its database
		// (a freshly built helper still has a null mDb), or its database was closed, as after
		// close(). The rebuilt helper uses the static context saved earlier.
		if (helper == null || helper.mDb == null || !helper.mDb.isOpen()) {
			openDBHelper(context);
		}
		return helper;
	}

	public static DBHelper getHelper(Context context) {
		// Same check as getHelper(). The given context is stored only when a rebuild is needed, so
		// passing a different context to a live, open helper changes nothing.
		if (helper == null || helper.mDb == null || !helper.mDb.isOpen()) {
			DBHelper.context = context;
			openDBHelper(context);
		}
		return helper;
	}

	/**
	 * Inserts values through the DAL chosen by action and returns its result. It returns -1 for an
	 * action with no case or when the DAL throws, after printing the exception.
	 */
	private long insert(int action, ContentValues values) {
		long result = -1;
		try {
			SQLiteDatabase db = mDb;
			switch (action) {
			case ACTION_SCORE:
				result = mDataAccessFactory.getScoreDal().insert(db, values);
				break;
			case ACTION_ACHIEVEMENT:
				result = mDataAccessFactory.getAchievementDal().insert(db, values);
				break;
			case ACTION_USER:
				result = mDataAccessFactory.getUserDal().insert(db, values);
				break;
			case ACTION_MOVEMENT:
				result = mDataAccessFactory.getMovementDal().insert(db, values);
				break;
			case ACTION_LIST_STATUS:
				result = mDataAccessFactory.getListStatusDal().insert(db, values);
				break;
			case ACTION_MODULE:
				result = mDataAccessFactory.getModuleDal().insert(db, values);
				break;
			case ACTION_USER_ACHIEVEMENT:
				result = mDataAccessFactory.getUserAchievementDal().insert(db, values);
				break;
			case ACTION_GAME:
				result = mDataAccessFactory.getGameDal().insert(db, values);
				break;
			case ACTION_USER_GAME:
				result = mDataAccessFactory.getUserGameDal().insert(db, values);
				break;
			case ACTION_CATEGORY:
				result = mDataAccessFactory.getCategoryDal().insert(db, values);
				break;
			case ACTION_PENDINGDATA:
				result = mDataAccessFactory.getPendingDataDal().insert(db, values);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Replaces the singleton with a new, unopened helper. If the constructor throws, the exception
	 * is printed and the previous helper, or null, stays in place.
	 */
	public static void openDBHelper(Context context) {
		try {
			helper = new DBHelper(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shorthand that passes -1 for both limit and offset.
	 */
	private Cursor query(int action, String[] columns, String selection, String[] selectionArgs, String orderBy) {
		return query(action, columns, selection, selectionArgs, orderBy, -1, -1);
	}

	/**
	 * Returns the DAL's cursor for action, or null for an action with no case or when the DAL
	 * throws. The readers treat null as no rows. The caller owns the returned cursor and closes it
	 * after reading.
	 */
	private Cursor query(int action, String[] columns, String selection, String[] selectionArgs, String orderBy, int limit, int offset) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = mDb;
			switch (action) {
			case ACTION_SCORE:
				cursor = mDataAccessFactory.getScoreDal().query(db, columns, selection, selectionArgs, orderBy, limit, offset);
				break;
			case ACTION_ACHIEVEMENT:
				cursor = mDataAccessFactory.getAchievementDal().query(db, columns, selection, selectionArgs, orderBy, limit, offset);
				break;
			case ACTION_USER:
				cursor = mDataAccessFactory.getUserDal().query(db, columns, selection, selectionArgs, orderBy, limit, offset);
				break;
			case ACTION_MOVEMENT:
				cursor = mDataAccessFactory.getMovementDal().query(db, columns, selection, selectionArgs, orderBy, limit, offset);
				break;
			case ACTION_LIST_STATUS:
				cursor = mDataAccessFactory.getListStatusDal().query(db, columns, selection, selectionArgs, orderBy, limit, offset);
				break;
			case ACTION_MODULE:
				cursor = mDataAccessFactory.getModuleDal().query(db, columns, selection, selectionArgs, orderBy, limit, offset);
				break;
			case ACTION_USER_ACHIEVEMENT:
				cursor = mDataAccessFactory.getUserAchievementDal().query(db, columns, selection, selectionArgs, orderBy, limit, offset);
				break;
			case ACTION_GAME:
				cursor = mDataAccessFactory.getGameDal().query(db, columns, selection, selectionArgs, orderBy);
				break;
			case ACTION_USER_GAME:
				cursor = mDataAccessFactory.getUserGameDal().query(db, columns, selection, selectionArgs, orderBy);
				break;
			case ACTION_CATEGORY:
				cursor = mDataAccessFactory.getCategoryDal().query(db, columns, selection, selectionArgs, orderBy);
				break;
			case ACTION_PENDINGDATA:
				cursor = mDataAccessFactory.getPendingDataDal().query(db, columns, selection, selectionArgs, orderBy);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Variant for where text without bound arguments: forwards values and the where text to the
	 * DAL's three-argument update. updateListStatus, updateModuleIcon and updateScroeIcon use it,
	 * each passing a row id turned into text.
	 */
	private long update(int action, String whereClause, ContentValues values) {
		long result = -1;
		try {
			SQLiteDatabase db = mDb;
			switch (action) {
			case ACTION_SCORE:
				result = mDataAccessFactory.getScoreDal().update(db, values, whereClause);
				break;
			case ACTION_ACHIEVEMENT:
				result = mDataAccessFactory.getAchievementDal().update(db, values, whereClause);
				break;
			case ACTION_USER:
				result = mDataAccessFactory.getUserDal().update(db, values, whereClause);
				break;
			case ACTION_MOVEMENT:
				result = mDataAccessFactory.getMovementDal().update(db, values, whereClause);
				break;
			case ACTION_LIST_STATUS:
				result = mDataAccessFactory.getListStatusDal().update(db, values, whereClause);
				break;
			case ACTION_MODULE:
				result = mDataAccessFactory.getModuleDal().update(db, values, whereClause);
				break;
			case ACTION_GAME:
				result = mDataAccessFactory.getGameDal().update(db, values, whereClause);
				break;
			case ACTION_CATEGORY:
				result = mDataAccessFactory.getCategoryDal().update(db, values, whereClause);
				break;
			case ACTION_PENDINGDATA:
				result = mDataAccessFactory.getPendingDataDal().update(db, values, whereClause);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Variant with bound where arguments; it returns the DAL's result, or -1 for an action with no
	 * case or a thrown exception. whereArgs must hold one element per ? in whereClause, in order.
	 */
	private long update(int action, String whereClause, String[] whereArgs, ContentValues values) {
		long result = -1;
		try {
			SQLiteDatabase db = mDb;
			switch (action) {
			case ACTION_SCORE:
				result = mDataAccessFactory.getScoreDal().update(db, whereClause, whereArgs, values);
				break;
			case ACTION_ACHIEVEMENT:
				result = mDataAccessFactory.getAchievementDal().update(db, whereClause, whereArgs, values);
				break;
			case ACTION_USER:
				result = mDataAccessFactory.getUserDal().update(db, whereClause, whereArgs, values);
				break;
			case ACTION_MOVEMENT:
				result = mDataAccessFactory.getMovementDal().update(db, whereClause, whereArgs, values);
				break;
			case ACTION_LIST_STATUS:
				result = mDataAccessFactory.getListStatusDal().update(db, whereClause, whereArgs, values);
				break;
			case ACTION_MODULE:
				result = mDataAccessFactory.getModuleDal().update(db, whereClause, whereArgs, values);
				break;
			case ACTION_GAME:
				result = mDataAccessFactory.getGameDal().update(db, whereClause, whereArgs, values);
				break;
			case ACTION_USER_GAME:
				result = mDataAccessFactory.getUserGameDal().update(db, whereClause, whereArgs, values);
				break;
			case ACTION_CATEGORY:
				result = mDataAccessFactory.getCategoryDal().update(db, whereClause, whereArgs, values);
				break;
			case ACTION_PENDINGDATA:
				result = mDataAccessFactory.getPendingDataDal().update(db, whereClause, whereArgs, values);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void close() {
		if (mDb != null && mDb.isOpen()) {
			mDb.close();
		}
	}

	public void closeDataBase() {
	}

	/**
	 * Removes every achievement row, with no cacheType or time filter.
	 */
	public long deleteAchievements() {
		return deleteAchievements(WHERE_TO_ALL_ROWS, null);
	}

	/**
	 * 说明：成就非缓存数据表没有 gameId字段和userId字段，无法根据类型判断，存在风险
	 * 
	 * @param cacheType
	 * @return
	 */
	public long deleteAchievements(int cacheType) {
		// cacheType is bound as text, so 2 becomes the argument "2" for the single ?.
		return deleteAchievements(String.format("%s=?" , "cacheType"), new String[] { String.valueOf(cacheType) });
	}

	/**
	 * Locked path shared by the achievement deletes. The finally block closes and unlocks after
	 * the early return as well. Returns the DAL result, or -1 if the database work throws.
	 */
	public long deleteAchievements(String whereClause, String[] whereArgs) {
		try {
			mLock.lock();
			openDataBase();
			return delete(ACTION_ACHIEVEMENT, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return -1;
	}

	public long deleteCategories() {
		return deleteCategories(WHERE_TO_ALL_ROWS, null);
	}

	/**
	 * 删除某一key，includeChildren为true时一并删除其所有子分类
	 * @param key
	 * @param includeChildren
	 * @return
	 */
	public long deleteCategories(String key, boolean includeChildren) {
		// The lookup by key must run before the key row is deleted, because its CategoryId is what
		// finds the children. Example: key "rpg" whose row has CategoryId "12" removes that row
		// plus every row with ParentId "12", and the method returns the sum of both counts. Only
		// direct children are removed. When no row has the key, the method falls back to the plain
		// key delete.
		final long ret;
		if (!includeChildren) {
			ret = deleteCategories("key=? ", new String[] { key });
		} else {
			final Category category = getCategory(key);
			if (category == null) {
				ret = deleteCategories("key=? ", new String[] { key });
			} else {
				ret = deleteCategories("key=? ", new String[] { key }) + deleteCategories("ParentId=? ", new String[] { category.getCategoryId() });
			}
		}
		return ret;
	}

	/**
	 * Locked path for category deletes; same lock, open, delete, close and unlock sequence as the
	 * other delete families.
	 */
	public long deleteCategories(String whereClause, String[] whereArgs) {
		try {
			mLock.lock();
			openDataBase();
			return delete(ACTION_CATEGORY, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return -1;
	}

	/**
	 * Clears eight cached tables one after another, each under its own lock acquisition, so
	 * another thread can run between two of the deletes. Category, Module and pending rows are
	 * left in place.
	 */
	public void deleteData(Context context) {
		deleteAchievements();
		deleteUsers();
		deleteScores();
		deleteMovements();
		deleteListStatus();
		deleteUserAchievements();
		deleteUserGames();
		deleteGames();
	}

	public long deleteGames() {
		return deleteGames(WHERE_TO_ALL_ROWS, null);
	}

	/**
	 * cacheType is written into the clause as a number, e.g. 3 gives "cacheType=3".
	 */
	public long deleteGames(int cacheType) {
		return deleteGames("cacheType=" + cacheType, null);
	}

	/**
	 * Locked path for game deletes; returns the DAL result or -1 on a thrown exception.
	 */
	public long deleteGames(String whereClause, String[] whereArgs) {
		try {
			mLock.lock();
			openDataBase();
			return delete(ACTION_GAME, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return -1;
	}

	public long deleteListStatus() {
		return deleteListStatus(WHERE_TO_ALL_ROWS, null);
	}

	/**
	 * Removes the paging state saved under one list key.
	 */
	public long deleteListStatus(String key) {
		return deleteListStatus("listStatusKey=?", new String[] { key });
	}

	public long deleteListStatus(String whereClause, String[] whereArgs) {
		try {
			mLock.lock();
			openDataBase();
			return delete(ACTION_LIST_STATUS, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return -1;
	}

	public long deleteModules() {
		return deleteModules(WHERE_TO_ALL_ROWS, null);
	}

	/**
	 * Matches modules whose parent column equals parentId, written as a quoted literal such as
	 * parent='5'.
	 */
	public long deleteModules(int parentId) {
		return deleteModules("parent='" + parentId + "'", null);
	}

	public long deleteModules(String whereClause, String[] whereArgs) {
		try {
			mLock.lock();
			openDataBase();
			return delete(ACTION_MODULE, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return -1;
	}

	public long deleteMovements() {
		return deleteMovements(WHERE_TO_ALL_ROWS, null);
	}

	/**
	 * Removes movement rows cached under one cacheType, written as a quoted literal such as
	 * cacheType='2'.
	 */
	public long deleteMovements(int cacheType) {
		return deleteMovements("cacheType='" + cacheType + "' ", null);
	}

	public long deleteMovements(String whereClause, String[] whereArgs) {
		try {
			mLock.lock();
			openDataBase();
			return delete(ACTION_MOVEMENT, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return -1;
	}

	/**
	 * Removes every movement row of one game.
	 */
	public long deleteMovementsByGameId(String gameId) {
		return deleteMovements("gameId=? ", new String[] { gameId });
	}

	/**
	 * Removes every movement row whose uid matches.
	 */
	public long deleteMovementsByUserId(String userId) {
		return deleteMovements("uid=? ", new String[] { userId });
	}

	public long deletePendingDatas() {
		return deletePendingDatas(WHERE_TO_ALL_ROWS, null);
	}

	/**
	 * Locked path for pending-data deletes; no time filter applies to pending rows.
	 */
	public long deletePendingDatas(String whereClause, String[] whereArgs) {
		try {
			mLock.lock();
			openDataBase();
			return delete(ACTION_PENDINGDATA, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return -1;
	}

	public long deleteScores() {
		return deleteScores(WHERE_TO_ALL_ROWS, null);
	}

	public long deleteScores(String whereClause, String[] whereArgs) {
		try {
			mLock.lock();
			openDataBase();
			return delete(ACTION_SCORE, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return -1;
	}

	public long deleteUserAchievements() {
		return deleteUserAchievements(WHERE_TO_ALL_ROWS, null);
	}

	/**
	 * Deletes this user's link rows whose achievement belongs to the given cacheType, using a
	 * subquery on the Achievement table. Example: userId "u1" with cacheType 2 removes u1's
	 * UserAchievement rows whose achievementId appears in Achievement rows with cacheType 2. The
	 * argument order is userId, then cacheType.
	 */
	public long deleteUserAchievements(String userId, int cacheType) {
		return deleteUserAchievements(String.format(" %s=? and %s in (select %s from %s where %s=?) ", "userId", "achievementId",
				"achievementId", "Achievement", "cacheType"), new String[] { userId, String.valueOf(cacheType) });
	}

	public long deleteUserAchievements(String whereClause, String[] whereArgs) {
		try {
			mLock.lock();
			openDataBase();
			return delete(ACTION_USER_ACHIEVEMENT, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return -1;
	}

	public long deleteUserGames() {
		return deleteUserGames(WHERE_TO_ALL_ROWS, null);
	}

	public long deleteUserGames(String whereClause, String[] whereArgs) {
		try {
			mLock.lock();
			openDataBase();
			return delete(ACTION_USER_GAME, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return -1;
	}

	/**
	 * Removes every UserGame link of one user.
	 */
	public long deleteUserGamesByUser(String userId) {
		return deleteUserGames("userId=?", new String[] { userId });
	}

	public long deleteUsers() {
		return deleteUsers(WHERE_TO_ALL_ROWS, null);
	}

	/**
	 * Deletes by a flag stored as the text 'true': 1 removes friends and 2 removes applications to
	 * this user. Any other value touches nothing and returns 0, unlike the -1 the locked path
	 * returns on failure.
	 */
	public long deleteUsers(int userType) {
		long back = 0;
		switch (userType) {
		case 1:
			back = deleteUsers("isMyFriend='true'", null);
			break;
		case 2:
			back = deleteUsers("isApplyToMe='true'", null);
			break;
		default:
			break;
		}
		return back;
	}

	/**
	 * Removes the user with this uid.
	 */
	public long deleteUsers(String userId) {
		return deleteUsers("uid=? ", new String[] { userId });
	}

	public long deleteUsers(String whereClause, String[] whereArgs) {
		try {
			mLock.lock();
			openDataBase();
			return delete(ACTION_USER, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return -1;
	}

	/**
	 * Returns the first match or null. The time limit applies, so a row whose updateDate is not
	 * after the cutoff from Util.getLimitedDate() counts as absent.
	 */
	public Achievement getAchievementById(String achievementId) {
		List<Achievement> list = getAchievements("achievementId=? ", new String[] { achievementId }, true);
		return (list == null || list.isEmpty()) ? null : list.get(0);
	}

	public List<Achievement> getAchievements() {
		return getAchievements(WHERE_TO_ALL_ROWS, null, true);
	}

	public List<Achievement> getAchievements(int cacheType) {
		return getAchievements(String.format("%s=?" , "cacheType"), new String[] { String.valueOf(cacheType) }, true);
	}

	/**
	 * With withTimeLimit, the clause becomes whereClause + " AND updateDate>'<cutoff>'", a text
	 * comparison against the stamp written at insert, so whereClause must be a complete condition
	 * on its own. Returns an empty list on no rows, a null cursor or an exception. Returning from
	 * inside try still runs finally, so the lock is released.
	 */
	public List<Achievement> getAchievements(String whereClause, String[] whereArgs, boolean withTimeLimit) {
		List<Achievement> back = new ArrayList<Achievement>();
		Achievement achievement = null;
		try {
			mLock.lock();
			openDataBase();
			Cursor cursor = query(ACTION_ACHIEVEMENT, null, withTimeLimit ? whereClause + " AND updateDate>'" + Util.getLimitedDate() + "'" : whereClause, whereArgs, null);
			if (cursor == null) {
				return back;
			}
			while (cursor.moveToNext()) {
				achievement = new Achievement();
				
				achievement.setId(cursor.getLong(cursor.getColumnIndex("_id")));
				achievement.setAchievementId(cursor.getString(cursor.getColumnIndex("achievementId")));
				achievement.setDescription(cursor.getString(cursor.getColumnIndex("description")));
				// The stored column is feint; it fills the object's gamer score.
				achievement.setGamerScore(cursor.getInt(cursor.getColumnIndex("feint")));
				achievement.setIconUrl(cursor.getString(cursor.getColumnIndex("iconUrl")));
				achievement.setIconBlob(cursor.getBlob(cursor.getColumnIndex("iconBlob")));
				// Booleans are stored as the text "true" or "false". Boolean.valueOf gives true
				// only for "true" in any case, and false for null or anything else.
				achievement.setSecret(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("isSecret"))));
				achievement.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				achievement.setUnlockDate(cursor.getString(cursor.getColumnIndex("unlockDate")));
				achievement.setUnlocked(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("isUnlocked"))));

				back.add(achievement);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return back;
	}

	/**
	 * Uses cacheType 0.
	 */
	public List<Achievement> getAchievementsByUser(String userId) {
		return getAchievementsByUser(userId, 0);
	}

	public List<Achievement> getAchievementsByUser(String userId, int cacheType) {
		// Returns achievements this user holds through UserAchievement, restricted to one
		// cacheType. For userId "u1" and cacheType 0, the two ? bind in order as ["u1", "0"]. Only
		// the outer Achievement rows get the updateDate cutoff.
		return getAchievements(String.format("%s in (select %s from %s where %s=? ) and %s=?", "achievementId",
				"achievementId", "UserAchievement", "userId", "cacheType"), new String[] { userId,
				String.valueOf(cacheType) }, true);
	}

	public List<Category> getCategories() {
		return getCategories(WHERE_TO_ALL_ROWS, null);
	}

	/**
	 * Returns the direct children of a category, matched on ParentId.
	 */
	public List<Category> getCategories(String parentId) {
		return getCategories("ParentId=?", new String[] { parentId });
	}

	/**
	 * Reads without a time limit, since the Category table has no updateDate column. Ordering by
	 * _id returns rows in insert order. Returns an empty list on no rows, a null cursor or an
	 * exception.
	 */
	public List<Category> getCategories(String whereClause, String[] whereArgs) {
		List<Category> back = new ArrayList<Category>();
		Category module = null;
		try {
			mLock.lock();
			openDataBase();
			Cursor cursor = query(ACTION_CATEGORY, null, whereClause, whereArgs, "_id");
			if (cursor == null) {
				return back;
			}
			while (cursor.moveToNext()) {
				module = new Category();
				module.setId(cursor.getLong(cursor.getColumnIndex("_id")));
				module.setCategoryId(cursor.getString(cursor.getColumnIndex("CategoryId")));
				module.setParentId(cursor.getString(cursor.getColumnIndex("ParentId")));
				module.setKey(cursor.getString(cursor.getColumnIndex("key")));
				module.setName(cursor.getString(cursor.getColumnIndex("name")));
				module.setIconUrl(cursor.getString(cursor.getColumnIndex("IconUrl")));
				module.setDescription(cursor.getString(cursor.getColumnIndex("description")));
				module.setBlob(cursor.getBlob(cursor.getColumnIndex("IconBlob")));

				back.add(module);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return back;
	}

	public Category getCategory(String key) {
		return getCategory(key, null);
	}

	public Category getCategory(String key, String parentId) {
		// An empty or null parentId drops the parent filter, so the first category with the key is
		// returned. Otherwise both key and ParentId must match. Returns null when nothing matches.
		String where = "key=? ";
		String[] args = new String[] { key };
		if (!TextUtils.isEmpty(parentId)) {
			where += " AND ParentId=? ";
			args = new String[] { key, parentId };
		}
		List<Category> categories = getCategories(where, args);
		return (categories == null || categories.isEmpty()) ? null : categories.get(0);
	}

	/**
	 * Returns the first game with this gameId within the time limit, or null.
	 */
	public Game getGameById(String gameId) {
		List<Game> list = getGames("gameId=? ", new String[] { gameId }, true);
		return (list == null || list.isEmpty()) ? null : list.get(0);
	}

	/**
	 * Returns categories under a given parent whose description equals the given name; both
	 * parameters bind in that order.
	 */
	public List<Category> getGameCrossCategories(String oldFixedCategoryId, String oldFixedCategoryName) {
		return getCategories("ParentId=? AND description=? ",
				new String[] { oldFixedCategoryId, oldFixedCategoryName });
	}

	public List<Game> getGames() {
		return getGames(WHERE_TO_ALL_ROWS, null, true);
	}

	/**
	 * cacheType goes into the clause as a number, e.g. 1 gives "cacheType=1", and the time limit
	 * is then appended.
	 */
	public List<Game> getGames(int cacheType) {
		return getGames("cacheType=" + cacheType, null, true);
	}

	/**
	 * Same shape as getAchievements: an optional updateDate cutoff and one Game per row. Any
	 * failure gives an empty list, with the lock released in finally.
	 */
	public List<Game> getGames(String whereClause, String[] whereArgs, boolean withTimeLimit) {
		List<Game> back = new ArrayList<Game>();
		Game game = null;
		try {
			mLock.lock();
			openDataBase();
			Cursor cursor = query(ACTION_GAME, null, withTimeLimit ? whereClause + " AND updateDate>'" + Util.getLimitedDate()
					+ "'" : whereClause, whereArgs, null);
			if (cursor == null) {
				return back;
			}
			while (cursor.moveToNext()) {
				game = new Game();

				game.setId(cursor.getLong(cursor.getColumnIndex("_id")));
				game.setGameId(cursor.getString(cursor.getColumnIndex("gameId")));
				game.setGameName(cursor.getString(cursor.getColumnIndex("name")));
				game.setGameType(cursor.getString(cursor.getColumnIndex("GameTypeName")));
				// The column names bilingType and imgBoradUrl are spelled this way in onCreate,
				// insertGame, updateGame and here. All four places must change together.
				game.setBillingType(cursor.getString(cursor.getColumnIndex("bilingType")));
				game.setBillingValue(cursor.getString(cursor.getColumnIndex("billingValue")));
				game.setGameDesc(cursor.getString(cursor.getColumnIndex("description")));
				game.setCPServiceId(cursor.getString(cursor.getColumnIndex("cpServiceId")));
				game.setCPName(cursor.getString(cursor.getColumnIndex("cpName")));
				game.setGameDetailsUrl(cursor.getString(cursor.getColumnIndex("detailUrl")));
				game.setGameImgUrl(cursor.getString(cursor.getColumnIndex("imgUrl")));
				game.setGameIconBlob(cursor.getBlob(cursor.getColumnIndex("imgBlob")));
				game.setGameBroadImgUrl(cursor.getString(cursor.getColumnIndex("imgBoradUrl")));
				game.setRank(cursor.getInt(cursor.getColumnIndex("rank")));
				game.setUserNum(cursor.getInt(cursor.getColumnIndex("userNum")));
				game.setShareNum(cursor.getInt(cursor.getColumnIndex("shareNum")));
				game.setFriendNum(cursor.getInt(cursor.getColumnIndex("friendNum")));
				game.setFeints(cursor.getInt(cursor.getColumnIndex("feints")));
				game.setAchievementNum(cursor.getInt(cursor.getColumnIndex("achievementNum")));
				game.setHighestScore(cursor.getInt(cursor.getColumnIndex("highestScore")));
				game.setShareDate(cursor.getString(cursor.getColumnIndex("shareDate")));
				game.setShareReason(cursor.getString(cursor.getColumnIndex("shareReason")));
				game.setLastOnlineDate(cursor.getString(cursor.getColumnIndex("lastOnlineDate")));
				game.setCacheType(cursor.getInt(cursor.getColumnIndex("cacheType")));
				
				back.add(game);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return back;
	}

	/**
	 * 根据用户ID获取该用户玩得游戏
	 * 
	 * @param userId
	 * @return
	 */
	public List<Game> getGamesByUser(String userId) {
		// Only the outer Game rows get the updateDate cutoff; the UserGame subquery matches links
		// of any age.
		return getGames(String.format("%s in (select %s from %s where %s=?)", "gameId", "gameId", "UserGame", "userId"),
				new String[] { userId }, true);
	}

	public ListStatus getListStatus(String ListStatusKey) {
		// Looks up the paging state by key without a time limit, so it is found however old it is.
		// Returns the first row or null.
		List<ListStatus> list = getListStatus("listStatusKey=?", new String[] { ListStatusKey }, false);
		return (list == null || list.isEmpty()) ? null : list.get(0);
	}

	/**
	 * Orders by _id, so when a key is stored more than once the earliest inserted row comes first.
	 */
	public List<ListStatus> getListStatus(String whereClause, String[] whereArgs, boolean withTimeLimit) {
		List<ListStatus> back = new ArrayList<ListStatus>();
		ListStatus listStatus = null;
		try {
			mLock.lock();
			openDataBase();
			Cursor cursor = query(ACTION_LIST_STATUS, null, withTimeLimit ? whereClause + " AND updateDate>'" + Util.getLimitedDate()
					+ "'" : whereClause, whereArgs, "_id");
			if (cursor == null) {
				return back;
			}
			while (cursor.moveToNext()) {
				listStatus = new ListStatus();

				listStatus.setId(cursor.getLong(cursor.getColumnIndex("_id")));
				listStatus.setListStatusKey(cursor.getString(cursor.getColumnIndex("listStatusKey")));
				listStatus.setCurrentPage(cursor.getInt(cursor.getColumnIndex("currentPage")));
				listStatus.setPageCount(cursor.getInt(cursor.getColumnIndex("pageCount")));
				listStatus.setTotalRows(cursor.getLong(cursor.getColumnIndex("totalRows")));

				back.add(listStatus);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return back;
	}

	public Module getModule(String moduleKey) {
		// Returns the first module with this key, or null. Modules are never time-limited.
		List<Module> modules = getModules("key=?", new String[] { moduleKey });
		return (modules == null || modules.isEmpty()) ? null : modules.get(0);
	}

	public List<Module> getModules() {
		return getModules(WHERE_TO_ALL_ROWS, null);
	}

	/**
	 * 返回指定key模块的子模块
	 * 
	 * @param parentModuleKey
	 * @return
	 */
	public List<Module> getModules(String parentModuleKey) {
		// Returns the children of the module with this key: the subquery turns the key into its
		// module_id, and rows whose parent equals that id are returned. Example: module "home"
		// with module_id 3 yields every module whose parent is 3. An unknown key makes the
		// subquery empty, so nothing matches.
		return getModules(String.format(" %s=(select %s from %s where %s=?) ", "parent", "module_id", "Module",
				"key"), new String[] { parentModuleKey });
	}

	/**
	 * Reads with no time limit, since Module has no updateDate column, and with no ordering.
	 * showOrder is read into each object but not used to sort.
	 */
	public List<Module> getModules(String whereClause, String[] whereArgs) {
		List<Module> back = new ArrayList<Module>();
		Module module = null;
		try {
			mLock.lock();
			openDataBase();
			Cursor cursor = query(ACTION_MODULE, null, whereClause, whereArgs, null);
			if (cursor == null) {
				return back;
			}
			while (cursor.moveToNext()) {
				module = new Module();
				module.setId(cursor.getLong(cursor.getColumnIndex("_id")));
				module.setParent(cursor.getInt(cursor.getColumnIndex("parent")));
				module.setModuleId(cursor.getInt(cursor.getColumnIndex("module_id")));
				module.setKey(cursor.getString(cursor.getColumnIndex("key")));
				module.setName(cursor.getString(cursor.getColumnIndex("name")));
				module.setImgUrl(cursor.getString(cursor.getColumnIndex("imgUrl")));
				module.setModuleIconBlob(cursor.getBlob(cursor.getColumnIndex("imgBlob")));
				module.setStatus(cursor.getString(cursor.getColumnIndex("status")));
				module.setShowOrder(cursor.getInt(cursor.getColumnIndex("showOrder")));

				back.add(module);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLock.unlock();
			closeDataBase();
		}
		return back;
	}

	/**
	 * 返回其中一条带有icon
	 * 
	 * @param userId
	 * @return
	 */
	public Movement getMovementWithIcon(String userId) {
		// Within the time limit, returns the first of the user's movements that already has a
		// stored picture, or null if none does.
		List<Movement> list = getMovements("uid=? AND profilePictureBlob IS NOT NULL ", new String[] { userId }, true);
		return (list == null || list.isEmpty()) ? null : list.get(0);
	}

	public List<Movement> getMovements() {
		return getMovements(WHERE_TO_ALL_ROWS, null, true);
	}

	public List<Movement> getMovements(int cacheType) {
		// cacheType is written in as a number, e.g. "cacheType=2", before the time limit is
		// appended.
		return getMovements("cacheType=" + cacheType, null, true);
	}

	/**
	 * Same pattern as the other time-limited readers. The create_time text is turned back into a
	 * Date by Util.getDate, mirroring Util.getFormatDate in insertMovement.
	 */
	public List<Movement> getMovements(String whereClause, String[] whereArgs, boolean withTimeLimit) {
		List<Movement> back = new ArrayList<Movement>();
		Movement movement = null;
		try {
			mLock.lock();
			openDataBase();
			Cursor cursor = query(ACTION_MOVEMENT, null, withTimeLimit ? whereClause + " AND updateDate>'" + Util.getLimitedDate()
					+ "'" : whereClause, whereArgs, null);
			if (cursor == null) {
				return back;
			}
			while (cursor.moveToNext()) {
				movement = new Movement();

				movement.setId(cursor.getLong(cursor.getColumnIndex("_id")));
				movement.setCreateTime(Util.getDate((cursor.getString(cursor.getColumnIndex("create_time")))));
				movement.setMessage(cursor.getString(cursor.getColumnIndex("message")));
				movement.setMovementId(cursor.getString(cursor.getColumnIndex("movementId")));
				movement.setName(cursor.getString(cursor.getColumnIndex("name")));
				movement.setProfilePictureUrl(cursor.getString(cursor.getColumnIndex("profilePictureUrl")));
				movement.setProfileBlob(cursor.getBlob(cursor.getColumnIndex("profilePictureBlob")));
				movement.setUserId(cursor.getString(cursor.getColumnIndex("uid")));
				movement.setGameId(cursor.getString(cursor.getColumnIndex("gameId")));
				movement.setType(cursor.getInt(cursor.getColumnIndex("type")));
				movement.setTypeImgUrl(cursor.getString(cursor.getColumnIndex("typeImgUrl")));

				back.add(movement);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return back;
	}

	public List<Movement> getMovementsByGameId(String gameId) {
		return getMovements("gameId=? ", new String[] { gameId }, true);
	}

	public List<Movement> getMovementsByUserId(String userId) {
		return getMovements("uid=? ", new String[] { userId }, true);
	}

	/**
	 * Returns users flagged as joined to open games; with justInMyFriend, the friend flag must
	 * also be 'true'. Example: true gives "isJoinOpenGame='true'  AND isMyFriend='true' " before
	 * the time limit is appended.
	 */
	public List<User> getOpenGameUsers(boolean justInMyFriend) {
		return getUsers("isJoinOpenGame='true' " + (justInMyFriend ? " AND isMyFriend='true' " : ""), null, true);
	}

	public Module getParentModule(String moduleKey) {
		// Inverse of getModules(String): the subquery reads the parent of the module with this
		// key, and the module whose module_id equals it is returned. Example: a module with parent
		// 3 yields the module whose module_id is 3. A key whose parent matches no module_id gives
		// null.
		List<Module> modules = getModules(String.format(" %s=(select %s from %s where %s=?) ", "module_id", "parent",
				"Module", "key"), new String[] { moduleKey });
		return (modules == null || modules.isEmpty()) ? null : modules.get(0);
	}

	public PendingData getPendingAchievementData(String gameId, String userId, String achievementId) {
		// Exact match on game, user and achievement; returns the first row or null.
		List<PendingData> list = getPendingDatas("GameId=? AND UserId=? AND AchievementId=?",
				new String[] { gameId, userId, achievementId });
		return (list == null || list.isEmpty()) ? null : list.get(0);
	}

	public List<PendingData> getPendingAchievementDatas(String gameId, String userId) {
		// Returns pending achievement rows of one game and user that have both a non-empty
		// AchievementId and a non-empty Value. A NULL in either column also fails the <> test,
		// since a comparison with NULL is never true in SQL.
		return getPendingDatas("GameId=? AND UserId=? AND "
				+ "AchievementId<>'' AND Value<>'' ", new String[] { gameId, userId });
	}

	public PendingData getPendingChallengeData(String gameId, String userId, String challengeId, String gameCrossId) {
		// Keyed on game, user, challenge and cross id, the same four columns
		// updatePendingChallengeData writes to.
		List<PendingData> list = getPendingDatas("GameId=? AND UserId=? AND ChallengeId=? AND ChallengeCrossId=?",
				new String[] { gameId, userId, challengeId, gameCrossId });
		return (list == null || list.isEmpty()) ? null : list.get(0);
	}

	public List<PendingData> getPendingDatas() {
		return getPendingDatas(WHERE_TO_ALL_ROWS, null);
	}

	/**
	 * Orders by _id with no time limit, so pending rows come back oldest first. The
	 * ChallengeCrossId column fills the object's game cross id.
	 */
	public List<PendingData> getPendingDatas(String whereClause, String[] whereArgs) {
		List<PendingData> back = new ArrayList<PendingData>();
		PendingData pendingData = null;
		try {
			mLock.lock();
			openDataBase();
			Cursor cursor = query(ACTION_PENDINGDATA, null, whereClause, whereArgs, "_id");
			if (cursor == null) {
				return back;
			}
			while (cursor.moveToNext()) {
				pendingData = new PendingData();

				pendingData.setId(cursor.getLong(cursor.getColumnIndex("_id")));
				pendingData.setGameId(cursor.getString(cursor.getColumnIndex("GameId")));
				pendingData.setUserId(cursor.getString(cursor.getColumnIndex("UserId")));
				pendingData.setLeaderboardId(cursor.getString(cursor.getColumnIndex("LeaderboardId")));
				pendingData.setChallengeId(cursor.getString(cursor.getColumnIndex("ChallengeId")));
				pendingData.setGameCrossId(cursor.getString(cursor.getColumnIndex("ChallengeCrossId")));
				pendingData.setAchievementId(cursor.getString(cursor.getColumnIndex("AchievementId")));
				pendingData.setValue(cursor.getString(cursor.getColumnIndex("Value")));

				back.add(pendingData);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return back;
	}

	public PendingData getPendingScoreData(String gameId, String userId, String leaderboardId) {
		// Keyed on game, user and leaderboard, matching the where clause of
		// updatePendingScoreData.
		List<PendingData> list = getPendingDatas("GameId=? AND UserId=? AND LeaderboardId=?",
				new String[] { gameId, userId, leaderboardId });
		return (list == null || list.isEmpty()) ? null : list.get(0);
	}

	public Score getScoreByUserId(ScoreType scoreDef, String uId) {
		// Returns the first score for this user under the ScoreType filters, or null.
		List<Score> list = getScores(scoreDef, uId, true);
		return (list == null || list.isEmpty()) ? null : list.get(0);
	}

	public List<Score> getScores() {
		return getScores(WHERE_TO_ALL_ROWS, null, true);
	}

	/**
	 * Builds the filter piece by piece. An empty gameId or leaderboardId, or a negative
	 * leaderboardType or dataSpan, leaves that column unfiltered. String values are bound as ?,
	 * while numbers are written into the text. Example: gameId "g7", leaderboardType 2, empty
	 * leaderboardId, dataSpan -1, userId "u1", isEqual false gives " 1=1  AND gameId=?  AND
	 * leaderboardType=2 AND uid<>? " with args ["g7", "u1"]. type must not be null.
	 */
	public List<Score> getScores(ScoreType type, String userId, boolean isEqual) {
		// The leading 1=1 lets every added filter start with AND, and it leaves a valid clause
		// when no filter applies.
		String where = " 1=1 ";
		List<String> args = new ArrayList<String>();
		if (!TextUtils.isEmpty(type.gameId)) {
			where += (" AND gameId=? ");
			args.add(type.gameId);
		}
		if (type.leaderboardType > -1) {
			where += (" AND leaderboardType=" + type.leaderboardType);
		}
		if (!TextUtils.isEmpty(type.leaderboardId)) {
			where += (" AND leaderboardId=? ");
			args.add(type.leaderboardId);
		}
		if (type.dataSpan > -1) {
			where += (" AND dataSpan=" + type.dataSpan);
		}
		if (!TextUtils.isEmpty(userId)) {
			// isEqual chooses between this user's scores and everyone else's.
			if (isEqual) {
				where += (" AND uid=? ");
			} else {
				where += (" AND uid<>? ");
			}
			args.add(userId);
		}
		// With no string filter, the args array is null rather than empty.
		return getScores(where, args.isEmpty() ? null : args.toArray(new String[args.size()]), true);
	}

	/**
	 * Time-limited reader for scores; rows come back in table order, not sorted by rank or score.
	 */
	public List<Score> getScores(String whereClause, String[] whereArgs, boolean withTimeLimit) {
		List<Score> back = new ArrayList<Score>();
		Score score = null;
		try {
			mLock.lock();
			openDataBase();
			Cursor cursor = query(ACTION_SCORE, null, withTimeLimit ? whereClause + " AND updateDate>'" + Util.getLimitedDate()
					+ "'" : whereClause, whereArgs, null);
			if (cursor == null) {
				return back;
			}
			while (cursor.moveToNext()) {
				score = new Score();
				
				score.setId(cursor.getLong(cursor.getColumnIndex("_id")));

				score.setLeaderboardType(cursor.getInt(cursor.getColumnIndex("leaderboardType")));
				score.setLeaderboardId(cursor.getString(cursor.getColumnIndex("leaderboardId")));
				score.setName(cursor.getString(cursor.getColumnIndex("name")));
				score.setProfilePictureUrl(cursor.getString(cursor.getColumnIndex("profilePictureUrl")));
				score.setProfileBlob(cursor.getBlob(cursor.getColumnIndex("profilePictureBlob")));
				score.setRank(cursor.getInt(cursor.getColumnIndex("rank")));
				score.setScore(cursor.getLong(cursor.getColumnIndex("score")));
				score.setDataSpan(cursor.getInt(cursor.getColumnIndex("dataSpan")));
				score.setCompleteDate(cursor.getString(cursor.getColumnIndex("completeDate")));
				score.setUserId(cursor.getString(cursor.getColumnIndex("uid")));
				score.setGameId(cursor.getString(cursor.getColumnIndex("gameId")));

				back.add(score);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return back;
	}

	public List<Score> getScoresByGameId(String gameId) {
		// Returns scores for one game with the filter values given to this ScoreType, no user
		// filter, and the time limit.
		return getScores(new ScoreType(gameId, "0", 0, ScoreType.TOTAL), null, true);
	}

	public UserAchievement getUserAchievement(String userId, String achievementId) {
		// Returns the link row for one user and achievement within the time limit, or null.
		// saveUserAchievement uses it to avoid duplicates.
		List<UserAchievement> list = getUserAchievements("userId=? AND achievementId=?",
				new String[] { userId, achievementId }, true);
		return (list == null || list.isEmpty()) ? null : list.get(0);
	}

	public List<UserAchievement> getUserAchievements() {
		return getUserAchievements(WHERE_TO_ALL_ROWS, null, true);
	}

	public List<UserAchievement> getUserAchievements(String achievementId) {
		// Returns every link row for one achievement.
		return getUserAchievements("achievementId=?", new String[] { achievementId }, true);
	}

	/**
	 * Same time-limited pattern; each row yields user, achievement and completion date.
	 */
	public List<UserAchievement> getUserAchievements(String whereClause, String[] whereArgs, boolean withTimeLimit) {
		List<UserAchievement> back = new ArrayList<UserAchievement>();
		UserAchievement userAchievement = null;
		try {
			mLock.lock();
			openDataBase();
			Cursor cursor = query(ACTION_USER_ACHIEVEMENT, null, withTimeLimit ? whereClause + " AND updateDate>'"
					+ Util.getLimitedDate() + "'" : whereClause, whereArgs, null);
			if (cursor == null) {
				return back;
			}
			while (cursor.moveToNext()) {
				userAchievement = new UserAchievement();

				userAchievement.setId(cursor.getLong(cursor.getColumnIndex("_id")));
				userAchievement.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
				userAchievement.setAchievementId(cursor.getString(cursor.getColumnIndex("achievementId")));
				userAchievement.setCompleteDate(cursor.getString(cursor.getColumnIndex("completeDate")));

				back.add(userAchievement);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return back;
	}

	public List<UserAchievement> getUserAchievementsByUser(String userId, int cacheType) {
		// Returns one user's link rows restricted to achievements of one cacheType, the same
		// condition deleteUserAchievements(String, int) deletes by.
		return getUserAchievements(String.format(" %s=? and %s in (select %s from %s where %s=?) ", "userId", "achievementId",
				"achievementId", "Achievement", "cacheType"), new String[] { userId, String.valueOf(cacheType) }, true);
	}

	/**
	 * 获取有该成就的用户
	 * 
	 * @param achievementId
	 * @return
	 */
	public List<User> getUserByAchievement(String achievementId) {
		// Users whose uid appears as userId in UserAchievement rows for this achievement. Only the
		// User rows get the time limit.
		return getUsers(
				String.format("%s in (select %s from %s where %s=?) ", "uid", "userId", "UserAchievement",
						"achievementId"), new String[] { achievementId }, true);
	}

	/** 获得指定id的user */
	public User getUserById(String userId) {	
		// Returns the first user with this uid inside the time limit, or null.
		List<User> list = getUsers("uid=?", new String[] { userId }, true);
		return (list == null || list.isEmpty()) ? null : list.get(0);
	}

	public UserGame getUserGame(String userId, String gameId) {
		// Returns the link row for one user and game within the time limit, or null.
		List<UserGame> list = getUserGames("userId=? AND gameId=?", new String[] { userId, gameId }, true);
		return (list == null || list.isEmpty()) ? null : list.get(0);
	}

	public List<UserGame> getUserGames() {
		return getUserGames(WHERE_TO_ALL_ROWS, null, true);
	}

	/**
	 * Same time-limited pattern; the lastDate column fills the object's last online date.
	 */
	public List<UserGame> getUserGames(String whereClause, String[] whereArgs, boolean withTimeLimit) {
		List<UserGame> back = new ArrayList<UserGame>();
		UserGame userGame = null;
		try {
			mLock.lock();
			openDataBase();
			Cursor cursor = query(ACTION_USER_GAME, null, withTimeLimit ? whereClause + " AND updateDate>'" + Util.getLimitedDate()
					+ "'" : whereClause, whereArgs, null);
			if (cursor == null) {
				return back;
			}
			while (cursor.moveToNext()) {
				userGame = new UserGame();

				userGame.setId(cursor.getLong(cursor.getColumnIndex("_id")));
				userGame.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
				userGame.setGameId(cursor.getString(cursor.getColumnIndex("gameId")));
				userGame.setGameFeint(cursor.getInt(cursor.getColumnIndex("gameFeint")));
				userGame.setGameAchievementNum(cursor.getInt(cursor.getColumnIndex("gameAchievementNum")));
				userGame.setHighestScore(cursor.getInt(cursor.getColumnIndex("highestScore")));
				userGame.setRank(cursor.getInt(cursor.getColumnIndex("rank")));
				userGame.setHighestScoreDate(cursor.getString(cursor.getColumnIndex("highestScoreDate")));
				userGame.setAchievementCompleteDate(cursor.getString(cursor.getColumnIndex(("achievementCompleteDate"))));
				userGame.setLastOnlineDate(cursor.getString(cursor.getColumnIndex("lastDate")));

				back.add(userGame);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return back;
	}

	public List<UserGame> getUserGamesByGame(String gameId) {
		return getUserGames("gameId=?", new String[] { gameId }, true);
	}

	public List<UserGame> getUserGamesByUser(String userId) {
		return getUserGames("userId=?", new String[] { userId }, true);
	}

	public List<User> getUsers() {
		return getUsers(WHERE_TO_ALL_ROWS, null, true);
	}

	/**
	 * Maps a list type to a flag query: 1 for friends, 2 for applications to me, 5 for open-game
	 * members. Any other value returns null, not an empty list.
	 */
	public List<User> getUsers(int userType) {
		List<User> userList = null;
		switch (userType) {
		case 1:
			userList = getUsers("isMyFriend='true'", null, true);
			break;
		case 2:
			userList = this.getUsers("isApplyToMe='true'", null, true);
			break;
		case 5:
			userList = this.getUsers("isJoinOpenGame='true'", null, true);
			break;
		default:
			break;
		}
		return userList;
	}

	/**
	 * One User per row. dateline is parsed back by Util.getDate, and the four text flags become
	 * booleans as in getAchievements.
	 */
	public List<User> getUsers(String whereClause, String[] whereArgs, boolean withTimeLimit) {
		List<User> back = new ArrayList<User>();
		User user = null;
		try {
			mLock.lock();
			openDataBase();
			Cursor cursor = query(ACTION_USER, null, withTimeLimit ? whereClause + " AND updateDate>'" + Util.getLimitedDate() + "'"
					: whereClause, whereArgs, null);
			if (cursor == null) {
				return back;
			}
			while (cursor.moveToNext()) {
				user = new User();

				user.setId(cursor.getLong(cursor.getColumnIndex("_id")));
				user.setAccount(cursor.getString(cursor.getColumnIndex("account")));
				user.setCity(cursor.getString(cursor.getColumnIndex("city")));
				user.setDateline(Util.getDate((cursor.getString(cursor.getColumnIndex("dateline")))));
				user.setTel(cursor.getString(cursor.getColumnIndex("msisdn")));
				user.setName(cursor.getString(cursor.getColumnIndex("name")));
				user.setOnline(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("online"))));
				user.setPassword(cursor.getString(cursor.getColumnIndex("password")));
				user.setProfilePictureUrl(cursor.getString(cursor.getColumnIndex("profilePictureUrl")));
				user.setProfileBlob(cursor.getBlob(cursor.getColumnIndex("profilePictureBlob")));
				user.setProvince(cursor.getString(cursor.getColumnIndex("province")));
				user.setRememberPassword(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("rememberPassword"))));
				user.setSex(cursor.getString(cursor.getColumnIndex("sex")));
				user.setUserBrand(cursor.getString(cursor.getColumnIndex("ub")));
				user.setUserId(cursor.getString(cursor.getColumnIndex("uid")));
				user.setIsMyFriend(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("isMyFriend"))));
				user.setIsApplyToMe(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("isApplyToMe"))));
				user.setIsJoinOpenGame(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("isJoinOpenGame"))));
				user.setLevel(cursor.getString(cursor.getColumnIndex("level")));
				user.setUserTitle(cursor.getString(cursor.getColumnIndex("userTitle")));
				user.setCurrentExp(cursor.getInt(cursor.getColumnIndex("currentExp")));
				user.setLevelExp(cursor.getInt(cursor.getColumnIndex("levelExp")));
				user.setStateDescription(cursor.getString(cursor.getColumnIndex("stateDescription")));
				user.setMasterPoint(cursor.getString(cursor.getColumnIndex("masterPoint")));
				user.setMedalNum(cursor.getInt(cursor.getColumnIndex("medalNum")));

				back.add(user);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return back;
	}

	/**
	 * 获取某个成就id的全部用户
	 * 
	 * @param achievementId
	 * @return
	 */
	public List<UserGame> getUsersByAchievement(String achievementId) {
		// Returns UserGame link rows, not User objects, for users holding the achievement. The
		// UserAchievement subquery is not time-limited.
		return getUserGames(String.format("%s in (select %s from %s where %s=?) ", "userId", "userId", "UserAchievement",
				"achievementId"), new String[] { achievementId }, true);
	}

	/**
	 * 获取某个游戏用户
	 * 
	 * @param gameId
	 * @return
	 */
	public List<User> getUsersByGame(String gameId) {
		// Returns users with a UserGame row for this game; only the User rows get the cutoff.
		return getUsers(String.format("%s in (select %s from %s where %s=?)", "uid", "userId", "UserGame", "gameId"),
				new String[] { gameId }, true);
	}

	public List<User> getUsersByGame(String gameId, boolean isFriend) {
		// String.valueOf(isFriend) gives "true" or "false", matching how insertUser stores the
		// flag.
		return getUsers(String.format("%s in (select %s from %s where %s=?) and %s=? ", "uid", "userId", "UserGame",
				"gameId", "isMyFriend"), new String[] { gameId, String.valueOf(isFriend) }, true);
	}

	/**
	 * Writes every column, booleans as text, and stamps updateDate with the current formatted time
	 * so time-limited reads see the row as fresh. The object's type lands in cacheType. There is
	 * no duplicate check here; saveAchievement does one first.
	 */
	public long insertAchievement(Achievement achievement) {
		long back = -1;
		try {
			mLock.lock();
			openDataBase();
			ContentValues values = new ContentValues();

			values.put("achievementId", achievement.getAchievementId());
			values.put("description", achievement.getDescription());
			values.put("feint", achievement.getGamerScore());
			values.put("iconUrl", achievement.getIconUrl());
			values.put("iconBlob", achievement.getIconBlob());
			values.put("isSecret", String.valueOf(achievement.isSecret()));
			values.put("isUnlocked", String.valueOf(achievement.isUnlocked()));
			values.put("title", achievement.getTitle());
			values.put("cacheType", achievement.getType());
			values.put("unlockDate", achievement.getUnlockDate());
			values.put("updateDate", Util.getFormatDate(new Date()));

			back = insert(ACTION_ACHIEVEMENT, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return back;
	}

	/**
	 * Category has no updateDate column, so no stamp is written, and category reads take no time
	 * limit.
	 */
	public long insertCategory(Category module) {
		long back = -1;
		try {
			ContentValues values = new ContentValues();

			values.put("CategoryId", module.getCategoryId());
			values.put("ParentId", module.getParentId());
			values.put("name", module.getName());
			values.put("key", module.getKey());
			values.put("IconUrl", module.getIconUrl());
			values.put("IconBlob", module.getBlob());
			values.put("description", module.getDescription());

			back = insert(ACTION_CATEGORY, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return back;
	}

	/**
	 * Writes every game column with a fresh updateDate. saveGame calls this only when getGameById
	 * finds nothing.
	 */
	public long insertGame(Game game) {
		long back = -1;
		try {
			mLock.lock();
			openDataBase();
			ContentValues values = new ContentValues();

			values.put("gameId", game.getGameId());
			values.put("name", game.getGameName());
			values.put("GameTypeName", game.getGameType());
			values.put("bilingType", game.getBillingType());
			values.put("billingValue", game.getBillingValue());
			values.put("cpServiceId", game.getCPServiceId());
			values.put("cpName", game.getCPName());
			values.put("description", game.getGameDesc());
			values.put("detailUrl", game.getGameDetailsUrl());
			values.put("imgUrl", game.getGameImgUrl());
			values.put("imgBlob", game.getGameIconBlob());
			values.put("imgBoradUrl", game.getGameBroadImgUrl());
			values.put("cacheType", game.getCacheType());
			values.put("rank", game.getRank());
			values.put("userNum", game.getUserNum());
			values.put("shareNum", game.getShareNum());
			values.put("feints", game.getFeints());
			values.put("achievementNum", game.getAchievementNum());
			values.put("highestScore", game.getHighestScore());
			values.put("shareDate", game.getShareDate());
			values.put("shareReason", game.getShareReason());
			values.put("lastOnlineDate", game.getLastOnlineDate());
			values.put("friendNum", game.getFriendNum());
			values.put("updateDate", Util.getFormatDate(new Date()));

			back = insert(ACTION_GAME, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return back;
	}

	/**
	 * Stores paging counters under a key with a fresh updateDate. It does not check for an
	 * existing key; saveListStatus does.
	 */
	public long insertListStatus(ListStatus listStatus) {
		long back = -1;
		try {
			mLock.lock();
			openDataBase();
			ContentValues values = new ContentValues();

			values.put("listStatusKey", listStatus.getListStatusKey());
			values.put("currentPage", listStatus.getCurrentPage());
			values.put("pageCount", listStatus.getPageCount());
			values.put("totalRows", listStatus.getTotalRows());
			values.put("updateDate", Util.getFormatDate(new Date()));

			back = insert(ACTION_LIST_STATUS, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return back;
	}

	/**
	 * Wraps the four values in a ListStatus and inserts it; no existing row is looked up.
	 */
	public long insertListStatus(String listStatuskey, int currentPage, int pageCount, long totalRows) {
		ListStatus listStatus = new ListStatus();

		listStatus.setListStatusKey(listStatuskey);
		listStatus.setCurrentPage(currentPage);
		listStatus.setPageCount(pageCount);
		listStatus.setTotalRows(totalRows);

		return insertListStatus(listStatus);
	}

	/**
	 * Module has no updateDate column, so no stamp is written and module reads never filter by
	 * age.
	 */
	public long insertModule(Module module) {
		long back = -1;
		try {
			ContentValues values = new ContentValues();

			values.put("parent", module.getParent());
			values.put("module_id", module.getModuleId());
			values.put("key", module.getKey());
			values.put("name", module.getName());
			values.put("imgUrl", module.getImgUrl());
			values.put("imgBlob", module.getModuleIconBlob());
			values.put("status", module.getStatus());
			values.put("showOrder", module.getShowOrder());

			back = insert(ACTION_MODULE, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return back;
	}

	/**
	 * index is stored as pageIndex, and cacheType comes from the argument, not the object. The
	 * picture blob is not written here; updateMovementIcon fills it later for all rows of the
	 * user.
	 */
	public long insertMovement(Movement movement, int index, int cacheType) {
		long back = -1;
		try {
			mLock.lock();
			openDataBase();
			ContentValues values = new ContentValues();

			values.put("create_time", Util.getFormatDate((movement.getCreateTime())));
			values.put("message", movement.getMessage());
			values.put("movementId", movement.getMovementId());
			values.put("name", movement.getName());
			values.put("pageIndex", index);
			values.put("profilePictureUrl", movement.getProfilePictureUrl());
			values.put("uid", movement.getUserId());
			values.put("gameId", movement.getGameId());
			values.put("type", movement.getType());
			values.put("typeImgUrl", movement.getTypeImgUrl());
			values.put("cacheType", cacheType);
			values.put("updateDate", Util.getFormatDate(new Date()));

			back = insert(ACTION_MOVEMENT, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return back;
	}

	/**
	 * The pending table has no updateDate column, so pending rows never age out of reads. The
	 * object's game cross id goes into ChallengeCrossId.
	 */
	public long insertPendingData(PendingData pendingData) {
		long back = -1;
		try {
			mLock.lock();
			openDataBase();
			ContentValues values = new ContentValues();

			values.put("GameId", pendingData.getGameId());
			values.put("UserId", pendingData.getUserId());
			values.put("LeaderboardId", pendingData.getLeaderboardId());
			values.put("ChallengeId", pendingData.getChallengeId());
			values.put("ChallengeCrossId", pendingData.getGameCrossId());
			values.put("AchievementId", pendingData.getAchievementId());
			values.put("Value", pendingData.getValue());

			back = insert(ACTION_PENDINGDATA, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return back;
	}

	/**
	 * Writes every score column with a fresh updateDate; the Score table's pageIndex is left
	 * unset.
	 */
	public long insertScore(Score score) {
		long back = -1;
		try {
			mLock.lock();
			openDataBase();
			ContentValues values = new ContentValues();

			values.put("name", score.getName());
			values.put("profilePictureUrl", score.getProfilePictureUrl());
			values.put("profilePictureBlob", score.getProfileBlob());
			values.put("rank", score.getRank());
			values.put("leaderboardType", score.getLeaderboardType());
			values.put("leaderboardId", score.getLeaderboardId());
			values.put("score", score.getScore());
			values.put("uid", score.getUserId());
			values.put("gameId", score.getGameId());
			values.put("dataSpan", score.getDataSpan());
			values.put("completeDate", score.getCompleteDate());
			values.put("updateDate", Util.getFormatDate(new Date()));

			back = insert(ACTION_SCORE, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return back;
	}

	/**
	 * Booleans are stored as "true"/"false" text so flag queries such as isMyFriend='true' match
	 * them. dateline is formatted by Util.getFormatDate and parsed back by Util.getDate in
	 * getUsers.
	 */
	public long insertUser(User user) {
		long back = -1;
		try {
			mLock.lock();
			openDataBase();
			ContentValues values = new ContentValues();

			values.put("account", user.getAccount());
			values.put("city", user.getCity());
			values.put("dateline", Util.getFormatDate((user.getDateline())));
			values.put("msisdn", user.getTel());
			values.put("name", user.getName());
			values.put("online", String.valueOf(user.isOnline()));
			values.put("password", user.getPassword());
			values.put("profilePictureUrl", user.getProfilePictureUrl());
			values.put("profilePictureBlob", user.getProfileBlob());
			values.put("province", user.getProvince());
			values.put("rememberPassword", String.valueOf(user.isRememberPassword()));
			values.put("sex", user.getSex());
			values.put("uid", user.getUserId());
			values.put("ub", user.getUserBrand());
			values.put("isMyFriend", String.valueOf(user.isMyFriend()));
			values.put("isApplyToMe", String.valueOf(user.isApplyToMe()));
			values.put("isJoinOpenGame", String.valueOf(user.isJoinOpenGame()));
			values.put("level", user.getLevel());
			values.put("currentExp", user.getCurrentExp());
			values.put("levelExp", user.getLevelExp());
			values.put("userTitle", user.getUserTitle());
			values.put("stateDescription", user.getStateDescription());
			values.put("masterPoint", user.getMasterPoint());
			values.put("medalNum", user.getMedalNum());
			values.put("updateDate", Util.getFormatDate(new Date()));

			back = insert(ACTION_USER, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return back;
	}

	/**
	 * Writes one user-achievement link with a fresh updateDate. Duplicates are avoided only by
	 * saveUserAchievement's lookup.
	 */
	public long insertUserAchievement(UserAchievement userAchievement) {
		long back = -1;
		try {
			mLock.lock();
			openDataBase();
			ContentValues values = new ContentValues();

			values.put("userId", userAchievement.getUserId());
			values.put("achievementId", userAchievement.getAchievementId());
			values.put("completeDate", userAchievement.getCompleteDate());
			values.put("updateDate", Util.getFormatDate(new Date()));

			back = insert(ACTION_USER_ACHIEVEMENT, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return back;
	}

	/**
	 * Writes one user-game link with a fresh updateDate; the last online date goes into lastDate.
	 */
	public long insertUserGame(UserGame userGame) {
		long back = -1;
		try {
			mLock.lock();
			openDataBase();
			ContentValues values = new ContentValues();

			values.put("userId", userGame.getUserId());
			values.put("gameId", userGame.getGameId());
			values.put("gameFeint", userGame.getGameFeint());
			values.put("gameAchievementNum", userGame.getGameAchievementNum());
			values.put("rank", userGame.getRank());
			values.put("highestScore", userGame.getHighestScore());
			values.put("highestScoreDate", userGame.getHighestScoreDate());
			values.put("achievementCompleteDate", userGame.getAchievementCompleteDate());
			values.put("lastDate", userGame.getLastOnlineDate());
			values.put("updateDate", Util.getFormatDate(new Date()));

			back = insert(ACTION_USER_GAME, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return back;
	}

	/** must be followed by unlockDatabase */
	public void lockDatabase() {
		// Taking the lock before openDataBase keeps two threads from opening at once. Because the
		// lock is reentrant, this thread's calls to the locking methods in between nest inside
		// this hold.
		mLock.lock();
		openDataBase();
	}

	/**
	 * SQLiteOpenHelper calls this the first time the file is opened; it builds all eleven tables
	 * in one transaction through executeBatch. The column lists must match the names the readers
	 * and writers use, and the pending table is named SavedData. IF NOT EXISTS makes a second run
	 * harmless, as when onUpgrade calls it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			final String[] mCreateCmd = new String[] {
					// create table
					String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s BLOB, %s INTEGER, %s TEXT, %s INTEGER, %s INTEGER,%s INTEGER, %s TEXT, %s INTEGER, %s TEXT DEFAULT CURRENT_TIMESTAMP);", "Score",
							"_id", "uid", "gameId", "name", "profilePictureUrl", "profilePictureBlob", "leaderboardType", "leaderboardId", "rank"
							, "score", "dataSpan", "completeDate", "pageIndex", "updateDate"),
					String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT,%s TEXT,%s TEXT,%s TEXT,%s INTEGER, %s TEXT, %s TEXT,%s TEXT, %s TEXT,%s BLOB, %s INTEGER, %s INTEGER, %s TEXT DEFAULT CURRENT_TIMESTAMP);",
							"Achievement", "_id", "achievementId", "title", "description", "feint", "isSecret", "isUnlocked", "unlockDate", "iconUrl",
							"iconBlob", "pageIndex", "cacheType", "updateDate"),
					String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT, %s TEXT, %s BLOB, %s INTEGER, %s TEXT, %s INTEGER, %s INTEGER, %s TEXT, %s TEXT DEFAULT CURRENT_TIMESTAMP);",
							"Movement", "_id", "movementId", "message", "uid", "gameId", "name", "profilePictureUrl",
							"profilePictureBlob", "pageIndex", "create_time", "type", "cacheType", "typeImgUrl", "updateDate"),
					String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT,%s TEXT,%s TEXT,%s TEXT,%s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s BLOB, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s INTEGER, %s TEXT, %s INTEGER, %s INTEGER, %s TEXT DEFAULT CURRENT_TIMESTAMP);",
							"User", "_id", "uid", "ub", "name", "sex", "province", "city", "msisdn"
							, "account", "password", "rememberPassword", "online", "profilePictureUrl", "profilePictureBlob",
							"dateline", "isMyFriend", "isApplyToMe", "isJoinOpenGame", "level", "userTitle", "stateDescription",
							"currentExp", "levelExp", "masterPoint", "medalNum", "pageIndex", "updateDate"),
					String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT,%s TEXT,%s INTEGER, %s INTEGER, %s INTEGER, %s TEXT DEFAULT CURRENT_TIMESTAMP);",
							"ListStatus", "_id", "listStatusKey", "currentPage", "pageCount", "totalRows",
							"updateDate"),
					String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT,%s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, %s TEXT, %s TEXT, %s TEXT, %s BLOB, %s TEXT, %s INTEGER);",
							"Module", "_id", "pageCount", "currentPage", "parent", "module_id", "key", "name",
							"imgUrl", "imgBlob", "status", "showOrder"),
					String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT,%s TEXT,%s TEXT, %s TEXT, %s TEXT DEFAULT CURRENT_TIMESTAMP);",
							"UserAchievement", "_id", "userId", "achievementId", "completeDate", "updateDate"),
					String.format(
							"CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s BLOB, %s TEXT, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s TEXT DEFAULT CURRENT_TIMESTAMP);",
							"Game", "_id", "gameId", "name", "GameTypeName", "cpServiceId", "cpName", "bilingType", "billingValue",
							"description", "detailUrl", "imgUrl", "imgBlob", "imgBoradUrl", "cacheType", "rank",
							"userNum", "shareNum", "feints", "achievementNum", "highestScore", "shareDate", "shareReason",
							"lastOnlineDate", "friendNum", "updateDate"),
					String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT,%s TEXT,%s TEXT, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, %s TEXT, %s TEXT, %s TEXT, %s TEXT DEFAULT CURRENT_TIMESTAMP);",
							"UserGame", "_id", "userId", "gameId", "rank", "gameFeint", "gameAchievementNum",
							"highestScore", "highestScoreDate", "achievementCompleteDate", "lastDate", "updateDate"),
					String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT,%s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s BLOB);",
							"Category", "_id", "CategoryId", "ParentId", "key", "name", "description",
							"IconUrl", "IconBlob"),
					String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT,%s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT);",
							"SavedData", "_id", "GameId", "UserId", "LeaderboardId", "ChallengeId",
							"ChallengeCrossId", "AchievementId", "Value") };
			// A failing statement rolls back the whole batch inside executeBatch, so either every
			// table from this run exists or none does. The log line still runs because
			// executeBatch does not rethrow.
			this.executeBatch(mCreateCmd, db);
			Util.log("GameCommunity", "Create database 'GameCommunity.db, version:1");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any version change drops every table and rebuilds it, so all cached and pending rows are
	 * lost; no data is carried over.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop Table
		String[] sql = { String.format("DROP TABLE IF EXISTS %s", "Score"),
				String.format("DROP TABLE IF EXISTS %s", "Achievement"),
				String.format("DROP TABLE IF EXISTS %s", "Movement"),
				String.format("DROP TABLE IF EXISTS %s", "User"),
				String.format("DROP TABLE IF EXISTS %s", "ListStatus"),
				String.format("DROP TABLE IF EXISTS %s", "Module"),
				String.format("DROP TABLE IF EXISTS %s", "UserAchievement"),
				String.format("DROP TABLE IF EXISTS %s", "Game"),
				String.format("DROP TABLE IF EXISTS %s", "UserGame"),
				String.format("DROP TABLE IF EXISTS %s", "Category"),
				String.format("DROP TABLE IF EXISTS %s", "SavedData") };
		Util.log("GameCommunity", "Upgrading database 'GameCommunity.db' from version " + oldVersion + " to " + newVersion);
		// The drops run before onCreate so that its IF NOT EXISTS statements build the current
		// schema instead of keeping old tables.
		this.executeBatch(sql, db);
		this.onCreate(db);
	}

	/**
	 * Opens lazily; after the first success, the same mDb is reused. getWritableDatabase may run
	 * onCreate or onUpgrade. If it throws IllegalStateException or SQLiteException, mDb is left
	 * null.
	 */
	public void openDataBase() {
		try {
			if (mDb == null) {
				mDb = this.getWritableDatabase();
			}
		} catch (IllegalStateException ise) {
			mDb = null;
		} catch (SQLiteException sqe) {
			mDb = null;
		}
	}

	public void saveAchievement(Achievement achievement) {
		// Insert-or-update keyed on achievementId; null objects and empty ids are ignored. The
		// lookup and the write each take the lock on their own. The lookup applies the time limit,
		// so a row older than the cutoff is treated as absent and a new row is inserted.
		if(achievement!=null && !TextUtils.isEmpty(achievement.getAchievementId())){
			if (getAchievementById(achievement.getAchievementId()) == null) {
				insertAchievement(achievement);
			} else {
				updateAchievement(achievement);
			}
		}
	}

	public long saveGame(Game game) {
		long ret = 0;
		// Returns the insert row id, the update result, or 0 when the game or its id is absent.
		// The lookup uses the time limit, as in saveAchievement.
		if(game!=null && !TextUtils.isEmpty(game.getGameId())){
			if (getGameById(game.getGameId()) == null) {
				ret = insertGame(game);
			} else {
				ret = updateGame(game);
			}
		}
		return ret;
	}

	public long saveListStatus(String listStatuskey, int currentPage, int pageCount) {
		// Saves with totalRows 0.
		return saveListStatus(listStatuskey, currentPage, pageCount, 0);
	}

	/** update by id */
	public long saveListStatus(String listStatuskey, int currentPage, int pageCount, long totalRows) {
		// Found by key with no time limit. An existing row keeps its _id and gets the new counters
		// through updateListStatus; otherwise a new row is inserted.
		ListStatus listStatus = getListStatus(listStatuskey);
		long back = -1;
		if (listStatus == null) {
			back = insertListStatus(listStatuskey, currentPage, pageCount, totalRows);
		} else {
			listStatus.setCurrentPage(currentPage);
			listStatus.setPageCount(pageCount);
			listStatus.setTotalRows(totalRows);

			back = updateListStatus(listStatus);
		}
		return back;
	}

	public long savePendingAchievementData(PendingData pendingData) {
		long ret = 0;
		// Inserts only if no row matches game, user and achievement; an existing row is kept as it
		// is and 0 is returned. A null object or an empty user or game id also returns 0.
		if(pendingData!=null && !TextUtils.isEmpty(pendingData.getUserId()) && !TextUtils.isEmpty(pendingData.getGameId())){
			PendingData existing = getPendingAchievementData(pendingData.getGameId(), pendingData.getUserId(), pendingData.getAchievementId());
			if (existing == null) {
				ret = insertPendingData(pendingData);
			}
		}
		return ret;
	}

	public long savePendingChallengeData(PendingData pendingData) {
		long ret = 0;
		// Keeps the larger value per game, user, challenge and cross id. An existing "120" with a
		// new "150" updates to 150, while a new "90" leaves the row and returns 0. Both values
		// must parse as a long; otherwise Long.valueOf throws NumberFormatException out of this
		// method.
		if(pendingData!=null && !TextUtils.isEmpty(pendingData.getUserId()) && !TextUtils.isEmpty(pendingData.getGameId())){
			PendingData existing = getPendingChallengeData(pendingData.getGameId(), pendingData.getUserId(), pendingData.getChallengeId(), pendingData.getGameCrossId());
			if (existing == null) {
				ret = insertPendingData(pendingData);
			} else {
				if (Long.valueOf(existing.getValue()) < Long.valueOf(pendingData.getValue())) {
					ret = updatePendingChallengeData(pendingData);
				}
			}
		}
		return ret;
	}

	public long savePendingScoreData(PendingData pendingData) {
		long ret = 0;
		// Same keep-the-larger rule as savePendingChallengeData, keyed on game, user and
		// leaderboard. Equal values leave the row and return 0.
		if(pendingData!=null && !TextUtils.isEmpty(pendingData.getUserId()) && !TextUtils.isEmpty(pendingData.getGameId())){
			PendingData existing = getPendingScoreData(pendingData.getGameId(), pendingData.getUserId(), pendingData.getLeaderboardId());
			if (existing == null) {
				ret = insertPendingData(pendingData);
			} else {
				if (Long.valueOf(existing.getValue()) < Long.valueOf(pendingData.getValue())) {
					ret = updatePendingScoreData(pendingData);
				}
			}
		}
		return ret;
	}

	public long saveUser(User user) {
		long ret = 0;
		// Insert-or-update keyed on uid; returns 0 for a null user or empty id. The lookup is
		// time-limited like the other save methods.
		if(user!=null && !TextUtils.isEmpty(user.getUserId())){
			if (getUserById(user.getUserId()) == null) {
				ret = insertUser(user);
			} else {
				ret = updateUser(user);
			}
		}
		return ret;
	}

	public long saveUserAchievement(UserAchievement userAchievement) {
		long ret = 0;
		// Inserts only when both ids are non-empty and no link row exists. An existing link is
		// never updated, and 0 is returned.
		if(userAchievement!=null && !TextUtils.isEmpty(userAchievement.getUserId())){
			if (!TextUtils.isEmpty(userAchievement.getAchievementId())) {
				UserAchievement userAchievementDb = getUserAchievement(userAchievement.getUserId(), userAchievement.getAchievementId());
				if (userAchievementDb == null) {
					ret = insertUserAchievement(userAchievement);
				}
			}
		}
		return ret;
	}

	public long saveUserGame(UserGame userGame) {
		long ret = 0;
		// Insert-or-update keyed on user and game. It needs both ids non-empty, else it returns 0.
		if(userGame!=null && !TextUtils.isEmpty(userGame.getUserId()) && !TextUtils.isEmpty(userGame.getGameId())){
			UserGame userGameDb = getUserGame(userGame.getUserId(), userGame.getGameId());
			if (userGameDb == null) {
				ret = insertUserGame(userGame);
			} else {
				ret = updateUserGame(userGame);
			}
		}
		return ret;
	}

	/** should call it when lockDatabase is called */
	public void unlockDatabase() {
		// Reverses lockDatabase's steps. Calling it from a thread that does not hold the lock
		// makes ReentrantLock.unlock throw IllegalMonitorStateException.
		closeDataBase();
		mLock.unlock();
	}

	/**
	 * Partial update by achievementId. Text fields are written only when non-empty, the icon only
	 * when non-null and the score only when positive, so blanks in the object keep the stored
	 * values. isUnlocked is always written, while updateDate and cacheType stay as they were.
	 * Returns 0 for a null object or empty id, otherwise the update result or -1.
	 */
	public long updateAchievement(Achievement achievement) {
		long ret = 0;
		if(achievement!=null && !TextUtils.isEmpty(achievement.getAchievementId())){
			long back = -1;
			try {
				mLock.lock();
				openDataBase();
				ContentValues values = new ContentValues();
				if (!TextUtils.isEmpty(achievement.getDescription())) {
					values.put("description", achievement.getDescription());
				}
				if (!TextUtils.isEmpty(achievement.getIconUrl())) {
					values.put("iconUrl", achievement.getIconUrl());
				}
				if (achievement.getIconBlob() != null) {
					values.put("iconBlob", achievement.getIconBlob());
				}
				if (!TextUtils.isEmpty(achievement.getTitle())) {
					values.put("title", achievement.getTitle());
				}

				if (achievement.getGamerScore() > 0) {
					values.put("feint", achievement.getGamerScore());
				}

				values.put("isUnlocked", String.valueOf(achievement.isUnlocked()));
				if (achievement.getUnlockDate() != null) {
					values.put("unlockDate", achievement.getUnlockDate());
				}
				back = update(ACTION_ACHIEVEMENT, "achievementId=?", new String[] { achievement.getAchievementId() }, values);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeDataBase();
				mLock.unlock();
			}
			ret = back;
		}
		return ret;
	}

	/**
	 * Keyed on CategoryId. All five columns are written as given, so a null field stores NULL, and
	 * ParentId is not changed.
	 */
	public long updateCategory(Category category) {
		long back = -1;
		try {
			mLock.lock();
			openDataBase();
			ContentValues values = new ContentValues();

			values.put("key", category.getKey());
			values.put("name", category.getName());
			values.put("IconUrl", category.getIconUrl());
			values.put("IconBlob", category.getBlob());
			values.put("description", category.getDescription());

			back = update(ACTION_CATEGORY, "CategoryId=?", new String[] { category.getCategoryId() }, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return back;
	}

	/**
	 * Partial update keyed on gameId. Empty strings, a null icon and counts of zero or less leave
	 * the stored column unchanged, so this path cannot set a count to 0. A null game throws inside
	 * try and yields -1. updateDate and cacheType stay as they were.
	 */
	public long updateGame(Game game) {
		long back = -1;
		try {
			mLock.lock();
			openDataBase();
			ContentValues values = new ContentValues();

			if (!TextUtils.isEmpty(game.getGameName())) {
				values.put("name", game.getGameName());
			}
			if (!TextUtils.isEmpty(game.getGameType())) {
				values.put("GameTypeName", game.getGameType());
			}
			if (!TextUtils.isEmpty(game.getBillingType())) {
				values.put("bilingType", game.getBillingType());
			}
			if (!TextUtils.isEmpty(game.getBillingValue())) {
				values.put("billingValue", game.getBillingValue());
			}
			if (!TextUtils.isEmpty(game.getCPServiceId())) {
				values.put("cpServiceId", game.getCPServiceId());
			}
			if (!TextUtils.isEmpty(game.getCPName())) {
				values.put("cpName", game.getCPName());
			}
			if (!TextUtils.isEmpty(game.getGameDesc())) {
				values.put("description", game.getGameDesc());
			}
			if (!TextUtils.isEmpty(game.getGameDetailsUrl())) {
				values.put("detailUrl", game.getGameDetailsUrl());
			}
			if (!TextUtils.isEmpty(game.getGameImgUrl())) {
				values.put("imgUrl", game.getGameImgUrl());
			}
			if (game.getGameIconBlob() != null) {
				values.put("imgBlob", game.getGameIconBlob());
			}
			if (!TextUtils.isEmpty(game.getGameBroadImgUrl())) {
				values.put("imgBoradUrl", game.getGameBroadImgUrl());
			}
			if (game.getRank() > 0) {
				values.put("rank", game.getRank());
			}
			if (game.getUserNum() > 0) {
				values.put("userNum", game.getUserNum());
			}
			if (game.getShareNum() > 0) {
				values.put("shareNum", game.getShareNum());
			}
			if (game.getFriendNum() > 0) {
				values.put("friendNum", game.getFriendNum());
			}
			if (game.getFeints() > 0) {
				values.put("feints", game.getFeints());
			}
			if (game.getAchievementNum() > 0) {
				values.put("achievementNum", game.getAchievementNum());
			}
			if (game.getHighestScore() > 0) {
				values.put("highestScore", game.getHighestScore());
			}
			if (!TextUtils.isEmpty(game.getShareDate())) {
				values.put("shareDate", game.getShareDate());
			}
			if (!TextUtils.isEmpty(game.getShareReason())) {
				values.put("shareReason", game.getShareReason());
			}
			if (!TextUtils.isEmpty(game.getLastOnlineDate())) {
				values.put("lastOnlineDate", game.getLastOnlineDate());
			}

			back = update(ACTION_GAME, "gameId=?", new String[] { game.getGameId() }, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return back;
	}

	/**
	 * Passes the object's id as text, as the where argument of the dispatcher overload without
	 * bound arguments. The object must therefore come from a read that set its id, as
	 * saveListStatus does. updateDate is not refreshed.
	 */
	public long updateListStatus(ListStatus listStatus) {
		long back = -1;
		try {
			mLock.lock();
			openDataBase();
			ContentValues values = new ContentValues();

			values.put("listStatusKey", listStatus.getListStatusKey());
			values.put("currentPage", listStatus.getCurrentPage());
			values.put("pageCount", listStatus.getPageCount());
			values.put("totalRows", listStatus.getTotalRows());

			back = update(ACTION_LIST_STATUS, listStatus.getId() + "", values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return back;
	}

	/**
	 * Rewrites the module matched by module_id, which is written as a quoted literal such as
	 * module_id='7'. Every listed column is written as given, nulls included.
	 */
	public long updateModule(Module module) {
		long back = -1;
		try {
			mLock.lock();
			openDataBase();
			ContentValues values = new ContentValues();

			values.put("parent", module.getParent());
			values.put("module_id", module.getModuleId());
			values.put("key", module.getKey());
			values.put("name", module.getName());
			values.put("imgUrl", module.getImgUrl());
			values.put("imgBlob", module.getModuleIconBlob());
			values.put("status", module.getStatus());

			back = update(ACTION_MODULE, "module_id='" + module.getModuleId() + "'", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return back;
	}

	/**
	 * Writes only the icon blob. The object's id goes as text to the overload without bound
	 * arguments, as in updateListStatus.
	 */
	public long updateModuleIcon(Module module) {
		long back = -1;
		try {
			mLock.lock();
			openDataBase();
			ContentValues values = new ContentValues();

			values.put("imgBlob", module.getModuleIconBlob());

			back = update(ACTION_MODULE, module.getId() + "", values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return back;
	}

	/**
	 * Sets the same picture on every movement row of this uid, not only one row.
	 */
	public long updateMovementIcon(Movement movement) {
		long back = -1;
		try {
			mLock.lock();
			openDataBase();
			ContentValues values = new ContentValues();

			values.put("profilePictureBlob", movement.getProfileBlob());

			back = update(ACTION_MOVEMENT, "uid=?", new String[] { movement.getUserId() }, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return back;
	}

	/**
	 * Overwrites Value only. savePendingChallengeData calls it when the new value is larger; its
	 * four where arguments bind in the same order as getPendingChallengeData's.
	 */
	public long updatePendingChallengeData(PendingData pendingData) {
		long back = -1;
		try {
			mLock.lock();
			openDataBase();
			ContentValues values = new ContentValues();

			values.put("Value", pendingData.getValue());

			back = update(ACTION_PENDINGDATA, "GameId=? AND UserId=? AND ChallengeId=? AND ChallengeCrossId=?",
					new String[] { pendingData.getGameId(), pendingData.getUserId(), pendingData.getChallengeId(),
							pendingData.getGameCrossId() }, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return back;
	}

	/**
	 * Overwrites Value only, for the row keyed on game, user and leaderboard. savePendingScoreData
	 * calls it when the new value is larger.
	 */
	public long updatePendingScoreData(PendingData pendingData) {
		long back = -1;
		try {
			mLock.lock();
			openDataBase();
			ContentValues values = new ContentValues();

			values.put("Value", pendingData.getValue());

			back = update(ACTION_PENDINGDATA, "GameId=? AND UserId=? AND LeaderboardId=?",
					new String[] { pendingData.getGameId(), pendingData.getUserId(), pendingData.getLeaderboardId() }, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return back;
	}

	/**
	 * Writes only the profile blob, addressing the score by its id as text, like updateModuleIcon.
	 */
	public long updateScroeIcon(Score score) {
		long back = -1;
		try {
			mLock.lock();
			openDataBase();
			ContentValues values = new ContentValues();

			values.put("profilePictureBlob", score.getProfileBlob());

			back = update(ACTION_SCORE, score.getId() + "", values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return back;
	}

	/**
	 * Partial update keyed on uid: empty strings, a null blob and non-positive numbers keep the
	 * stored values. The three flags are written only when true, so a false flag in the object
	 * leaves the stored one unchanged. dateline, online and rememberPassword are not written, and
	 * updateDate is not refreshed.
	 */
	public long updateUser(User user) {
		long back = -1;
		try {
			mLock.lock();
			openDataBase();
			ContentValues values = new ContentValues();

			if (!TextUtils.isEmpty(user.getAccount())) {
				values.put("account", user.getAccount());
			}
			if (!TextUtils.isEmpty(user.getCity())) {
				values.put("city", user.getCity());
			}
			if (!TextUtils.isEmpty(user.getTel())) {
				values.put("msisdn", user.getTel());
			}
			if (!TextUtils.isEmpty(user.getName())) {
				values.put("name", user.getName());
			}
			if (!TextUtils.isEmpty(user.getPassword())) {
				values.put("password", user.getPassword());
			}
			if (!TextUtils.isEmpty(user.getProfilePictureUrl())) {
				values.put("profilePictureUrl", user.getProfilePictureUrl());
			}
			if (user.getProfileBlob() != null) {
				values.put("profilePictureBlob", user.getProfileBlob());
			}
			if (!TextUtils.isEmpty(user.getProvince())) {
				values.put("province", user.getProvince());
			}
			if (!TextUtils.isEmpty(user.getSex())) {
				values.put("sex", user.getSex());
			}
			if (!TextUtils.isEmpty(user.getUserBrand())) {
				values.put("ub", user.getUserBrand());
			}
			if (user.isMyFriend()) {
				values.put("isMyFriend", String.valueOf(user.isMyFriend()));
			}
			if (user.isApplyToMe()) {
				values.put("isApplyToMe", String.valueOf(user.isApplyToMe()));
			}

			if (user.isJoinOpenGame()) {
				values.put("isJoinOpenGame", String.valueOf(user.isJoinOpenGame()));
			}

			if (!TextUtils.isEmpty(user.getUserTitle())) {
				values.put("userTitle", user.getUserTitle());
			}
			if (!TextUtils.isEmpty(user.getStateDescription())) {
				values.put("stateDescription", user.getStateDescription());
			}
			if (!TextUtils.isEmpty(user.getLevel())) {
				values.put("level", user.getLevel());
			}
			if (user.getCurrentExp() > 0) {
				values.put("currentExp", user.getCurrentExp());
			}
			if (user.getLevelExp() > 0) {
				values.put("levelExp", user.getLevelExp());
			}
			if (!TextUtils.isEmpty(user.getMasterPoint())) {
				values.put("masterPoint", user.getMasterPoint());
			}
			if (user.getMedalNum() > 0) {
				values.put("medalNum", user.getMedalNum());
			}

			back = update(ACTION_USER, "uid=?", new String[] { user.getUserId() }, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return back;
	}

	/**
	 * Partial update keyed on gameId and userId, with the same skip rules as updateGame. Unlike
	 * updateUser, it always refreshes updateDate, which keeps the row inside the time limit of
	 * later reads.
	 */
	public long updateUserGame(UserGame userGame) {
		long back = -1;
		try {
			mLock.lock();
			openDataBase();
			ContentValues values = new ContentValues();

			if (userGame.getGameFeint() > 0) {
				values.put("gameFeint", userGame.getGameFeint());
			}
			if (userGame.getGameAchievementNum() > 0) {
				values.put("gameAchievementNum", userGame.getGameAchievementNum());
			}
			if (userGame.getRank() > 0) {
				values.put("rank", userGame.getRank());
			}
			if (userGame.getHighestScore() > 0) {
				values.put("highestScore", userGame.getHighestScore());
			}
			if (!TextUtils.isEmpty(userGame.getHighestScoreDate())) {
				values.put("highestScoreDate", userGame.getHighestScoreDate());
			}
			if (!TextUtils.isEmpty(userGame.getAchievementCompleteDate())) {
				values.put("achievementCompleteDate", userGame.getAchievementCompleteDate());
			}
			if (!TextUtils.isEmpty(userGame.getLastOnlineDate())) {
				values.put("lastDate", userGame.getLastOnlineDate());
			}
			values.put("updateDate", Util.getFormatDate((new Date())));

			back = update(ACTION_USER_GAME, "gameId=? AND userId=? ",
					new String[] { userGame.getGameId(), userGame.getUserId() }, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return back;
	}

	/**
	 * Writes only the profile blob for this uid; a null blob stores NULL.
	 */
	public long updateUserIcon(User user) {
		long back = -1;
		try {
			mLock.lock();
			openDataBase();
			ContentValues values = new ContentValues();

			values.put("profilePictureBlob", user.getProfileBlob());

			back = update(ACTION_USER, "uid=?", new String[] { user.getUserId() }, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDataBase();
			mLock.unlock();
		}
		return back;
	}

}
