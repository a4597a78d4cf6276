/*
 * Continuation that resumes ConfigurationManager.fetchConfig. invokeSuspend stores the delivered
 * result, sets the sign bit of label to mark a resumption and calls fetchConfig again with itself.
 */
package dorsavan.ads;

import adsmanager.core.configuration.ConfigurationManager;

public final class ConfigFetchContinuation extends SuspendContinuation {
    public Object result;
    public final ConfigurationManager configurationManager;
    public int label;
    public Class configType;

    public ConfigFetchContinuation(ConfigurationManager configurationManager, CoroutineContinuation completion) {
        super(completion);
        this.configurationManager = configurationManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.configurationManager.fetchConfig(null, this);
    }
}
