/*
 * Holds one change from an update message as strings: the entity id, the table, the column and the
 * new value. It has only a default constructor, so every field stays null until its setter is
 * called.
 */
package model;

/** One row change sent by a database update push message. */
public class UpdateItem {
    private String entityId;
    private String tableName;
    private String columnName;
    private String value;

    public String getEntityId() { return entityId; }
    public void setEntityId(String entityId) { this.entityId = entityId; }
    public String getTableName() { return tableName; }
    public void setTableName(String tableName) { this.tableName = tableName; }
    public String getColumnName() { return columnName; }
    public void setColumnName(String columnName) { this.columnName = columnName; }
    public String getValue() { return value; }
    /**
     * The value is kept as text, and nothing here converts it to the column's type.
     */
    public void setValue(String value) { this.value = value; }
}
