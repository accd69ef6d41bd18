/*
 * Holds paging state for a list (current page, page count and total rows) together with an id and
 * a key string, and only stores and returns these values.
 */
package cn.telvebex.gamecommunity.resource;

public class ListStatus {

    private int currentPage;
    private long id;
    private String listStatusKey;
    private int pageCount;
    /**
     * The row total is a long, wider than the int page fields.
     */
    private long totalRows;

    public int getCurrentPage() {
        return currentPage;
    }

    public long getId() {
        return id;
    }

    public String getListStatusKey() {
        return listStatusKey;
    }

    public int getPageCount() {
        return pageCount;
    }

    public long getTotalRows() {
        return totalRows;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setListStatusKey(String listStatusKey) {
        this.listStatusKey = listStatusKey;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setTotalRows(long totalRows) {
        this.totalRows = totalRows;
    }
}
