package adsmanager.core.mediation;

import adsmanager.core.configuration.MediationId;

/** Builds a concrete [IWildMediationAdapter] from supplied dependencies. */
public interface IWildMediationAdapterFactory {
        /**
         * Id of the adapter this factory builds. create receives every dependency the adapter
         * needs.
         */
        MediationId getId();

        IWildMediationAdapter create(MediationAdapterDeps mediationAdapterDeps);
}
