/*
 * Builds a consent form on demand from the resources held in loadedForm and a provider graph taken
 * from the consent component's module. loadAndShowForm must run on the main thread, loads the form
 * right away and reports to the given listeners. loadForm instead marks the form cache-only and
 * posts its loading to the main handler. Both stop without a form when loadedForm is empty.
 */
package dorsavan.ads;

import android.util.Log;

import com.google.android.ump.UserMessagingPlatform;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

public final class ConsentFormLoader {
    public final ConsentComponentProvider consentService;
    public final Executor executor;
    /**
     * Read by both load methods; a null value means no form can be built.
     */
    public final AtomicReference loadedForm = new AtomicReference();
    public final AtomicReference loadedFormReference = new AtomicReference();

    public ConsentFormLoader(ConsentComponentProvider consentService, Executor executor) {
        this.consentService = consentService;
        this.executor = executor;
    }

    public final void loadAndShowForm(UserMessagingPlatform.OnConsentFormLoadSuccessListener successListener, UserMessagingPlatform.OnConsentFormLoadFailureListener failureListener, boolean show) {
        MainThread.checkMainThread();
        ConsentFormResources resources = (ConsentFormResources) this.loadedForm.get();
        if (resources == null) {
            // The failure reaches the listener as a form error carrying code 3, instead of as an
            // exception thrown to the caller.
            failureListener.onConsentFormLoadFailure(new ConsentFormException(3, "No available form can be built.").toFormError());
            return;
        }
        ConsentComponent component = (ConsentComponent) this.consentService.get();
        ConsentModule module = (ConsentModule) component.module;
        InstanceProvider applicationProvider = (InstanceProvider) module.applicationProvider;
        // The derived, resources, delegate, view, client and form providers are created on each
        // call; only the module's own providers are shared across calls.
        CachedProvider derivedProvider = CachedProvider.of(new DerivedProvider(applicationProvider, 29));
        InstanceProvider resourcesProvider = new InstanceProvider(resources, 20);
        // delegateProvider is handed to FormViewProvider before the form provider exists and is
        // pointed at it afterwards. This lets the view provider depend on the form, which is
        // itself built from the view provider.
        DelegateProvider delegateProvider = new DelegateProvider(20);
        InstanceProvider sharedApplicationProvider = (InstanceProvider) module.applicationProvider;
        CachedProvider requestProvider = (CachedProvider) module.requestProvider;
        FormSettings settings = (FormSettings) module.settings;
        CachedProvider executorProvider = (CachedProvider) module.executorProvider;
        FormViewProvider viewProvider = new FormViewProvider(sharedApplicationProvider, derivedProvider, requestProvider, settings, delegateProvider, executorProvider);
        FormClientProvider clientProvider = new FormClientProvider(derivedProvider, false, viewProvider, 2);
        CachedProvider formProvider = CachedProvider.of(new ConsentFormProvider((InstanceProvider) module.applicationProvider, (CachedProvider) module.handlerProvider, derivedProvider, executorProvider, resourcesProvider, clientProvider, (CachedProvider) module.callbackProvider));
        // If a delegate were already present, the call ends in Failures.throwIllegalState instead
        // of replacing it.
        if (((CachedProvider) delegateProvider.delegate) == null) {
            delegateProvider.delegate = formProvider;
            LoadedConsentForm form = (LoadedConsentForm) delegateProvider.get();
            form.showOnLoad = show;
            form.load(successListener, failureListener);
            return;
        }
        Failures.throwIllegalState();
    }

    /**
     * Unlike loadAndShowForm, this method does not check the thread and has no listeners, so
     * missing resources are only logged.
     */
    public final void loadForm() {
        ConsentFormResources resources = (ConsentFormResources) this.loadedForm.get();
        if (resources == null) {
            Log.e("UserMessagingPlatform", "Failed to load and cache a form due to null consent form resources.");
            return;
        }
        ConsentComponent component = (ConsentComponent) this.consentService.get();
        ConsentModule module = (ConsentModule) component.module;
        InstanceProvider applicationProvider = (InstanceProvider) module.applicationProvider;
        CachedProvider derivedProvider = CachedProvider.of(new DerivedProvider(applicationProvider, 29));
        InstanceProvider resourcesProvider = new InstanceProvider(resources, 20);
        DelegateProvider delegateProvider = new DelegateProvider(20);
        InstanceProvider sharedApplicationProvider = (InstanceProvider) module.applicationProvider;
        CachedProvider requestProvider = (CachedProvider) module.requestProvider;
        FormSettings settings = (FormSettings) module.settings;
        CachedProvider executorProvider = (CachedProvider) module.executorProvider;
        FormViewProvider viewProvider = new FormViewProvider(sharedApplicationProvider, derivedProvider, requestProvider, settings, delegateProvider, executorProvider);
        FormClientProvider clientProvider = new FormClientProvider(derivedProvider, false, viewProvider, 2);
        CachedProvider formProvider = CachedProvider.of(new ConsentFormProvider((InstanceProvider) module.applicationProvider, (CachedProvider) module.handlerProvider, derivedProvider, executorProvider, resourcesProvider, clientProvider, (CachedProvider) module.callbackProvider));
        if (((CachedProvider) delegateProvider.delegate) == null) {
            delegateProvider.delegate = formProvider;
            LoadedConsentForm form = (LoadedConsentForm) delegateProvider.get();
            // cacheOnly is set before the post, so the form is already marked when the posted
            // IndexedRunnable reaches it on the main thread.
            form.cacheOnly = true;
            MainThread.handler.post(new IndexedRunnable(16, this, form));
            return;
        }
        Failures.throwIllegalState();
    }
}
