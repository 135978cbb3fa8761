/*
 * Holds the state shared by a provider adapter: the active provider, load and init flags, IDs,
 * activity, listener and logger. Subclasses copy the optional user parameters onto a provider,
 * check whether an instance matches the active one, and must say whether an ad or placement is
 * available.
 */
package com.ironsource.base;

import android.app.Activity;

import com.ironsource.base.logging.ErrorCategory;
import com.ironsource.base.logging.Logger;
import com.ironsource.base.listener.ProviderListener;

abstract class AbstractProviderAdapter {

    protected ProviderInstance activeProvider;

    boolean loading = false;
    protected boolean initialized;
    /**
     * Starts true; getFirstLoad and markFirstLoadDone read and clear it under the instance lock.
     */
    protected boolean firstLoad = true;
    String instanceId, adUnitId;

    Activity activity;

    ProviderListener listener;

    Logger logger = Logger.getInstance();


    protected void setCustomParams(ProviderInstance provider) {
        try {

            // Each value is copied only when set, so unset parameters leave the provider's own
            // defaults alone.
            Integer age = CustomParams.getInstance().getAge();
            if (age != null) {
                provider.setAge(age);
            }
            String gender = CustomParams.getInstance().getGender();
            if (gender != null) {
                provider.setGender(gender);
            }
            String mediationSegment = CustomParams.getInstance().getMediationSegment();
            if (mediationSegment != null) {
                provider.setMediationSegment(mediationSegment);
            }
        } catch (Exception e) {
            // An exception here skips the remaining copies, but values already applied stay on the
            // provider.
            logger.log(ErrorCategory.Origin.INTERNAL,provider.getProviderName() + ":setCustomParams():" + e.toString(),3);
        }
    }

    protected boolean isSameProvider (ProviderInstance instance){
        boolean output =  true;
        // A null on either side counts as a different provider, which avoids calling
        // getProviderName on null.
        if ((instance == null || activeProvider == null)){
            output =  false;
        }
        else{
            // Providers match by name alone, so two instances with equal names compare as the
            // same.
            output = instance.getProviderName().equals(activeProvider.getProviderName());
        }
        return  output;
    }

    protected synchronized boolean getFirstLoad(){
        return firstLoad;
    }

    /**
     * Nothing shown sets the flag back to true.
     */
    protected synchronized  void markFirstLoadDone(){
        firstLoad = false;
    }

    abstract boolean isAdAvailable();
    abstract boolean isPlacementAvailable(String placement);
}
