package com.tormelin.mvp;

/**
 * What a presenter may ask of any screen: run an nd action and show or hide the waiting spinner.
 */
public interface IView {
    void executeNdAction(String ndAction);

    void showWaiting();

    void hideWaiting();
}
