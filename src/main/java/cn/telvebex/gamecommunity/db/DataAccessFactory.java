/*
 * Implements IDALFactory by creating a new table-access object on every call. Each nested class
 * binds AbstractDataAccessBase to one table through its two-argument constructor. That second
 * argument is the default sort order, so every table keeps the primary key "_id" and sorts by the
 * given column in ascending order. The nested classes are inner classes, so the getters create
 * them bound to this factory instance.
 */
package cn.telvebex.gamecommunity.db;

public class DataAccessFactory implements IDALFactory {

	public class AchievementDal extends AbstractDataAccessBase {
		public AchievementDal() {
			// The second argument is the default sort order, "_id" ascending, not the primary key.
			super("Achievement", "_id");
		}
	}

	public class CategoryDal extends AbstractDataAccessBase {
		public CategoryDal() {
			super("Category", "_id");
		}
	}

	public class GameDal extends AbstractDataAccessBase {
		public GameDal() {
			super("Game", "_id");
		}
	}

	public class ListStatusDal extends AbstractDataAccessBase {
		public ListStatusDal() {
			super("ListStatus", "_id");
		}
	}

	public class ModuleDal extends AbstractDataAccessBase {
		public ModuleDal() {
			// SQLite column names are case-insensitive, so "_ID" sorts on the same column as
			// "_id".
			super("Module", "_ID");
		}
	}

	public class MovementDal extends AbstractDataAccessBase {
		public MovementDal() {
			super("Movement", "_id");
		}
	}

	public class PendingDataDal extends AbstractDataAccessBase {
		public PendingDataDal() {
			// The backing table is "SavedData", not a table named after the class.
			super("SavedData", "_id");
		}
	}

	public class ScoreDal extends AbstractDataAccessBase {
		public ScoreDal() {
			super("Score", "_id");
		}
	}

	public class UserAchievementDal extends AbstractDataAccessBase {
		public UserAchievementDal() {
			super("UserAchievement", "_id");
		}
	}

	public class UserDal extends AbstractDataAccessBase {
		public UserDal() {
			super("User", "_id");
		}
	}

	public class UserGameDal extends AbstractDataAccessBase {
		public UserGameDal() {
			super("UserGame", "_id");
		}
	}

	@Override
	public AchievementDal getAchievementDal() {
		// Nothing is cached, so each call returns a fresh object that shares no state with earlier
		// ones.
		return new AchievementDal();
	}

	@Override
	public CategoryDal getCategoryDal() {
		return new CategoryDal();
	}

	@Override
	public GameDal getGameDal() {
		return new GameDal();
	}

	@Override
	public ListStatusDal getListStatusDal() {
		return new ListStatusDal();
	}

	@Override
	public ModuleDal getModuleDal() {
		return new ModuleDal();
	}

	@Override
	public MovementDal getMovementDal() {
		return new MovementDal();
	}

	@Override
	public PendingDataDal getPendingDataDal() {
		return new PendingDataDal();
	}

	@Override
	public ScoreDal getScoreDal() {
		return new ScoreDal();
	}

	@Override
	public UserAchievementDal getUserAchievementDal() {
		return new UserAchievementDal();
	}

	@Override
	public UserDal getUserDal() {
		return new UserDal();
	}

	@Override
	public UserGameDal getUserGameDal() {
		return new UserGameDal();
	}

}
