/*
 * Base class holding a dirty flag that SetChanged raises and ClearChangedFlag lowers; being
 * transient, Java serialization skips it.
 */
package com.fenmetro.net.utils;

public abstract class ClassChanged {

    private transient boolean Changed;

    /**
     * 查询Changed状态
     **/
    public boolean Changed() {
        return Changed;
    }

    /**
     * 设置Changed状态为true
     **/
    public final void SetChanged() {
        this.Changed = true;
    }

    /**
     * 清理Changed
     **/
    public void ClearChangedFlag() {
        this.Changed = false;
    }
}
