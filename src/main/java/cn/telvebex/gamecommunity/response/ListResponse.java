/*
 * Base for the paged list responses: it holds the total row count, the page count and the current
 * page, and getResourceClass registers long and int attributes for them. The attribute get methods
 * read the boxed fields directly. The public getters substitute defaults when a field is null: 1
 * for the current page and the page count, 0 for total rows. Subclasses declare their own static
 * getResourceClass with their list attribute.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.attribute.LongAttribute;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

public class ListResponse extends Response {

    /**
     * Boxed types let "not set" be null, which the getters below map to defaults.
     */
    private Long totalRows;
    private Integer pageCount;
    private Integer currentPage;

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(ListResponse.class, "ListResponse") {
            @Override
            public Resource factory() {
                return new ListResponse();
            }
        };

        // set boxes the primitive argument into the field, so the field is non-null after any
        // attribute set.
        rc.getAttributes().put("totalRows", new LongAttribute() {
            @Override
            public long get(Resource resource) {
                return ((ListResponse) resource).totalRows;
            }

            @Override
            public void set(Resource resource, long i) {
                ((ListResponse) resource).totalRows = i;
            }
        });

        rc.getAttributes().put("pagecount", new IntegerAttribute() {
            @Override
            public int get(Resource resource) {
                return ((ListResponse) resource).pageCount;
            }

            @Override
            public void set(Resource resource, int i) {
                ((ListResponse) resource).pageCount = i;
            }
        });

        rc.getAttributes().put("currentPage", new IntegerAttribute() {
            @Override
            public int get(Resource resource) {
                return ((ListResponse) resource).currentPage;
            }

            @Override
            public void set(Resource resource, int i) {
                ((ListResponse) resource).currentPage = i;
            }
        });
        return rc;
    }

    public Integer getCurrentPage() {
        // Example: a fresh instance whose currentPage was never set returns 1; after
        // setCurrentPage(3) it returns 3.
        return currentPage == null ? 1 : currentPage;
    }

    public Integer getPageCount() {
        return pageCount == null ? 1 : pageCount;
    }

    public Long getTotalRows() {
        return totalRows == null ? 0L : totalRows;
    }

    public void setCurrentPage(Integer currentPage) {
        this.currentPage = currentPage;
    }

    public void setPageCount(Integer pageCount) {
        this.pageCount = pageCount;
    }

    public void setTotalRows(Long totalRows) {
        this.totalRows = totalRows;
    }
}
