package com.alnedex.xiaozhi.subscription;

/**
 * Implemented by views; the presenter is handed in through setPresenter.
 */
public interface MvpView<T> {

    void setPresenter(T presenter);

    /**
     * For ui context use.
     *
     * @return is view hierarchy active
     */
    boolean isActive();

}
