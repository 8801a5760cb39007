/*
 * Callback set for items, completion and errors, each tagged with an int type so one listener can
 * tell sources apart.
 */
package com.dalnotix.miaoyi.base;

public interface OnSubscriber {
    void onNext(Object o, int type);

    void onCompleted(int type);

    void onError(Throwable e, int type);
}
