// Stand-in for ironSource's provider listener type (com.ironsource.base.listener.ProviderListener); no members are used.
package com.ironsource.base.listener;

public interface ProviderListener {
}
