/*
 * Uses a minimal subclass whose two overridden checks return false, then calls the base class's
 * isSameProvider and setCustomParams directly.
 */
package com.ironsource.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** AbstractProviderAdapter is a base for adapters, so a subclass in its package drives it. */
public class AbstractProviderAdapterTest {
    private static class Adapter extends AbstractProviderAdapter {
        @Override
        boolean isAdAvailable() {
            return false;
        }

        @Override
        boolean isPlacementAvailable(String placement) {
            return false;
        }
    }

    @Test
    public void providersMatchByNameAndNeverWhenEitherIsMissing() {
        Adapter adapter = new Adapter();
        assertFalse(adapter.isSameProvider(new ProviderInstance("a")));
        adapter.activeProvider = new ProviderInstance("a");
        assertFalse(adapter.isSameProvider(null));
        assertTrue(adapter.isSameProvider(new ProviderInstance("a")));
        assertFalse(adapter.isSameProvider(new ProviderInstance("b")));
    }

    @Test
    public void onlyTheCustomParamsThatAreSetAreCopied() {
        // Age 30 is copied; the null gender leaves the provider's "female" in place, and the null
        // segment leaves it null.
        CustomParams params = CustomParams.getInstance();
        params.setAge(30);
        params.setGender(null);
        params.setMediationSegment(null);
        ProviderInstance provider = new ProviderInstance("a");
        provider.setGender("female");
        new Adapter().setCustomParams(provider);
        assertEquals(30, provider.getAge());
        assertEquals("female", provider.getGender());
        assertNull(provider.getMediationSegment());
    }
}
