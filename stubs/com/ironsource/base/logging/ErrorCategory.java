// Stand-in for ironSource's error categories (com.ironsource.base.logging.ErrorCategory); only the origin INTERNAL is used.
package com.ironsource.base.logging;

public class ErrorCategory {

    public enum Origin {
        INTERNAL
    }
}
