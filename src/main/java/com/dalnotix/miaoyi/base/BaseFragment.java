package com.dalnotix.miaoyi.base;

import android.support.v4.app.Fragment;

import rx.Subscriber;

/**
 * Base fragment. It forwards Rx callbacks to the OnSubscriber methods along with a request code,
 * as the base activity does.
 */
public abstract class BaseFragment extends Fragment implements OnSubscriber {

    public Subscriber getSubscriber(final int what) {
        return new Subscriber() {
            @Override
            public void onCompleted() {
                BaseFragment.this.onCompleted(what);
            }

            @Override
            public void onError(Throwable e) {
                BaseFragment.this.onError(e, what);
            }

            @Override
            public void onNext(Object object) {
                BaseFragment.this.onNext(object, what);
            }
        };
    }
}
