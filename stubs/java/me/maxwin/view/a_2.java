/*
 * Stand-in for XListView's IXListViewListener (obfuscated name): the refresh and load-more
 * callbacks of the pull-to-refresh list.
 */
package me.maxwin.view;

public interface a_2 {

    /** onRefresh: the list was pulled down. */
    void a();

    /** onLoadMore: the list was pulled up at its end. */
    void b();
}
