package com.tormelin.mvp;

/** A presenter's data holder. */
public interface IModel {
}
