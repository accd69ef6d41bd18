/*
 * Factory interface with one getter per table, each returning the IDataAccess for that table, such
 * as achievements, games, scores and users.
 */
package cn.telvebex.gamecommunity.db;

/**
 * Gives the data access object of each table.
 */
public interface IDALFactory {

	IDataAccess getAchievementDal();

	IDataAccess getCategoryDal();

	IDataAccess getGameDal();

	IDataAccess getListStatusDal();

	IDataAccess getModuleDal();

	IDataAccess getMovementDal();

	IDataAccess getPendingDataDal();

	IDataAccess getScoreDal();

	IDataAccess getUserAchievementDal();

	IDataAccess getUserDal();

	IDataAccess getUserGameDal();
}
