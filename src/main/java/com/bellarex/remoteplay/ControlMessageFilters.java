/*
 * Gathers ControlMessage predicates, each returning a Boolean, into a new mutable ArrayList in
 * argument order, keeping duplicates; a null varargs array makes Collections.addAll throw.
 */
package com.bellarex.remoteplay;

import com.bellarex.remoteplay.message.control.ControlMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public final class ControlMessageFilters {
    @SafeVarargs
    public static List<Function<ControlMessage, Boolean>> toFunctionList(Function<ControlMessage, Boolean>... callbacks) {
        List<Function<ControlMessage, Boolean>> list = new ArrayList<>();
        Collections.addAll(list, callbacks);
        return list;
    }
}
