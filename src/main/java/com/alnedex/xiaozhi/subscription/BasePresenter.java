package com.alnedex.xiaozhi.subscription;

/**
 * Presenter side of MvpView: start() loads what the view shows.
 */
public interface BasePresenter {

    void start();
}
