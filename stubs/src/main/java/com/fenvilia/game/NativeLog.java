/*
 * Stand-in for the game's C++ library (not part of this repository): the one log of the native
 * calls that the Shadow* classes beside it receive, in order, each also written to android.util.Log
 * under the tag "GameNative".
 */
package com.fenvilia.game;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NativeLog {

    /** One native call: the method's name and its arguments. */
    public static final class Call {
        public final String name;
        public final List<Object> args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = Arrays.asList(args);
        }

        @Override
        public String toString() {
            return name + args;
        }
    }

    private static final List<Call> calls = new ArrayList<>();

    static synchronized void record(String name, Object... args) {
        Call call = new Call(name, args);
        calls.add(call);
        Log.i("GameNative", call.toString());
    }

    public static synchronized List<Call> calls() {
        return new ArrayList<>(calls);
    }

    /** The calls of one method, in order. */
    public static synchronized List<Call> calls(String name) {
        List<Call> found = new ArrayList<>();
        for (Call call : calls)
            if (call.name.equals(name))
                found.add(call);
        return found;
    }

    public static synchronized void clear() {
        calls.clear();
    }
}
