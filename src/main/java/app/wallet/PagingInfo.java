/*
 * Plain holder of a page index, page size and next-page token.
 */
package app.wallet;

public class PagingInfo {
    public int pageIndex;
    public String nextToken;
    public int pageSize;
}
