/*
 * Builds one dependency graph from an app module, a data module and a presenter module, and hands
 * out the objects it produces. The constructor creates a long chain of ValueSource objects in
 * which each new source takes earlier ones as inputs, so a source must always come after
 * everything it consumes. Most finished sources are wrapped in SingleProvider, and for each kind
 * of binding a MultiProvider merges single binding sources with binding sets from the app module;
 * mapped or factory sources then turn those merged sets into hubs and handlers. The create and get
 * methods call get() on these sources later, while createViewComponent and buildPresenterDeps
 * assemble the engine and decoder hub directly from module values.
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

import app.base.ScopeRegistry;
import app.common.Lifecycle;
import app.core.LazyCache;
import app.core.Listener;
import app.extra.Monitor;
import app.internal.Environment;
import app.shared.ContextProvider;
import app.shared.Mapping;
import app.support.Renderer;
import app.util.Registry;

/**
 * Every field is public and final and is set once: eventSet at its declaration, all the others in
 * the constructor. Nothing here is reassigned after construction, so the graph is fixed once the
 * constructor returns.
 */
public final class ComponentGraph extends BaseComponent {
    /**
     * Supplies app-wide sources such as contextProvider, appContextProvider and the binding sets,
     * plus its services bundle (executor, event log, sampler, request queue and others), which the
     * constructor and all the create methods read again and again.
     */
    public final AppModule appComponent;
    /**
     * Shared cache handed to three sources: the CombinedProvider behind bannerBindingProvider and
     * the LazyBinders behind contextDecoderProvider and recyclerListenerProvider. All three
     * therefore work against the same LazyCache instance.
     */
    public final LazyCache eventSet = new LazyCache(4);
    /**
     * Passed to the presenter-side sources (token, view, layout, config, the binders) and also
     * read directly in createViewComponent and buildPresenterDeps for its layout, view, token and
     * config values and for createDecoderHub.
     */
    public final PresenterModule presenterModule;
    /**
     * Feeds the DataBridge, SessionSource, TrackerSource and NameSource built in the constructor,
     * and is read directly in createViewComponent and buildPresenterDeps for session,
     * configuration, name and tracker.
     */
    public final DataModule dataModule;
    /**
     * Registry created with argument 9; its only use in this class is as the first argument of the
     * ExtensionBinder behind rendererProvider.
     */
    public final Registry idHolder;
    /**
     * Its only use in this class is as the first argument of the ContextBinder behind
     * deviceStateProvider.
     */
    public final ScopeRegistry scopeRegistry;
    /**
     * DataBridge over the data module and left unwrapped. It is the most widely shared input in
     * the graph: json, mediator, stored values, controller, storage, cache, theme, router, bidder,
     * navigation, payload, engine, extension hub and device state sources all take it.
     */
    public final ValueSource<Configuration> configProvider;
    /**
     * Raw ValueSource built from the app context, configProvider and the environment. It feeds
     * both the banner binding and the context decoder.
     */
    public final ValueSource contextProvider;
    public final ValueSource<Binding<Banner>> bannerBindingProvider;
    public final ValueSource<SettingsState> authProvider;
    public final ValueSource<JSONObject> jsonProvider;
    public final ValueSource<Mediator> mediatorProvider;
    public final ValueSource<Requester> requesterProvider;
    public final ValueSource<Loader> loaderProvider;
    public final ValueSource<ConfigLoader> requestProvider;
    /**
     * A whole set source rather than a single binding, so it goes into the set list of the banner
     * MultiProvider, not the binding list.
     */
    public final ValueSource<Set<Binding<Banner>>> requestBannerSetProvider;
    public final ValueSource<Token> tokenProvider;
    public final ValueSource<EventCollector> eventCollectorProvider;
    public final ValueSource<Binding<Banner>> scopedBannerProvider;
    public final ValueSource<Set<Binding<Banner>>> bannerSetProvider;
    public final ValueSource<BannerState> bannerStateProvider;
    public final ValueSource<StateStore> stateStoreProvider;
    public final ValueSource<Binding<Item>> stateItemProvider;
    public final ValueSource<Session> sessionProvider;
    public final ValueSource<Tracker> trackerProvider;
    public final ValueSource<StoredValues> storedValuesProvider;
    public final ValueSource<View> viewProvider;
    public final ValueSource<Controller> controllerProvider;
    public final ValueSource<Binding<Item>> controllerItemProvider;
    public final ValueSource<Set<Binding<Item>>> itemSetProvider;
    public final ValueSource<ItemHandler> itemHandlerProvider;
    public final ValueSource<Storage> storageProvider;
    public final ValueSource<Cache> cacheProvider;
    public final ValueSource<Binding<Hook>> storageHookProvider;
    public final ValueSource<Binding<Hook>> stateHookProvider;
    public final ValueSource<Binding<Hook>> controllerHookProvider;
    public final ValueSource<Set<Binding<Hook>>> hookSetProvider;
    public final ValueSource<HookHandler> hookHandlerProvider;
    public final ValueSource<Theme> themeProvider;
    public final ValueSource<Binding<Interceptor>> themeInterceptorProvider;
    public final ValueSource<Binding<Interceptor>> storageInterceptorProvider;
    public final ValueSource<Binding<Interceptor>> stateInterceptorProvider;
    public final ValueSource<Binding<RouteHandler>> stateRouteHandlerProvider;
    public final ValueSource<Set<Binding<RouteHandler>>> routeHandlerSetProvider;
    public final ValueSource<Router> routerProvider;
    public final ValueSource<Binding<Interceptor>> routerInterceptorProvider;
    public final ValueSource<Binding<Interceptor>> controllerInterceptorProvider;
    public final ValueSource<Set<Binding<Interceptor>>> requestInterceptorSetProvider;
    /**
     * Merged result of all interceptor contributions; requestInterceptorSetProvider is one of the
     * sets folded into it.
     */
    public final ValueSource<Set<Binding<Interceptor>>> interceptorSetProvider;
    public final ValueSource<GroupHolder> groupHolderProvider;
    public final ValueSource<Bidder> bidderProvider;
    public final ValueSource<Binding<Bidder>> bidderBindingProvider;
    public final ValueSource<Set<Binding<Bidder>>> bidderSetProvider;
    public final ValueSource<Storages> storagesProvider;
    public final ValueSource<Binding<Job>> stateJobProvider;
    public final ValueSource<Binding<Job>> routerJobProvider;
    public final ValueSource<Set<Binding<Job>>> jobSetProvider;
    public final ValueSource<Policy> policyProvider;
    public final ValueSource<Navigation> navigationProvider;
    public final ValueSource<Binding<Decoder>> contextDecoderProvider;
    public final ValueSource<Recycler> recyclerProvider;
    public final ValueSource<Binding<Listener>> recyclerListenerProvider;
    public final ValueSource<Binding<Listener>> stateListenerProvider;
    public final ValueSource<Set<Binding<Listener>>> listenerSetProvider;
    public final ValueSource<ListenerHub> listenerHubProvider;
    public final ValueSource<Set<Binding<Lifecycle.Observer>>> observerSetProvider;
    public final ValueSource<ObserverHub> observerHubProvider;
    public final ValueSource<Binding<Validator>> validatorBindingProvider;
    public final ValueSource<Set<Binding<Validator>>> validatorSetProvider;
    public final ValueSource<ValidatorGroup> validatorGroupProvider;
    public final ValueSource<Binding<Signal>> stateSignalProvider;
    public final ValueSource<Binding<Signal>> controllerSignalProvider;
    public final ValueSource<Set<Binding<Signal>>> signalSetProvider;
    public final ValueSource<SignalHub> signalHubProvider;
    public final ValueSource<Binding<Reporter>> reporterBindingProvider;
    public final ValueSource<Set<Binding<Reporter>>> reporterSetProvider;
    public final ValueSource<ReportHub> reportHubProvider;
    /**
     * A set of decoder bindings derived from navigationProvider, so it joins the decoder
     * MultiProvider's set list.
     */
    public final ValueSource<Set<Binding<Decoder>>> navigationDecoderSetProvider;
    public final ValueSource<Binding<Decoder>> themeDecoderProvider;
    public final ValueSource<Binding<Decoder>> deviceDecoderProvider;
    public final ValueSource<Binding<Decoder>> controllerDecoderProvider;
    public final ValueSource<Set<Binding<Decoder>>> decoderSetProvider;
    public final ValueSource<DecoderHub> decoderHubProvider;
    public final ValueSource<String> nameProvider;
    public final ValueSource<Payload> payloadProvider;
    public final ValueSource<Set<Binding<Phrase>>> phraseSetProvider;
    public final ValueSource<PhraseHub> phraseHubProvider;
    public final ValueSource<Engine> engineProvider;
    public final ValueSource<Layout> layoutProvider;
    public final ValueSource<Config> presenterConfigProvider;
    /**
     * Deferred so that ComponentFactory can receive it before its delegate exists; the delegate is
     * attached only after viewComponentProvider is built.
     */
    public final ValueSource<Repository> repositoryProvider;
    /**
     * Raw ValueSource from ComponentFactory. ComponentBinder turns it into viewComponentProvider,
     * which is itself an input of the repository delegate.
     */
    public final ValueSource untypedProvider;
    public final ValueSource<ViewComponent> viewComponentProvider;
    public final ValueSource<Set<Binding<Extension>>> navigationExtensionSetProvider;
    public final ValueSource<Region> regionProvider;
    public final ValueSource<RegionState> regionStateProvider;
    public final ValueSource<Binding<Extension>> regionExtensionProvider;
    public final ValueSource<Set<Binding<Extension>>> requestExtensionProvider;
    public final ValueSource<Set<Binding<Extension>>> extensionSetProvider;
    public final ValueSource<ExtensionHub> extensionHubProvider;
    public final ValueSource<DeviceState> deviceStateProvider;
    public final ValueSource<Renderer> rendererProvider;
    public final ValueSource<Binding<Watcher>> watcherBindingProvider;
    public final ValueSource<Set<Binding<Watcher>>> watcherSetProvider;
    public final ValueSource<WatcherHub> watcherHubProvider;
    /**
     * The last source built. It draws on the hook and item handlers, listener, extension and
     * watcher hubs, requestProvider, renderer, device state and many app services, so every one of
     * those must already be assigned.
     */
    public final ValueSource<Pipeline> pipelineProvider;

    /**
     * The three modules are stored before any source is built, because later steps read them
     * through both the parameters and the fields. After that each step creates a source,
     * optionally wraps it, and assigns it. Any reordering must keep every source after all of its
     * inputs; the single cycle is broken through repositoryProvider.
     */
    public ComponentGraph(AppModule appComponent, DataModule dataComponent, PresenterModule presenterComponent) {
        super();
        this.appComponent = appComponent;
        // Local SetModule created with argument 8; its only consumer is the CombinedProvider
        // behind scopedBannerProvider.
        SetModule setModule = new SetModule(8);
        this.presenterModule = presenterComponent;
        this.dataModule = dataComponent;
        this.idHolder = new Registry(9);
        scopeRegistry = new ScopeRegistry(8);
        // Built first because nearly every later source takes configProvider as an input.
        configProvider = new DataBridge(dataComponent);
        ValueSource<Context> appContext = appComponent.contextProvider;
        ValueSource<Environment> environment = appComponent.services.environmentProvider;
        // The ContextProvider class is reused throughout with different inputs and trailing int
        // arguments to produce unrelated outputs: context, loader, request banners, storage hook,
        // interceptors, navigation, validator, reporter, request extensions and extension hub.
        ValueSource contextSource = new ContextProvider(appContext, configProvider, environment, 18);
        Object unset = SingleProvider.UNSET;
        // Each source is wrapped once so that a single instance is shared.
        contextProvider = !(contextSource instanceof SingleProvider) ? new SingleProvider<>(contextSource) : contextSource;
        // Uses the same eventSet and the already wrapped contextProvider that the context decoder
        // source uses later, so both banner and decoder sources share those two objects.
        ValueSource bannerSource = new CombinedProvider(this.eventSet, contextProvider);
        bannerBindingProvider = !(bannerSource instanceof SingleProvider) ? new SingleProvider<>(bannerSource) : bannerSource;
        ValueSource<SettingsSource> settingsSource = appComponent.services.settingsSourceProvider;
        MappedProvider authSource = new MappedProvider(settingsSource, 11);
        // Testing through Object keeps the instanceof check legal even though the declared type is
        // the concrete MappedProvider. The double cast through raw ValueSource only matters in the
        // branch where the source already is a SingleProvider; otherwise a new SingleProvider
        // wraps it.
        this.authProvider = (Object) authSource instanceof SingleProvider ? (ValueSource<SettingsState>) (ValueSource) authSource : new SingleProvider<>(authSource);
        // JSON view of the configuration; it feeds the mediator here and, later, the request
        // banner, request interceptor and request extension sources.
        ValueSource jsonSource = new MappedProvider(configProvider, 12);
        this.jsonProvider = !(jsonSource instanceof SingleProvider) ? new SingleProvider<>(jsonSource) : jsonSource;
        ValueSource<DeviceInfo> deviceInfo = appComponent.services.deviceInfoProvider;
        Mapping identity = Defaults.identity;
        // Combines configuration, device info, the JSON view and the identity Mapping;
        // mediatorProvider then feeds both the requester and the loader.
        ValueSource mediatorSource = new ParamProvider(configProvider, deviceInfo, this.jsonProvider, identity, 0);
        mediatorProvider = !(mediatorSource instanceof SingleProvider) ? new SingleProvider<>(mediatorSource) : mediatorSource;
        ValueSource<Context> appContext1 = appComponent.appContextProvider;
        // Uses appComponent.appContextProvider, a different source from the
        // appComponent.contextProvider used at the top of the constructor.
        ExecutorProvider requesterSource = new ExecutorProvider(appContext1, mediatorProvider, 3);
        requesterProvider = (Object) requesterSource instanceof SingleProvider ? (ValueSource<Requester>) (ValueSource) requesterSource : new SingleProvider<>(requesterSource);
        DefaultMapper defaultMapper = Mappers.DEFAULT;
        // Depends on mediatorProvider and authProvider, so both must be wrapped and assigned
        // before this point.
        ContextProvider loaderSource = new ContextProvider(mediatorProvider, this.authProvider, defaultMapper, 4);
        loaderProvider = (Object) loaderSource instanceof SingleProvider ? (ValueSource<Loader>) (ValueSource) loaderSource : new SingleProvider<>(loaderSource);
        ServiceModule services = appComponent.services;
        ValueSource<Executor> executor = services.executorProvider;
        ValueSource<Monitor> monitor = services.monitorProvider;
        // The ConfigLoader source needs auth, requester, executor, loader and monitor. This fixes
        // the order config → json → mediator → requester and loader → requestProvider.
        // requestProvider in turn feeds the request banner, interceptor and extension sets and the
        // pipeline.
        ValueSource configLoaderSource = new SessionProvider(this.authProvider, requesterProvider, executor, loaderProvider, monitor, 1);
        this.requestProvider = !(configLoaderSource instanceof SingleProvider) ? new SingleProvider<>(configLoaderSource) : configLoaderSource;
        DefaultAdapter defaultAdapter = Adapters.DEFAULT;
        ValueSource requestBannerSource = new ContextProvider(this.requestProvider, defaultAdapter, this.jsonProvider, 6);
        this.requestBannerSetProvider = !(requestBannerSource instanceof SingleProvider) ? new SingleProvider<>(requestBannerSource) : requestBannerSource;
        // Token and event collector sources are left unwrapped. The event collector is a
        // ScopedProvider over the token source and is combined with setModule to form
        // scopedBannerProvider.
        this.tokenProvider = new PresenterSource(presenterComponent);
        eventCollectorProvider = new ScopedProvider(this.tokenProvider);
        this.scopedBannerProvider = (ValueSource<Binding<Banner>>) (ValueSource) new CombinedProvider(setModule, eventCollectorProvider);
        int defaultSize = MultiProvider.DEFAULT_SIZE;
        // MultiProvider takes a list of single binding sources and a list of set sources. Here the
        // bindings are [bannerBindingProvider, scopedBannerProvider] and the sets are
        // [firstBannerBindings, secondBannerBindings, requestBannerSetProvider]. The initial
        // capacities 2 and 3 match those counts exactly, a pattern every merged set below follows.
        ArrayList bannerBindings = new ArrayList<>(2);
        ArrayList bannerSets = new ArrayList<>(3);
        bannerSets.add(appComponent.firstBannerBindings);
        bannerSets.add(appComponent.secondBannerBindings);
        bannerBindings.add(bannerBindingProvider);
        bannerSets.add(this.requestBannerSetProvider);
        bannerBindings.add(this.scopedBannerProvider);
        bannerSetProvider = new MultiProvider<>(bannerBindings, bannerSets);
        // Turns the merged banner set into the BannerState. The same wrapped source backs
        // engineProvider, getSettings and the bannerState read in createViewComponent.
        ValueSource bannerStateSource = new MappedProvider(bannerSetProvider, 19);
        bannerStateProvider = !(bannerStateSource instanceof SingleProvider) ? new SingleProvider<>(bannerStateSource) : bannerStateSource;
        // One wrapped state store source serves every state-based contribution: items, hooks,
        // interceptors, route handlers, jobs, listeners and signals. Some reach it through the
        // aliases stateStore and sharedStateStore, which hold this same object.
        ValueSource stateStoreSource = StateStores.INSTANCE;
        this.stateStoreProvider = !(stateStoreSource instanceof SingleProvider) ? new SingleProvider<>(stateStoreSource) : stateStoreSource;
        ValueSource<Executor> executor1 = appComponent.services.executorProvider;
        ValueSource stateItemSource = new ExecutorProvider(this.stateStoreProvider, executor1, 6);
        stateItemProvider = !(stateItemSource instanceof SingleProvider) ? new SingleProvider<>(stateItemSource) : stateItemSource;
        // Session and tracker come straight from the data module without wrapping. The session
        // feeds controller, storage, cache and engine; the tracker feeds stored values and
        // payload.
        sessionProvider = new SessionSource(dataComponent);
        trackerProvider = new TrackerSource(dataComponent);
        ServiceModule services1 = appComponent.services;
        ValueSource<EventLog> eventLog = services1.eventLogProvider;
        ValueSource<Sampler> sampler = services1.samplerProvider;
        // Alias kept for the theme source further down.
        ValueSource<Token> token = this.tokenProvider;
        // Stored values combine event log, sampler, configuration and tracker, and are then passed
        // to the controller's JsonLoader.
        ValueSource storedValuesSource = new ParamProvider(eventLog, sampler, configProvider, trackerProvider, 28);
        this.storedValuesProvider = !(storedValuesSource instanceof SingleProvider) ? new SingleProvider<>(storedValuesSource) : storedValuesSource;
        viewProvider = new ViewProvider(presenterComponent);
        ValueSource<Context> appContext2 = appComponent.appContextProvider;
        ServiceModule services2 = appComponent.services;
        ValueSource<Executor> executor2 = services2.executorProvider;
        ValueSource<ScheduledExecutorService> scheduledExecutor = services2.scheduledExecutorProvider;
        // json, configLoader and stateStore are captured here but are not arguments of the
        // JsonLoader below. json and configLoader are used for the request interceptor set, and
        // stateStore becomes sharedStateStore.
        ValueSource<JSONObject> json = this.jsonProvider;
        ValueSource<Profile> profile = appComponent.profileProvider;
        ValueSource<ConfigLoader> configLoader = this.requestProvider;
        ValueSource<TaskQueue> taskQueue = services2.taskQueueProvider;
        ValueSource<Options> options = appComponent.optionsProvider;
        ValueSource<Dispatcher> dispatcher = services2.dispatcherProvider;
        ValueSource<StateStore> stateStore = this.stateStoreProvider;
        // The controller source takes twelve inputs: app context, the default adapter, both
        // executors, session, config, profile, stored values, view, task queue, options and
        // dispatcher. All of them must exist before this line.
        ValueSource controllerSource = new JsonLoader(appContext2, defaultAdapter, executor2, scheduledExecutor, sessionProvider, configProvider, profile, this.storedValuesProvider, viewProvider, taskQueue, options, dispatcher, 0);
        // The wrapped controller feeds item, hook, interceptor, signal and decoder contributions,
        // and buildPresenterDeps also reads it directly.
        controllerProvider = !(controllerSource instanceof SingleProvider) ? new SingleProvider<>(controllerSource) : controllerSource;
        controllerItemProvider = (ValueSource<Binding<Item>>) (ValueSource) new BindingProvider(controllerProvider, defaultAdapter, 2);
        // Items merge three single bindings (the app item binding, state item, controller item)
        // with two app sets, matching capacities 3 and 2.
        ArrayList itemBindings = new ArrayList<>(3);
        ArrayList itemSets = new ArrayList<>(2);
        itemBindings.add(appComponent.itemBinding);
        itemSets.add(appComponent.firstItemBindings);
        itemSets.add(appComponent.secondItemBindings);
        itemBindings.add(stateItemProvider);
        itemBindings.add(controllerItemProvider);
        itemSetProvider = new MultiProvider<>(itemBindings, itemSets);
        // The item handler is reused by the recycler source, createMainComponent,
        // createSecondaryComponent and the pipeline.
        ValueSource itemHandlerSource = new MappedProvider(itemSetProvider, 20);
        itemHandlerProvider = !(itemHandlerSource instanceof SingleProvider) ? new SingleProvider<>(itemHandlerSource) : itemHandlerSource;
        ValueSource<Context> appContext3 = appComponent.appContextProvider;
        ServiceModule services3 = appComponent.services;
        ValueSource<Uploader> uploader = services3.uploaderProvider;
        ValueSource<RequestQueue> requestQueue = services3.requestQueueProvider;
        ValueSource<EventLog> eventLog1 = services3.eventLogProvider;
        // Storage and cache both take the app context, uploader, session, configuration and event
        // log. Cache additionally takes connection info and the label, while storage takes the
        // request queue.
        ValueSource storageSource = new StorageFactory(appContext3, uploader, requestQueue, sessionProvider, configProvider, eventLog1, 0);
        storageProvider = !(storageSource instanceof SingleProvider) ? new SingleProvider<>(storageSource) : storageSource;
        ValueSource<Context> appContext4 = appComponent.appContextProvider;
        ServiceModule services4 = appComponent.services;
        ValueSource<Uploader> uploader1 = services4.uploaderProvider;
        ValueSource<EventLog> eventLog2 = services4.eventLogProvider;
        ValueSource<ConnectionInfo> connectionInfo = services4.connectionInfoProvider;
        ValueSource<String> label = appComponent.labelProvider;
        CacheFactory cacheFactory;
        ValueSource cacheSource = cacheFactory = new CacheFactory(appContext4, uploader1, sessionProvider, configProvider, eventLog2, connectionInfo, label, 2);
        cacheProvider = !(cacheSource instanceof SingleProvider) ? new SingleProvider<>(cacheSource) : cacheSource;
        // storageProvider, the default adapter and cacheProvider together feed four separate
        // ContextProvider sources that differ only in their trailing int: storage hook 15, storage
        // interceptor 16, validator 14 and reporter 13.
        ValueSource storageHookSource = new ContextProvider(storageProvider, defaultAdapter, cacheProvider, 15);
        storageHookProvider = !(storageHookSource instanceof SingleProvider) ? new SingleProvider<>(storageHookSource) : storageHookSource;
        ValueSource<Executor> executor3 = appComponent.services.executorProvider;
        ValueSource<StateStore> sharedStateStore;
        // The inline assignment makes sharedStateStore the same object as stateStore, and
        // therefore as stateStoreProvider. Later state-based sources use this alias.
        ValueSource stateHookSource = new TaskProvider(sharedStateStore = stateStore, executor3, 4);
        stateHookProvider = !(stateHookSource instanceof SingleProvider) ? new SingleProvider<>(stateHookSource) : stateHookSource;
        controllerHookProvider = (ValueSource<Binding<Hook>>) (ValueSource) new ExecutorProvider(controllerProvider, defaultAdapter, 4);
        // Hooks merge five single bindings (two app hook bindings, storage, state, controller)
        // with two app sets.
        ArrayList hookBindings = new ArrayList<>(5);
        ArrayList hookSets = new ArrayList<>(2);
        hookBindings.add(appComponent.firstHookBinding);
        hookBindings.add(appComponent.secondHookBinding);
        hookSets.add(appComponent.firstHookBindings);
        hookSets.add(appComponent.secondHookBindings);
        hookBindings.add(storageHookProvider);
        hookBindings.add(stateHookProvider);
        hookBindings.add(controllerHookProvider);
        hookSetProvider = new MultiProvider<>(hookBindings, hookSets);
        // The hook handler is one of the inputs of both main component types and of the pipeline.
        ValueSource hookHandlerSource = new MappedProvider(hookSetProvider, 17);
        hookHandlerProvider = !(hookHandlerSource instanceof SingleProvider) ? new SingleProvider<>(hookHandlerSource) : hookHandlerSource;
        ValueSource<Context> appContext5 = appComponent.appContextProvider;
        ValueSource<DeviceInfo> deviceInfo1 = appComponent.services.deviceInfoProvider;
        // ParamProvider is reused with different inputs and trailing ints for the mediator, stored
        // values, theme, report hub and repository delegate. Here it combines app context, token,
        // configuration and device info.
        ValueSource themeSource = new ParamProvider(appContext5, token, configProvider, deviceInfo1, 3);
        themeProvider = !(themeSource instanceof SingleProvider) ? new SingleProvider<>(themeSource) : themeSource;
        // The theme interceptor binding comes from the presenter module together with
        // themeProvider and is left unwrapped.
        themeInterceptorProvider = new PresenterBinder(presenterComponent, themeProvider, 0);
        ValueSource storageInterceptorSource = new ContextProvider(storageProvider, defaultAdapter, cacheProvider, 16);
        storageInterceptorProvider = !(storageInterceptorSource instanceof SingleProvider) ? new SingleProvider<>(storageInterceptorSource) : storageInterceptorSource;
        ValueSource<Executor> executor4 = appComponent.services.executorProvider;
        ValueSource stateInterceptorSource = new TaskProvider(sharedStateStore, executor4, 5);
        stateInterceptorProvider = !(stateInterceptorSource instanceof SingleProvider) ? new SingleProvider<>(stateInterceptorSource) : stateInterceptorSource;
        ValueSource<Executor> executor5 = this.appComponent.services.executorProvider;
        ValueSource routeHandlerSource = new ExecutorProvider(sharedStateStore, executor5, 8);
        stateRouteHandlerProvider = !(routeHandlerSource instanceof SingleProvider) ? new SingleProvider<>(routeHandlerSource) : routeHandlerSource;
        // Route handlers merge one state binding with the app's route handler set.
        ArrayList routeHandlerBindings = new ArrayList<>(1);
        ValueSource<Theme> theme = themeProvider;
        ArrayList routeHandlerSets = new ArrayList<>(1);
        routeHandlerSets.add(this.appComponent.routeHandlerBindings);
        routeHandlerBindings.add(stateRouteHandlerProvider);
        routeHandlerSetProvider = new MultiProvider<>(routeHandlerBindings, routeHandlerSets);
        // The router source consumes the merged route handler set and the configuration. Its
        // wrapped result then feeds the router interceptor and router job bindings.
        ValueSource routerSource = new ExecutorProvider(routeHandlerSetProvider, configProvider, 9);
        routerProvider = !(routerSource instanceof SingleProvider) ? new SingleProvider<>(routerSource) : routerSource;
        routerInterceptorProvider = new BindingProvider(routerProvider, defaultAdapter, 0);
        controllerInterceptorProvider = (ValueSource<Binding<Interceptor>>) (ValueSource) new ExecutorProvider(controllerProvider, defaultAdapter, 5);
        ValueSource<Controller> controller = controllerProvider;
        // Takes the same requestProvider and jsonProvider inputs as the request banner and request
        // extension sources, with trailing ints 6 and 7 there and 5 here.
        ValueSource requestInterceptorSource = new ContextProvider(configLoader, defaultAdapter, json, 5);
        requestInterceptorSetProvider = !(requestInterceptorSource instanceof SingleProvider) ? new SingleProvider<>(requestInterceptorSource) : requestInterceptorSource;
        // Interceptors merge seven single bindings (two from the app module plus theme, storage,
        // state, router, controller) with three sets (two from the app module plus the request
        // interceptor set).
        ArrayList interceptorBindings = new ArrayList<>(7);
        ArrayList interceptorSets = new ArrayList<>(3);
        interceptorBindings.add(this.appComponent.firstInterceptorBinding);
        interceptorBindings.add(this.appComponent.secondInterceptorBinding);
        interceptorSets.add(this.appComponent.firstInterceptorBindings);
        interceptorSets.add(this.appComponent.secondInterceptorBindings);
        interceptorBindings.add(themeInterceptorProvider);
        interceptorBindings.add(storageInterceptorProvider);
        interceptorBindings.add(stateInterceptorProvider);
        interceptorBindings.add(routerInterceptorProvider);
        interceptorBindings.add(controllerInterceptorProvider);
        interceptorSets.add(requestInterceptorSetProvider);
        interceptorSetProvider = new MultiProvider<>(interceptorBindings, interceptorSets);
        // The group holder is built from the merged interceptors and reused by navigation, both
        // main component types and getGroupHolder.
        ValueSource groupHolderSource = new MappedProvider(interceptorSetProvider, 18);
        groupHolderProvider = !(groupHolderSource instanceof SingleProvider) ? new SingleProvider<>(groupHolderSource) : groupHolderSource;
        ValueSource<Sampler> sampler1 = this.appComponent.services.samplerProvider;
        // Bidder from configuration and sampler. Its binding, plus the app bidder set, forms the
        // bidder set, from which the storages source is built.
        ValueSource bidderSource = new ExecutorProvider(configProvider, sampler1, 10);
        bidderProvider = !(bidderSource instanceof SingleProvider) ? new SingleProvider<>(bidderSource) : bidderSource;
        bidderBindingProvider = (ValueSource<Binding<Bidder>>) (ValueSource) new TaskProvider(bidderProvider, defaultAdapter, 2);
        ArrayList bidderBindings = new ArrayList<>(1);
        ArrayList bidderSets = new ArrayList<>(1);
        bidderSets.add(this.appComponent.bidderBindings);
        bidderBindings.add(bidderBindingProvider);
        bidderSetProvider = new MultiProvider<>(bidderBindings, bidderSets);
        // Storages are read in createViewComponent and are an input of ComponentFactory.
        ValueSource storagesSource = new StoragesFactory(bidderSetProvider, 0);
        storagesProvider = !(storagesSource instanceof SingleProvider) ? new SingleProvider<>(storagesSource) : storagesSource;
        ValueSource<Executor> executor6 = this.appComponent.services.executorProvider;
        // Jobs merge the state and router job bindings with the app job set into a source that
        // yields the Policy.
        ValueSource stateJobSource = new ExecutorProvider(sharedStateStore, executor6, 7);
        stateJobProvider = !(stateJobSource instanceof SingleProvider) ? new SingleProvider<>(stateJobSource) : stateJobSource;
        routerJobProvider = (ValueSource<Binding<Job>>) (ValueSource) new TaskProvider(routerProvider, defaultAdapter, 1);
        ArrayList jobBindings = new ArrayList<>(2);
        ArrayList jobSets = new ArrayList<>(1);
        jobSets.add(this.appComponent.jobBindings);
        jobBindings.add(stateJobProvider);
        jobBindings.add(routerJobProvider);
        jobSetProvider = new MultiProvider<>(jobBindings, jobSets);
        ValueSource policySource = new MappedProvider(jobSetProvider, 23);
        policyProvider = !(policySource instanceof SingleProvider) ? new SingleProvider<>(policySource) : policySource;
        // Navigation needs configuration, the group holder and the policy, so the interceptor and
        // job sets must be complete before this. Its result feeds the navigation decoder set, the
        // navigation extension set and buildPresenterDeps.
        ValueSource navigationSource = new ContextProvider(configProvider, groupHolderProvider, policyProvider, 11);
        navigationProvider = !(navigationSource instanceof SingleProvider) ? new SingleProvider<>(navigationSource) : navigationSource;
        // Second consumer of eventSet and contextProvider after the banner source.
        LazyBinder contextDecoderSource = new LazyBinder(this.eventSet, contextProvider, 1);
        contextDecoderProvider = (Object) contextDecoderSource instanceof SingleProvider ? (ValueSource<Binding<Decoder>>) (ValueSource) contextDecoderSource : new SingleProvider<>(contextDecoderSource);
        // The recycler derives from the item handler. Its listener binding reuses eventSet through
        // a LazyBinder, this time with argument 0.
        ValueSource recyclerSource = new MappedProvider(itemHandlerProvider, 15);
        recyclerProvider = !(recyclerSource instanceof SingleProvider) ? new SingleProvider<>(recyclerSource) : recyclerSource;
        this.recyclerListenerProvider = new LazyBinder(this.eventSet, recyclerProvider, 0);
        ValueSource<Executor> executor7 = this.appComponent.services.executorProvider;
        ValueSource stateListenerSource = new BindingProvider(sharedStateStore, executor7, 5);
        this.stateListenerProvider = !(stateListenerSource instanceof SingleProvider) ? new SingleProvider<>(stateListenerSource) : stateListenerSource;
        ArrayList listenerBindings = new ArrayList<>(2);
        ArrayList listenerSets = new ArrayList<>(1);
        listenerSets.add(this.appComponent.listenerBindings);
        listenerBindings.add(this.recyclerListenerProvider);
        listenerBindings.add(this.stateListenerProvider);
        listenerSetProvider = new MultiProvider<>(listenerBindings, listenerSets);
        // Listeners merge the recycler and state listener bindings with the app listener set. The
        // resulting hub is passed to both main component types and to the pipeline.
        ValueSource listenerHubSource = new MappedProvider(listenerSetProvider, 24);
        listenerHubProvider = !(listenerHubSource instanceof SingleProvider) ? new SingleProvider<>(listenerHubSource) : listenerHubSource;
        // Observers have no single bindings, so an empty list is passed and only the app observer
        // set contributes.
        List observerBindings = Collections.emptyList();
        ArrayList observerSets = new ArrayList<>(1);
        observerSets.add(this.appComponent.observerBindings);
        observerSetProvider = new MultiProvider<>(observerBindings, observerSets);
        ValueSource observerHubSource = new ObserverHubFactory(observerSetProvider);
        observerHubProvider = !(observerHubSource instanceof SingleProvider) ? new SingleProvider<>(observerHubSource) : observerHubSource;
        // Validators and reporters each have exactly one binding and an empty set list, which is
        // the reverse of the observer case.
        ValueSource validatorSource = new ContextProvider(storageProvider, defaultAdapter, cacheProvider, 14);
        this.validatorBindingProvider = !(validatorSource instanceof SingleProvider) ? new SingleProvider<>(validatorSource) : validatorSource;
        ArrayList validatorBindings = new ArrayList<>(1);
        List validatorSets = Collections.emptyList();
        validatorBindings.add(this.validatorBindingProvider);
        this.validatorSetProvider = new MultiProvider<>(validatorBindings, validatorSets);
        ValueSource validatorGroupSource = new MappedProvider(this.validatorSetProvider, 26);
        this.validatorGroupProvider = !(validatorGroupSource instanceof SingleProvider) ? new SingleProvider<>(validatorGroupSource) : validatorGroupSource;
        ValueSource<Executor> executor8 = this.appComponent.services.executorProvider;
        // Uses stateStoreProvider directly rather than the sharedStateStore alias; the object is
        // the same.
        ValueSource stateSignalSource = new BindingProvider(this.stateStoreProvider, executor8, 4);
        stateSignalProvider = !(stateSignalSource instanceof SingleProvider) ? new SingleProvider<>(stateSignalSource) : stateSignalSource;
        controllerSignalProvider = (ValueSource<Binding<Signal>>) (ValueSource) new TaskProvider(controller, defaultAdapter, 3);
        ArrayList signalBindings = new ArrayList<>(2);
        ArrayList signalSets = new ArrayList<>(1);
        signalSets.add(this.appComponent.signalBindings);
        signalBindings.add(stateSignalProvider);
        signalBindings.add(controllerSignalProvider);
        signalSetProvider = new MultiProvider<>(signalBindings, signalSets);
        // The signal hub is left unwrapped and is consumed by the report hub below, together with
        // the reporter set, the default adapter and the scheduled executor.
        signalHubProvider = new SignalHubFactory(signalSetProvider);
        ValueSource reporterSource = new ContextProvider(storageProvider, defaultAdapter, cacheProvider, 13);
        reporterBindingProvider = !(reporterSource instanceof SingleProvider) ? new SingleProvider<>(reporterSource) : reporterSource;
        ArrayList reporterBindings = new ArrayList<>(1);
        List reporterSets = Collections.emptyList();
        reporterBindings.add(reporterBindingProvider);
        reporterSetProvider = new MultiProvider<>(reporterBindings, reporterSets);
        ValueSource<ScheduledExecutorService> scheduledExecutor1 = this.appComponent.services.scheduledExecutorProvider;
        ValueSource reportHubSource = new ParamProvider(signalHubProvider, reporterSetProvider, defaultAdapter, scheduledExecutor1, 5);
        reportHubProvider = !(reportHubSource instanceof SingleProvider) ? new SingleProvider<>(reportHubSource) : reportHubSource;
        // NavigationBinder is used twice over the same navigationProvider: argument 0 gives the
        // decoder set here, and argument 1 gives the extension set later.
        navigationDecoderSetProvider = new NavigationBinder(presenterComponent, navigationProvider, 0);
        themeDecoderProvider = (ValueSource<Binding<Decoder>>) (ValueSource) new DecoderBinder(presenterComponent, theme, 1);
        ValueSource<Context> context = this.appComponent.contextProvider;
        ValueSource<DeviceInfo> deviceInfo2 = this.appComponent.services.deviceInfoProvider;
        ValueSource<RuntimeInfo> runtimeInfo = this.appComponent.runtimeInfoProvider;
        // ContextBinder is also used later with scopeRegistry for device state. This instance is
        // built from the presenter module plus context, device info, configuration and runtime
        // info.
        deviceDecoderProvider = new ContextBinder(presenterComponent, context, deviceInfo2, configProvider, runtimeInfo);
        controllerDecoderProvider = (ValueSource<Binding<Decoder>>) (ValueSource) new BindingProvider(controllerProvider, defaultAdapter, 3);
        // Decoders merge eight single bindings (four from the app module plus theme, device,
        // context, controller) with four sets (three from the app module plus navigation),
        // matching the capacities 8 and 4.
        ArrayList decoderBindings = new ArrayList<>(8);
        ArrayList decoderSets = new ArrayList<>(4);
        decoderBindings.add(this.appComponent.firstDecoderBinding);
        decoderBindings.add(this.appComponent.secondDecoderBinding);
        decoderBindings.add(this.appComponent.thirdDecoderBinding);
        decoderSets.add(this.appComponent.firstDecoderBindings);
        decoderSets.add(this.appComponent.secondDecoderBindings);
        decoderSets.add(this.appComponent.thirdDecoderBindings);
        decoderBindings.add(this.appComponent.fourthDecoderBinding);
        decoderSets.add(navigationDecoderSetProvider);
        decoderBindings.add(themeDecoderProvider);
        decoderBindings.add(deviceDecoderProvider);
        decoderBindings.add(contextDecoderProvider);
        decoderBindings.add(controllerDecoderProvider);
        decoderSetProvider = new MultiProvider<>(decoderBindings, decoderSets);
        // DecoderBinder with argument 0 yields the hub; the same class with argument 1 produced
        // themeDecoderProvider above.
        decoderHubProvider = new DecoderBinder(presenterComponent, decoderSetProvider, 0);
        nameProvider = new NameSource(dataComponent);
        ValueSource<Counters> counters = this.appComponent.countersProvider;
        // Payload combines configuration, name, counters and tracker. createViewComponent builds
        // the same four-part Payload directly.
        payloadProvider = new PayloadFactory(configProvider, nameProvider, counters, trackerProvider);
        ArrayList phraseBindings = new ArrayList<>(1);
        ArrayList phraseSets = new ArrayList<>(1);
        phraseSets.add(this.appComponent.phraseBindings);
        phraseBindings.add(this.appComponent.phraseBinding);
        phraseSetProvider = new MultiProvider<>(phraseBindings, phraseSets);
        phraseHubProvider = new PhraseHubFactory(phraseSetProvider);
        ValueSource<Placement> placement = this.appComponent.placementProvider;
        // Engine takes session, configuration, banner state, decoder hub, placement, payload,
        // state store and phrase hub, in the same order that createViewComponent uses when it
        // constructs an Engine itself.
        engineProvider = new EngineFactory(sessionProvider, configProvider, bannerStateProvider, decoderHubProvider, placement, payloadProvider, this.stateStoreProvider, phraseHubProvider);
        layoutProvider = new LayoutSource(presenterComponent);
        presenterConfigProvider = new ConfigSource(presenterComponent);
        repositoryProvider = new DeferredProvider<>();
        ValueSource<Context> context1 = this.appComponent.contextProvider;
        ValueSource<Analytics> analytics = this.appComponent.analyticsProvider;
        ValueSource<Executor> executor9 = this.appComponent.services.executorProvider;
        // ComponentFactory receives repositoryProvider while that provider still has no delegate.
        untypedProvider = new ComponentFactory(engineProvider, context1, layoutProvider, viewProvider, this.tokenProvider, presenterConfigProvider, analytics, storagesProvider, repositoryProvider, executor9);
        viewComponentProvider = new ComponentBinder(presenterComponent, untypedProvider);
        ValueSource<Context> context2 = this.appComponent.contextProvider;
        ValueSource<AssetStore> assetStore = this.appComponent.assetStoreProvider;
        ValueSource<RuntimeInfo> runtimeInfo1 = this.appComponent.runtimeInfoProvider;
        // This closes the only cycle in the graph. The repository delegate needs
        // viewComponentProvider, which wraps untypedProvider, which already holds
        // repositoryProvider. The delegate can only be attached here, after viewComponentProvider
        // is assigned.
        DeferredProvider.setDelegate(repositoryProvider, new ParamProvider(context2, assetStore, runtimeInfo1, viewComponentProvider, 19));
        navigationExtensionSetProvider = (ValueSource<Set<Binding<Extension>>>) (ValueSource) new NavigationBinder(presenterComponent, navigationProvider, 1);
        ValueSource<Context> appContext6 = this.appComponent.appContextProvider;
        ValueSource<RuntimeInfo> runtimeInfo2 = this.appComponent.runtimeInfoProvider;
        // Region, region state and the region extension binding form a chain; the extension
        // binding is the single binding in the extension set.
        regionProvider = new RegionBinder(presenterComponent, appContext6, runtimeInfo2);
        ValueSource regionStateSource = new MappedProvider(regionProvider, 13);
        regionStateProvider = !(regionStateSource instanceof SingleProvider) ? new SingleProvider<>(regionStateSource) : regionStateSource;
        regionExtensionProvider = new ExtensionBinder(presenterComponent, regionStateProvider, defaultAdapter);
        ValueSource requestExtensionSource = new ContextProvider(this.requestProvider, defaultAdapter, this.jsonProvider, 7);
        requestExtensionProvider = !(requestExtensionSource instanceof SingleProvider) ? new SingleProvider<>(requestExtensionSource) : requestExtensionSource;
        ArrayList extensionBindings = new ArrayList<>(1);
        ArrayList extensionSets = new ArrayList<>(3);
        // Extensions merge one region binding with three sets: the app set, the navigation
        // extension set and the request extension set.
        extensionSets.add(this.appComponent.extensionBindings);
        extensionSets.add(navigationExtensionSetProvider);
        extensionBindings.add(regionExtensionProvider);
        extensionSets.add(requestExtensionProvider);
        extensionSetProvider = new MultiProvider<>(extensionBindings, extensionSets);
        ValueSource<Context> context3 = this.appComponent.contextProvider;
        // The extension hub combines context, the merged extension set and configuration, and
        // feeds the pipeline.
        ContextProvider extensionHubSource = new ContextProvider(context3, extensionSetProvider, configProvider, 19);
        extensionHubProvider = (Object) extensionHubSource instanceof SingleProvider ? (ValueSource<ExtensionHub>) (ValueSource) extensionHubSource : new SingleProvider<>(extensionHubSource);
        ValueSource<Context> context4 = this.appComponent.contextProvider;
        ValueSource<DeviceInfo> deviceInfo3 = this.appComponent.services.deviceInfoProvider;
        ValueSource<PowerInfo> powerInfo = this.appComponent.services.powerInfoProvider;
        // Device state combines scopeRegistry with context, device info, configuration and power
        // info. The renderer below then combines idHolder, context and this device state.
        ContextBinder deviceStateSource = new ContextBinder(scopeRegistry, context4, deviceInfo3, configProvider, powerInfo);
        deviceStateProvider = (Object) deviceStateSource instanceof SingleProvider ? (ValueSource<DeviceState>) (ValueSource) deviceStateSource : new SingleProvider<>(deviceStateSource);
        ValueSource<Context> context5 = this.appComponent.contextProvider;
        ExtensionBinder rendererSource = new ExtensionBinder(this.idHolder, context5, deviceStateProvider);
        rendererProvider = (Object) rendererSource instanceof SingleProvider ? (ValueSource<Renderer>) (ValueSource) rendererSource : new SingleProvider<>(rendererSource);
        ValueSource<WatchSource> watchSource = this.appComponent.watchSourceProvider;
        watcherBindingProvider = (ValueSource<Binding<Watcher>>) (ValueSource) new PresenterBinder(presenterComponent, watchSource, 1);
        ArrayList watcherBindings = new ArrayList<>(1);
        ArrayList watcherSets = new ArrayList<>(1);
        watcherSets.add(this.appComponent.watcherBindings);
        watcherBindings.add(watcherBindingProvider);
        watcherSetProvider = new MultiProvider<>(watcherBindings, watcherSets);
        // Watchers merge the presenter watcher binding with the app watcher set into the hub used
        // by the pipeline.
        ValueSource watcherHubSource = new MappedProvider(watcherSetProvider, 25);
        watcherHubProvider = !(watcherHubSource instanceof SingleProvider) ? new SingleProvider<>(watcherHubSource) : watcherHubSource;
        ValueSource<Ranking> ranking = this.appComponent.rankingProvider;
        ValueSource<Coordinator> coordinator = this.appComponent.coordinatorProvider;
        ValueSource<Executor> executor10 = this.appComponent.services.executorProvider;
        ValueSource<TaskQueue> taskQueue1 = this.appComponent.services.taskQueueProvider;
        ValueSource<EventLog> eventLog3 = this.appComponent.services.eventLogProvider;
        ValueSource<Sampler> sampler2 = this.appComponent.services.samplerProvider;
        ValueSource<RequestQueue> requestQueue1 = this.appComponent.services.requestQueueProvider;
        ValueSource<ConnectionInfo> connectionInfo1 = this.appComponent.services.connectionInfoProvider;
        // The pipeline takes sixteen sources, so every hub, handler and service it names must be
        // assigned above.
        ValueSource pipelineSource = new PipelineFactory(hookHandlerProvider, itemHandlerProvider, ranking, listenerHubProvider, coordinator, executor10, extensionHubProvider, this.requestProvider, rendererProvider, deviceStateProvider, taskQueue1, watcherHubProvider, eventLog3, sampler2, requestQueue1, connectionInfo1, 1);
        this.pipelineProvider = !(pipelineSource instanceof SingleProvider) ? new SingleProvider<>(pipelineSource) : pipelineSource;
    }

    @Override
    public final ConfigSnapshot createMainComponent() {
        // Each argument is fetched with get() at call time. The decoder hub comes from
        // buildPresenterDeps rather than from decoderHubProvider.
        return new ConfigSnapshot(hookHandlerProvider.get(), groupHolderProvider.get(), itemHandlerProvider.get(), buildPresenterDeps(), appComponent.coordinatorProvider.get(), listenerHubProvider.get(), observerHubProvider.get(), validatorGroupProvider.get(), reportHubProvider.get());
    }

    @Override
    public final FallbackConfig createSecondaryComponent() {
        // Uses exactly the same nine arguments as createMainComponent, in the same order; only the
        // returned type differs.
        return new FallbackConfig(hookHandlerProvider.get(), groupHolderProvider.get(), itemHandlerProvider.get(), buildPresenterDeps(), appComponent.coordinatorProvider.get(), listenerHubProvider.get(), observerHubProvider.get(), validatorGroupProvider.get(), reportHubProvider.get());
    }

    @Override
    public final ViewComponent createViewComponent() {
        // Builds the view component by hand from module values instead of through
        // viewComponentProvider. Each required value is checked with Objects.requireNonNull, so a
        // missing module value throws NullPointerException with the given message.
        Session session = (Session) dataModule.session;
        Objects.requireNonNull(session, "Cannot return null from a non-@Nullable @Provides method");
        Configuration configuration = (Configuration) dataModule.configuration;
        Objects.requireNonNull(configuration, "Cannot return null from a non-@Nullable @Provides method");
        BannerState bannerState = bannerStateProvider.get();
        DecoderHub decoderHub = buildPresenterDeps();
        // Placement comes from appComponent.defaults, not from the placementProvider used by
        // engineProvider.
        Placement placement = appComponent.defaults.placement;
        // Configuration is read a second time for the payload. It is the same module field that
        // was already read for the engine.
        Configuration payloadConfiguration = (Configuration) dataModule.configuration;
        Objects.requireNonNull(payloadConfiguration, "Cannot return null from a non-@Nullable @Provides method");
        String name = dataModule.getName();
        Counters counters = appComponent.countersProvider.get();
        Tracker tracker = dataModule.getTracker();
        // Mirrors the payload source: configuration, name, counters and tracker.
        Payload payload = new Payload(payloadConfiguration, name, counters, tracker);
        StateStore stateStore = stateStoreProvider.get();
        // The phrase set is built here from the app default engine bindings plus one binding of
        // the viewer with the default runner.
        FixedSetBuilder engineBindings = new FixedSetBuilder<>(2);
        engineBindings.addAll(appComponent.defaults.engineBindings);
        Viewer viewer = appComponent.viewerProvider.get();
        TaskRunner runner = Runners.DEFAULT;
        Objects.requireNonNull(runner, "Cannot return null from a non-@Nullable @Provides method");
        engineBindings.add(new Binding<>(viewer, runner));
        FixedSet bindings = engineBindings.build();
        PhraseHub phraseHub = new PhraseHub(bindings);
        // Same eight arguments, in the same order, as the EngineFactory in the constructor.
        Engine engine = new Engine(session, configuration, bannerState, decoderHub, placement, payload, stateStore, phraseHub);
        Context context = appComponent.contextProvider.get();
        Layout layout = (Layout) this.presenterModule.layout;
        Objects.requireNonNull(layout, "Cannot return null from a non-@Nullable @Provides method");
        View view = (View) this.presenterModule.view;
        Objects.requireNonNull(view, "Cannot return null from a non-@Nullable @Provides method");
        PresenterModule presenter = this.presenterModule;
        Token token = (Token) presenter.token;
        Config config = (Config) presenter.config;
        Objects.requireNonNull(config, "Cannot return null from a non-@Nullable @Provides method");
        Analytics analytics = (Analytics) appComponent.analyticsModule.analytics;
        Objects.requireNonNull(analytics, "Cannot return null from a non-@Nullable @Provides method");
        Storages storages = storagesProvider.get();
        // Passes a LazyValue built over repositoryProvider rather than a repository obtained
        // through get().
        LazyValue repository = SingleProvider.lazy(repositoryProvider);
        Executor executor = appComponent.services.executorProvider.get();
        // The executor is read from the services bundle at call time. The ViewBuilder is returned
        // as the ViewComponent.
        return new ViewBuilder(engine, context, layout, view, token, config, analytics, storages, repository, executor);
    }

    /**
     * Assembles the decoder set in a fixed order and hands it to the presenter module. The order
     * is: three app decoder bindings, the descriptor set, the app default decoder bindings, an
     * empty set, the fourth app binding, navigation, theme, a device decoder, the context decoder
     * and the controller. A new builder is created on every call.
     */
    public final DecoderHub buildPresenterDeps() {
        PresenterModule presenter = this.presenterModule;
        int defaultCapacity = FixedSet.DEFAULT_CAPACITY;
        // Builder capacity 12. It is filled with nine single additions plus whatever the
        // descriptor set and the default decoder bindings hold.
        FixedSetBuilder decoders = new FixedSetBuilder<>(12);
        decoders.add((Binding<Decoder>) appComponent.firstDecoderBinding.get());
        decoders.add((Binding<Decoder>) appComponent.secondDecoderBinding.get());
        decoders.add((Binding<Decoder>) appComponent.thirdDecoderBinding.get());
        Descriptor descriptor = appComponent.descriptorProvider.get();
        TaskRunner runner = Runners.DEFAULT;
        Objects.requireNonNull(runner, "Cannot return null from a non-@Nullable @Provides method");
        // Pairs the descriptor with the default runner, the same runner later used for the
        // controller binding.
        Set descriptorBindings = SetModule.bindingSetOf(descriptor, runner);
        Objects.requireNonNull(descriptorBindings, "Cannot return null from a non-@Nullable @Provides method");
        decoders.addAll(descriptorBindings);
        decoders.addAll(appComponent.defaults.decoderBindings);
        Set emptyBindings = Collections.emptySet();
        Objects.requireNonNull(emptyBindings, "Cannot return null from a non-@Nullable @Provides method");
        // Adding the empty set contributes zero entries.
        decoders.addAll(emptyBindings);
        decoders.add((Binding<Decoder>) appComponent.fourthDecoderBinding.get());
        Navigation navigation = navigationProvider.get();
        // Navigation is bound with the tertiary runner and the theme with the secondary runner.
        Set navigationBindings = Collections.singleton(new Binding<>(navigation, Runners.TERTIARY));
        Objects.requireNonNull(navigationBindings, "Cannot return null from a non-@Nullable @Provides method");
        decoders.addAll(navigationBindings);
        Theme theme = themeProvider.get();
        decoders.add(new Binding<>(theme, Runners.SECONDARY));
        Context context = appComponent.contextProvider.get();
        DeviceInfo deviceInfo = (DeviceInfo) appComponent.services.deviceModule.deviceInfo;
        Objects.requireNonNull(deviceInfo, "Cannot return null from a non-@Nullable @Provides method");
        Configuration configuration = (Configuration) dataModule.configuration;
        Objects.requireNonNull(configuration, "Cannot return null from a non-@Nullable @Provides method");
        // The device decoder is created here from context, device info, configuration and the
        // settings read by ConfigReader, rather than taken from deviceDecoderProvider.
        decoders.add(PresenterModule.createDeviceDecoder(context, deviceInfo, configuration, ConfigReader.read(appComponent.settings)));
        decoders.add((Binding<Decoder>) contextDecoderProvider.get());
        Controller controller = controllerProvider.get();
        decoders.add(new Binding<>(controller, runner));
        return presenter.createDecoderHub(decoders.build());
    }

    @Override
    public final BannerState getSettings() {
        // Returns the BannerState from the banner state source.
        return bannerStateProvider.get();
    }

    @Override
    public final GroupHolder getGroupHolder() {
        // Returns the same group holder that both main component types receive.
        return groupHolderProvider.get();
    }
}
