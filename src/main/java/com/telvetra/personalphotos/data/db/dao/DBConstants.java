/*
 * Holds the database name and version plus SQL fragments that the DAOs join by plain
 * concatenation. Most keywords carry surrounding spaces so they can be placed next to each other
 * directly. COMMA, DOT, LOWER and most comparison operators have no spaces, so callers must space
 * around them.
 */
package com.telvetra.personalphotos.data.db.dao;

public class DBConstants {

    public static final String DATABASE_NAME = "Main.db";
    public static final int DATABASE_VERSION = 25;


    //INFIXES
    public static final String AND = " AND ";
    public static final String OR = " OR ";
    public static final String COMMA = ",";
    public static final String FROM = " FROM ";
    public static final String DOT = ".";
    public static final String SET = " SET ";
    public static final String EQUALS = " =";
    public static final String NOT_NULL = " NOT NULL ";
    public static final String IN = " IN ";
    /**
     * This is a String.format template: String.format(NOT_IN, "1,2") gives " NOT IN (1,2)".
     */
    public static final String NOT_IN = " NOT IN (%s)";
    /**
     * This and REPLACE_STRING are both the plain "%s" placeholder, whatever the value's type.
     */
    public static final String REPLACE_INT = "%s";
    public static final String REPLACE_STRING = "%s";
    public static final String LIKE = " LIKE ";
    public static final String DISTINCT = " DISTINCT ";
    /**
     * Both COLLATE and NOCASE start with a space, so COLLATE + NOCASE reads " COLLATE NOCASE".
     */
    public static final String COLLATE = " COLLATE";
    public static final String NOCASE = " NOCASE";
    public static final String GROUP_BY = " GROUP BY ";

    //KEYWORDS
    public static final String ORDER_BY = " ORDER BY ";
    public static final String ASCENDING = " ASC ";
    public static final String DESCENDING = " DESC ";
    public static final String AUTOINCREMENT = " AUTOINCREMENT";
    public static final String LIMIT = " LIMIT ";
    public static final String WHERE = " WHERE ";
    public static final String AS = " AS ";
    /**
     * AutoCompleteViewsHelper relies on the spaces here to build "SELECT * FROM" without extra
     * separators.
     */
    public static final String STAR = " * ";

    //TYPES
    public static final String PRIMARY_KEY = " PRIMARY KEY";
    public static final String INTEGER_TYPE = " INTEGER";
    public static final String REAL_TYPE = " REAL";
    public static final String TEXT_TYPE = " TEXT";
    public static final String INT_TYPE = " INT";
    public static final String UNIQUE = " UNIQUE";
    /**
     * This is a bind placeholder padded with spaces, which filled from selectionArgs at query
     * time.
     */
    public static final String REPLACEMENT_MARK = " ? ";
    /**
     * In countByState, SELECT + COUNT_STAR + FROM gives "SELECT  count(*)  FROM ", which the
     * double spaces do not affect.
     */
    public static final String COUNT_STAR = " count(*) ";

    //RELATIONS
    public static final String ON = " ON ";
    public static final String FOREGIN_KEY = " FOREIGN KEY";
    public static final String JOIN = " INNER JOIN ";
    public static final String LEFT_OUTER_JOIN = " LEFT OUTER JOIN ";

    //FUNCTIONS
    public static final String LOWER = "LOWER";
    public static final String RANDOM = " RANDOM() ";

    public static final String CREATE_UNIQUE_INDEX = "CREATE_UNIQUE_INDEX ";
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ";

    public static final String DROP_TABLE = "DROP TABLE IF EXISTS ";

    public static final String DELETE = "DELETE";

    public static final String UNION = " UNION ";

    public static final String ALTER_TABLE = "ALTER TABLE ";
    public static final String ADD_COLUMN = " ADD COLUMN ";
    public static final String UPDATE = "UPDATE ";

    public static final String NOT_EQUALS = " !=";
    /**
     * The operators through LOWER_OR_EQUALS_THAN have no spaces, unlike GREATER_OR_EQUAL, so
     * callers supply their own spacing.
     */
    public static final String LOWER_THAN = "<";
    public static final String GREATER = ">";
    public static final String LOWER_OR_EQUALS_THAN = "<=";
    public static final String GREATER_OR_EQUAL =  " >= ";
    public static final String SELECT = "SELECT ";

    public DBConstants() {
        super();
    }
}
