/*
 * Base for views, with T being the presenter type that setPresenter receives.
 */
package com.quavorio.musiclife.presenter;

public interface BaseView<T> {

    void setPresenter(T presenter);

    void setTitle(String title);
}
