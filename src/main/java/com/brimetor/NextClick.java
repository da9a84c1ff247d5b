/*
 * Callback through which a pager page reports Next or Continue taps.
 */
package com.brimetor;

public interface NextClick {

    void clickNext(String type, int position);
}
