/*
 * Runtime-retained annotation marking fields or methods as database columns. Its nested Type enum
 * maps each logical column kind to the SQL type text returned by getValue.
 */
package com.talvetra.live.core.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DBColumn {

    // Several kinds share storage text: BOOLEAN stores as INTEGER, JSON as TEXT and DATE as LONG,
    // so getValue alone cannot tell them apart.
    enum Type {
        NULL("NULL"),
        INTEGER("INTEGER"),
        BOOLEAN("INTEGER"),
        VARCHAR_50("VARCHAR(50)"),
        NUMERIC("NUMERIC"),
        REAL("REAL"),
        TEXT("TEXT"),
        JSON("TEXT"),
        DATE("LONG"),
        LONG("LONG");

        private String value;

        Type(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
