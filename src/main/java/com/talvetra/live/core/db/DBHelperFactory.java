/*
 * Enum with one constant per table helper, each holding an int type code from 0 to 4 and a
 * DbHelper returned by getDb; resetMessageTable forwards to reset on MESSAGE_TABLE.
 */
package com.talvetra.live.core.db;

import unnamed.DbHelper;

public enum DBHelperFactory {

    VIDEO_INFO_HELPER(0),
    MESSAGE_TABLE(1),
    MUSIC_TABLE(2),
    FLOW_LOG_TABLE(3),
    USER_TABLE(4);

    private DbHelper db;
    private int dbType ;

    public DbHelper getDb() {
        return db;
    }

    DBHelperFactory(int db) {
        this.dbType = db;
    }

    public void reset() {
        int dbType = this.dbType;
    }

    public static void resetMessageTable() {
        MESSAGE_TABLE.reset();
    }
}
