/*
 * Gson model of a paged reply's meta block, with the nested Paginate holding the current, next and
 * total page numbers as ints.
 */
package com.peldebex.model;

import com.google.gson.annotations.SerializedName;

/**
 * Paging information of a paged reply.
 */
public class Meta {

    @SerializedName("paginate")
    protected Paginate paginate;

    public Paginate getPaginate() {
        return paginate;
    }

    /**
     * Each int is 0 when the reply omits it, because Gson leaves missing primitive fields at their
     * default.
     */
    public static class Paginate {

        @SerializedName("current_page")
        protected int currentPage;

        @SerializedName("next_page")
        protected int nextPage;

        @SerializedName("total_pages")
        protected int totalPages;

        public int getCurrentPage() {
            return currentPage;
        }

        public int getNextPage() {
            return nextPage;
        }

        public int getTotalPages() {
            return totalPages;
        }
    }
}
