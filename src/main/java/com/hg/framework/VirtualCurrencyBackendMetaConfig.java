/*
 * Virtual-currency backend that spreads work over several configured modules. The constructor
 * reads a weighted list of module types from the config. init and requestCurrencyUpdate address
 * each distinct module once. requestOffers rotates through a weighted, shuffled list, so modules
 * with more weight are asked more often. dispose clears and nulls both lists, so it must be the
 * last call.
 */
package com.hg.framework;

import com.hg.framework.manager.VirtualCurrencyBackend;
import com.hg.framework.manager.VirtualCurrencyManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class VirtualCurrencyBackendMetaConfig implements VirtualCurrencyBackend
{
    private static final String BACKEND_KEY_BACKEND_ID = "backend.";
    private static final String BACKEND_KEY_BACKEND_WEIGHT = ".weight";

    /// Rotation-related properties
    private int mBackendIndex = 0;
    /**
     * Distinct module types with positive weight, one entry each, in config order.
     */
    private ArrayList<String> mModuleTypes = new ArrayList<String>();
    /**
     * Rotation list holding each module once per unit of its weight.
     */
    private ArrayList<String> mBackendList = new ArrayList<String>();

    public VirtualCurrencyBackendMetaConfig(String dbName, HashMap<String, String> config)
    {
        // Load the backend settings
        String curBackend = FrameworkWrapper.getStringProperty(BACKEND_KEY_BACKEND_ID + 0, config, null);

        int numBackends = 0;
        // Keys are read as backend.0, backend.1 and so on, and the scan ends at the first index
        // that yields no name. Example: backend.0=A with A.weight=2 and backend.1=B with
        // B.weight=1 give [A, A, B] before shuffling. A weight of 0, or one that is absent and so
        // defaults to 0, leaves the module out.
        while (curBackend != null)
        {
            int weight = FrameworkWrapper.getIntegerProperty(curBackend + BACKEND_KEY_BACKEND_WEIGHT, config, 0);
            if (weight > 0)
            {
                mModuleTypes.add(curBackend);

                // For each weight unit, append the backend to backend list
                for (int i = 0; i < weight; ++i)
                    mBackendList.add(curBackend);
            }

            ++numBackends;
            curBackend = FrameworkWrapper.getStringProperty(BACKEND_KEY_BACKEND_ID + numBackends, config, null);
        }

        // Randomly shuffle the rotation order if a config was given
        mBackendIndex = 0;
        if (!config.isEmpty())
            Collections.shuffle(mBackendList);
    }

    @Override
    public void init()
    {
        for (String moduleType : mModuleTypes)
        {
            VirtualCurrencyManager.init(moduleType);
        }
    }

    @Override
    public void dispose()
    {
        mModuleTypes.clear();
        mBackendList.clear();
        mModuleTypes = null;
        mBackendList = null;
    }

    @Override
    public void requestOffers()
    {
        if (mBackendList.isEmpty())
            return;

        // Pick the next module in turn and request offers from it
        VirtualCurrencyManager.requestOffers(mBackendList.get(mBackendIndex));
        mBackendIndex++;
        // Wraps to the start, so with [A, A, B] the calls go A, A, B, A and so on.
        if (mBackendIndex >= mBackendList.size())
            mBackendIndex = 0;
    }

    @Override
    public void requestCurrencyUpdate()
    {
        // Request currency update from all modules
        for (String moduleType : mModuleTypes)
        {
            VirtualCurrencyManager.requestCurrencyUpdate(moduleType);
        }
    }
}
