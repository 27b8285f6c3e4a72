/*
 * Shared string constants; DBHelper formats TB_NAME_USER into its CREATE and ALTER statements.
 */
package com.nortavia.ouhe.db;

public interface DBConfig
{

    public static final String AUTOHORITY = "com.nortavia.message";

    public static final String DB_NAME_USER = "muser";

    public static final String TB_NAME_USER = "mprofile";

}
