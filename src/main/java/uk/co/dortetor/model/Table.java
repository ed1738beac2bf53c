package uk.co.dortetor.model;

/**
 * One table of the order club, as listed by ChooseTableActivity.
 */
public class Table {

    private int tableId;
    private String tableName;

    public int getTableID() {
        return tableId;
    }

    public void setTableId(int tableId) {
        this.tableId = tableId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
