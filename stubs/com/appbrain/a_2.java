// Stand-in for AppBrain's ad id type (ProGuard name com.appbrain.a_2); the app only uses the id e.
package com.appbrain;

public final class a_2 {

    public static final a_2 e = new a_2("e");

    private final String name;

    private a_2(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
