// Stands in for xUtils 2 (com.lidroid.xutils), which is not served: the entity type and WHERE clause of a DbUtils query.
package com.lidroid.xutils.db.sqlite;

public class Selector {
    private final Class<?> entityType;
    private WhereBuilder where;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String column, String op, Object value) {
        where = WhereBuilder.b(column, op, value);
        return this;
    }

    public Selector where(WhereBuilder where) {
        this.where = where;
        return this;
    }

    public Selector and(String column, String op, Object value) {
        where.and(column, op, value);
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public WhereBuilder getWhere() {
        return where;
    }
}
