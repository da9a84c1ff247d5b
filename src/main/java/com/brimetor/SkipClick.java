/*
 * Callback through which a pager page reports a Skip tap.
 */
package com.brimetor;

public interface SkipClick {

    void clickSkip();
}
