// Stand-in for the search platform that hosts the plug-in (the platform itself is not available here).
package com.dalvaza.search.v30;

/** A sort criterion: an expression and an order. */
public class SortBy {
    private String expr;
    private String order;

    public String getExpr() {
        return expr;
    }

    public void setExpr(String expr) {
        this.expr = expr;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}
