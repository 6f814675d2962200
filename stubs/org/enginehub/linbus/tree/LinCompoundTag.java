// Stand-in for lin-bus's LinCompoundTag: an immutable compound of int, string and compound values.
package org.enginehub.linbus.tree;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public record LinCompoundTag(Map<String, Object> value) {
    public LinCompoundTag {
        value = Collections.unmodifiableMap(new TreeMap<>(value));
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
