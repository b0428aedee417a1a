/*
 * Builds the provider graph for one screen in a single constructor, using the parent component's
 * core providers, the screen, context and lifecycle modules passed in, and providers made earlier
 * in the same constructor. Most providers go through a check that wraps them in SingleProvider
 * unless they already are one. Groups of contributions are gathered by SetProvider from a list of
 * single bindings and a list of set-contributing providers, mixing entries from the parent with
 * ones built here, and the result is handed to a wrapper such as MappedProvider whose output feeds
 * later providers. The registry cache is shared by the banner, decoder and resolver providers. The
 * key map closes a cycle: an empty DelegateProvider is handed out first and gets its delegate only
 * after every provider that reads it exists.
 */
package app.component;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

import base.LazyCache;
import base.Resolver;
import common.ContextProvider;
import format.Formatter2;
import options.Options;
import sink.Sink;
import tasks.Workers;

/**
 * Component that wires the per-screen providers on top of the parent component.
 * Most providers are wrapped in a {@link SingleProvider} so that each value is created once.
 */
public final class AppComponent2 extends ComponentBase {
    /**
     * Source of the core module providers, the app and activity contexts, and the parent-supplied
     * bindings and sets that are mixed into every SetProvider built below.
     */
    public final ParentComponent parentComponent;
    /**
     * One cache instance shared by three providers: the banner binding, the decoder binding and
     * the resolver binding all receive this same object.
     */
    public final LazyCache registry = new LazyCache(4);
    /**
     * Kept because it feeds the view provider, the parser provider and the network helper; the
     * screen module, by contrast, is used only in the constructor and is not stored.
     */
    public final ContextModule contextModule;
    /**
     * Feeds the JSON factory, the tracker source, both ScopeProvider instances, the event provider
     * behind local storage and the queue dispatcher.
     */
    public final Lifecycle lifecycle;
    public final InstanceProvider<SettingsState> settingsStateProvider;
    public final InstanceProvider<Profile> profileProvider;
    public final InstanceProvider<JSONObject> jsonObjectProvider;
    public final InstanceProvider<SessionSource> sessionSourceProvider;
    public final InstanceProvider<TrackerSource> trackerSourceProvider;
    public final InstanceProvider<JSONObject> cachedJsonProvider;
    public final InstanceProvider<Mediator> mediatorProvider;
    public final InstanceProvider<Requester> requesterProvider;
    public final InstanceProvider<Loader> loaderProvider;
    public final InstanceProvider<ConfigLoader> configLoaderProvider;
    public final InstanceProvider<Set<Binding<Banner>>> bannerSetProvider;
    /**
     * Raw type, so callers get no compile-time element type; it is read by the banner and decoder
     * providers together with the registry.
     */
    public final InstanceProvider storageProvider;
    public final InstanceProvider<Binding<Banner>> bannerProvider;
    /**
     * Combines the single banner binding built here with three set contributions: two from the
     * parent and one from the config loader.
     */
    public final InstanceProvider<Set<Binding<Banner>>> bannerMultiProvider;
    public final InstanceProvider<BannerState> bannerStateProvider;
    public final InstanceProvider<CookieStore> cookieStoreProvider;
    public final InstanceProvider<Binding<Widget>> widgetProvider;
    public final InstanceProvider<Session> sessionProvider;
    public final InstanceProvider<Ad> adProvider;
    public final InstanceProvider<Tracker> trackerProvider;
    public final InstanceProvider<View> viewProvider;
    public final InstanceProvider<Renderer> rendererProvider;
    public final InstanceProvider<Binding<Widget>> widgetEffectProvider;
    public final InstanceProvider<Set<Binding<Widget>>> widgetSetProvider;
    public final InstanceProvider<BindingSet> bindingSetProvider;
    public final InstanceProvider<Storage> policyStorageProvider;
    public final InstanceProvider<Cache> cacheProvider;
    public final InstanceProvider<Binding<Hook>> hookProvider;
    public final InstanceProvider<Binding<Hook>> hookExecutorProvider;
    public final InstanceProvider<Binding<Hook>> hookRendererProvider;
    public final InstanceProvider<Set<Binding<Hook>>> hookSetProvider;
    public final InstanceProvider<Cookies> cookiesProvider;
    public final InstanceProvider<Set<Binding<Interceptor>>> interceptorSetProvider;
    public final InstanceProvider<Binding<Interceptor>> interceptorProvider;
    public final InstanceProvider<Binding<Interceptor>> interceptorExecutorProvider;
    public final InstanceProvider<Binding<Handler2>> handlerProvider;
    public final InstanceProvider<Lookup> lookupProvider;
    public final InstanceProvider<Binding<Handler2>> handlerLookupProvider;
    public final InstanceProvider<Set<Binding<Handler2>>> handlerSetProvider;
    public final InstanceProvider<Router> routerProvider;
    public final InstanceProvider<Binding<Interceptor>> interceptorRouterProvider;
    public final InstanceProvider<Binding<Interceptor>> interceptorRendererProvider;
    public final InstanceProvider<Parser> parserProvider;
    public final InstanceProvider<Matcher> matcherProvider;
    public final InstanceProvider<Binding<Interceptor>> interceptorMatcherProvider;
    public final InstanceProvider<Set<Binding<Interceptor>>> interceptorMultiProvider;
    public final InstanceProvider<GroupHolder> groupHolderProvider;
    public final InstanceProvider<Bidder> bidderProvider;
    public final InstanceProvider<Binding<Bidder>> bidderBindingProvider;
    public final InstanceProvider<Set<Binding<Bidder>>> bidderSetProvider;
    public final InstanceProvider<Storages> storagesProvider;
    public final InstanceProvider<Binding<Decoder>> decoderProvider;
    public final InstanceProvider<Binding<Decoder>> decoderRendererProvider;
    public final InstanceProvider<Set<Binding<Decoder>>> decoderSetProvider;
    public final InstanceProvider<Formatter> formatterProvider;
    public final InstanceProvider<Environment2> environmentProvider;
    public final InstanceProvider<Binding<Resolver>> resolverProvider;
    public final InstanceProvider<Binding<Resolver>> resolverExecutorProvider;
    public final InstanceProvider<Set<Binding<Resolver>>> resolverSetProvider;
    public final InstanceProvider<Logging> loggingProvider;
    public final InstanceProvider<Set<Binding<Options.Option>>> optionSetProvider;
    public final InstanceProvider<Preferences> preferencesProvider;
    public final InstanceProvider<Binding<Validator>> validatorProvider;
    public final InstanceProvider<Set<Binding<Validator>>> validatorSetProvider;
    public final InstanceProvider<Notifier> notifierProvider;
    public final InstanceProvider<Binding<Adapter>> adapterProvider;
    public final InstanceProvider<Binding<Adapter>> adapterRendererProvider;
    public final InstanceProvider<Set<Binding<Adapter>>> adapterSetProvider;
    public final InstanceProvider<Timer2> timerProvider;
    public final InstanceProvider<Binding<Reporter>> reporterProvider;
    public final InstanceProvider<Set<Binding<Reporter>>> reporterSetProvider;
    public final InstanceProvider<Tracker2> eventTrackerProvider;
    /**
     * Built straight from the screen module without a SingleProvider wrapper; it feeds the payload
     * provider and the mapper, splitter and sampler providers.
     */
    public final InstanceProvider<String> nameProvider;
    public final InstanceProvider<Payload> payloadProvider;
    public final InstanceProvider<Set<Binding<Plugin>>> pluginSetProvider;
    public final InstanceProvider<ImmutableHolder> immutableHolderProvider;
    public final InstanceProvider<Engine> engineProvider;
    public final InstanceProvider<Storage2> localStorageProvider;
    public final InstanceProvider<Deferred> deferredProvider;
    public final InstanceProvider<Set<Binding<OptionListener>>> listenerSetProvider;
    public final InstanceProvider<Set<Binding<OptionListener>>> listenerMultiProvider;
    public final InstanceProvider<Repository> repositoryProvider;
    public final InstanceProvider<SetHolder> setHolderProvider;
    public final InstanceProvider<Queue> queueProvider;
    public final InstanceProvider<Mediator> schedulerMediatorProvider;
    public final InstanceProvider<Sorter> sorterProvider;
    public final InstanceProvider<Publisher> publisherProvider;
    public final InstanceProvider<Emitter> emitterProvider;
    public final InstanceProvider<Indexer> indexerProvider;
    public final InstanceProvider<Merger> mergerProvider;
    public final InstanceProvider<Batcher> batcherProvider;
    /**
     * Declared as an empty DelegateProvider and bound only at the very end of the constructor,
     * after the providers that depend on it have been created.
     */
    public final InstanceProvider<KeyMap> keyMapProvider;
    public final InstanceProvider<Mapper2> mapperProvider;
    public final InstanceProvider<Splitter> splitterProvider;
    public final InstanceProvider<Sampler> samplerProvider;
    public final InstanceProvider<Deferred2> deferredTaskProvider;
    public final InstanceProvider<Dispatcher2> dispatcherProvider;
    public final InstanceProvider<Network> networkProvider;
    public final InstanceProvider<Converter> converterProvider;
    public final InstanceProvider<Repository> contextRepositoryProvider;
    public final InstanceProvider<Limiter> limiterProvider;
    public final InstanceProvider<Throttle> throttleProvider;

    /**
     * Statement order is dependency order: each provider is built only from parent providers, the
     * constructor arguments, or fields and locals assigned above it. Moving a statement above one
     * of its inputs would hand that constructor a field that has not been set yet.
     */
    public AppComponent2(ParentComponent parentComponent, ScreenModule screenModule,
                    ContextModule contextModule, Lifecycle lifecycle) {
        this.parentComponent = parentComponent;
        this.contextModule = contextModule;
        this.lifecycle = lifecycle;
        // Settings come from the core module of the parent; the resulting settings state is later
        // read by the loader and the config loader.
        InstanceProvider<SettingsSource> settingsSourceProvider = parentComponent.coreModule.settingsSource;
        MappedProvider settingsState = new MappedProvider(settingsSourceProvider, 11);
        Object uninitialized = SingleProvider.UNINITIALIZED;
        // The (Object) cast lets the instanceof test compile even when MappedProvider and
        // SingleProvider are unrelated types. A freshly built provider passes the test only if its
        // class is itself a SingleProvider; otherwise it is wrapped. The same test, with or
        // without the cast, guards almost every provider below so that no provider is wrapped
        // twice.
        settingsStateProvider = (Object) settingsState instanceof SingleProvider ? (InstanceProvider<SettingsState>) (InstanceProvider) settingsState : new SingleProvider<>(settingsState);
        // Stored without a wrapper. It is the most widely shared input in this constructor, read
        // by the session source, mediator, storage, tracker, renderer, policy storage, cache,
        // router, bidder, repository, set holder, payload, engine, converter and context
        // repository providers.
        profileProvider = new DataBridge(screenModule);
        this.jsonObjectProvider = new JsonFactory(lifecycle);
        // The session source combines the profile provider with the JSON factory and is then
        // wrapped.
        InstanceProvider sessionSource = new SwitchProvider(profileProvider, this.jsonObjectProvider, 7);
        sessionSourceProvider = !(sessionSource instanceof SingleProvider) ? new SingleProvider<>(sessionSource) : sessionSource;
        // Left unwrapped; it is read by the scoped JSON provider, the matcher, the batcher and the
        // action provider.
        trackerSourceProvider = new StatusProvider(lifecycle, sessionSourceProvider);
        // Scoped to the lifecycle over the tracker source. The wrapped result is reused by the
        // mediator and by the banner, interceptor and listener set contributions.
        ScopeProvider cachedJson = new ScopeProvider(lifecycle, trackerSourceProvider, 0);
        this.cachedJsonProvider = (Object) cachedJson instanceof SingleProvider ? cachedJson : new SingleProvider<>(cachedJson);
        InstanceProvider<Scheduler> schedulerProvider = parentComponent.coreModule.scheduler;
        // This one time source object also goes to the scheduler mediator further down.
        TimeSource timeSource = TimeSources.instance;
        // The mediator joins profile, scheduler, scoped JSON and time source, and it is the common
        // input of the requester and the loader.
        ComboProvider mediator = new ComboProvider(profileProvider, schedulerProvider, this.cachedJsonProvider, timeSource, 0);
        mediatorProvider = (Object) mediator instanceof SingleProvider ? mediator : new SingleProvider<>(mediator);
        InstanceProvider<Context> appContext = parentComponent.appContext;
        // The requester pairs the app context with the mediator.
        InstanceProvider requester = new ExecutorProvider(appContext, mediatorProvider, 3);
        requesterProvider = !(requester instanceof SingleProvider) ? new SingleProvider<>(requester) : requester;
        SinkFactory sinkFactory = Sinks.instance;
        // The loader combines the mediator, the settings state and the shared sink factory.
        InstanceProvider loader = new ContextProvider(mediatorProvider, settingsStateProvider, sinkFactory, 4);
        loaderProvider = !(loader instanceof SingleProvider) ? new SingleProvider<>(loader) : loader;
        CoreModule coreModule = parentComponent.coreModule;
        InstanceProvider<Executor> executor = coreModule.executor;
        InstanceProvider<Workers> workers = coreModule.workers;
        // The config loader collects five inputs: settings state, requester, core executor, loader
        // and workers. Its wrapped provider later feeds three set contributions and the set
        // holder.
        InstanceProvider configLoader = new ThreadProvider(settingsStateProvider, requesterProvider, executor, loaderProvider, workers, 1);
        this.configLoaderProvider = !(configLoader instanceof SingleProvider) ? new SingleProvider<>(configLoader) : configLoader;
        // One observer factory is passed into most of the binding providers below, usually
        // alongside the renderer, the config loader, or the policy storage and cache pair.
        ObserverFactory observers = Observers.instance;
        // Set contribution for banners, built from the config loader, the observers and the scoped
        // JSON. The interceptor and listener set contributions later take the same three inputs
        // with a different trailing integer.
        InstanceProvider bannerSet = new ContextProvider(this.configLoaderProvider, observers, this.cachedJsonProvider, 6);
        this.bannerSetProvider = !(bannerSet instanceof SingleProvider) ? new SingleProvider<>(bannerSet) : bannerSet;
        InstanceProvider<Context> activityContext = parentComponent.activityContext;
        InstanceProvider<Formatter2> formatter = parentComponent.coreModule.formatter;
        // Uses the activity context rather than the app context. Together with the profile and the
        // core formatter, it produces the storage that the banner and decoder bindings read
        // through the registry.
        InstanceProvider storage = new ContextProvider(activityContext, profileProvider, formatter, 18);
        this.storageProvider = !(storage instanceof SingleProvider) ? new SingleProvider<>(storage) : storage;
        // Joins the shared registry with the storage provider; the decoder binding later uses the
        // same two inputs through ForwardProvider.
        InstanceProvider banner = new CombinedProvider(this.registry, this.storageProvider);
        this.bannerProvider = !(banner instanceof SingleProvider) ? new SingleProvider<>(banner) : banner;
        int sizeHint = SetProvider.SIZE_HINT;
        // Each initial capacity matches the number of adds that follow: here one single binding
        // and three set contributions.
        ArrayList bannerBindings = new ArrayList<>(1);
        ArrayList bannerSets = new ArrayList<>(3);
        bannerSets.add(parentComponent.primaryBannerSets);
        bannerSets.add(parentComponent.secondaryBannerSets);
        bannerSets.add(this.bannerSetProvider);
        bannerBindings.add(this.bannerProvider);
        this.bannerMultiProvider = new SetProvider<>(bannerBindings, bannerSets);
        // The banner state is derived from the combined banner set and is one of the engine
        // provider's inputs.
        InstanceProvider bannerState = new MappedProvider(this.bannerMultiProvider, 19);
        this.bannerStateProvider = !(bannerState instanceof SingleProvider) ? new SingleProvider<>(bannerState) : bannerState;
        // This shared instance already has a provider type, so the instanceof check decides
        // whether it needs wrapping. Paired with the core executor, the wrapped result backs the
        // widget, hook, interceptor, handler, resolver and adapter bindings, and it is also passed
        // to the engine.
        InstanceProvider cookieStore = SettingsStates.instance;
        cookieStoreProvider = !(cookieStore instanceof SingleProvider) ? new SingleProvider<>(cookieStore) : cookieStore;
        InstanceProvider<Executor> widgetExecutor = parentComponent.coreModule.executor;
        // Widget binding from the cookie store and the core executor.
        ExecutorProvider widget = new ExecutorProvider(cookieStoreProvider, widgetExecutor, 6);
        widgetProvider = (Object) widget instanceof SingleProvider ? (InstanceProvider<Binding<Widget>>) (InstanceProvider) widget : new SingleProvider<>(widget);
        // Both the session and the ad provider are built from the screen module and stored without
        // a wrapper.
        this.sessionProvider = new ProfileProvider(screenModule);
        adProvider = new ProfileSupplier(screenModule);
        CoreModule trackerModule = parentComponent.coreModule;
        InstanceProvider<Events> events = trackerModule.events;
        InstanceProvider<Hub> hub = trackerModule.hub;
        // Alias of the session provider, passed to the renderer, the policy storage and the cache.
        InstanceProvider<Session> session = this.sessionProvider;
        // The tracker takes core events and hub together with the profile and ad providers; it is
        // then given to the renderer.
        InstanceProvider tracker = new ComboProvider(events, hub, profileProvider, adProvider, 28);
        trackerProvider = !(tracker instanceof SingleProvider) ? new SingleProvider<>(tracker) : tracker;
        viewProvider = (InstanceProvider<View>) (InstanceProvider) new ViewProvider(contextModule);
        InstanceProvider<Context> rendererContext = parentComponent.appContext;
        CoreModule rendererModule = parentComponent.coreModule;
        InstanceProvider<Executor> rendererExecutor = rendererModule.executor;
        InstanceProvider<ScheduledExecutorService> scheduled = rendererModule.scheduled;
        InstanceProvider<Clock2> clock2 = parentComponent.clock2;
        InstanceProvider<Analyzer> analyzer = rendererModule.analyzer;
        // These two locals are not used by the renderer; they are read later when the interceptor
        // set contribution is built.
        InstanceProvider<ConfigLoader> configLoaderSource = this.configLoaderProvider;
        InstanceProvider<ClientInfo> clientInfo = parentComponent.clientInfo;
        InstanceProvider<Metrics> metrics = rendererModule.metrics;
        InstanceProvider<JSONObject> cachedJsonSource = this.cachedJsonProvider;
        // The renderer takes twelve provider or factory inputs plus a trailing integer. Its
        // wrapped provider is reused with the observers by five bindings: widget effect, hook,
        // interceptor, decoder and adapter.
        InstanceProvider renderer = new ConfigProvider(rendererContext, observers, rendererExecutor,
                scheduled, session, profileProvider, clock2, trackerProvider,
                viewProvider, analyzer, clientInfo, metrics, 0);
        this.rendererProvider = !(renderer instanceof SingleProvider) ? new SingleProvider<>(renderer) : renderer;
        // Cast through the raw type because EffectProvider is not declared with the widget binding
        // type.
        widgetEffectProvider = (InstanceProvider<Binding<Widget>>) (InstanceProvider) new EffectProvider(this.rendererProvider, observers, 2);
        // Widgets: three single bindings (one from the parent plus the cookie-store binding and
        // the renderer effect) and two parent sets.
        ArrayList widgetBindings = new ArrayList<>(3);
        ArrayList widgetSets = new ArrayList<>(2);
        widgetBindings.add(parentComponent.widgetBinding);
        widgetSets.add(parentComponent.primaryWidgetSets);
        widgetSets.add(parentComponent.secondaryWidgetSets);
        widgetBindings.add(widgetProvider);
        widgetBindings.add(widgetEffectProvider);
        widgetSetProvider = new SetProvider<>(widgetBindings, widgetSets);
        // The binding set built from widgets feeds the environment, the converter and the
        // throttle.
        InstanceProvider bindingSet = new MappedProvider(widgetSetProvider, 20);
        bindingSetProvider = !(bindingSet instanceof SingleProvider) ? new SingleProvider<>(bindingSet) : bindingSet;
        InstanceProvider<Context> storageContext = parentComponent.appContext;
        CoreModule storageModule = parentComponent.coreModule;
        InstanceProvider<Scheduler2> scheduler2 = storageModule.scheduler2;
        InstanceProvider<Flags> flags = storageModule.flags;
        InstanceProvider<Events> storageEvents = storageModule.events;
        // Policy storage and cache take the same app context, scheduler, session, profile and
        // events; the cache also adds stores and the app name. The two are then paired as inputs
        // to the hook, interceptor, validator and reporter bindings.
        InstanceProvider policyStorage = new PolicyProvider(storageContext, scheduler2, flags, session, profileProvider,
                storageEvents, 0);
        policyStorageProvider = !(policyStorage instanceof SingleProvider) ? new SingleProvider<>(policyStorage) : policyStorage;
        InstanceProvider<Context> cacheContext = parentComponent.appContext;
        CoreModule cacheModule = parentComponent.coreModule;
        InstanceProvider<Scheduler2> cacheScheduler = cacheModule.scheduler2;
        InstanceProvider<Events> cacheEvents = cacheModule.events;
        InstanceProvider<Stores> stores = cacheModule.stores;
        InstanceProvider<String> appName = parentComponent.appName;
        CacheProvider cache = new CacheProvider(cacheContext, cacheScheduler, session, profileProvider, cacheEvents,
                stores, appName, 2);
        cacheProvider = (Object) cache instanceof SingleProvider ? (InstanceProvider<Cache>) (InstanceProvider) cache : new SingleProvider<>(cache);
        // Hook binding from the policy storage, the observers and the cache.
        InstanceProvider hook = new ContextProvider(policyStorageProvider, observers, cacheProvider, 15);
        hookProvider = !(hook instanceof SingleProvider) ? new SingleProvider<>(hook) : hook;
        InstanceProvider<Executor> hookExecutor = parentComponent.coreModule.executor;
        // Hook binding that runs on the core executor with the cookie store.
        InstanceProvider hookExecution = new SwitchProvider(cookieStoreProvider, hookExecutor, 4);
        hookExecutorProvider = !(hookExecution instanceof SingleProvider) ? new SingleProvider<>(hookExecution) : hookExecution;
        hookRendererProvider = (InstanceProvider<Binding<Hook>>) (InstanceProvider) new ExecutorProvider(this.rendererProvider, observers, 4);
        // Hooks: five single bindings (two from the parent plus three built here) and two parent
        // sets.
        ArrayList hookBindings = new ArrayList<>(5);
        ArrayList hookSets = new ArrayList<>(2);
        hookBindings.add(parentComponent.primaryHookBinding);
        hookBindings.add(this.parentComponent.secondaryHookBinding);
        hookSets.add(this.parentComponent.primaryHookSets);
        hookSets.add(this.parentComponent.secondaryHookSets);
        hookBindings.add(hookProvider);
        hookBindings.add(hookExecutorProvider);
        hookBindings.add(hookRendererProvider);
        hookSetProvider = new SetProvider<>(hookBindings, hookSets);
        // Cookies are derived from the hook set and read by the set holder, the converter and the
        // throttle.
        InstanceProvider cookies = new MappedProvider(hookSetProvider, 17);
        cookiesProvider = !(cookies instanceof SingleProvider) ? new SingleProvider<>(cookies) : cookies;
        // Uses the config loader and scoped JSON aliases saved earlier; this is the third set
        // contribution of the interceptor group.
        InstanceProvider interceptorSet = new ContextProvider(configLoaderSource, observers, cachedJsonSource, 5);
        interceptorSetProvider = !(interceptorSet instanceof SingleProvider) ? new SingleProvider<>(interceptorSet) : interceptorSet;
        InstanceProvider interceptor = new ContextProvider(policyStorageProvider, observers, cacheProvider, 16);
        interceptorProvider = !(interceptor instanceof SingleProvider) ? new SingleProvider<>(interceptor) : interceptor;
        InstanceProvider<Executor> interceptorExecutor = this.parentComponent.coreModule.executor;
        InstanceProvider interceptorExecution = new SwitchProvider(cookieStoreProvider, interceptorExecutor, 5);
        interceptorExecutorProvider = !(interceptorExecution instanceof SingleProvider) ? new SingleProvider<>(interceptorExecution) : interceptorExecution;
        InstanceProvider<Executor> handlerExecutor = this.parentComponent.coreModule.executor;
        InstanceProvider handler = new ExecutorProvider(cookieStoreProvider, handlerExecutor, 8);
        handlerProvider = !(handler instanceof SingleProvider) ? new SingleProvider<>(handler) : handler;
        // The lookup instance is shared; its wrapped provider feeds a handler binding and is also
        // passed directly to the action provider.
        InstanceProvider lookup = Wrappers.instance;
        lookupProvider = !(lookup instanceof SingleProvider) ? new SingleProvider<>(lookup) : lookup;
        handlerLookupProvider = (InstanceProvider<Binding<Handler2>>) (InstanceProvider) new ExecutorProvider(lookupProvider, observers, 12);
        // Handlers: two single bindings and one parent set; the router reads the resulting set
        // together with the profile.
        ArrayList handlerBindings = new ArrayList<>(2);
        ArrayList handlerSets = new ArrayList<>(1);
        handlerSets.add(this.parentComponent.handlerSets);
        handlerBindings.add(handlerProvider);
        handlerBindings.add(handlerLookupProvider);
        handlerSetProvider = new SetProvider<>(handlerBindings, handlerSets);
        InstanceProvider router = new ExecutorProvider(handlerSetProvider, profileProvider, 9);
        routerProvider = !(router instanceof SingleProvider) ? new SingleProvider<>(router) : router;
        // Stored without a SingleProvider wrapper and without a cast, unlike the other binding
        // providers.
        interceptorRouterProvider = new EffectProvider(routerProvider, observers, 0);
        interceptorRendererProvider = (InstanceProvider<Binding<Interceptor>>) (InstanceProvider) new ExecutorProvider(this.rendererProvider, observers, 5);
        // The parser comes from the context module and is not wrapped. It is shared by the
        // matcher, set holder, indexer, batcher, mapper, splitter, sampler, deferred task,
        // dispatcher and action providers.
        parserProvider = new ModuleHolder(contextModule);
        InstanceProvider matcher = new ExecutorProvider(parserProvider, trackerSourceProvider, 13);
        matcherProvider = !(matcher instanceof SingleProvider) ? new SingleProvider<>(matcher) : matcher;
        // The matcher binding is scoped to the lifecycle, which is the same ScopeProvider pattern
        // used for the cached JSON.
        interceptorMatcherProvider = (InstanceProvider<Binding<Interceptor>>) (InstanceProvider) new ScopeProvider(lifecycle, matcherProvider, 1);
        // Interceptors are the largest group: seven single bindings (two from the parent plus five
        // built here) and three set contributions (two from the parent plus the config loader
        // one).
        ArrayList interceptorBindings = new ArrayList<>(7);
        ArrayList interceptorSets = new ArrayList<>(3);
        interceptorBindings.add(this.parentComponent.primaryInterceptorBinding);
        interceptorBindings.add(this.parentComponent.secondaryInterceptorBinding);
        interceptorSets.add(this.parentComponent.primaryInterceptorSets);
        interceptorSets.add(this.parentComponent.secondaryInterceptorSets);
        interceptorSets.add(interceptorSetProvider);
        interceptorBindings.add(interceptorProvider);
        interceptorBindings.add(interceptorExecutorProvider);
        interceptorBindings.add(interceptorRouterProvider);
        interceptorBindings.add(interceptorRendererProvider);
        interceptorBindings.add(interceptorMatcherProvider);
        interceptorMultiProvider = new SetProvider<>(interceptorBindings, interceptorSets);
        // The group holder is derived from all interceptors and passed to the set holder.
        InstanceProvider groupHolder = new MappedProvider(interceptorMultiProvider, 18);
        groupHolderProvider = !(groupHolder instanceof SingleProvider) ? new SingleProvider<>(groupHolder) : groupHolder;
        InstanceProvider<Hub> bidderHub = this.parentComponent.coreModule.hub;
        // The bidder pairs the profile with the core hub. Its binding, together with the parent
        // set, forms the bidder set, which ListWrapper turns into the storages provider.
        InstanceProvider bidder = new ExecutorProvider(profileProvider, bidderHub, 10);
        bidderProvider = !(bidder instanceof SingleProvider) ? new SingleProvider<>(bidder) : bidder;
        bidderBindingProvider = (InstanceProvider<Binding<Bidder>>) (InstanceProvider) new SwitchProvider(bidderProvider, observers, 2);
        ArrayList bidderBindings = new ArrayList<>(1);
        ArrayList bidderSets = new ArrayList<>(1);
        bidderSets.add(this.parentComponent.bidderSets);
        bidderBindings.add(bidderBindingProvider);
        bidderSetProvider = new SetProvider<>(bidderBindings, bidderSets);
        InstanceProvider storagesSource = new ListWrapper(bidderSetProvider, 0);
        storagesProvider = !(storagesSource instanceof SingleProvider) ? new SingleProvider<>(storagesSource) : storagesSource;
        // Same registry and storage inputs as the banner binding, but through ForwardProvider,
        // which is also used for the resolver.
        InstanceProvider decoder = new ForwardProvider(this.registry, this.storageProvider, 1);
        decoderProvider = !(decoder instanceof SingleProvider) ? new SingleProvider<>(decoder) : decoder;
        decoderRendererProvider = (InstanceProvider<Binding<Decoder>>) (InstanceProvider) new EffectProvider(this.rendererProvider, observers, 3);
        // Decoders: six single bindings (four from the parent plus two built here) and three
        // parent sets; the parent bindings keep their first, second, third, fourth order in the
        // list.
        ArrayList decoderBindings = new ArrayList<>(6);
        ArrayList decoderSets = new ArrayList<>(3);
        decoderBindings.add(this.parentComponent.firstDecoderBinding);
        decoderBindings.add(this.parentComponent.secondDecoderBinding);
        decoderBindings.add(this.parentComponent.thirdDecoderBinding);
        decoderSets.add(this.parentComponent.firstDecoderSets);
        decoderSets.add(this.parentComponent.secondDecoderSets);
        decoderSets.add(this.parentComponent.thirdDecoderSets);
        decoderBindings.add(this.parentComponent.fourthDecoderBinding);
        decoderBindings.add(decoderProvider);
        decoderBindings.add(decoderRendererProvider);
        decoderSetProvider = new SetProvider<>(decoderBindings, decoderSets);
        // The formatter is derived from the decoder set and is one of the engine's inputs.
        MappedProvider formatterSource = new MappedProvider(decoderSetProvider, 21);
        formatterProvider = (Object) formatterSource instanceof SingleProvider ? (InstanceProvider<Formatter>) (InstanceProvider) formatterSource : new SingleProvider<>(formatterSource);
        // The environment comes from the widget binding set, and the resolver reads it through the
        // shared registry.
        InstanceProvider environment = new MappedProvider(bindingSetProvider, 15);
        environmentProvider = !(environment instanceof SingleProvider) ? new SingleProvider<>(environment) : environment;
        resolverProvider = new ForwardProvider(this.registry, environmentProvider, 0);
        InstanceProvider<Executor> resolverExecutor = this.parentComponent.coreModule.executor;
        InstanceProvider resolverExecution = new EffectProvider(cookieStoreProvider, resolverExecutor, 5);
        this.resolverExecutorProvider = !(resolverExecution instanceof SingleProvider) ? new SingleProvider<>(resolverExecution) : resolverExecution;
        // Resolvers: two single bindings and one parent set; the logging provider is derived from
        // the result.
        ArrayList resolverBindings = new ArrayList<>(2);
        ArrayList resolverSets = new ArrayList<>(1);
        resolverSets.add(this.parentComponent.resolverSets);
        resolverBindings.add(resolverProvider);
        resolverBindings.add(this.resolverExecutorProvider);
        this.resolverSetProvider = new SetProvider<>(resolverBindings, resolverSets);
        InstanceProvider logging = new MappedProvider(this.resolverSetProvider, 24);
        this.loggingProvider = !(logging instanceof SingleProvider) ? new SingleProvider<>(logging) : logging;
        // Options have no single binding here; the set comes only from the parent, and the
        // preferences are built over it.
        List optionBindings = Collections.emptyList();
        ArrayList optionSets = new ArrayList<>(1);
        optionSets.add(this.parentComponent.optionSets);
        optionSetProvider = new SetProvider<>(optionBindings, optionSets);
        InstanceProvider preferences = new EmptyWrapper(optionSetProvider);
        preferencesProvider = !(preferences instanceof SingleProvider) ? new SingleProvider<>(preferences) : preferences;
        InstanceProvider validator = new ContextProvider(policyStorageProvider, observers, cacheProvider, 14);
        validatorProvider = !(validator instanceof SingleProvider) ? new SingleProvider<>(validator) : validator;
        // Validators have one binding and no set contribution; the notifier is derived from the
        // result.
        ArrayList validatorBindings = new ArrayList<>(1);
        List validatorSets = Collections.emptyList();
        validatorBindings.add(validatorProvider);
        this.validatorSetProvider = new SetProvider<>(validatorBindings, validatorSets);
        InstanceProvider notifier = new MappedProvider(this.validatorSetProvider, 26);
        this.notifierProvider = !(notifier instanceof SingleProvider) ? new SingleProvider<>(notifier) : notifier;
        InstanceProvider<Executor> adapterExecutor = this.parentComponent.coreModule.executor;
        InstanceProvider adapter = new EffectProvider(cookieStoreProvider, adapterExecutor, 4);
        adapterProvider = !(adapter instanceof SingleProvider) ? new SingleProvider<>(adapter) : adapter;
        adapterRendererProvider = (InstanceProvider<Binding<Adapter>>) (InstanceProvider) new SwitchProvider(this.rendererProvider, observers, 3);
        // Adapters: two single bindings and one parent set. The timer reads the result without a
        // SingleProvider wrapper.
        ArrayList adapterBindings = new ArrayList<>(2);
        ArrayList adapterSets = new ArrayList<>(1);
        adapterSets.add(this.parentComponent.adapterSets);
        adapterBindings.add(adapterProvider);
        adapterBindings.add(adapterRendererProvider);
        adapterSetProvider = new SetProvider<>(adapterBindings, adapterSets);
        timerProvider = new ConfigHolder(adapterSetProvider);
        InstanceProvider reporter = new ContextProvider(policyStorageProvider, observers, cacheProvider, 13);
        reporterProvider = !(reporter instanceof SingleProvider) ? new SingleProvider<>(reporter) : reporter;
        // Reporters, like validators, have one binding and an empty set list.
        ArrayList reporterBindings = new ArrayList<>(1);
        List reporterSets = Collections.emptyList();
        reporterBindings.add(reporterProvider);
        this.reporterSetProvider = new SetProvider<>(reporterBindings, reporterSets);
        InstanceProvider<ScheduledExecutorService> trackerScheduled = this.parentComponent.coreModule.scheduled;
        // The event tracker joins the timer, the reporter set, the observers and the scheduled
        // executor.
        InstanceProvider eventTracker = new ComboProvider(timerProvider, this.reporterSetProvider, observers, trackerScheduled, 5);
        eventTrackerProvider = !(eventTracker instanceof SingleProvider) ? new SingleProvider<>(eventTracker) : eventTracker;
        this.nameProvider = new NameProvider(screenModule);
        InstanceProvider<Clock> clock = this.parentComponent.clock;
        // The payload is unwrapped and built from profile, name, clock and ad; it goes to the
        // engine.
        payloadProvider = new RequestProvider(profileProvider, this.nameProvider, clock, adProvider);
        // Plugins here come only from the parent: one binding and one set, collected by the
        // immutable holder.
        ArrayList pluginBindings = new ArrayList<>(1);
        ArrayList pluginSets = new ArrayList<>(1);
        pluginSets.add(this.parentComponent.pluginSets);
        pluginBindings.add(this.parentComponent.pluginBinding);
        pluginSetProvider = new SetProvider<>(pluginBindings, pluginSets);
        immutableHolderProvider = new ImmutableBuilder(pluginSetProvider);
        InstanceProvider<PrefStore> prefs = this.parentComponent.prefs;
        // The engine takes eight inputs built above, including the banner state, the formatter and
        // the payload, and it becomes the first input of the action provider.
        engineProvider = new DispatchProvider(this.sessionProvider, profileProvider, this.bannerStateProvider, formatterProvider,
                prefs, payloadProvider, cookieStoreProvider, immutableHolderProvider);
        // Local storage is built from the lifecycle and is read by the deferred, set holder,
        // publisher and emitter providers.
        localStorageProvider = new EventProvider(lifecycle);
        InstanceProvider<Workers> deferredWorkers = this.parentComponent.coreModule.workers;
        SwitchProvider deferred = new SwitchProvider(localStorageProvider, deferredWorkers, 8);
        deferredProvider = (Object) deferred instanceof SingleProvider ? (InstanceProvider<Deferred>) (InstanceProvider) deferred : new SingleProvider<>(deferred);
        InstanceProvider listenerSet = new ContextProvider(this.configLoaderProvider, observers, this.cachedJsonProvider, 7);
        listenerSetProvider = !(listenerSet instanceof SingleProvider) ? new SingleProvider<>(listenerSet) : listenerSet;
        // Listeners have no single binding; the two sets come from the parent and the config
        // loader contribution. The repository reads them with the activity context and the
        // profile.
        List listenerBindings = Collections.emptyList();
        ArrayList listenerSets = new ArrayList<>(2);
        listenerSets.add(this.parentComponent.listenerSets);
        listenerSets.add(listenerSetProvider);
        listenerMultiProvider = new SetProvider<>(listenerBindings, listenerSets);
        InstanceProvider<Context> repositoryContext = this.parentComponent.activityContext;
        InstanceProvider repository = new ContextProvider(repositoryContext, listenerMultiProvider, profileProvider, 19);
        repositoryProvider = !(repository instanceof SingleProvider) ? new SingleProvider<>(repository) : repository;
        InstanceProvider<Context> holderContext = this.parentComponent.activityContext;
        InstanceProvider<DeviceInfo> deviceInfo = this.parentComponent.deviceInfo;
        InstanceProvider<Analyzer> holderAnalyzer = this.parentComponent.coreModule.analyzer;
        InstanceProvider<Scheduler> holderScheduler = this.parentComponent.coreModule.scheduler;
        InstanceProvider<Hooks> hooks = this.parentComponent.hooks;
        InstanceProvider<Workers> holderWorkers = this.parentComponent.coreModule.workers;
        InstanceProvider<Hub> holderHub = this.parentComponent.coreModule.hub;
        // The set holder takes sixteen providers gathered from the parent and from this
        // constructor, including the group holder, cookies, config loader, deferred and
        // repository. The queue is then built over it and the lifecycle.
        InstanceProvider setHolder = new RuntimeProvider(holderContext, deviceInfo, this.jsonObjectProvider, localStorageProvider,
                parserProvider, holderAnalyzer, groupHolderProvider, cookiesProvider, profileProvider, holderScheduler,
                hooks, this.configLoaderProvider, deferredProvider, holderWorkers, repositoryProvider, holderHub, 0);
        setHolderProvider = !(setHolder instanceof SingleProvider) ? new SingleProvider<>(setHolder) : setHolder;
        queueProvider = new Dispatcher(lifecycle, setHolderProvider);
        InstanceProvider<Scheduler> mediatorScheduler = this.parentComponent.coreModule.scheduler;
        // Same time source object as the mediator above, this time paired with the core scheduler.
        SwitchProvider schedulerMediator = new SwitchProvider(mediatorScheduler, timeSource, 6);
        schedulerMediatorProvider = (Object) schedulerMediator instanceof SingleProvider ? (InstanceProvider<Mediator>) (InstanceProvider) schedulerMediator : new SingleProvider<>(schedulerMediator);
        InstanceProvider<Executor> sorterExecutor = this.parentComponent.coreModule.executor;
        InstanceProvider<Context> sorterContext = this.parentComponent.activityContext;
        InstanceProvider<Workers> sorterWorkers = this.parentComponent.coreModule.workers;
        InstanceProvider sorter = new ComboProvider(schedulerMediatorProvider, sorterExecutor, sorterContext, sorterWorkers, 7);
        sorterProvider = !(sorter instanceof SingleProvider) ? new SingleProvider<>(sorter) : sorter;
        InstanceProvider<StorageAccess> storageAccess = this.parentComponent.storages;
        // Publisher and emitter read the parent's storage access and local storage; the publisher
        // also takes the sorter and the queue, and neither is wrapped.
        publisherProvider = (InstanceProvider<Publisher>) (InstanceProvider) new ComboProvider(storageAccess, localStorageProvider, sorterProvider, queueProvider, 8);
        InstanceProvider<StorageAccess> emitterStorageAccess = this.parentComponent.storages;
        emitterProvider = (InstanceProvider<Emitter>) (InstanceProvider) new SwitchProvider(emitterStorageAccess, localStorageProvider, 9);
        // The indexer wraps the parser, and ListWrapper builds the merger from it; the merger goes
        // to the batcher and the action provider.
        indexerProvider = new SupplierProvider(parserProvider);
        InstanceProvider merger = new ListWrapper(indexerProvider, 6);
        mergerProvider = !(merger instanceof SingleProvider) ? new SingleProvider<>(merger) : merger;
        InstanceProvider<Sink> sink = this.parentComponent.sink;
        InstanceProvider<Hooks> batcherHooks = this.parentComponent.hooks;
        InstanceProvider<Executor> batcherExecutor = this.parentComponent.coreModule.executor;
        // Alias of the name provider, used by the mapper, splitter and sampler rather than by the
        // batcher.
        InstanceProvider<String> name = this.nameProvider;
        // The batcher takes nine inputs; the observer factory is cast to a raw provider to fit the
        // constructor. It is unwrapped and feeds the dispatcher and the action provider.
        batcherProvider = new InstallerProvider(sink, batcherHooks, trackerSourceProvider, parserProvider, publisherProvider,
                emitterProvider, batcherExecutor, (InstanceProvider) observers, mergerProvider);
        // Handed to the mapper, splitter, sampler, deferred task and dispatcher before it has a
        // delegate. The delegate is set only after the action provider, which depends on all five,
        // has been built.
        keyMapProvider = new DelegateProvider<>();
        // Mapper, splitter and sampler share the same three inputs (name, key map and parser) and
        // differ only in the trailing integer.
        ContextProvider mapper = new ContextProvider(name, keyMapProvider, parserProvider, 23);
        mapperProvider = (Object) mapper instanceof SingleProvider ? (InstanceProvider<Mapper2>) (InstanceProvider) mapper : new SingleProvider<>(mapper);
        InstanceProvider splitter = new ContextProvider(name, keyMapProvider, parserProvider, 22);
        splitterProvider = !(splitter instanceof SingleProvider) ? new SingleProvider<>(splitter) : splitter;
        InstanceProvider sampler = new ContextProvider(name, keyMapProvider, parserProvider, 24);
        samplerProvider = !(sampler instanceof SingleProvider) ? new SingleProvider<>(sampler) : sampler;
        ExecutorProvider deferredTask = new ExecutorProvider(keyMapProvider, parserProvider, 14);
        deferredTaskProvider = (Object) deferredTask instanceof SingleProvider ? (InstanceProvider<Deferred2>) (InstanceProvider) deferredTask : new SingleProvider<>(deferredTask);
        InstanceProvider<Context> dispatcherContext = this.parentComponent.appContext;
        InstanceProvider dispatcher = new ComboProvider(dispatcherContext, parserProvider, batcherProvider, keyMapProvider, 9);
        dispatcherProvider = !(dispatcher instanceof SingleProvider) ? new SingleProvider<>(dispatcher) : dispatcher;
        InstanceProvider<Context> networkContext = this.parentComponent.appContext;
        InstanceProvider<Hooks> networkHooks = this.parentComponent.hooks;
        BindingHelper network;
        // Assigned both to the field and to a local typed as BindingHelper; the local is what goes
        // to the action provider.
        networkProvider = network = new BindingHelper(contextModule, networkContext, networkHooks);
        InstanceProvider<Executor> actionExecutor = this.parentComponent.coreModule.executor;
        InstanceProvider<DeviceInfo> actionDeviceInfo = this.parentComponent.deviceInfo;
        InstanceProvider<Analyzer> actionAnalyzer = this.parentComponent.coreModule.analyzer;
        InstanceProvider<Scheduler> actionScheduler = this.parentComponent.coreModule.scheduler;
        InstanceProvider<Context> actionContext = this.parentComponent.appContext;
        InstanceProvider<Autoload> connectivity = this.parentComponent.coreModule.connectivity;
        // The action provider takes nineteen inputs, among them the engine, queue, batcher and
        // every provider that holds the undelegated key map. Its wrapped form becomes the key
        // map's delegate.
        InstanceProvider action = new ActionProvider(engineProvider, actionExecutor, parserProvider, queueProvider,
                batcherProvider, trackerSourceProvider, actionDeviceInfo, mapperProvider, splitterProvider, samplerProvider,
                deferredTaskProvider, dispatcherProvider, network, actionAnalyzer, actionScheduler, actionContext,
                mergerProvider, lookupProvider, connectivity);
        // The key map depends on providers that themselves need it, so it is bound late through the delegate.
        DelegateProvider.setDelegate(keyMapProvider, !(action instanceof SingleProvider) ? new SingleProvider<>(action) : action);
        InstanceProvider<EventSource> eventSource = this.parentComponent.eventSource;
        InstanceProvider<Registrar> registrar = this.parentComponent.registrar;
        // The converter takes cookies, binding set, event source, logging and registrar, plus
        // profile and ad. The throttle further down reuses the same first five inputs with
        // ThreadProvider.
        InstanceProvider converter = new CacheProvider(cookiesProvider, bindingSetProvider, eventSource, this.loggingProvider,
                registrar, profileProvider, adProvider, 0);
        converterProvider = !(converter instanceof SingleProvider) ? new SingleProvider<>(converter) : converter;
        InstanceProvider<Context> contextRepositoryContext = this.parentComponent.activityContext;
        // The context repository pairs the activity context with the profile. The limiter then
        // combines it with the core executor and the sorter.
        InstanceProvider contextRepository = new EffectProvider(contextRepositoryContext, profileProvider, 6);
        contextRepositoryProvider = !(contextRepository instanceof SingleProvider) ? new SingleProvider<>(contextRepository) : contextRepository;
        InstanceProvider<Executor> limiterExecutor = this.parentComponent.coreModule.executor;
        InstanceProvider limiter = new ContextProvider(limiterExecutor, sorterProvider, contextRepositoryProvider, 21);
        limiterProvider = !(limiter instanceof SingleProvider) ? new SingleProvider<>(limiter) : limiter;
        InstanceProvider<EventSource> throttleEventSource = this.parentComponent.eventSource;
        InstanceProvider<Registrar> throttleRegistrar = this.parentComponent.registrar;
        InstanceProvider throttle = new ThreadProvider(cookiesProvider, bindingSetProvider, throttleEventSource, this.loggingProvider, throttleRegistrar, 6);
        this.throttleProvider = !(throttle instanceof SingleProvider) ? new SingleProvider<>(throttle) : throttle;
    }

    @Override
    public final KeyMap provideKeyMap() {
        // Resolved through the delegate set at the end of the constructor, so the value comes from
        // the wrapped action provider.
        return keyMapProvider.get();
    }

    @Override
    public final BannerState provideBannerState() {
        throw null;
    }

    @Override
    public final FallbackConfig provideFallbackConfig() {
        throw null;
    }

    @Override
    public final ConfigSnapshot provideConfigSnapshot() {
        throw null;
    }
}
