/*
 * A Func1 for an Rx map step: it applies markFollowed with the amount fixed at construction to
 * each ServerResponse it receives; input of any other type throws ClassCastException at the cast.
 */
package in.fenravo.repository;

import rx.functions.Func1;

import in.fenravo.data.network.entity.ServerResponse;

public final class ValueIncrementMapper implements Func1 {
    private final int amount;

    public ValueIncrementMapper(int amount) {
        this.amount = amount;
    }

    @Override
    public final Object call(Object o) {
        // 交给 DataRepository 处理后原样返回
        ServerResponse response = (ServerResponse) o;
        DataRepository.markFollowed(amount, response);
        return response;
    }
}
