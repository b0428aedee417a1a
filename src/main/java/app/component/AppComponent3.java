/*
 * Builds the dependency graph for one component scope and serves values out of it. The constructor
 * builds InstanceProvider objects from the parent component, the root component reached through
 * it, and three modules. Most are wrapped in CachingProvider. SetProvider merges groups of single
 * bindings with binding collections, and a MappedProvider or similar wrapper turns each group into
 * one aggregate object. The constructor never calls get, so values are first requested by the four
 * overridden methods. Later providers take earlier fields as inputs, so assignment order matters.
 * The one cycle, around uiModelHolder, is closed with a ForwardingProvider whose delegate is set
 * last.
 */
package app.component;

import android.view.View;

import common.LazyCache;
import common.Resolver;
import events.EventPipeline;
import wiring.DelegatingProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public final class AppComponent3 extends BaseComponent {
    /**
     * Kept as a field, not just read in the constructor, because both snapshot methods read
     * parentComponent.sharedStateProvider each time they are called.
     */
    public final ParentComponent parentComponent;
    /**
     * A single LazyCache shared by clientBindingProvider, decoderProvider and resolverProvider, so
     * all three of those bindings are built over the same cache object.
     */
    public final LazyCache mapFactory = new LazyCache(4);
    public final InstanceProvider<Profile> dependencyProvider;
    public final InstanceProvider contextProvider;
    public final InstanceProvider<Binding<Banner>> clientBindingProvider;
    public final InstanceProvider<Set<Binding<Banner>>> clientSetProvider;
    public final InstanceProvider<BannerState> clientProvider;
    public final InstanceProvider<CookieStore> serviceConfigProvider;
    public final InstanceProvider<Binding<Request>> serviceProvider;
    public final InstanceProvider<Session> cacheProvider;
    public final InstanceProvider<Ad> cacheFactory;
    public final InstanceProvider<Tracker> routerProvider;
    public final InstanceProvider<View> dependencyProvider3;
    public final InstanceProvider<Renderer> requestProvider;
    public final InstanceProvider<Binding<Request>> requestDelegateProvider;
    public final InstanceProvider<Set<Binding<Request>>> requestDelegateSetProvider;
    public final InstanceProvider<BindingSet> sessionProvider;
    public final InstanceProvider<Storage> storeProvider;
    public final InstanceProvider<Cache> tokenProvider;
    public final InstanceProvider<Binding<Hook>> interceptorProvider;
    public final InstanceProvider<Binding<Hook>> interceptorAltProvider;
    public final InstanceProvider<Binding<Hook>> interceptorThirdProvider;
    public final InstanceProvider<Set<Binding<Hook>>> interceptorSetProvider;
    public final InstanceProvider<Cookies> pipelineProvider;
    public final InstanceProvider<Binding<Interceptor>> headerProvider;
    public final InstanceProvider<Binding<Interceptor>> bodyProvider;
    public final InstanceProvider<Binding<Handler2>> retryProvider;
    public final InstanceProvider<Feature> bannerProvider;
    public final InstanceProvider<Binding<Handler2>> bannerSetProvider;
    public final InstanceProvider<Set<Binding<Handler2>>> handlerSetProvider;
    public final InstanceProvider<Router> dispatchRouterProvider;
    public final InstanceProvider<Binding<Interceptor>> routerEntryProvider;
    public final InstanceProvider<Binding<Interceptor>> requestInterceptorProvider;
    public final InstanceProvider<Set<Binding<Interceptor>>> interceptorsSet;
    public final InstanceProvider<GroupHolder> groupHolderProvider;
    public final InstanceProvider<Bidder> bidderProvider;
    public final InstanceProvider<Binding<Bidder>> bidderBindingProvider;
    public final InstanceProvider<Set<Binding<Bidder>>> bidderSetProvider;
    public final InstanceProvider<Storages> storagesProvider;
    public final InstanceProvider<Binding<Decoder>> decoderProvider;
    public final InstanceProvider<Binding<Decoder>> decoderDelegateProvider;
    public final InstanceProvider<Set<Binding<Decoder>>> decoderSetProvider;
    public final InstanceProvider<Formatter> formatterProvider;
    public final InstanceProvider<Environment2> environmentProvider;
    public final InstanceProvider<Binding<Resolver>> resolverProvider;
    public final InstanceProvider<Binding<Resolver>> resolverProvider2;
    public final InstanceProvider<Set<Binding<Resolver>>> resolverSetProvider;
    public final InstanceProvider<Logging> loggingProvider;
    public final InstanceProvider<Metrics> metricsProvider;
    public final InstanceProvider<Gauge> gaugeProvider;
    public final InstanceProvider<Binding<EventPipeline.InterceptorEntry>> adapterProvider;
    public final InstanceProvider<Set<Binding<EventPipeline.InterceptorEntry>>> entrySetProvider;
    public final InstanceProvider<Preferences> preferencesProvider;
    public final InstanceProvider<Binding<Validator>> validatorProvider;
    public final InstanceProvider<Set<Binding<Validator>>> validatorSetProvider;
    public final InstanceProvider<Notifier> notifierHolder;
    public final InstanceProvider<Binding<Adapter>> cookieDelegateProvider;
    public final InstanceProvider<Binding<Adapter>> cookieProvider2;
    public final InstanceProvider<Set<Binding<Adapter>>> cookieSetProvider;
    public final InstanceProvider<Timer2> timerProvider;
    public final InstanceProvider<Binding<Reporter>> trackerProvider;
    public final InstanceProvider<Set<Binding<Reporter>>> trackerSetProvider;
    public final InstanceProvider<Tracker2> tracker2Provider;
    public final InstanceProvider<String> nameProvider3;
    public final InstanceProvider<Name2> nameProvider;
    public final InstanceProvider<Set<Binding<Listener>>> headerSetProvider;
    public final InstanceProvider<ImmutableHolder> immutableHolderProvider;
    public final InstanceProvider<Engine> engineProvider;
    public final InstanceProvider<Lifecycle> lifecycleProvider;
    public final InstanceProvider<Lease> leaseProvider;
    public final InstanceProvider<Locker> lockerProvider2;
    public final InstanceProvider<Sink> sinkProvider;
    public final InstanceProvider<Broker> brokerProvider;
    public final InstanceProvider<Publisher2> publisherProvider;
    public final InstanceProvider<Throttle> throttleProvider;
    public final InstanceProvider<Hasher> hasherProvider;
    public final InstanceProvider<Gatherer> gathererProvider;
    public final InstanceProvider<Selector> selectorProvider;
    public final InstanceProvider<Reactor> reactorProvider;
    /**
     * Starts as an empty ForwardingProvider and receives its delegate only at the end of the
     * constructor. The pool, queue, stack, counter and ticker providers take it as an input before
     * that delegate exists.
     */
    public final InstanceProvider<UiModel> uiModelHolder;
    public final InstanceProvider<Pool> poolProvider;
    public final InstanceProvider<Queue> queueProvider;
    public final InstanceProvider<Stack> stackProvider;
    public final InstanceProvider<Counter> counterProvider;
    public final InstanceProvider<Ticker> tickerProvider;
    /**
     * Holds the same NetworkFactory object that the constructor also passes straight into the UI
     * model Holder, not a second instance.
     */
    public final InstanceProvider<Network> bridgeProvider;

    /**
     * Every field is assigned before any later provider reads it. Moving a statement above the
     * assignment of a field it uses would pass a still-null field to that provider. The three
     * modules are captured only inside the factories built here; the component keeps no field for
     * them.
     */
    public AppComponent3(
        ParentComponent parentComponent,
        DataModule dataModule,
        UiModule uiModule,
        NetworkModule networkModule
    ) {
        this.parentComponent = parentComponent;
        // The root component is reached only through the parent and is not stored. It supplies the
        // shared executor, scheduled executor, scheduler, publisher, monitor, tracer, transport
        // and theme providers used below.
        RootComponent rootComponent = parentComponent.rootComponent;

        // Stored without a caching wrapper. This data-module binding is an input to many providers
        // below, among them context, router, renderer, store, cache builder, bidder, payload name,
        // sink and publisher.
        this.dependencyProvider = new DataBridge(dataModule);

        // Joins the parent's context provider, this component's data binding and the root config
        // holder. The cached result is read by both clientBindingProvider and decoderProvider.
        DelegatingProvider contextFactory = new DelegatingProvider(parentComponent.contextProvider, this.dependencyProvider, rootComponent.configHolderProvider, 18);
        Object uninitialized = CachingProvider.UNINITIALIZED;
        // Each provider is memoized unless it already caches its value
        this.contextProvider = (Object) contextFactory instanceof CachingProvider ? contextFactory : new CachingProvider<>(contextFactory);

        // Pairs the shared mapFactory with the cached context, so the client binding and the
        // context it reads are each produced once.
        InstanceProvider clientBinding = new CombinedProvider(this.mapFactory, this.contextProvider);
        this.clientBindingProvider = !(clientBinding instanceof CachingProvider) ? new CachingProvider<>(clientBinding) : clientBinding;

        int sizeHint = SetProvider.SIZE_HINT;
        // The first list holds providers of single bindings; the second holds providers that each
        // yield a collection. Here the component adds one binding of its own, and the parent
        // supplies two collections. Every set built below sizes both lists to exactly the number
        // of adds that follow.
        ArrayList clientBindings = new ArrayList<>(1);
        ArrayList clientBindingCollections = new ArrayList<>(2);
        clientBindingCollections.add(parentComponent.bannerBindingsProvider);
        clientBindingCollections.add(parentComponent.extraBannerBindingsProvider);
        clientBindings.add(this.clientBindingProvider);
        this.clientSetProvider = new SetProvider<>(clientBindings, clientBindingCollections);

        // Folds the merged client set into one BannerState. Because it is cached, currentStatus
        // hands back the same object on repeated calls.
        InstanceProvider clientState = new MappedProvider(this.clientSetProvider, 19);
        this.clientProvider = !(clientState instanceof CachingProvider) ? new CachingProvider<>(clientState) : clientState;

        // A shared factory instance. The cached cookie-store provider made from it feeds the
        // service, interceptorAlt, body, retry, resolver2 and cookieDelegate bindings, and also
        // the engine.
        CookieStoreSource cookieStoreSource = CookieModule_Factory.INSTANCE;
        this.serviceConfigProvider = (Object) cookieStoreSource instanceof CachingProvider
            ? (InstanceProvider<CookieStore>) (InstanceProvider) cookieStoreSource
            : new CachingProvider<>(cookieStoreSource);

        // The cookie store and the root executor become one Request binding, which joins the
        // request set below.
        InstanceProvider service = new ExecutorProvider(this.serviceConfigProvider, rootComponent.executorProvider, 6);
        this.serviceProvider = !(service instanceof CachingProvider) ? new CachingProvider<>(service) : service;

        // Session and ad providers come straight from dataModule with no caching wrapper. Sessions
        // feed the renderer, store, cache builder and engine; ads feed the router and the payload
        // name provider.
        this.cacheProvider = new SessionFactory(dataModule);

        this.cacheFactory = new AdFactory(dataModule);

        // The router joins the root publisher and monitor with the data and ad bindings. Its only
        // reader here is the renderer.
        InstanceProvider router = new CompoundProvider(rootComponent.publisherProvider, rootComponent.monitorProvider, this.dependencyProvider, this.cacheFactory, 28);
        this.routerProvider = !(router instanceof CachingProvider) ? new CachingProvider<>(router) : router;

        this.dependencyProvider3 = (InstanceProvider<View>) (InstanceProvider) new ViewFactory_Factory(uiModule);

        // One Schedulers instance is passed to the renderer and most per-type delegate providers
        // below. It is also cast to a raw provider for the reactor.
        Schedulers schedulers = Schedulers_Factory.INSTANCE;

        // The renderer is the hub of the request side. Once cached, requestProvider backs five
        // bindings of different types: Request, Hook, Interceptor, Decoder and Adapter. All five
        // therefore share one renderer.
        InstanceProvider renderer = new RendererFactory(parentComponent.appContextProvider, schedulers, rootComponent.executorProvider, rootComponent.scheduledExecutorProvider, this.cacheProvider, this.dependencyProvider, parentComponent.pulseProvider, this.routerProvider, this.dependencyProvider3, rootComponent.tracerProvider, parentComponent.connectorProvider, rootComponent.gatewayProvider, 0);
        this.requestProvider = !(renderer instanceof CachingProvider) ? new CachingProvider<>(renderer) : renderer;

        // Stored without a caching wrapper, and the renderer it reads is already cached. The
        // double cast goes through the raw type to reach the Request binding type.
        this.requestDelegateProvider = (InstanceProvider<Binding<Request>>) (InstanceProvider) new DelegateProvider(this.requestProvider, schedulers, 2);

        // The request set holds the parent's single request binding, then this component's service
        // and renderer bindings, plus two parent collections.
        ArrayList requestBindings = new ArrayList<>(3);
        ArrayList requestBindingCollections = new ArrayList<>(2);
        requestBindings.add(parentComponent.requestBindingProvider);
        requestBindingCollections.add(parentComponent.requestBindingsProvider);
        requestBindingCollections.add(parentComponent.extraRequestBindingsProvider);
        requestBindings.add(this.serviceProvider);
        requestBindings.add(this.requestDelegateProvider);
        this.requestDelegateSetProvider = new SetProvider<>(requestBindings, requestBindingCollections);

        // sessionProvider is read by both snapshot methods. It is also the input of
        // environmentProvider, so the resolver and logging chain rests on the whole request set.
        InstanceProvider session = new MappedProvider(this.requestDelegateSetProvider, 20);
        this.sessionProvider = !(session instanceof CachingProvider) ? new CachingProvider<>(session) : session;

        // The cached store and token cache feed, together with schedulers, four DelegatingProvider
        // instances: interceptor, header, validator and tracker.
        InstanceProvider store = new DatabaseProvider(parentComponent.appContextProvider, rootComponent.locatorProvider, rootComponent.resultStoreProvider, this.cacheProvider, this.dependencyProvider, rootComponent.publisherProvider, 0);
        this.storeProvider = !(store instanceof CachingProvider) ? new CachingProvider<>(store) : store;

        // Its inputs are the app context, root locator, sessions, data binding, root publisher,
        // root scheduler and the parent's store name. The result becomes tokenProvider.
        CacheBuilder cacheBuilder = new CacheBuilder(parentComponent.appContextProvider, rootComponent.locatorProvider, this.cacheProvider, this.dependencyProvider, rootComponent.publisherProvider, rootComponent.schedulerProvider, parentComponent.storeNameProvider, 2);
        this.tokenProvider = (Object) cacheBuilder instanceof CachingProvider
            ? (InstanceProvider<Cache>) (InstanceProvider) cacheBuilder
            : new CachingProvider<>(cacheBuilder);

        // Takes the same three inputs as headerProvider, validatorProvider and trackerProvider.
        // Only the integer argument differs between the four.
        InstanceProvider interceptor = new DelegatingProvider(this.storeProvider, schedulers, this.tokenProvider, 15);
        this.interceptorProvider = !(interceptor instanceof CachingProvider) ? new CachingProvider<>(interceptor) : interceptor;

        // A ScopedProvider over the cookie store and root executor. bodyProvider repeats this same
        // pair with a different integer.
        InstanceProvider interceptorAlt = new ScopedProvider(this.serviceConfigProvider, rootComponent.executorProvider, 4);
        this.interceptorAltProvider = !(interceptorAlt instanceof CachingProvider) ? new CachingProvider<>(interceptorAlt) : interceptorAlt;

        // Unlike the two hook bindings above, this one is stored without a caching wrapper and
        // reads the cached renderer.
        this.interceptorThirdProvider = (InstanceProvider<Binding<Hook>>) (InstanceProvider) new ExecutorProvider(this.requestProvider, schedulers, 4);

        // The hook set holds two parent single bindings, three of this component's own, and two
        // parent collections. Its aggregate, pipelineProvider, is read by both snapshot methods
        // and by the sink.
        ArrayList hookBindings = new ArrayList<>(5);
        ArrayList hookBindingCollections = new ArrayList<>(2);
        hookBindings.add(parentComponent.hookBindingProvider);
        hookBindings.add(parentComponent.extraHookBindingProvider);
        hookBindingCollections.add(parentComponent.hookBindingsProvider);
        hookBindingCollections.add(parentComponent.extraHookBindingsProvider);
        hookBindings.add(this.interceptorProvider);
        hookBindings.add(this.interceptorAltProvider);
        hookBindings.add(this.interceptorThirdProvider);
        this.interceptorSetProvider = new SetProvider<>(hookBindings, hookBindingCollections);

        InstanceProvider pipeline = new MappedProvider(this.interceptorSetProvider, 17);
        this.pipelineProvider = !(pipeline instanceof CachingProvider) ? new CachingProvider<>(pipeline) : pipeline;

        // Same inputs as the hook interceptor built from the store and token cache, but this
        // binding is typed for the interceptor set.
        InstanceProvider header = new DelegatingProvider(this.storeProvider, schedulers, this.tokenProvider, 16);
        this.headerProvider = !(header instanceof CachingProvider) ? new CachingProvider<>(header) : header;

        InstanceProvider body = new ScopedProvider(this.serviceConfigProvider, rootComponent.executorProvider, 5);
        this.bodyProvider = !(body instanceof CachingProvider) ? new CachingProvider<>(body) : body;

        // An ExecutorProvider over the cookie store and root executor; the same pair also builds
        // serviceProvider, with a different integer. The result is a Handler2 binding for the
        // handler set.
        InstanceProvider retry = new ExecutorProvider(this.serviceConfigProvider, rootComponent.executorProvider, 8);
        this.retryProvider = !(retry instanceof CachingProvider) ? new CachingProvider<>(retry) : retry;

        // The banner feature is used twice. It becomes a Handler2 binding through
        // bannerSetProvider, and the same cached provider is passed directly to the UI model
        // Holder.
        InstanceProvider banner = BannerModule_Factory.INSTANCE;
        this.bannerProvider = !(banner instanceof CachingProvider) ? new CachingProvider<>(banner) : banner;

        this.bannerSetProvider = (InstanceProvider<Binding<Handler2>>) (InstanceProvider) new ExecutorProvider(this.bannerProvider, schedulers, 12);

        // The handler set holds only the retry and banner bindings plus one parent collection. Its
        // only consumer is dispatchRouter.
        ArrayList handlerBindings = new ArrayList<>(2);
        ArrayList handlerBindingCollections = new ArrayList<>(1);
        handlerBindingCollections.add(parentComponent.handlerBindingsProvider);
        handlerBindings.add(this.retryProvider);
        handlerBindings.add(this.bannerSetProvider);
        this.handlerSetProvider = new SetProvider<>(handlerBindings, handlerBindingCollections);

        // A whole handler set is turned into one Router. routerEntryProvider then exposes that
        // Router as a single Interceptor binding, so handler contributions reach the interceptor
        // set indirectly.
        InstanceProvider dispatchRouter = new ExecutorProvider(this.handlerSetProvider, this.dependencyProvider, 9);
        this.dispatchRouterProvider = !(dispatchRouter instanceof CachingProvider) ? new CachingProvider<>(dispatchRouter) : dispatchRouter;

        this.routerEntryProvider = new DelegateProvider(this.dispatchRouterProvider, schedulers, 0);

        this.requestInterceptorProvider = (InstanceProvider<Binding<Interceptor>>) (InstanceProvider) new ExecutorProvider(this.requestProvider, schedulers, 5);

        // The interceptor set holds two parent single bindings; this component's header, body,
        // router-entry and renderer bindings; and two parent collections. groupHolderProvider
        // aggregates it for both snapshots and for the sink.
        ArrayList interceptorBindings = new ArrayList<>(6);
        ArrayList interceptorBindingCollections = new ArrayList<>(2);
        interceptorBindings.add(parentComponent.interceptorBindingProvider);
        interceptorBindings.add(parentComponent.extraInterceptorBindingProvider);
        interceptorBindingCollections.add(parentComponent.interceptorBindingsProvider);
        interceptorBindingCollections.add(parentComponent.extraInterceptorBindingsProvider);
        interceptorBindings.add(this.headerProvider);
        interceptorBindings.add(this.bodyProvider);
        interceptorBindings.add(this.routerEntryProvider);
        interceptorBindings.add(this.requestInterceptorProvider);
        this.interceptorsSet = new SetProvider<>(interceptorBindings, interceptorBindingCollections);

        MappedProvider groupHolder = new MappedProvider(this.interceptorsSet, 18);
        this.groupHolderProvider = (Object) groupHolder instanceof CachingProvider
            ? (InstanceProvider<GroupHolder>) (InstanceProvider) groupHolder
            : new CachingProvider<>(groupHolder);

        // The bidder chain runs as follows. The data binding and root monitor build one Bidder,
        // which is rewrapped as a binding. That binding is merged with the parent's bidder
        // collection, and the merged set is wrapped into storagesProvider.
        InstanceProvider bidder = new ExecutorProvider(this.dependencyProvider, rootComponent.monitorProvider, 10);
        this.bidderProvider = !(bidder instanceof CachingProvider) ? new CachingProvider<>(bidder) : bidder;

        this.bidderBindingProvider = (InstanceProvider<Binding<Bidder>>) (InstanceProvider) new ScopedProvider(this.bidderProvider, schedulers, 2);

        ArrayList bidderBindings = new ArrayList<>(1);
        ArrayList bidderBindingCollections = new ArrayList<>(1);
        bidderBindingCollections.add(parentComponent.bidderBindingsProvider);
        bidderBindings.add(this.bidderBindingProvider);
        this.bidderSetProvider = new SetProvider<>(bidderBindings, bidderBindingCollections);

        InstanceProvider storages = new Wrapper(this.bidderSetProvider, 0);
        this.storagesProvider = !(storages instanceof CachingProvider) ? new CachingProvider<>(storages) : storages;

        // Like the client binding, this one pairs the shared mapFactory with the cached context.
        InstanceProvider decoder = new NestedFactory(this.mapFactory, this.contextProvider, 1);
        this.decoderProvider = !(decoder instanceof CachingProvider) ? new CachingProvider<>(decoder) : decoder;

        this.decoderDelegateProvider = (InstanceProvider<Binding<Decoder>>) (InstanceProvider) new DelegateProvider(this.requestProvider, schedulers, 3);

        // Most of the decoder set comes from the parent: four single bindings and three
        // collections. This component adds two of its own, decoderProvider and the renderer-backed
        // delegate.
        ArrayList decoderBindings = new ArrayList<>(6);
        ArrayList decoderBindingCollections = new ArrayList<>(3);
        decoderBindings.add(parentComponent.decoderBindingProvider);
        decoderBindings.add(parentComponent.secondDecoderBindingProvider);
        decoderBindings.add(parentComponent.thirdDecoderBindingProvider);
        decoderBindingCollections.add(parentComponent.decoderBindingsProvider);
        decoderBindingCollections.add(parentComponent.secondDecoderBindingsProvider);
        decoderBindingCollections.add(parentComponent.thirdDecoderBindingsProvider);
        decoderBindings.add(parentComponent.fourthDecoderBindingProvider);
        decoderBindings.add(this.decoderProvider);
        decoderBindings.add(this.decoderDelegateProvider);
        this.decoderSetProvider = new SetProvider<>(decoderBindings, decoderBindingCollections);

        // The cached formatter is read by both snapshot methods and by the engine.
        MappedProvider formatter = new MappedProvider(this.decoderSetProvider, 21);
        this.formatterProvider = (Object) formatter instanceof CachingProvider
            ? (InstanceProvider<Formatter>) (InstanceProvider) formatter
            : new CachingProvider<>(formatter);

        // Unlike the other MappedProvider calls, which map a merged set, this one maps the already
        // aggregated session.
        InstanceProvider environment = new MappedProvider(this.sessionProvider, 15);
        this.environmentProvider = !(environment instanceof CachingProvider) ? new CachingProvider<>(environment) : environment;

        // Uses the shared mapFactory with the environment and is stored without a caching wrapper.
        // It is one of the two bindings in the resolver set.
        this.resolverProvider = new NestedFactory(this.mapFactory, this.environmentProvider, 0);

        InstanceProvider resolver2 = new DelegateProvider(this.serviceConfigProvider, rootComponent.executorProvider, 5);
        this.resolverProvider2 = !(resolver2 instanceof CachingProvider) ? new CachingProvider<>(resolver2) : resolver2;

        ArrayList resolverBindings = new ArrayList<>(2);
        ArrayList resolverBindingCollections = new ArrayList<>(1);
        resolverBindingCollections.add(parentComponent.resolverBindingsProvider);
        resolverBindings.add(this.resolverProvider);
        resolverBindings.add(this.resolverProvider2);
        this.resolverSetProvider = new SetProvider<>(resolverBindings, resolverBindingCollections);

        // Aggregates the resolver set into the Logging value that both snapshot methods read.
        InstanceProvider logging = new MappedProvider(this.resolverSetProvider, 24);
        this.loggingProvider = !(logging instanceof CachingProvider) ? new CachingProvider<>(logging) : logging;

        // This uiModule provider is read by gauge, gatherer, reactor, pool, queue, stack, counter,
        // ticker and the UI model Holder.
        this.metricsProvider = new UiStore_Factory(uiModule);

        this.gaugeProvider = new GaugeProvider(this.metricsProvider);

        // The chain continues from metrics to gauge, then to this entry binding built with
        // networkModule and the root executor. The binding joins one parent collection in
        // entrySetProvider, which the cached preferences provider wraps.
        this.adapterProvider = new AdapterProvider(networkModule, this.gaugeProvider, rootComponent.executorProvider);

        ArrayList entryBindings = new ArrayList<>(1);
        ArrayList entryBindingCollections = new ArrayList<>(1);
        entryBindingCollections.add(parentComponent.entryBindingsProvider);
        entryBindings.add(this.adapterProvider);
        this.entrySetProvider = new SetProvider<>(entryBindings, entryBindingCollections);

        InstanceProvider preferences = new LazyWrapper_Factory(this.entrySetProvider);
        this.preferencesProvider = !(preferences instanceof CachingProvider) ? new CachingProvider<>(preferences) : preferences;

        InstanceProvider validator = new DelegatingProvider(this.storeProvider, schedulers, this.tokenProvider, 14);
        this.validatorProvider = !(validator instanceof CachingProvider) ? new CachingProvider<>(validator) : validator;

        // The validator set has no parent collection; an empty list is passed instead. Its only
        // contribution is therefore validatorProvider, which notifierHolder then aggregates.
        ArrayList validatorBindings = new ArrayList<>(1);
        validatorBindings.add(this.validatorProvider);
        this.validatorSetProvider = new SetProvider<>(validatorBindings, Collections.emptyList());

        InstanceProvider notifier = new MappedProvider(this.validatorSetProvider, 26);
        this.notifierHolder = !(notifier instanceof CachingProvider) ? new CachingProvider<>(notifier) : notifier;

        InstanceProvider cookieDelegate = new DelegateProvider(this.serviceConfigProvider, rootComponent.executorProvider, 4);
        this.cookieDelegateProvider = !(cookieDelegate instanceof CachingProvider) ? new CachingProvider<>(cookieDelegate) : cookieDelegate;

        // The renderer-backed Adapter binding. Together with the cookie delegate and one parent
        // collection, it forms the adapter set that timerProvider is built from.
        this.cookieProvider2 = (InstanceProvider<Binding<Adapter>>) (InstanceProvider) new ScopedProvider(this.requestProvider, schedulers, 3);

        ArrayList adapterBindings = new ArrayList<>(2);
        ArrayList adapterBindingCollections = new ArrayList<>(1);
        adapterBindingCollections.add(parentComponent.adapterBindingsProvider);
        adapterBindings.add(this.cookieDelegateProvider);
        adapterBindings.add(this.cookieProvider2);
        this.cookieSetProvider = new SetProvider<>(adapterBindings, adapterBindingCollections);

        this.timerProvider = new TimerFactory_Factory(this.cookieSetProvider);

        InstanceProvider tracker = new DelegatingProvider(this.storeProvider, schedulers, this.tokenProvider, 13);
        this.trackerProvider = !(tracker instanceof CachingProvider) ? new CachingProvider<>(tracker) : tracker;

        // As with validators, the reporter set gets an empty collection list. trackerProvider is
        // its sole member.
        ArrayList reporterBindings = new ArrayList<>(1);
        reporterBindings.add(this.trackerProvider);
        this.trackerSetProvider = new SetProvider<>(reporterBindings, Collections.emptyList());

        // Combines the timer, the reporter set, schedulers and the root scheduled executor. The
        // cached result is the last value in both snapshots.
        InstanceProvider tracker2 = new CompoundProvider(this.timerProvider, this.trackerSetProvider, schedulers, rootComponent.scheduledExecutorProvider, 5);
        this.tracker2Provider = !(tracker2 instanceof CachingProvider) ? new CachingProvider<>(tracker2) : tracker2;

        this.nameProvider3 = new NameFactory_Factory(dataModule);

        // The payload name provider reads the data binding, the name string from dataModule, the
        // parent clock and the ad provider. It is not cached, and the engine reads it.
        this.nameProvider = new PayloadFactory_Factory(this.dependencyProvider, this.nameProvider3, parentComponent.clockProvider, this.cacheFactory);

        // The listener set holds only parent contributions: the parent's single listener binding
        // and one parent collection.
        ArrayList listenerBindings = new ArrayList<>(1);
        ArrayList listenerBindingCollections = new ArrayList<>(1);
        listenerBindingCollections.add(parentComponent.listenerBindingsProvider);
        listenerBindings.add(parentComponent.listenerBindingProvider);
        this.headerSetProvider = new SetProvider<>(listenerBindings, listenerBindingCollections);

        this.immutableHolderProvider = new Immutable_Factory(this.headerSetProvider);

        // The engine gathers session, data, client state, formatter, registry, payload name,
        // cookie store and listener holder. It is stored without a caching wrapper, and only the
        // UI model Holder reads it.
        this.engineProvider = new EngineFactory_Factory(this.cacheProvider, this.dependencyProvider, this.clientProvider, this.formatterProvider, parentComponent.registryProvider, this.nameProvider, this.serviceConfigProvider, this.immutableHolderProvider);

        this.lifecycleProvider = new Lifecycle_Factory(networkModule);

        this.leaseProvider = new Lease_Factory(networkModule);

        this.lockerProvider2 = new Locker_Factory(networkModule);

        // The sink joins the network-module lifecycle, lease and locker with the interceptor and
        // hook aggregates and the context, data, transport and channel providers. brokerProvider
        // then pairs this cached sink with networkModule.
        InstanceProvider sink = new BundleFactory(this.lifecycleProvider, this.leaseProvider, this.lockerProvider2, this.groupHolderProvider, this.pipelineProvider, parentComponent.contextProvider, this.dependencyProvider, rootComponent.transportProvider, parentComponent.channelsProvider, 1);
        this.sinkProvider = !(sink instanceof CachingProvider) ? new CachingProvider<>(sink) : sink;

        this.brokerProvider = (InstanceProvider<Broker>) (InstanceProvider) new CombinedProvider(networkModule, this.sinkProvider);

        Wrapper publisher = new Wrapper(this.dependencyProvider, 7);
        this.publisherProvider = (Object) publisher instanceof CachingProvider
            ? (InstanceProvider<Publisher2>) (InstanceProvider) publisher
            : new CachingProvider<>(publisher);

        // Throttle_Factory is built twice on the same module with different integers. The second
        // instance is cast to a Hasher provider.
        this.throttleProvider = new Throttle_Factory(networkModule, 0);

        this.hasherProvider = (InstanceProvider<Hasher>) (InstanceProvider) new Throttle_Factory(networkModule, 1);

        this.gathererProvider = new Gatherer_Factory(this.metricsProvider);

        // The gatherer is wrapped and cached as the selector. The selector goes to the reactor and
        // to the UI model Holder.
        Wrapper selector = new Wrapper(this.gathererProvider, 6);
        this.selectorProvider = (Object) selector instanceof CachingProvider
            ? (InstanceProvider<Selector>) (InstanceProvider) selector
            : new CachingProvider<>(selector);

        // The reactor is not cached here. It is read by the ticker and by the UI model Holder.
        this.reactorProvider = new ScopeFactory(parentComponent.vaultProvider, parentComponent.channelsProvider, this.publisherProvider, this.metricsProvider, this.throttleProvider, this.hasherProvider, rootComponent.executorProvider, (InstanceProvider) schedulers, this.selectorProvider);

        // Filled in below, once the providers that depend on it exist
        this.uiModelHolder = new ForwardingProvider<>();

        // Pool, queue and stack take the same three inputs, including the still-empty
        // uiModelHolder, and differ only in their integer. Passing the holder instead of a UI
        // model lets them be wired before the Holder that needs them exists.
        DelegatingProvider pool = new DelegatingProvider(this.nameProvider3, this.uiModelHolder, this.metricsProvider, 23);
        this.poolProvider = (Object) pool instanceof CachingProvider
            ? (InstanceProvider<Pool>) (InstanceProvider) pool
            : new CachingProvider<>(pool);

        DelegatingProvider queue = new DelegatingProvider(this.nameProvider3, this.uiModelHolder, this.metricsProvider, 22);
        this.queueProvider = (Object) queue instanceof CachingProvider
            ? (InstanceProvider<Queue>) (InstanceProvider) queue
            : new CachingProvider<>(queue);

        DelegatingProvider stack = new DelegatingProvider(this.nameProvider3, this.uiModelHolder, this.metricsProvider, 24);
        this.stackProvider = (Object) stack instanceof CachingProvider
            ? (InstanceProvider<Stack>) (InstanceProvider) stack
            : new CachingProvider<>(stack);

        // Counter, like pool, queue and stack, reads the UI model only through uiModelHolder.
        ExecutorProvider counter = new ExecutorProvider(this.uiModelHolder, this.metricsProvider, 14);
        this.counterProvider = (Object) counter instanceof CachingProvider
            ? (InstanceProvider<Counter>) (InstanceProvider) counter
            : new CachingProvider<>(counter);

        // The ticker also closes over uiModelHolder, and it takes the reactor, metrics and app
        // context as well.
        InstanceProvider ticker = new CompoundProvider(parentComponent.appContextProvider, this.metricsProvider, this.reactorProvider, this.uiModelHolder, 9);
        this.tickerProvider = !(ticker instanceof CachingProvider) ? new CachingProvider<>(ticker) : ticker;

        // Kept in a local variable so that one object goes both into bridgeProvider and directly
        // into the Holder.
        NetworkFactory networkFactory = new NetworkFactory(uiModule, parentComponent.appContextProvider, parentComponent.channelsProvider);
        this.bridgeProvider = networkFactory;

        // The UI model Holder needs pool, queue, stack, counter and ticker. All five of those were
        // given uiModelHolder, which closes the cycle.
        InstanceProvider uiModel = new Holder(this.engineProvider, rootComponent.executorProvider, this.metricsProvider, this.brokerProvider, this.reactorProvider, this.publisherProvider, parentComponent.viewportProvider, this.poolProvider, this.queueProvider, this.stackProvider, this.counterProvider, this.tickerProvider, networkFactory, rootComponent.tracerProvider, rootComponent.transportProvider, parentComponent.appContextProvider, this.selectorProvider, this.bannerProvider, rootComponent.themeProvider);
        // Setting the delegate is the constructor's last step. A read through uiModelHolder can
        // reach the cached Holder only after this call.
        ForwardingProvider.setDelegate(this.uiModelHolder, !(uiModel instanceof CachingProvider) ? new CachingProvider<>(uiModel) : uiModel);
    }

    /**
     * Each call creates a new ConfigSnapshot from nine provider values read in a fixed order; one
     * of them comes from the parent's sharedStateProvider. The constructor calls get on none of
     * these providers, so the first snapshot is where their chains of inputs are first requested.
     */
    @Override
    public final ConfigSnapshot buildSnapshot() {
        return new ConfigSnapshot(
            pipelineProvider.get(),
            groupHolderProvider.get(),
            sessionProvider.get(),
            formatterProvider.get(),
            parentComponent.sharedStateProvider.get(),
            loggingProvider.get(),
            preferencesProvider.get(),
            notifierHolder.get(),
            tracker2Provider.get()
        );
    }

    /**
     * Reads the same nine providers in the same order as buildSnapshot; only the result type
     * differs. Any change to one argument list has to be mirrored in the other.
     */
    @Override
    public final FallbackConfig buildDetachedSnapshot() {
        return new FallbackConfig(
            pipelineProvider.get(),
            groupHolderProvider.get(),
            sessionProvider.get(),
            formatterProvider.get(),
            parentComponent.sharedStateProvider.get(),
            loggingProvider.get(),
            preferencesProvider.get(),
            notifierHolder.get(),
            tracker2Provider.get()
        );
    }

    /**
     * Returns the aggregate of the client set, which merges this component's client binding with
     * the parent's two banner collections.
     */
    @Override
    public final BannerState currentStatus() {
        return clientProvider.get();
    }

    /**
     * Reads through the forwarding holder whose delegate the constructor set last. The Holder
     * value returned here is the one pool, queue, stack, counter and ticker reach through
     * uiModelHolder.
     */
    @Override
    public final UiModel currentUiModel() {
        return uiModelHolder.get();
    }
}
