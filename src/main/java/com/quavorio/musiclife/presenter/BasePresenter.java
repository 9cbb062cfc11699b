/*
 * Root presenter interface; start is the one lifecycle call every contract presenter inherits.
 */
package com.quavorio.musiclife.presenter;

public interface BasePresenter {

    void start();

}
