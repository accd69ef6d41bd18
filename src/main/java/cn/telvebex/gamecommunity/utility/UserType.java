/*
 * Builds filter keys by prefixing a user type number with "User"; for example, 2 gives "User2".
 */
package cn.telvebex.gamecommunity.utility;

public class UserType
{

    public static String getFilterKey(int type)
    {
        return "User" + type;
    }
}
