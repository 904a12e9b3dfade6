/*
 * Pairs each upstream item with every item of the Observable that collectionSelector derives from
 * it, using flatMap's result selector. It is applied with compose, and the inner results
 * interleave as flatMap merges them.
 */
package co.dorlevo.android.rx;

import android.support.v4.util.Pair;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public class FlatMapPairTransformer<T, R> implements Observable.Transformer<T, Pair<T, R>> {

    public static <X, Y> Observable.Transformer<X, Pair<X, Y>> getInstance(Func1<X, Observable<Y>> collectionSelector) {
        return new FlatMapPairTransformer<>(collectionSelector);
    }

    final Func1<T, Observable<R>> collectionSelector;

    public FlatMapPairTransformer(Func1<T, Observable<R>> collectionSelector) {
        this.collectionSelector = collectionSelector;
    }

    @Override
    public Observable<Pair<T, R>> call(Observable<T> tObservable) {
        return tObservable.flatMap(collectionSelector, new PairFunc<T, R>());
    }

    /**
     * Result selector that only bundles the source item and the inner item into a support-library
     * Pair.
     */
    private static class PairFunc<A, B> implements Func2<A, B, Pair<A, B>> {

        @Override
        public Pair<A, B> call(A a, B b) {
            return new Pair<>(a, b);
        }
    }

}
