/*
 * Value object pairing an injected value with a parent View ID; equals and hashCode both use the
 * two fields, so equal pairs act as one key in hashed collections.
 */
package com.torlatec.annotations;

/**
 * 动态加载View的信息
 */
public class ViewInjectInfo {
    public Object value;
    /**
     * 父View的ID
     */
    public int parentId;

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ViewInjectInfo)) return false;

        ViewInjectInfo that = (ViewInjectInfo) o;

        if (parentId != that.parentId) return false;
        // value is compared null-safely: two nulls match.
        return !(value == null ? that.value != null : !value.equals(that.value));

    }

    @Override
    public int hashCode() {
        int result = value.hashCode();
        result = 31 * result + parentId;
        return result;
    }
}
