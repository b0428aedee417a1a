/*
 * Builds and holds the provider graph for one screen's ad objects. It draws shared inputs
 * (contexts, executors, report clients, parent listener sets) from the parent component and its
 * root, and per-screen inputs from ScreenModule and ModuleHolder. The constructor runs once and
 * assigns every provider field in dependency order. Bindings of one listener type are merged
 * through a SetFactory, and that set feeds an emitter provider; the emitters in turn feed the
 * aggregate and log host providers. The overridden methods only read the finished fields,
 * assembling new host or aggregate objects per call or returning one provider's get() result.
 */
package app.component;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

/**
 * Final subclass of AppComponentBase; createRuntimeHost, createSignals and the getters at the end
 * override methods declared in AppComponentBase or its supertypes.
 */
public final class AppComponent extends AppComponentBase {
    /**
     * Source of nearly every context, executor, report and parent listener-set provider read in
     * the constructor; createRuntimeHost also reads its sharedModule, timestamp, tracker and
     * render-state providers directly.
     */
    public final ParentComponent parent;
    /**
     * Field initializers run right after super() returns, so lazyCache already exists when
     * adRequestFactory, viewabilityFactory and cookieProvider receive it in the constructor body.
     */
    public final shared.LazyCache lazyCache = new shared.LazyCache(4);
    /**
     * Read through adConfigProvider, settingsProvider and timerProvider, and read directly by
     * createRuntimeHost for settings, config, request id and timing.
     */
    public final ScreenModule module;
    /**
     * Passed to the holder-based factories in the constructor; createRuntimeHost also reads its
     * eventContext and holderState fields.
     */
    public final ModuleHolder moduleHolder;

    /**
     * Passed to a factory only once, as the first argument of formatFactory.
     */
    public final store.Registry counter;

    /**
     * Passed to a factory only once, as the first argument of mediatorFactory.
     */
    public final scope.ScopeRegistry buffer;

    /**
     * Stored as the bare ModuleConfigFactory with no DoubleCheck around it; most factories that
     * need the ad config read it through this provider.
     */
    public final Provider<AdConfig> adConfigProvider;
    /**
     * Raw Provider type; its generic type comes only from the TripleFactory built in the
     * constructor.
     */
    public final Provider prefsProvider;
    public final Provider<ListenerBinding<ClickListener>> adRequestProvider;
    public final Provider<ConfigSource> configProvider;
    public final Provider<JSONObject> jsonProvider;
    public final Provider<SignalBundle> signalProvider;
    public final Provider<Session> sessionProvider;
    public final Provider<SessionCache> cacheProvider;
    public final Provider<SessionLoader> loaderProvider;
    /**
     * A provider of a whole set, so the constructor adds it to clickSets rather than
     * clickBindings.
     */
    public final Provider<Set<ListenerBinding<ClickListener>>> listenersProvider;
    public final Provider<EventContext> eventProvider;
    public final Provider<EventHandler> handlerProvider;
    public final Provider<ListenerBinding<ClickListener>> fallbackProvider;
    /**
     * Holds the merged click listener set, not a fallback binding; stateProvider is built on top
     * of it.
     */
    public final Provider<Set<ListenerBinding<ClickListener>>> fallbackSetProvider;
    /**
     * Holds the ClickEmitter returned by getState and read by createRuntimeHost and uploadFactory.
     */
    public final Provider<ClickEmitter> stateProvider;
    public final Provider<TickSource> clockProvider;
    public final Provider<ListenerBinding<ImpressionListener>> listenerProvider;
    public final Provider<AdSettings> settingsProvider;
    public final Provider<AdTiming> timerProvider;
    public final Provider<VisibilityState> visibilityProvider;
    public final Provider<View> viewProvider;
    public final Provider<AdLayout> layoutProvider;
    public final Provider<ListenerBinding<ImpressionListener>> bannerProvider;
    public final Provider<WebViewHost> webViewProvider;
    public final Provider<WebClient> clientProvider;
    public final Provider<ListenerBinding<LoadListener>> interstitialProvider;
    public final Provider<ListenerBinding<LoadListener>> rewardedProvider;
    public final Provider<ListenerBinding<ReadyListener>> nativeProvider;
    public final Provider<Set<ListenerBinding<ReadyListener>>> nativeSetProvider;
    public final Provider<ReadyEmitter> nativeAdProvider;
    public final Provider<ListenerBinding<LoadListener>> appOpenProvider;
    public final Provider<ListenerBinding<LoadListener>> searchProvider;
    public final Provider<Set<ListenerBinding<LoadListener>>> adSetProvider;
    public final Provider<Set<ListenerBinding<LoadListener>>> adSetAllProvider;
    public final Provider<LoadEmitter> signalsProvider;
    public final Provider<Token> tokenProvider;
    public final Provider<Set<ListenerBinding<ImpressionListener>>> tokenSetProvider;
    public final Provider<NetworkInfo> networkProvider;
    public final Provider<View> adViewProvider;
    public final Provider<WebState> webProvider;
    public final Provider<ListenerBinding<ImpressionListener>> headerProvider;
    public final Provider<Set<ListenerBinding<ImpressionListener>>> headerSetProvider;
    public final Provider<ImpressionEmitter> requestProvider;
    public final Provider<ListenerBinding<OpenListener>> rewardProvider;
    public final Provider<ListenerBinding<OpenListener>> videoProvider;
    public final Provider<ListenerBinding<OpenListener>> videoLayoutProvider;
    public final Provider<Set<ListenerBinding<OpenListener>>> videoSetProvider;
    public final Provider<OpenEmitter> appInfoProvider;
    public final Provider<TrackingListener> urlProvider;
    public final Provider<ListenerBinding<TrackingListener>> urlRequestProvider;
    public final Provider<Set<ListenerBinding<TrackingListener>>> urlSetProvider;
    public final Provider<TrackingEmitter> configurationProvider;
    public final Provider<ListenerBinding<CloseListener>> viewabilityProvider;
    public final Provider<ListenerBinding<CloseListener>> measurementProvider;
    public final Provider<UserState> userProvider;
    public final Provider<ListenerBinding<CloseListener>> deviceProvider;
    public final Provider<ListenerBinding<CloseListener>> locationProvider;
    public final Provider<Set<ListenerBinding<CloseListener>>> locationSetProvider;
    public final Provider<CloseEmitter> deviceSignalProvider;
    public final Provider<OwnerState> ownerProvider;
    public final Provider<ListenerBinding<shared.EventListener>> cookieProvider;
    public final Provider<ListenerBinding<shared.EventListener>> cookieStoreProvider;
    public final Provider<Set<ListenerBinding<shared.EventListener>>> cookieSetProvider;
    public final Provider<ListenerBinding<shared.EventListener>> cookieManagerProvider;
    public final Provider<Set<ListenerBinding<shared.EventListener>>> cookieSetAllProvider;
    public final Provider<EventEmitter> adIdProvider;
    public final Provider<Set<ListenerBinding<video.PlaybackController.Callback>>> observerSetProvider;
    public final Provider<PlaybackEmitter> eventBusProvider;
    public final Provider<ListenerBinding<NotifyListener>> notifierProvider;
    public final Provider<Set<ListenerBinding<NotifyListener>>> notifierSetProvider;
    public final Provider<Set<ListenerBinding<NotifyListener>>> notifierSetAllProvider;
    public final Provider<NotifyEmitter> sinkProvider;
    public final Provider<ListenerBinding<SchedulerListener>> reporterProvider;
    public final Provider<ListenerBinding<SchedulerListener>> reporterRemoteProvider;
    public final Provider<Set<ListenerBinding<SchedulerListener>>> reporterSetProvider;
    public final Provider<Set<ListenerBinding<SchedulerListener>>> reporterSetAllProvider;
    public final Provider<SchedulerEmitter> schedulerProvider;
    public final Provider<ListenerBinding<JobListener>> jobProvider;
    public final Provider<Set<ListenerBinding<JobListener>>> jobSetProvider;
    public final Provider<JobEmitter> dispatchProvider;
    public final Provider<UploadListener> uploadProvider;
    public final Provider<Set<ListenerBinding<UploadListener>>> uploadSetProvider;
    public final Provider<Set<ListenerBinding<UploadListener>>> uploadSetAllProvider;
    public final Provider<UploadEmitter> flagProvider;
    public final Provider<BridgeState> bridgeProvider;
    public final Provider<BridgeTarget> bridgeTargetProvider;
    public final Provider<ListenerBinding<ExportListener>> bridgeSetProvider;
    public final Provider<Set<ListenerBinding<ExportListener>>> handlerRegistryProvider;
    public final Provider<ExportEmitter> exporterSetProvider;
    public final Provider<Set<ListenerBinding<MessageListener>>> exporterSetAllProvider;
    public final Provider<Set<ListenerBinding<MessageListener>>> exporterProvider;
    public final Provider<MessageEmitter> messengerProvider;
    public final Provider<Mediator> mediatorProvider;
    public final Provider<format.FormatHelper> formatProvider;
    public final Provider<ListenerBinding<ReportingListener>> formatSetProvider;
    public final Provider<Set<ListenerBinding<ReportingListener>>> formatterProvider;
    public final Provider<ReportingEmitter> reportProvider;
    public final Provider<LogHost> loggerProvider;
    public final Provider<AdAggregate> aggregateProvider;

    // Wires every provider of this component; scoped ones are wrapped in DoubleCheck.
    public AppComponent(ParentComponent parentComponent, ScreenModule module, ModuleHolder moduleHolder) {
        super();
        this.parent = parentComponent;
        // Local only; fallbackProvider is the sole consumer, and the module is not kept in a
        // field.
        ListenerModule listenerModule = new ListenerModule(8);
        this.module = module;
        this.moduleHolder = moduleHolder;
        counter = new store.Registry(9);
        buffer = new scope.ScopeRegistry(8);
        // Built first because the prefs, json, signal, visibility, layout, web, token and many
        // later factories all take this provider as an input.
        adConfigProvider = new ModuleConfigFactory(module);
        Provider<Context> baseContext = parentComponent.baseContextProvider;
        Provider<time.TimeSource> timeSource = parentComponent.root.timeSourceProvider;
        Provider prefsFactory = new binding.TripleFactory(baseContext, adConfigProvider, timeSource, 18);
        Object uninitialized = DoubleCheck.UNINITIALIZED;
        // The same ternary repeats for each scoped provider below: a factory that already is a
        // DoubleCheck is kept as is, anything else gets one DoubleCheck, so no provider ends up
        // wrapped twice.
        prefsProvider = !(prefsFactory instanceof DoubleCheck) ? new DoubleCheck<>(prefsFactory) : prefsFactory;
        ListenerFactory adRequestFactory = new ListenerFactory(this.lazyCache, prefsProvider);
        // Casting to Object keeps the instanceof check legal whatever the declared factory class
        // is; the cast through raw Provider then gives the field its generic type.
        this.adRequestProvider = (Object) adRequestFactory instanceof DoubleCheck ? (Provider<ListenerBinding<ClickListener>>) (Provider) adRequestFactory : new DoubleCheck<>(adRequestFactory);
        Provider<ConfigStore> configStore = parentComponent.root.configStoreProvider;
        SingleArgFactory configFactory = new SingleArgFactory(configStore, 11);
        this.configProvider = (Object) configFactory instanceof DoubleCheck ? (Provider<ConfigSource>) (Provider) configFactory : new DoubleCheck<>(configFactory);
        SingleArgFactory jsonFactory = new SingleArgFactory(adConfigProvider, 12);
        this.jsonProvider = (Object) jsonFactory instanceof DoubleCheck ? (Provider<JSONObject>) (Provider) jsonFactory : new DoubleCheck<>(jsonFactory);
        Provider<DeviceInfo> deviceInfo = parentComponent.root.deviceInfoProvider;
        Provider<String> adUnit = parentComponent.adUnitProvider;
        // Alias of configProvider, reused by cacheFactory and loaderFactory below.
        Provider<ConfigSource> config = this.configProvider;
        Provider<JSONObject> json;
        // json is assigned inline, so signalFactory and every later user of json or jsonSource
        // share the same jsonProvider instance.
        Provider signalFactory = new QuadFactory(adConfigProvider, deviceInfo, json = this.jsonProvider, adUnit, 0);
        signalProvider = !(signalFactory instanceof DoubleCheck) ? new DoubleCheck<>(signalFactory) : signalFactory;
        Provider<Context> context = parentComponent.contextProvider;
        // Needs signalProvider to be assigned first, since the session factory takes it as its
        // second input.
        PairFactory sessionFactory = new PairFactory(context, signalProvider, 3);
        sessionProvider = (Object) sessionFactory instanceof DoubleCheck ? (Provider<Session>) (Provider) sessionFactory : new DoubleCheck<>(sessionFactory);
        // Taken from a static holder and passed unwrapped into cacheFactory.
        DefaultsFactory defaults = DefaultsFactoryHolder.INSTANCE;
        Provider cacheFactory = new binding.TripleFactory(signalProvider, config, defaults, 4);
        cacheProvider = !(cacheFactory instanceof DoubleCheck) ? new DoubleCheck<>(cacheFactory) : cacheFactory;
        RootComponent root = parentComponent.root;
        Provider<Executor> executor = root.executorProvider;
        Provider<tasks.TaskQueue> taskQueue = root.taskQueueProvider;
        // Combines config, session, executor, cache and task queue, so all of those must be built
        // above. loaderProvider then feeds four TripleFactory bindings (listeners, adSet,
        // cookieSet, exporterSetAll) and the log host.
        QuintFactory loaderFactory = new QuintFactory(config, sessionProvider, executor, cacheProvider, taskQueue, 1);
        this.loaderProvider = (Object) loaderFactory instanceof DoubleCheck ? (Provider<SessionLoader>) (Provider) loaderFactory : new DoubleCheck<>(loaderFactory);
        // One shared factory instance passed to most of the binding factories below;
        // jobExecutorFactory and sharedExecutorFactory later refer to this same object.
        ExecutorFactory executorFactory = ExecutorFactoryHolder.INSTANCE;
        Provider<JSONObject> jsonSource;
        // jsonSource is another name for jsonProvider. The same loader, executor and json inputs
        // recur at the adSet, cookieSet and message factories, differing only in the trailing int,
        // and each gets its own DoubleCheck.
        Provider listenersFactory = new binding.TripleFactory(this.loaderProvider, executorFactory, jsonSource = json, 6);
        this.listenersProvider = !(listenersFactory instanceof DoubleCheck) ? new DoubleCheck<>(listenersFactory) : listenersFactory;
        // Unwrapped; handlerProvider and userFactory both read the event context through it.
        this.eventProvider = new EventContextFactory(moduleHolder);
        handlerProvider = new EventHandlerFactory(this.eventProvider);
        // Stored as the bare factory without DoubleCheck, unlike adRequestProvider, which is the
        // other single click binding.
        this.fallbackProvider = (Provider<ListenerBinding<ClickListener>>) (Provider) new ListenerFactory(listenerModule, handlerProvider);
        int setMarker = SetFactory.initMarker;
        // SetFactory takes a list of single-binding providers and a list of set providers.
        // Capacities match the adds, 2 and 3, so the click set draws on five providers: adRequest,
        // fallback, the two parent sets and listenersProvider.
        ArrayList clickBindings = new ArrayList<>(2);
        ArrayList clickSets = new ArrayList<>(3);
        clickSets.add(parentComponent.clickListenersProvider);
        clickSets.add(parentComponent.extraClickListenersProvider);
        clickBindings.add(this.adRequestProvider);
        clickSets.add(this.listenersProvider);
        clickBindings.add(this.fallbackProvider);
        // The set provider itself stays unwrapped; only the emitter built over it at the next
        // lines gets a DoubleCheck.
        fallbackSetProvider = new SetFactory<>(clickBindings, clickSets);
        Provider clickEmitterFactory = new SingleArgFactory(fallbackSetProvider, 19);
        stateProvider = !(clickEmitterFactory instanceof DoubleCheck) ? new DoubleCheck<>(clickEmitterFactory) : clickEmitterFactory;
        Provider tickFactory = TickSourceFactory.INSTANCE;
        // Scoped tick source. Six bindings below take it as input (impression listener, rewarded,
        // native, video, cookie store, reporter), and createRuntimeHost reads it too.
        clockProvider = !(tickFactory instanceof DoubleCheck) ? new DoubleCheck<>(tickFactory) : tickFactory;
        Provider<Executor> tickExecutor = parentComponent.root.executorProvider;
        PairFactory impressionFactory = new PairFactory(clockProvider, tickExecutor, 6);
        listenerProvider = (Object) impressionFactory instanceof DoubleCheck ? (Provider<ListenerBinding<ImpressionListener>>) (Provider) impressionFactory : new DoubleCheck<>(impressionFactory);
        // Settings and timing providers are plain module reads with no DoubleCheck.
        this.settingsProvider = new SettingsFactory(module);
        timerProvider = new TimingFactory(module);
        RootComponent visibilityRoot = parentComponent.root;
        Provider<ReportClient> reportClient = visibilityRoot.reportClientProvider;
        Provider<ReportConfig> reportConfig = visibilityRoot.reportConfigProvider;
        Provider<AdSettings> settings = this.settingsProvider;
        // Captures listenerProvider under another name; it is added to impressionBindings much
        // later.
        Provider<ListenerBinding<ImpressionListener>> impressionListener = listenerProvider;
        // Takes report client, report config, ad config and timing; the settings alias from the
        // line above is not among its inputs.
        Provider visibilityFactory = new QuadFactory(reportClient, reportConfig, adConfigProvider, timerProvider, 28);
        this.visibilityProvider = !(visibilityFactory instanceof DoubleCheck) ? new DoubleCheck<>(visibilityFactory) : visibilityFactory;
        this.viewProvider = (Provider<View>) (Provider) new ViewFactory(moduleHolder);
        Provider<Context> layoutContext = parentComponent.contextProvider;
        RootComponent layoutRoot = parentComponent.root;
        Provider<Executor> layoutExecutor = layoutRoot.executorProvider;
        Provider<ScheduledExecutorService> scheduler = layoutRoot.scheduledExecutorProvider;
        Provider<PageConfig> pageConfig = parentComponent.pageConfigProvider;
        Provider<AdCache> adCache = layoutRoot.adCacheProvider;
        Provider<ViewPool> viewPool = parentComponent.viewPoolProvider;
        Provider<KeyHolder> keyHolder = layoutRoot.keyHolderProvider;
        // Takes twelve providers plus a trailing int, so visibilityProvider and viewProvider built
        // just above must already be set. The scoped layoutProvider then feeds banner, search,
        // videoLayout, measurement and reporterRemote bindings.
        Provider layoutFactory = new LayoutFactory(layoutContext, executorFactory, layoutExecutor, scheduler, settings, adConfigProvider, pageConfig, this.visibilityProvider, this.viewProvider, adCache, viewPool, keyHolder, 0);
        layoutProvider = !(layoutFactory instanceof DoubleCheck) ? new DoubleCheck<>(layoutFactory) : layoutFactory;
        // Unwrapped binding over the scoped layout; added to the impression set through the
        // bannerListener alias.
        bannerProvider = (Provider<ListenerBinding<ImpressionListener>>) (Provider) new BindingPairFactory(layoutProvider, executorFactory, 2);
        Provider<Context> webContext = parentComponent.contextProvider;
        RootComponent webRoot = parentComponent.root;
        Provider<AppInfo> appInfo = webRoot.appInfoProvider;
        Provider<ThreadQueue> threadQueue = webRoot.threadQueueProvider;
        Provider<ReportClient> webReportClient = webRoot.reportClientProvider;
        WebViewHostFactory webViewHostFactory;
        // The web view host combines context, app info, thread queue, settings, ad config and
        // report client.
        Provider webViewFactory = webViewHostFactory = new WebViewHostFactory(webContext, appInfo, threadQueue, settings, adConfigProvider, webReportClient, 0);
        webViewProvider = !(webViewFactory instanceof DoubleCheck) ? new DoubleCheck<>(webViewFactory) : webViewFactory;
        Provider<Context> clientContext = parentComponent.contextProvider;
        RootComponent clientRoot = parentComponent.root;
        Provider<AppInfo> clientAppInfo = clientRoot.appInfoProvider;
        Provider<ReportClient> clientReportClient = clientRoot.reportClientProvider;
        Provider<FlowControl> flowControl = clientRoot.flowControlProvider;
        Provider<String> requestId = parentComponent.requestIdProvider;
        // Alias of bannerProvider, added to impressionBindings later.
        Provider<ListenerBinding<ImpressionListener>> bannerListener = bannerProvider;
        Provider clientFactory;
        // The web client combines context, app info, settings, ad config, report client, flow
        // control and request id.
        clientFactory = new WebClientFactory(clientContext, clientAppInfo, settings, adConfigProvider, clientReportClient, flowControl, requestId, 2);
        clientProvider = !(clientFactory instanceof DoubleCheck) ? new DoubleCheck<>(clientFactory) : clientFactory;
        // webViewProvider, executorFactory and clientProvider also feed rewardProvider,
        // notifierProvider and jobProvider with other trailing ints. Each is wrapped separately,
        // so these are four distinct scoped providers.
        Provider interstitialFactory = new binding.TripleFactory(webViewProvider, executorFactory, clientProvider, 16);
        interstitialProvider = !(interstitialFactory instanceof DoubleCheck) ? new DoubleCheck<>(interstitialFactory) : interstitialFactory;
        Provider<Executor> rewardedExecutor = parentComponent.root.executorProvider;
        Provider rewardedFactory = new LinkedPairFactory(clockProvider, rewardedExecutor, 5);
        rewardedProvider = !(rewardedFactory instanceof DoubleCheck) ? new DoubleCheck<>(rewardedFactory) : rewardedFactory;
        Provider<Executor> nativeExecutor = parentComponent.root.executorProvider;
        Provider nativeFactory = new PairFactory(clockProvider, nativeExecutor, 8);
        nativeProvider = !(nativeFactory instanceof DoubleCheck) ? new DoubleCheck<>(nativeFactory) : nativeFactory;
        // The ready set has one own binding, nativeProvider, and one parent set contribution.
        ArrayList readyBindings = new ArrayList<>(1);
        ArrayList readySets = new ArrayList<>(1);
        readySets.add(parentComponent.readyListenersProvider);
        readyBindings.add(nativeProvider);
        nativeSetProvider = new SetFactory<>(readyBindings, readySets);
        // Combines the ready set with ad config. appOpenProvider then binds this emitter with
        // executorFactory as a load listener.
        Provider readyEmitterFactory = new PairFactory(nativeSetProvider, adConfigProvider, 9);
        nativeAdProvider = !(readyEmitterFactory instanceof DoubleCheck) ? new DoubleCheck<>(readyEmitterFactory) : readyEmitterFactory;
        appOpenProvider = new BindingPairFactory(nativeAdProvider, executorFactory, 0);
        searchProvider = (Provider<ListenerBinding<LoadListener>>) (Provider) new PairFactory(layoutProvider, executorFactory, 5);
        // Same inputs as listenersProvider apart from the trailing int; contributes a whole set to
        // the load listener set.
        Provider adSetFactory = new binding.TripleFactory(this.loaderProvider, executorFactory, jsonSource, 5);
        adSetProvider = !(adSetFactory instanceof DoubleCheck) ? new DoubleCheck<>(adSetFactory) : adSetFactory;
        // The load set draws on six single bindings (two from parent, then interstitial, rewarded,
        // appOpen, search) and three set providers (two from parent plus adSetProvider), nine
        // providers in all.
        ArrayList loadBindings = new ArrayList<>(6);
        ArrayList loadSets = new ArrayList<>(3);
        loadBindings.add(this.parent.loadListenerProvider);
        loadBindings.add(this.parent.extraLoadListenerProvider);
        loadSets.add(this.parent.loadListenersProvider);
        loadSets.add(this.parent.extraLoadListenersProvider);
        loadBindings.add(interstitialProvider);
        loadBindings.add(rewardedProvider);
        loadBindings.add(appOpenProvider);
        loadBindings.add(searchProvider);
        loadSets.add(adSetProvider);
        adSetAllProvider = new SetFactory<>(loadBindings, loadSets);
        SingleArgFactory loadEmitterFactory = new SingleArgFactory(adSetAllProvider, 18);
        // Holds the LoadEmitter that getSignals returns; tokenFactory and the aggregate also
        // consume it, so it must precede both.
        signalsProvider = (Object) loadEmitterFactory instanceof DoubleCheck ? (Provider<LoadEmitter>) (Provider) loadEmitterFactory : new DoubleCheck<>(loadEmitterFactory);
        Provider<ScheduledExecutorService> tokenScheduler = this.parent.root.scheduledExecutorProvider;
        // The token depends on the load emitter, ad config, the scheduled executor and
        // executorFactory.
        Provider tokenFactory = new QuadFactory(signalsProvider, adConfigProvider, tokenScheduler, executorFactory, 4);
        tokenProvider = !(tokenFactory instanceof DoubleCheck) ? new DoubleCheck<>(tokenFactory) : tokenFactory;
        // Binds moduleHolder with the scoped token; the result is a set provider, so it joins
        // impressionSets.
        tokenSetProvider = (Provider<Set<ListenerBinding<ImpressionListener>>>) (Provider) new HolderBindingFactory(moduleHolder, tokenProvider, 1);
        Provider<Context> networkContext = this.parent.contextProvider;
        Provider<UserInfo> userInfo = this.parent.userInfoProvider;
        // Unwrapped; combines moduleHolder with parent context and user info, then feeds
        // webStateFactory.
        networkProvider = new NetworkInfoFactory(moduleHolder, networkContext, userInfo);
        adViewProvider = new AdViewFactory(moduleHolder);
        Provider<Context> webStateContext = this.parent.contextProvider;
        Provider<WebViewCache> webViewCache = this.parent.root.webViewCacheProvider;
        Provider<com.google.android.gms.internal.ads.SdkState> sdkState = this.parent.sdkStateProvider;
        // The web state combines network info, context, web view cache, ad view and SDK state;
        // createRuntimeHost reads it for the token registry.
        Provider webStateFactory = new QuintFactory(networkProvider, webStateContext, webViewCache, adViewProvider, sdkState, 4);
        webProvider = !(webStateFactory instanceof DoubleCheck) ? new DoubleCheck<>(webStateFactory) : webStateFactory;
        headerProvider = (Provider<ListenerBinding<ImpressionListener>>) (Provider) new HolderTripleFactory(moduleHolder, webProvider, executorFactory);
        // Five single bindings (two parent, impressionListener, bannerListener, headerProvider)
        // and three set providers (two parent, tokenSetProvider) make up the impression set.
        ArrayList impressionBindings = new ArrayList<>(5);
        ArrayList impressionSets = new ArrayList<>(3);
        impressionBindings.add(this.parent.impressionListenerProvider);
        impressionSets.add(this.parent.impressionListenersProvider);
        impressionSets.add(this.parent.extraImpressionListenersProvider);
        impressionBindings.add(this.parent.extraImpressionListenerProvider);
        impressionBindings.add(impressionListener);
        impressionBindings.add(bannerListener);
        impressionSets.add(tokenSetProvider);
        impressionBindings.add(headerProvider);
        headerSetProvider = new SetFactory<>(impressionBindings, impressionSets);
        SingleArgFactory impressionEmitterFactory = new SingleArgFactory(headerSetProvider, 20);
        // Holds the ImpressionEmitter returned by getRequests; ownerProvider,
        // bridgeTargetProvider, the log host and the aggregate also consume it.
        requestProvider = (Object) impressionEmitterFactory instanceof DoubleCheck ? (Provider<ImpressionEmitter>) (Provider) impressionEmitterFactory : new DoubleCheck<>(impressionEmitterFactory);
        Provider openWebFactory = new binding.TripleFactory(webViewProvider, executorFactory, clientProvider, 15);
        rewardProvider = !(openWebFactory instanceof DoubleCheck) ? new DoubleCheck<>(openWebFactory) : openWebFactory;
        Provider<Executor> openExecutor = this.parent.root.executorProvider;
        Provider openTickFactory = new LinkedPairFactory(clockProvider, openExecutor, 4);
        videoProvider = !(openTickFactory instanceof DoubleCheck) ? new DoubleCheck<>(openTickFactory) : openTickFactory;
        videoLayoutProvider = (Provider<ListenerBinding<OpenListener>>) (Provider) new PairFactory(layoutProvider, executorFactory, 4);
        // The open set draws on five single bindings (two parent, reward, video, videoLayout) and
        // two parent set providers.
        ArrayList openBindings = new ArrayList<>(5);
        ArrayList openSets = new ArrayList<>(2);
        openBindings.add(this.parent.openListenerProvider);
        openBindings.add(this.parent.extraOpenListenerProvider);
        openSets.add(this.parent.openListenersProvider);
        openSets.add(this.parent.extraOpenListenersProvider);
        openBindings.add(rewardProvider);
        openBindings.add(videoProvider);
        openBindings.add(videoLayoutProvider);
        videoSetProvider = new SetFactory<>(openBindings, openSets);
        Provider openEmitterFactory = new SingleArgFactory(videoSetProvider, 17);
        // Holds the OpenEmitter returned by getAppInfo and passed first to both the log host and
        // the aggregate.
        this.appInfoProvider = !(openEmitterFactory instanceof DoubleCheck) ? new DoubleCheck<>(openEmitterFactory) : openEmitterFactory;
        Provider<ReportConfig> trackingConfig = this.parent.root.reportConfigProvider;
        Provider trackingFactory = new PairFactory(adConfigProvider, trackingConfig, 10);
        urlProvider = !(trackingFactory instanceof DoubleCheck) ? new DoubleCheck<>(trackingFactory) : trackingFactory;
        // Wraps urlProvider with executorFactory; the only own binding in the tracking set besides
        // the parent set.
        urlRequestProvider = (Provider<ListenerBinding<TrackingListener>>) (Provider) new LinkedPairFactory(urlProvider, executorFactory, 2);
        ArrayList trackingBindings = new ArrayList<>(1);
        ArrayList trackingSets = new ArrayList<>(1);
        trackingSets.add(this.parent.trackingListenersProvider);
        trackingBindings.add(urlRequestProvider);
        urlSetProvider = new SetFactory<>(trackingBindings, trackingSets);
        // Uses EmitterFactory, not SingleArgFactory, to turn the tracking set into its emitter.
        Provider trackingEmitterFactory = new EmitterFactory(urlSetProvider, 0);
        configurationProvider = !(trackingEmitterFactory instanceof DoubleCheck) ? new DoubleCheck<>(trackingEmitterFactory) : trackingEmitterFactory;
        // Shares lazyCache and prefsProvider with adRequestFactory but is a different factory
        // class, so it yields a separate close-listener binding.
        CacheBindingFactory viewabilityFactory = new CacheBindingFactory(this.lazyCache, prefsProvider, 1);
        viewabilityProvider = (Object) viewabilityFactory instanceof DoubleCheck ? (Provider<ListenerBinding<CloseListener>>) (Provider) viewabilityFactory : new DoubleCheck<>(viewabilityFactory);
        measurementProvider = (Provider<ListenerBinding<CloseListener>>) (Provider) new BindingPairFactory(layoutProvider, executorFactory, 3);
        Provider<Context> userContext = this.parent.contextProvider;
        Provider<DeviceInfo> userDeviceInfo = this.parent.root.deviceInfoProvider;
        Provider<com.google.android.gms.internal.ads.SdkState> userSdkState = this.parent.sdkStateProvider;
        // The user state combines context, event context, ad config, device info and SDK state;
        // deviceProvider and cookieManagerProvider build on it.
        QuintFactory userFactory = new QuintFactory(userContext, this.eventProvider, adConfigProvider, userDeviceInfo, userSdkState, 3);
        this.userProvider = (Object) userFactory instanceof DoubleCheck ? (Provider<UserState>) (Provider) userFactory : new DoubleCheck<>(userFactory);
        this.deviceProvider = new HolderBindingFactory(moduleHolder, this.userProvider, 0);
        Provider<Context> locationContext = this.parent.baseContextProvider;
        Provider<DeviceInfo> locationDeviceInfo = this.parent.root.deviceInfoProvider;
        Provider<UserInfo> locationUserInfo = this.parent.userInfoProvider;
        // Aliases for deviceProvider and userProvider, used in closeBindings and
        // cookieManagerProvider below.
        Provider<ListenerBinding<CloseListener>> deviceListener = this.deviceProvider;
        Provider<UserState> userState = this.userProvider;
        // Unwrapped ContextualFactory keyed by moduleHolder; mediatorFactory uses the same class
        // keyed by buffer instead.
        this.locationProvider = new ContextualFactory(moduleHolder, locationContext, locationDeviceInfo, adConfigProvider, locationUserInfo);
        // Eight single bindings (four from parent, then viewability, measurement, device,
        // location) and three parent set providers form the close set, eleven providers in all.
        ArrayList closeBindings = new ArrayList<>(8);
        ArrayList closeSets = new ArrayList<>(3);
        closeBindings.add(this.parent.closeListenerProvider);
        closeBindings.add(this.parent.extraCloseListenerProvider);
        closeBindings.add(this.parent.auxCloseListenerProvider);
        closeSets.add(this.parent.closeListenersProvider);
        closeSets.add(this.parent.extraCloseListenersProvider);
        closeSets.add(this.parent.auxCloseListenersProvider);
        closeBindings.add(this.parent.lateCloseListenerProvider);
        closeBindings.add(viewabilityProvider);
        closeBindings.add(measurementProvider);
        closeBindings.add(deviceListener);
        closeBindings.add(this.locationProvider);
        locationSetProvider = new SetFactory<>(closeBindings, closeSets);
        Provider closeEmitterFactory = new SingleArgFactory(locationSetProvider, 21);
        deviceSignalProvider = !(closeEmitterFactory instanceof DoubleCheck) ? new DoubleCheck<>(closeEmitterFactory) : closeEmitterFactory;
        // Owner state is derived from the impression emitter; cookieProvider then pairs it with
        // lazyCache, and createRuntimeHost reads it.
        Provider ownerFactory = new SingleArgFactory(requestProvider, 15);
        ownerProvider = !(ownerFactory instanceof DoubleCheck) ? new DoubleCheck<>(ownerFactory) : ownerFactory;
        cookieProvider = new CacheBindingFactory(this.lazyCache, ownerProvider, 0);
        Provider<Executor> cookieExecutor = this.parent.root.executorProvider;
        Provider cookieStoreFactory = new BindingPairFactory(clockProvider, cookieExecutor, 5);
        this.cookieStoreProvider = !(cookieStoreFactory instanceof DoubleCheck) ? new DoubleCheck<>(cookieStoreFactory) : cookieStoreFactory;
        Provider cookieSetFactory = new binding.TripleFactory(this.loaderProvider, executorFactory, this.jsonProvider, 8);
        this.cookieSetProvider = !(cookieSetFactory instanceof DoubleCheck) ? new DoubleCheck<>(cookieSetFactory) : cookieSetFactory;
        this.cookieManagerProvider = (Provider<ListenerBinding<shared.EventListener>>) (Provider) new HolderListenerFactory(moduleHolder, userState, 1);
        // Three single bindings (cookie, cookieStore, cookieManager) and two set providers
        // (parent, cookieSetProvider) form the event set.
        ArrayList eventBindings = new ArrayList<>(3);
        ArrayList eventSets = new ArrayList<>(2);
        eventSets.add(this.parent.eventListenersProvider);
        eventBindings.add(cookieProvider);
        eventBindings.add(this.cookieStoreProvider);
        eventSets.add(this.cookieSetProvider);
        eventBindings.add(this.cookieManagerProvider);
        cookieSetAllProvider = new SetFactory<>(eventBindings, eventSets);
        Provider eventEmitterFactory = new SingleArgFactory(cookieSetAllProvider, 24);
        adIdProvider = !(eventEmitterFactory instanceof DoubleCheck) ? new DoubleCheck<>(eventEmitterFactory) : eventEmitterFactory;
        // No own bindings; the playback set comes only from the parent's callbacks set.
        List playbackBindings = Collections.emptyList();
        ArrayList playbackSets = new ArrayList<>(1);
        playbackSets.add(this.parent.playbackCallbacksProvider);
        observerSetProvider = new SetFactory<>(playbackBindings, playbackSets);
        Provider playbackEmitterFactory = new PlaybackEmitterFactory(observerSetProvider);
        eventBusProvider = !(playbackEmitterFactory instanceof DoubleCheck) ? new DoubleCheck<>(playbackEmitterFactory) : playbackEmitterFactory;
        Provider notifyFactory = new binding.TripleFactory(webViewProvider, executorFactory, clientProvider, 14);
        notifierProvider = !(notifyFactory instanceof DoubleCheck) ? new DoubleCheck<>(notifyFactory) : notifyFactory;
        // Pairs moduleHolder with tokenProvider and is passed as a set contribution, beside the
        // single notifier binding.
        notifierSetProvider = new HolderSetFactory(moduleHolder, tokenProvider, 0);
        ArrayList notifyBindings = new ArrayList<>(1);
        ArrayList notifySets = new ArrayList<>(1);
        notifyBindings.add(notifierProvider);
        notifySets.add(notifierSetProvider);
        notifierSetAllProvider = new SetFactory<>(notifyBindings, notifySets);
        Provider notifyEmitterFactory = new SingleArgFactory(notifierSetAllProvider, 26);
        sinkProvider = !(notifyEmitterFactory instanceof DoubleCheck) ? new DoubleCheck<>(notifyEmitterFactory) : notifyEmitterFactory;
        Provider<Executor> schedulerExecutor = this.parent.root.executorProvider;
        Provider schedulerTickFactory = new BindingPairFactory(clockProvider, schedulerExecutor, 4);
        reporterProvider = !(schedulerTickFactory instanceof DoubleCheck) ? new DoubleCheck<>(schedulerTickFactory) : schedulerTickFactory;
        // Layout-based scheduler binding; together with reporterProvider and reporterSetProvider
        // it fills the scheduler set.
        reporterRemoteProvider = (Provider<ListenerBinding<SchedulerListener>>) (Provider) new LinkedPairFactory(layoutProvider, executorFactory, 3);
        reporterSetProvider = new HolderListenerFactory(moduleHolder, tokenProvider, 0);
        ArrayList schedulerBindings = new ArrayList<>(2);
        ArrayList schedulerSets = new ArrayList<>(2);
        schedulerSets.add(this.parent.schedulerListenersProvider);
        schedulerBindings.add(reporterProvider);
        schedulerBindings.add(reporterRemoteProvider);
        schedulerSets.add(reporterSetProvider);
        reporterSetAllProvider = new SetFactory<>(schedulerBindings, schedulerSets);
        // Unwrapped scheduler emitter; jobEmitterFactory takes it as its first input.
        schedulerProvider = new SchedulerEmitterFactory(reporterSetAllProvider);
        Provider jobFactory = new binding.TripleFactory(webViewProvider, executorFactory, clientProvider, 13);
        jobProvider = !(jobFactory instanceof DoubleCheck) ? new DoubleCheck<>(jobFactory) : jobFactory;
        ArrayList jobBindings = new ArrayList<>(1);
        // The job set has one own binding, jobProvider, and no set contributions.
        List jobSets = Collections.emptyList();
        jobBindings.add(jobProvider);
        jobSetProvider = new SetFactory<>(jobBindings, jobSets);
        Provider<ScheduledExecutorService> jobScheduler = this.parent.root.scheduledExecutorProvider;
        ExecutorFactory jobExecutorFactory;
        // jobExecutorFactory and sharedExecutorFactory both point at the same executorFactory
        // instance.
        ExecutorFactory sharedExecutorFactory = jobExecutorFactory = executorFactory;
        // Combines the scheduler emitter, job set, executor factory and scheduled executor; the
        // result is read by createRuntimeHost, createSignals and the aggregate.
        Provider jobEmitterFactory = new QuadFactory(schedulerProvider, jobSetProvider, jobExecutorFactory, jobScheduler, 5);
        dispatchProvider = !(jobEmitterFactory instanceof DoubleCheck) ? new DoubleCheck<>(jobEmitterFactory) : jobEmitterFactory;
        // The upload listener is built from the scoped ClickEmitter, so stateProvider must already
        // be assigned.
        Provider uploadFactory = new EmitterFactory(stateProvider, 4);
        uploadProvider = !(uploadFactory instanceof DoubleCheck) ? new DoubleCheck<>(uploadFactory) : uploadFactory;
        // Factory over uploadProvider, cast to a set type so it can be the upload set's only
        // contribution.
        uploadSetProvider = (Provider<Set<ListenerBinding<UploadListener>>>) (Provider) new EmitterFactory(uploadProvider, 2);
        List uploadBindings = Collections.emptyList();
        ArrayList uploadSets = new ArrayList<>(1);
        uploadSets.add(uploadSetProvider);
        uploadSetAllProvider = new SetFactory<>(uploadBindings, uploadSets);
        Provider uploadEmitterFactory = new UploadEmitterFactory(uploadSetAllProvider, 1);
        flagProvider = !(uploadEmitterFactory instanceof DoubleCheck) ? new DoubleCheck<>(uploadEmitterFactory) : uploadEmitterFactory;
        // Bridge state combines the event emitter and the upload emitter; getSessionInfo returns
        // it.
        Provider bridgeFactory = new PairFactory(adIdProvider, flagProvider, 11);
        bridgeProvider = !(bridgeFactory instanceof DoubleCheck) ? new DoubleCheck<>(bridgeFactory) : bridgeFactory;
        // Combines the impression emitter with ad config; bridgeSetProvider then binds it with
        // moduleHolder.
        Provider bridgeTargetFactory = new LinkedPairFactory(requestProvider, adConfigProvider, 10);
        bridgeTargetProvider = !(bridgeTargetFactory instanceof DoubleCheck) ? new DoubleCheck<>(bridgeTargetFactory) : bridgeTargetFactory;
        bridgeSetProvider = (Provider<ListenerBinding<ExportListener>>) (Provider) new HolderSetFactory(moduleHolder, bridgeTargetProvider, 1);
        ArrayList exportBindings = new ArrayList<>(1);
        List exportSets = Collections.emptyList();
        exportBindings.add(bridgeSetProvider);
        handlerRegistryProvider = new SetFactory<>(exportBindings, exportSets);
        EmitterFactory exportEmitterFactory = new EmitterFactory(handlerRegistryProvider, 1);
        exporterSetProvider = (Object) exportEmitterFactory instanceof DoubleCheck ? (Provider<ExportEmitter>) (Provider) exportEmitterFactory : new DoubleCheck<>(exportEmitterFactory);
        // Same loader, executor and json inputs as listenersProvider, with a different trailing
        // int; its result is a set of message listeners.
        Provider messageFactory = new binding.TripleFactory(this.loaderProvider, sharedExecutorFactory, this.jsonProvider, 7);
        exporterSetAllProvider = !(messageFactory instanceof DoubleCheck) ? new DoubleCheck<>(messageFactory) : messageFactory;
        List messageBindings = Collections.emptyList();
        ArrayList messageSets = new ArrayList<>(2);
        messageSets.add(this.parent.messageListenersProvider);
        messageSets.add(exporterSetAllProvider);
        // Built from two set providers and no single bindings: the parent message set and
        // exporterSetAllProvider.
        exporterProvider = new SetFactory<>(messageBindings, messageSets);
        Provider<Context> messageContext = this.parent.baseContextProvider;
        binding.TripleFactory messageEmitterFactory = new binding.TripleFactory(messageContext, exporterProvider, adConfigProvider, 19);
        messengerProvider = (Object) messageEmitterFactory instanceof DoubleCheck ? (Provider<MessageEmitter>) (Provider) messageEmitterFactory : new DoubleCheck<>(messageEmitterFactory);
        Provider<Context> mediatorContext = this.parent.baseContextProvider;
        Provider<DeviceInfo> mediatorDeviceInfo = this.parent.root.deviceInfoProvider;
        Provider<ResourceBundle> resourceBundle = this.parent.root.resourceBundleProvider;
        // Same factory class as locationProvider, but keyed by buffer and fed a resource bundle
        // instead of user info.
        ContextualFactory mediatorFactory = new ContextualFactory(buffer, mediatorContext, mediatorDeviceInfo, adConfigProvider, resourceBundle);
        mediatorProvider = (Object) mediatorFactory instanceof DoubleCheck ? (Provider<Mediator>) (Provider) mediatorFactory : new DoubleCheck<>(mediatorFactory);
        Provider<Context> formatContext = this.parent.baseContextProvider;
        // Format helper from counter, base context and the scoped mediator.
        HolderTripleFactory formatFactory = new HolderTripleFactory(counter, formatContext, mediatorProvider);
        formatProvider = (Object) formatFactory instanceof DoubleCheck ? (Provider<format.FormatHelper>) (Provider) formatFactory : new DoubleCheck<>(formatFactory);
        Provider<Executor> reportingExecutor = this.parent.root.executorProvider;
        // Binds moduleHolder with the root executor; it is the single own binding in the reporting
        // set.
        formatSetProvider = (Provider<ListenerBinding<ReportingListener>>) (Provider) new HolderListenerFactory(moduleHolder, reportingExecutor, 2);
        ArrayList reportingBindings = new ArrayList<>(1);
        ArrayList reportingSets = new ArrayList<>(1);
        reportingSets.add(this.parent.reportingListenersProvider);
        reportingBindings.add(formatSetProvider);
        formatterProvider = new SetFactory<>(reportingBindings, reportingSets);
        SingleArgFactory reportingEmitterFactory = new SingleArgFactory(formatterProvider, 25);
        reportProvider = (Object) reportingEmitterFactory instanceof DoubleCheck ? (Provider<ReportingEmitter>) (Provider) reportingEmitterFactory : new DoubleCheck<>(reportingEmitterFactory);
        Provider<RenderState> renderState = this.parent.renderStateProvider;
        Provider<ChannelConfig> channelConfig = this.parent.channelConfigProvider;
        Provider<Executor> logExecutor = this.parent.root.executorProvider;
        Provider<AdCache> logAdCache = this.parent.root.adCacheProvider;
        Provider<ReportClient> logReportClient = this.parent.root.reportClientProvider;
        Provider<ReportConfig> logReportConfig = this.parent.root.reportConfigProvider;
        Provider<ThreadQueue> logThreadQueue = this.parent.root.threadQueueProvider;
        Provider<FlowControl> logFlowControl = this.parent.root.flowControlProvider;
        // Takes sixteen providers, among them five emitters, the loader, formatter and mediator,
        // so it can only be built after all of them.
        Provider logHostFactory = new LogHostFactory(this.appInfoProvider, requestProvider, renderState, adIdProvider, channelConfig, logExecutor, messengerProvider, this.loaderProvider, formatProvider, mediatorProvider, logAdCache, reportProvider, logReportClient, logReportConfig, logThreadQueue, logFlowControl, 1);
        loggerProvider = !(logHostFactory instanceof DoubleCheck) ? new DoubleCheck<>(logHostFactory) : logHostFactory;
        Provider<ChannelConfig> aggregateChannelConfig = this.parent.channelConfigProvider;
        // The same ten providers, in the same order, feed the DirectAggregate in createSignals.
        Provider aggregateFactory = new AggregateFactory(this.appInfoProvider, signalsProvider, requestProvider, deviceSignalProvider, dispatchProvider, aggregateChannelConfig, eventBusProvider, adIdProvider, exporterSetProvider, sinkProvider, 1);
        aggregateProvider = !(aggregateFactory instanceof DoubleCheck) ? new DoubleCheck<>(aggregateFactory) : aggregateFactory;
    }

    @Override
    public final AdHost createRuntimeHost() {
        // Settings and config are read straight from module fields, not through settingsProvider
        // or adConfigProvider; a null field throws NullPointerException with the given message.
        AdSettings settings = (AdSettings) module.settings;
        Objects.requireNonNull(settings, "Cannot return null from a non-@Nullable @Provides method");
        AdConfig config = (AdConfig) module.config;
        Objects.requireNonNull(config, "Cannot return null from a non-@Nullable @Provides method");
        // Both emitters come from scoped providers also used elsewhere in the graph.
        ClickEmitter clickEmitter = stateProvider.get();
        CloseEmitter closeEmitter = deviceSignalProvider.get();
        // Taken from the parent's shared module without a null check.
        AdRenderer renderer = parent.sharedModule.renderer;
        // Config is read and null-checked again here for the request info, and a third time for
        // hostConfig.
        AdConfig requestConfig = (AdConfig) module.config;
        Objects.requireNonNull(requestConfig, "Cannot return null from a non-@Nullable @Provides method");
        String requestId = module.getRequestId();
        Timestamp timestamp = parent.timestampProvider.get();
        AdTiming timing = module.getTiming();
        // Request info bundles config, request id, the parent's timestamp and the module's timing.
        AdRequestInfo requestInfo = new AdRequestInfo(requestConfig, requestId, timestamp, timing);
        TickSource tickSource = clockProvider.get();
        int listenerSetMarker = ListenerSet.initMarker;
        // The listener set holds the shared module's default listeners plus the viewability
        // tracker bound to the background executor; 2 is the size passed to the builder.
        ListenerSetBuilder listenerBuilder = new ListenerSetBuilder<>(2);
        listenerBuilder.addAll(parent.sharedModule.defaultListeners);
        ViewabilityTracker tracker = parent.viewabilityTrackerProvider.get();
        AdExecutor backgroundExecutor = AdExecutors.background;
        // Background executor is null-checked before it is bound to the tracker.
        Objects.requireNonNull(backgroundExecutor, "Cannot return null from a non-@Nullable @Provides method");
        listenerBuilder.add(new ListenerBinding<>(tracker, backgroundExecutor));
        ListenerSet listeners = listenerBuilder.build();
        ListenerRegistry listenerRegistry = new ListenerRegistry(listeners);
        // Gathers settings, config, both emitters, renderer, request info, tick source and
        // listener registry into one request context.
        AdRequestContext requestContext = new AdRequestContext(settings, config, clickEmitter, closeEmitter, renderer, requestInfo, tickSource, listenerRegistry);
        Context context = parent.baseContextProvider.get();
        BaseModuleHolder baseHolder = this.moduleHolder;
        // eventContext is cast without a null check, while holderState on the next lines is
        // checked.
        EventContext eventContext = (EventContext) baseHolder.eventContext;
        HolderState holderState = (HolderState) baseHolder.holderState;
        Objects.requireNonNull(holderState, "Cannot return null from a non-@Nullable @Provides method");
        // The token listener set gets two entries, the token and the web state, each bound to the
        // direct executor.
        ListenerSetBuilder tokenBuilder = new ListenerSetBuilder<>(2);
        ModuleHolder tokenHolder = this.moduleHolder;
        Token token = tokenProvider.get();
        // Throws NullPointerException if moduleHolder is null.
        Objects.requireNonNull(tokenHolder);
        AdExecutor directExecutor = AdExecutors.direct;
        // The token binding is wrapped in a one-element immutable set, then added in bulk before
        // the web state binding.
        Set set = Collections.singleton(new ListenerBinding<>(token, directExecutor));
        Objects.requireNonNull(set, "Cannot return null from a non-@Nullable @Provides method");
        tokenBuilder.addAll(set);
        WebState webState = webProvider.get();
        tokenBuilder.add(new ListenerBinding<>(webState, directExecutor));
        ListenerSet tokenListeners = tokenBuilder.build();
        TokenRegistry tokenRegistry = new TokenRegistry(tokenListeners);
        // Job emitter, render state and owner state are fetched here, after the token registry is
        // built.
        JobEmitter jobEmitter = dispatchProvider.get();
        RenderState renderState = parent.renderStateProvider.get();
        OwnerState ownerState = ownerProvider.get();
        AdConfig hostConfig = (AdConfig) module.config;
        Objects.requireNonNull(hostConfig, "Cannot return null from a non-@Nullable @Provides method");
        // The logger comes from the root component through the parent.
        AdLogger logger = parent.root.adLoggerProvider.get();
        // Constructs a new AdHost on every call from the values gathered above.
        return new AdHost(requestContext, context, eventContext, holderState, tokenRegistry, jobEmitter, renderState, ownerState, hostConfig, logger);
    }

    @Override
    public final DirectAggregate createSignals() {
        // Builds a new DirectAggregate on every call, from the current get() of the same ten
        // providers AggregateFactory receives, in the same order; getLogger instead returns
        // aggregateProvider's result.
        return new DirectAggregate(appInfoProvider.get(), signalsProvider.get(), requestProvider.get(), deviceSignalProvider.get(), dispatchProvider.get(), parent.channelConfigProvider.get(), eventBusProvider.get(), adIdProvider.get(), exporterSetProvider.get(), sinkProvider.get());
    }

    @Override
    public final ClickEmitter getState() {
        // Returns the ClickEmitter held by stateProvider.
        return stateProvider.get();
    }

    @Override
    public final ImpressionEmitter getRequests() {
        // Returns the ImpressionEmitter built from the merged impression set.
        return requestProvider.get();
    }

    @Override
    public final OpenEmitter getAppInfo() {
        // Returns the OpenEmitter built from the merged open set.
        return appInfoProvider.get();
    }

    @Override
    public final LoadEmitter getSignals() {
        // Returns the LoadEmitter built from the nine-provider load set.
        return signalsProvider.get();
    }

    @Override
    public final EventEmitter getAdId() {
        // Returns the EventEmitter built from the merged event set.
        return adIdProvider.get();
    }

    @Override
    public final BridgeState getSessionInfo() {
        // Returns the BridgeState built from the event emitter and the upload emitter.
        return bridgeProvider.get();
    }

    @Override
    public final ExportEmitter getHandlers() {
        // Returns the ExportEmitter built over handlerRegistryProvider.
        return exporterSetProvider.get();
    }

    @Override
    public final LogHost getReport() {
        // Returns the LogHost from loggerProvider.
        return loggerProvider.get();
    }

    @Override
    public final AdAggregate getLogger() {
        // Returns the AdAggregate from aggregateProvider.
        return aggregateProvider.get();
    }
}
