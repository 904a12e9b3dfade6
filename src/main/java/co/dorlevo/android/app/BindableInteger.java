package co.dorlevo.android.app;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import co.dorlevo.android.BR;

/**
 * Observable Integer wrapper. Every set, even to null or the same value, notifies bindings of
 * BR.integer.
 */
public class BindableInteger extends BaseObservable {

    public BindableInteger() {
    }

    public BindableInteger(Integer integer) {
        setInteger(integer);
    }

    private Integer integer;

    @Bindable
    public Integer getInteger() {
        return integer;
    }

    public void setInteger(Integer integer) {
        this.integer = integer;
        notifyPropertyChanged(BR.integer);
    }
}
