/*
 * Keeps only the most recent successful load result, replacing it on each onLoaded; getData
 * returns null before any success and again after reset clears it.
 */
package com.elraria.helpers.dynamic;

import bolts.Task;

import com.google.common.base.Function;

public class DynamicDataModel<Param, Data> extends DynamicDataModelBase<Param, Data> {

    private Data loadedData = null;

    public DynamicDataModel(Function<Param, Task<Data>> loader) {
        super(loader);
    }

    @Override
    protected void onLoaded(Param param, Data data) {
        loadedData = data;
    }

    protected Data getData() {
        return loadedData;
    }

    @Override
    protected void onReset() {
        loadedData = null;
    }
}
