/*
 * Assembles a graph of object providers in its constructor, combining what a ParentComponent
 * exposes with the given DataModule and ViewModule, and then resolves those providers on demand
 * through its public methods. Each provider is built from providers that were assigned before it.
 * A shared provider is put in a CachedProvider unless it already is one. Related bindings are
 * merged by SetBuilder from single bindings and whole binding sets, and those merged sets feed the
 * mapped providers that most accessors return. adController(), offlineConfig() and snapshot()
 * instead assemble a new result object on every call from current provider values and module
 * fields.
 */
package app.component;

import android.content.Context;
import android.view.View;

import app.ads.LazyCache;
import app.ads.Resolver;
import app.registry.Registry;
import app.render.Parser;
import app.request.Request;
import app.scope.ScopeRegistry;
import app.wiring.ContextProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;

/**
 * Component that wires the providers of the parent component with the data and view modules.
 * Providers that must be created only once are wrapped in a {@link CachedProvider}.
 */
public final class AppComponentImpl extends AppComponent {
    /**
     * Outer component that supplies context, shared services and binding sets. It is read
     * throughout the constructor and again at call time by offlineConfig, snapshot and
     * adController for source, adModule, recorder, gateway and timing.
     */
    public final ParentComponent parent;
    /**
     * A single LazyCache instance handed to three providers: banners, decoderBinding and
     * resolverBinding. Any state it holds is therefore common to all three.
     */
    public final LazyCache cache = new LazyCache(4);
    /**
     * Used by providers built in the constructor and also read directly by adController, which
     * takes session, dataSource, identifier() and adInfo() from it on each call.
     */
    public final DataModule dataModule;
    /**
     * Passed to many view-side providers, and read directly by adController for viewState,
     * loadListeners and viewBinder.
     */
    public final ViewModule viewModule;
    /**
     * Handed only to the parser provider.
     */
    public final Registry registry;
    /**
     * Handed only to the fetcher provider.
     */
    public final ScopeRegistry scopeRegistry;
    /**
     * Built from dataModule and passed to most providers below. It is never put in a
     * CachedProvider here, so every get() on it goes straight to DataSourceFactory.
     */
    public final Provider<DataSource> dataBridgeProvider;
    /**
     * Raw-typed provider built from the application context, the data source and the parent clock.
     * It feeds banners and decoderBinding.
     */
    public final Provider contextProvider;
    public final Provider<Binding<BannerListener>> banners;
    public final Provider<Settings> settingsState;
    public final Provider<JSONObject> settingsJson;
    public final Provider<Profile> profile;
    public final Provider<CacheStore> cacheProvider;
    public final Provider<Loader> loader;
    public final Provider<ConfigLoader> configLoader;
    public final Provider<Set<Binding<BannerListener>>> bannerSet;
    public final Provider<ViewState> viewState;
    public final Provider<StateListener> listener;
    public final Provider<Binding<BannerListener>> bannerSetBinding;
    public final Provider<Set<Binding<BannerListener>>> bannerSets;
    public final Provider<BannerState> bannerState;
    public final Provider<CookieStore> cookieStore;
    public final Provider<Binding<SourceListener>> sourceBinding;
    public final Provider<Session> session;
    public final Provider<AdInfo> ad;
    public final Provider<Tracker> tracker;
    public final Provider<View> view;
    public final Provider<Renderer> renderer;
    public final Provider<Binding<SourceListener>> sourceBinding2;
    public final Provider<StorageLoader> storage;
    public final Provider<CookieLoader> cookies;
    public final Provider<Binding<Interceptor>> interceptorBinding;
    public final Provider<Binding<Interceptor>> interceptorBinding2;
    public final Provider<Binding<RequestHandler>> handlerBinding;
    public final Provider<Set<Binding<RequestHandler>>> handlers;
    /**
     * Used only inside the constructor, as the input to routerInterceptor. The public router()
     * method returns router2, not this field.
     */
    public final Provider<Router> router;
    public final Provider<Binding<Interceptor>> routerInterceptor;
    public final Provider<Binding<Interceptor>> interceptorBinding3;
    public final Provider<Set<Binding<Interceptor>>> interceptorProvider;
    public final Provider<Set<Binding<Interceptor>>> interceptorSet;
    public final Provider<GroupHolder> groupHolder;
    public final Provider<Tracking> tracking;
    public final Provider<Set<Binding<SourceListener>>> sourceSet;
    public final Provider<NetworkState> network;
    public final Provider<View> view2;
    public final Provider<Logger> logger;
    public final Provider<Binding<SourceListener>> sourceBinding3;
    public final Provider<Set<Binding<SourceListener>>> sourceSet2;
    public final Provider<BindingSet> bindingSet;
    public final Provider<Binding<Hook>> hookBinding;
    public final Provider<Binding<Hook>> hookBinding2;
    public final Provider<Binding<Hook>> hookBinding3;
    public final Provider<Set<Binding<Hook>>> hookSet;
    /**
     * Mapped from the merged hook set and returned by cookies(), offlineConfig, snapshot and
     * analytics.
     */
    public final Provider<Cookies> hooks;
    public final Provider<Bidder> bidder;
    public final Provider<Binding<Bidder>> bidderBinding;
    public final Provider<Set<Binding<Bidder>>> bidderSet;
    public final Provider<Storages> storages;
    public final Provider<Binding<Decoder>> decoderBinding;
    public final Provider<Binding<Decoder>> decoderBinding2;
    public final Provider<Locator> locator;
    public final Provider<Binding<Decoder>> decoderBinding3;
    public final Provider<Binding<Decoder>> decoderBinding4;
    public final Provider<Set<Binding<Decoder>>> decoderSet;
    public final Provider<Formatter> formatter;
    public final Provider<Environment> environment;
    public final Provider<Binding<Resolver>> resolverBinding;
    public final Provider<Binding<Resolver>> resolverBinding2;
    public final Provider<Set<Binding<Resolver>>> resolverSet;
    public final Provider<Binding<Resolver>> resolverBinding3;
    public final Provider<Set<Binding<Resolver>>> resolverSet2;
    public final Provider<Logging> logging;
    public final Provider<Set<Binding<Request.Listener>>> loggingSet;
    public final Provider<Preferences> preferences;
    public final Provider<Binding<Validator>> validatorBinding;
    public final Provider<Set<Binding<Validator>>> validatorBindings;
    public final Provider<Set<Binding<Validator>>> validatorSet;
    public final Provider<Notifier> notifier;
    public final Provider<Binding<Adapter>> adapterBinding;
    public final Provider<Binding<Adapter>> adapterBinding2;
    public final Provider<Set<Binding<Adapter>>> adapterBinding3;
    public final Provider<Set<Binding<Adapter>>> adapterSet;
    public final Provider<AdapterCollector> adapterProvider;
    public final Provider<Binding<Reporter>> reporterBinding;
    public final Provider<Set<Binding<Reporter>>> reporterSet;
    /**
     * Built from adapterProvider and reporterSet, and read by offlineConfig, snapshot and
     * adController.
     */
    public final Provider<ReportTracker> tracker2;
    public final Provider<Signer> signer;
    public final Provider<Set<Binding<Signer>>> signerBinding;
    public final Provider<Set<Binding<Signer>>> signerSet;
    /**
     * Built from signerSet and combined with logging to produce router2.
     */
    public final Provider<SignerConfig> config;
    public final Provider<Router2> router2;
    public final Provider<Set<Binding<Factory>>> factorySet;
    public final Provider<Set<Binding<Factory>>> factorySet2;
    public final Provider<Repository> repository;
    public final Provider<Fetcher> fetcher;
    public final Provider<Parser> parser;
    public final Provider<Binding<Scheduler>> schedulerBinding;
    public final Provider<Set<Binding<Scheduler>>> schedulerSet;
    public final Provider<Dispatcher> dispatcher;
    public final Provider<Analytics> analytics;

    /**
     * Assignment order matters here. Each provider reads earlier fields through this, and a final
     * field read before it is assigned yields null, which would then be passed into a source. For
     * example, profile must exist before cacheProvider and loader are built from it, and both of
     * those must exist before configLoader.
     */
    public AppComponentImpl(final ParentComponent parent, final DataModule dataModule, final ViewModule viewModule) {
        super();
        this.parent = parent;
        // Local module used only for bannerSetBinding, where it is combined with listener.
        final SourceModule module = new SourceModule(8);
        this.dataModule = dataModule;
        this.viewModule = viewModule;
        this.registry = new Registry(9);
        this.scopeRegistry = new ScopeRegistry(8);
        this.dataBridgeProvider = new DataSourceFactory(dataModule);
        // The trailing integer is passed through as given. Sources of the same class that differ
        // only in this number are still built as separate instances, each with its own wrapper.
        final Provider contextSource = new ContextProvider(parent.applicationContext, this.dataBridgeProvider, parent.shared.clockSource, 18);
        final Object uninitialized = CachedProvider.UNINITIALIZED;
        // The source is wrapped unless it is already a CachedProvider, so no provider is wrapped
        // twice. The same check recurs for every cached field below, either in this negated form
        // or in the cast form with the branches swapped.
        this.contextProvider = !(contextSource instanceof CachedProvider) ? new CachedProvider<>(contextSource) : contextSource;
        final CombinedProvider bannersSource = new CombinedProvider(this.cache, this.contextProvider);
        // The cast through Object and the raw Provider only satisfies the generic types. At run
        // time it is the same instanceof test as the one above.
        this.banners = (Object) bannersSource instanceof CachedProvider ? (Provider<Binding<BannerListener>>) (Provider) bannersSource : new CachedProvider<>(bannersSource);
        final MappedProvider settingsSource = new MappedProvider(parent.shared.settingsSource, 11);
        this.settingsState = (Object) settingsSource instanceof CachedProvider ? (Provider<Settings>) (Provider) settingsSource : new CachedProvider<>(settingsSource);
        // settingsJson is derived from the data source alone. It later feeds profile, bannerSet,
        // interceptorProvider, resolverSet and factorySet.
        final MappedProvider jsonSource = new MappedProvider(this.dataBridgeProvider, 12);
        this.settingsJson = (Object) jsonSource instanceof CachedProvider ? (Provider<JSONObject>) (Provider) jsonSource : new CachedProvider<>(jsonSource);
        final ConfigLoaderFactory configLoaderFactory = ConfigLoaderDefaults.INSTANCE;
        final Provider profileSource = new ProfileProvider(this.dataBridgeProvider, parent.shared.networkClient, this.settingsJson, configLoaderFactory, 0);
        this.profile = !(profileSource instanceof CachedProvider) ? new CachedProvider<>(profileSource) : profileSource;
        final Provider cacheSource = new ExecutorProvider(parent.context, this.profile, 3);
        this.cacheProvider = !(cacheSource instanceof CachedProvider) ? new CachedProvider<>(cacheSource) : cacheSource;
        final ClockFactory clockFactory = ClockDefaults.INSTANCE;
        final Provider loaderSource = new ContextProvider(this.profile, this.settingsState, clockFactory, 4);
        this.loader = !(loaderSource instanceof CachedProvider) ? new CachedProvider<>(loaderSource) : loaderSource;
        // configLoader takes three earlier providers (settingsState, cacheProvider and loader)
        // plus the parent executor and task queue, so it has to follow all of them.
        final Wrapper configLoaderSource = new Wrapper(this.settingsState, this.cacheProvider, parent.shared.executor, this.loader, parent.shared.taskQueue, 1);
        this.configLoader = (Object) configLoaderSource instanceof CachedProvider ? (Provider<ConfigLoader>) (Provider) configLoaderSource : new CachedProvider<>(configLoaderSource);
        final TimeFactory timeFactory = TimeDefaults.INSTANCE;
        final Provider bannerSetSource = new ContextProvider(this.configLoader, timeFactory, this.settingsJson, 6);
        this.bannerSet = !(bannerSetSource instanceof CachedProvider) ? new CachedProvider<>(bannerSetSource) : bannerSetSource;
        // viewState, listener and bannerSetBinding are left unwrapped. Their get() calls therefore
        // reach ViewStateProvider, ListenerProvider and CombinedProvider directly each time.
        this.viewState = new ViewStateProvider(viewModule);
        this.listener = new ListenerProvider(this.viewState);
        this.bannerSetBinding = (Provider<Binding<BannerListener>>) (Provider) new CombinedProvider(module, this.listener);
        final int sizeHint = SetBuilder.SIZE_HINT;
        // Each set is built from single bindings (first list) and whole sets of bindings (second list).
        final ArrayList bannerBindings = new ArrayList<>(2);
        // The capacities match the adds that follow: two single bindings (banners and
        // bannerSetBinding) and three sets (the two parent listener sets plus bannerSet).
        final ArrayList bannerBindingSets = new ArrayList<>(3);
        bannerBindingSets.add(parent.defaultBannerListeners);
        bannerBindingSets.add(parent.sharedBannerListeners);
        bannerBindings.add(this.banners);
        bannerBindingSets.add(this.bannerSet);
        bannerBindings.add(this.bannerSetBinding);
        // Not wrapped, so every get() on bannerSets asks SetBuilder for the merged set. The cached
        // bannerState below maps that result.
        this.bannerSets = new SetBuilder<>(bannerBindings, bannerBindingSets);
        final Provider bannerStateSource = new MappedProvider(this.bannerSets, 19);
        // bannerState is read by bannerState() and adController. It is also the start of the
        // signer → signerBinding → signerSet → config → router2 chain.
        this.bannerState = !(bannerStateSource instanceof CachedProvider) ? new CachedProvider<>(bannerStateSource) : bannerStateSource;
        // The shared INSTANCE object is itself used as the provider source before the usual
        // wrapping.
        final Provider cookieStoreSource = TypefaceDefaults.INSTANCE;
        this.cookieStore = !(cookieStoreSource instanceof CachedProvider) ? new CachedProvider<>(cookieStoreSource) : cookieStoreSource;
        // cookieStore is reused as an input by sourceBinding, interceptorBinding2, handlerBinding,
        // hookBinding2, resolverBinding2 and adapterBinding, and adController reads it directly.
        final ExecutorProvider sourceBindingSource = new ExecutorProvider(this.cookieStore, parent.shared.executor, 6);
        this.sourceBinding = (Object) sourceBindingSource instanceof CachedProvider ? (Provider<Binding<SourceListener>>) (Provider) sourceBindingSource : new CachedProvider<>(sourceBindingSource);
        // session and ad are unwrapped providers read from dataModule. ad feeds tracker, and
        // session feeds renderer, storage and cookies.
        this.session = new SessionProvider(dataModule);
        this.ad = new AdProvider(dataModule);
        final Provider trackerSource = new ProfileProvider(parent.shared.signalCollector, parent.shared.eventBus, this.dataBridgeProvider, this.ad, 28);
        this.tracker = !(trackerSource instanceof CachedProvider) ? new CachedProvider<>(trackerSource) : trackerSource;
        this.view = (Provider<View>) (Provider) new ViewProvider(viewModule);
        // renderer takes thirteen arguments, mixing parent services with session, data source,
        // tracker and view. sourceBinding2, interceptorBinding3, hookBinding3, decoderBinding2 and
        // adapterBinding2 all receive this one cached renderer provider.
        final Provider rendererSource = new RendererFactory(parent.context, timeFactory, parent.shared.executor, parent.shared.scheduledExecutor, this.session, this.dataBridgeProvider, parent.timer, this.tracker, this.view, parent.shared.monitor, parent.version, parent.shared.keyHolder, 0);
        this.renderer = !(rendererSource instanceof CachedProvider) ? new CachedProvider<>(rendererSource) : rendererSource;
        this.sourceBinding2 = (Provider<Binding<SourceListener>>) (Provider) new BindingFactory(this.renderer, timeFactory, 2);
        final Provider storageSource = new StorageProvider(parent.context, parent.shared.cache, parent.shared.storagePolicy, this.session, this.dataBridgeProvider, parent.shared.signalCollector, 0);
        this.storage = !(storageSource instanceof CachedProvider) ? new CachedProvider<>(storageSource) : storageSource;
        final Provider cookiesSource = new CookieProvider(parent.context, parent.shared.cache, this.session, this.dataBridgeProvider, parent.shared.signalCollector, parent.shared.scope, parent.identifier, 2);
        this.cookies = !(cookiesSource instanceof CachedProvider) ? new CachedProvider<>(cookiesSource) : cookiesSource;
        // Same class and inputs (storage, timeFactory and cookies) as hookSource, validatorSource
        // and reporterSource, differing only in the trailing integer. Each of the four is wrapped
        // separately.
        final Provider interceptorSource = new ContextProvider(this.storage, timeFactory, this.cookies, 16);
        this.interceptorBinding = !(interceptorSource instanceof CachedProvider) ? new CachedProvider<>(interceptorSource) : interceptorSource;
        final Provider interceptorSource2 = new TrackerProvider(this.cookieStore, parent.shared.executor, 5);
        this.interceptorBinding2 = !(interceptorSource2 instanceof CachedProvider) ? new CachedProvider<>(interceptorSource2) : interceptorSource2;
        final Provider handlerSource = new ExecutorProvider(this.cookieStore, parent.shared.executor, 8);
        this.handlerBinding = !(handlerSource instanceof CachedProvider) ? new CachedProvider<>(handlerSource) : handlerSource;
        final ArrayList handlerBindings = new ArrayList<>(1);
        // One single binding (handlerBinding) and one set (parent.requestHandlers) make up the
        // handler set.
        final ArrayList handlerBindingSets = new ArrayList<>(1);
        handlerBindingSets.add(parent.requestHandlers);
        handlerBindings.add(this.handlerBinding);
        this.handlers = new SetBuilder<>(handlerBindings, handlerBindingSets);
        // router is built from the merged handler set, so handlers must be assigned before it.
        final Provider routerSource = new ExecutorProvider(this.handlers, this.dataBridgeProvider, 9);
        this.router = !(routerSource instanceof CachedProvider) ? new CachedProvider<>(routerSource) : routerSource;
        this.routerInterceptor = new BindingFactory(this.router, timeFactory, 0);
        this.interceptorBinding3 = (Provider<Binding<Interceptor>>) (Provider) new ExecutorProvider(this.renderer, timeFactory, 5);
        // Same inputs (configLoader, timeFactory and settingsJson) as bannerSetSource,
        // resolverSetSource and factorySource. Only the trailing integer differs.
        final Provider interceptorSetSource = new ContextProvider(this.configLoader, timeFactory, this.settingsJson, 5);
        this.interceptorProvider = !(interceptorSetSource instanceof CachedProvider) ? new CachedProvider<>(interceptorSetSource) : interceptorSetSource;
        final ArrayList interceptorBindings = new ArrayList<>(6);
        // Six single bindings, two from the parent and four built here, plus three sets: the
        // parent's two interceptor sets and interceptorProvider.
        final ArrayList interceptorBindingSets = new ArrayList<>(3);
        interceptorBindings.add(this.parent.primaryInterceptor);
        interceptorBindings.add(this.parent.secondaryInterceptor);
        interceptorBindingSets.add(this.parent.interceptors);
        interceptorBindingSets.add(this.parent.extraInterceptors);
        interceptorBindings.add(this.interceptorBinding);
        interceptorBindings.add(this.interceptorBinding2);
        interceptorBindings.add(this.routerInterceptor);
        interceptorBindings.add(this.interceptorBinding3);
        interceptorBindingSets.add(this.interceptorProvider);
        this.interceptorSet = new SetBuilder<>(interceptorBindings, interceptorBindingSets);
        // groupHolder maps the merged interceptor set. tracking is built from it, and
        // validatorBindings, adapterBinding3, sourceSet and adController's load listeners all
        // depend on tracking.
        final MappedProvider groupHolderSource = new MappedProvider(this.interceptorSet, 18);
        this.groupHolder = (Object) groupHolderSource instanceof CachedProvider ? (Provider<GroupHolder>) (Provider) groupHolderSource : new CachedProvider<>(groupHolderSource);
        final Provider trackingSource = new ProfileProvider(this.groupHolder, this.dataBridgeProvider, this.parent.shared.scheduledExecutor, timeFactory, 4);
        this.tracking = !(trackingSource instanceof CachedProvider) ? new CachedProvider<>(trackingSource) : trackingSource;
        this.sourceSet = (Provider<Set<Binding<SourceListener>>>) (Provider) new SourceSetProvider(viewModule, this.tracking, 1);
        this.network = new NetworkProvider(viewModule, this.parent.context, this.parent.deviceConfig);
        this.view2 = new ViewListProvider(viewModule);
        final HttpFactory httpFactory = HttpDefaults.INSTANCE;
        // logger combines network, view2, the parent display, the context and the HTTP factory.
        // Besides feeding sourceBinding3, adController binds it directly to LOGGER_EXECUTOR.
        final Provider loggerSource = new Wrapper(this.network, this.parent.context, this.parent.shared.display, this.view2, httpFactory, 4);
        this.logger = !(loggerSource instanceof CachedProvider) ? new CachedProvider<>(loggerSource) : loggerSource;
        this.sourceBinding3 = (Provider<Binding<SourceListener>>) (Provider) new BindingProvider(viewModule, this.logger, timeFactory);
        final ArrayList sourceBindings = new ArrayList<>(5);
        // Five single bindings (two parent listeners plus sourceBinding, sourceBinding2 and
        // sourceBinding3) and three sets (two parent sets plus sourceSet).
        final ArrayList sourceBindingSets = new ArrayList<>(3);
        sourceBindings.add(this.parent.sourceListener);
        sourceBindingSets.add(this.parent.sourceListeners);
        sourceBindingSets.add(this.parent.extraSourceListeners);
        sourceBindings.add(this.parent.extraSourceListener);
        sourceBindings.add(this.sourceBinding);
        sourceBindings.add(this.sourceBinding2);
        sourceBindingSets.add(this.sourceSet);
        sourceBindings.add(this.sourceBinding3);
        this.sourceSet2 = new SetBuilder<>(sourceBindings, sourceBindingSets);
        final MappedProvider bindingSetSource = new MappedProvider(this.sourceSet2, 20);
        // bindingSet maps the merged source listeners. It feeds environment, analytics,
        // offlineConfig and snapshot.
        this.bindingSet = (Object) bindingSetSource instanceof CachedProvider ? (Provider<BindingSet>) (Provider) bindingSetSource : new CachedProvider<>(bindingSetSource);
        final Provider hookSource = new ContextProvider(this.storage, timeFactory, this.cookies, 15);
        this.hookBinding = !(hookSource instanceof CachedProvider) ? new CachedProvider<>(hookSource) : hookSource;
        final Provider hookSource2 = new TrackerProvider(this.cookieStore, this.parent.shared.executor, 4);
        this.hookBinding2 = !(hookSource2 instanceof CachedProvider) ? new CachedProvider<>(hookSource2) : hookSource2;
        this.hookBinding3 = (Provider<Binding<Hook>>) (Provider) new ExecutorProvider(this.renderer, timeFactory, 4);
        final ArrayList hookBindings = new ArrayList<>(5);
        // Five single bindings (two parent hooks plus three built here) and two parent hook sets.
        // The set has no locally built set provider.
        final ArrayList hookBindingSets = new ArrayList<>(2);
        hookBindings.add(this.parent.hook);
        hookBindings.add(this.parent.extraHook);
        hookBindingSets.add(this.parent.hooks);
        hookBindingSets.add(this.parent.extraHooks);
        hookBindings.add(this.hookBinding);
        hookBindings.add(this.hookBinding2);
        hookBindings.add(this.hookBinding3);
        this.hookSet = new SetBuilder<>(hookBindings, hookBindingSets);
        final Provider hooksSource = new MappedProvider(this.hookSet, 17);
        this.hooks = !(hooksSource instanceof CachedProvider) ? new CachedProvider<>(hooksSource) : hooksSource;
        // bidder is combined with timeFactory into bidderBinding, and then merged with
        // parent.bidders.
        final Provider bidderSource = new ExecutorProvider(this.dataBridgeProvider, this.parent.shared.eventBus, 10);
        this.bidder = !(bidderSource instanceof CachedProvider) ? new CachedProvider<>(bidderSource) : bidderSource;
        this.bidderBinding = (Provider<Binding<Bidder>>) (Provider) new TrackerProvider(this.bidder, timeFactory, 2);
        final ArrayList bidderBindings = new ArrayList<>(1);
        final ArrayList bidderBindingSets = new ArrayList<>(1);
        bidderBindingSets.add(this.parent.bidders);
        bidderBindings.add(this.bidderBinding);
        this.bidderSet = new SetBuilder<>(bidderBindings, bidderBindingSets);
        // storages lists the merged bidder set and is what storages() returns.
        final Provider storagesSource = new ListProvider(this.bidderSet, 0);
        this.storages = !(storagesSource instanceof CachedProvider) ? new CachedProvider<>(storagesSource) : storagesSource;
        // Shares this.cache and contextProvider with banners. resolverBinding below uses the same
        // class with the same cache but a different input.
        final DecoderFactory decoderSource = new DecoderFactory(this.cache, this.contextProvider, 1);
        this.decoderBinding = (Object) decoderSource instanceof CachedProvider ? (Provider<Binding<Decoder>>) (Provider) decoderSource : new CachedProvider<>(decoderSource);
        this.decoderBinding2 = (Provider<Binding<Decoder>>) (Provider) new BindingFactory(this.renderer, timeFactory, 3);
        final Wrapper locatorSource = new Wrapper(this.parent.context, this.viewState, this.dataBridgeProvider, this.parent.shared.networkClient, httpFactory, 3);
        this.locator = (Object) locatorSource instanceof CachedProvider ? (Provider<Locator>) (Provider) locatorSource : new CachedProvider<>(locatorSource);
        this.decoderBinding3 = new SourceSetProvider(viewModule, this.locator, 0);
        this.decoderBinding4 = new StoreProvider(viewModule, this.parent.applicationContext, this.parent.shared.networkClient, this.dataBridgeProvider, this.parent.deviceConfig);
        final ArrayList decoderBindings = new ArrayList<>(8);
        // Eight single bindings (four parent decoders, then decoderBinding, decoderBinding2,
        // decoderBinding3 and decoderBinding4) and three parent decoder sets.
        final ArrayList decoderBindingSets = new ArrayList<>(3);
        decoderBindings.add(this.parent.firstDecoder);
        decoderBindings.add(this.parent.secondDecoder);
        decoderBindings.add(this.parent.thirdDecoder);
        decoderBindingSets.add(this.parent.firstDecoders);
        decoderBindingSets.add(this.parent.secondDecoders);
        decoderBindingSets.add(this.parent.thirdDecoders);
        decoderBindings.add(this.parent.fourthDecoder);
        decoderBindings.add(this.decoderBinding);
        decoderBindings.add(this.decoderBinding2);
        decoderBindings.add(this.decoderBinding3);
        decoderBindings.add(this.decoderBinding4);
        this.decoderSet = new SetBuilder<>(decoderBindings, decoderBindingSets);
        // formatter maps the merged decoder set. It is read by offlineConfig, snapshot and
        // adController.
        final Provider formatterSource = new MappedProvider(this.decoderSet, 21);
        this.formatter = !(formatterSource instanceof CachedProvider) ? new CachedProvider<>(formatterSource) : formatterSource;
        // environment depends on bindingSet, so it can only be built after sourceSet2 and
        // bindingSet. resolverBinding on the next line needs it.
        final Provider environmentSource = new MappedProvider(this.bindingSet, 15);
        this.environment = !(environmentSource instanceof CachedProvider) ? new CachedProvider<>(environmentSource) : environmentSource;
        // The third holder of the shared cache, paired here with environment instead of
        // contextProvider. Unlike the other two holders, it is not put in a CachedProvider.
        this.resolverBinding = new DecoderFactory(this.cache, this.environment, 0);
        final Provider resolverSource2 = new BindingFactory(this.cookieStore, this.parent.shared.executor, 5);
        this.resolverBinding2 = !(resolverSource2 instanceof CachedProvider) ? new CachedProvider<>(resolverSource2) : resolverSource2;
        final Provider resolverSetSource = new ContextProvider(this.configLoader, timeFactory, this.settingsJson, 8);
        this.resolverSet = !(resolverSetSource instanceof CachedProvider) ? new CachedProvider<>(resolverSetSource) : resolverSetSource;
        this.resolverBinding3 = (Provider<Binding<Resolver>>) (Provider) new ResolverFactory(viewModule, this.locator, 1);
        final ArrayList resolverBindings = new ArrayList<>(3);
        // Three single bindings and two sets (parent.resolvers and resolverSet).
        final ArrayList resolverBindingSets = new ArrayList<>(2);
        resolverBindingSets.add(this.parent.resolvers);
        resolverBindings.add(this.resolverBinding);
        resolverBindings.add(this.resolverBinding2);
        resolverBindingSets.add(this.resolverSet);
        resolverBindings.add(this.resolverBinding3);
        this.resolverSet2 = new SetBuilder<>(resolverBindings, resolverBindingSets);
        // logging maps the merged resolver set. It is returned by logging() and feeds router2,
        // analytics, offlineConfig and snapshot.
        final MappedProvider loggingSource = new MappedProvider(this.resolverSet2, 24);
        this.logging = (Object) loggingSource instanceof CachedProvider ? (Provider<Logging>) (Provider) loggingSource : new CachedProvider<>(loggingSource);
        // There are no single bindings, so the merged request-listener set comes from
        // parent.requestListeners alone.
        final List requestListenerBindings = Collections.emptyList();
        final ArrayList requestListenerSets = new ArrayList<>(1);
        requestListenerSets.add(this.parent.requestListeners);
        this.loggingSet = new SetBuilder<>(requestListenerBindings, requestListenerSets);
        final Provider preferencesSource = new PreferencesProvider(this.loggingSet);
        this.preferences = !(preferencesSource instanceof CachedProvider) ? new CachedProvider<>(preferencesSource) : preferencesSource;
        final Provider validatorSource = new ContextProvider(this.storage, timeFactory, this.cookies, 14);
        this.validatorBinding = !(validatorSource instanceof CachedProvider) ? new CachedProvider<>(validatorSource) : validatorSource;
        // Despite its name, validatorBindings supplies a whole set derived from tracking, and it
        // is added below as a set rather than as a single binding.
        this.validatorBindings = new ValidatorFactory(viewModule, this.tracking, 0);
        final ArrayList validatorBindingList = new ArrayList<>(1);
        final ArrayList validatorBindingSets = new ArrayList<>(1);
        validatorBindingList.add(this.validatorBinding);
        validatorBindingSets.add(this.validatorBindings);
        this.validatorSet = new SetBuilder<>(validatorBindingList, validatorBindingSets);
        final Provider notifierSource = new MappedProvider(this.validatorSet, 26);
        this.notifier = !(notifierSource instanceof CachedProvider) ? new CachedProvider<>(notifierSource) : notifierSource;
        final Provider adapterSource = new BindingFactory(this.cookieStore, this.parent.shared.executor, 4);
        this.adapterBinding = !(adapterSource instanceof CachedProvider) ? new CachedProvider<>(adapterSource) : adapterSource;
        this.adapterBinding2 = (Provider<Binding<Adapter>>) (Provider) new TrackerProvider(this.renderer, timeFactory, 3);
        // adapterBinding3 is likewise a set provider, and it goes into adapterBindingSets next to
        // parent.adapters.
        this.adapterBinding3 = new ResolverFactory(viewModule, this.tracking, 0);
        final ArrayList adapterBindings = new ArrayList<>(2);
        final ArrayList adapterBindingSets = new ArrayList<>(2);
        adapterBindingSets.add(this.parent.adapters);
        adapterBindings.add(this.adapterBinding);
        adapterBindings.add(this.adapterBinding2);
        adapterBindingSets.add(this.adapterBinding3);
        this.adapterSet = new SetBuilder<>(adapterBindings, adapterBindingSets);
        // adapterProvider collects the merged adapter set and is left unwrapped.
        this.adapterProvider = new CollectorFactory(this.adapterSet);
        final Provider reporterSource = new ContextProvider(this.storage, timeFactory, this.cookies, 13);
        this.reporterBinding = !(reporterSource instanceof CachedProvider) ? new CachedProvider<>(reporterSource) : reporterSource;
        final ArrayList reporterBindings = new ArrayList<>(1);
        // The reporter set is just the single reporterBinding, with no sets to merge.
        final List reporterBindingSets = Collections.emptyList();
        reporterBindings.add(this.reporterBinding);
        this.reporterSet = new SetBuilder<>(reporterBindings, reporterBindingSets);
        // tracker2 combines the adapter collector and the reporter set with timeFactory and the
        // parent scheduled executor.
        final Provider reportTrackerSource = new ProfileProvider(this.adapterProvider, this.reporterSet, timeFactory, this.parent.shared.scheduledExecutor, 5);
        this.tracker2 = !(reportTrackerSource instanceof CachedProvider) ? new CachedProvider<>(reportTrackerSource) : reportTrackerSource;
        final Provider signerSource = new ListProvider(this.bannerState, 4);
        this.signer = !(signerSource instanceof CachedProvider) ? new CachedProvider<>(signerSource) : signerSource;
        // The signer is listed into a set provider, which becomes the only input set of signerSet.
        // Router2 therefore ultimately depends on bannerState.
        this.signerBinding = (Provider<Set<Binding<Signer>>>) (Provider) new ListProvider(this.signer, 2);
        final List signerBindings = Collections.emptyList();
        final ArrayList signerBindingSets = new ArrayList<>(1);
        signerBindingSets.add(this.signerBinding);
        this.signerSet = new SetBuilder<>(signerBindings, signerBindingSets);
        final Provider configSource = new FactoryProvider(this.signerSet, 1);
        this.config = !(configSource instanceof CachedProvider) ? new CachedProvider<>(configSource) : configSource;
        final Provider router2Source = new ExecutorProvider(this.logging, this.config, 11);
        this.router2 = !(router2Source instanceof CachedProvider) ? new CachedProvider<>(router2Source) : router2Source;
        final Provider factorySource = new ContextProvider(this.configLoader, timeFactory, this.settingsJson, 7);
        this.factorySet = !(factorySource instanceof CachedProvider) ? new CachedProvider<>(factorySource) : factorySource;
        // The factory set has no single bindings, only parent.factories and the locally built
        // factorySet.
        final List factoryBindings = Collections.emptyList();
        final ArrayList factoryBindingSets = new ArrayList<>(2);
        factoryBindingSets.add(this.parent.factories);
        factoryBindingSets.add(this.factorySet);
        this.factorySet2 = new SetBuilder<>(factoryBindings, factoryBindingSets);
        final ContextProvider repositorySource = new ContextProvider(this.parent.applicationContext, this.factorySet2, this.dataBridgeProvider, 19);
        this.repository = (Object) repositorySource instanceof CachedProvider ? (Provider<Repository>) (Provider) repositorySource : new CachedProvider<>(repositorySource);
        // fetcher is the only user of scopeRegistry. It must be assigned before parser, which
        // takes it along with registry.
        final StoreProvider fetcherSource = new StoreProvider(this.scopeRegistry, this.parent.applicationContext, this.parent.shared.networkClient, this.dataBridgeProvider, this.parent.shared.fetchClient);
        this.fetcher = (Object) fetcherSource instanceof CachedProvider ? (Provider<Fetcher>) (Provider) fetcherSource : new CachedProvider<>(fetcherSource);
        final BindingProvider parserSource = new BindingProvider(this.registry, this.parent.applicationContext, this.fetcher);
        this.parser = (Object) parserSource instanceof CachedProvider ? (Provider<Parser>) (Provider) parserSource : new CachedProvider<>(parserSource);
        this.schedulerBinding = (Provider<Binding<Scheduler>>) (Provider) new ResolverFactory(viewModule, this.parent.shared.executor, 2);
        final ArrayList schedulerBindings = new ArrayList<>(1);
        final ArrayList schedulerBindingSets = new ArrayList<>(1);
        schedulerBindingSets.add(this.parent.schedulers);
        schedulerBindings.add(this.schedulerBinding);
        this.schedulerSet = new SetBuilder<>(schedulerBindings, schedulerBindingSets);
        final MappedProvider dispatcherSource = new MappedProvider(this.schedulerSet, 25);
        this.dispatcher = (Object) dispatcherSource instanceof CachedProvider ? (Provider<Dispatcher>) (Provider) dispatcherSource : new CachedProvider<>(dispatcherSource);
        // Built last because eight of its inputs are fields assigned above: hooks, bindingSet,
        // logging, repository, configLoader, parser, fetcher and dispatcher. The rest come from
        // the parent.
        final Provider analyticsSource = new AnalyticsFactory(this.hooks, this.bindingSet, this.parent.listenerRegistry, this.logging, this.parent.source, this.parent.shared.executor, this.repository, this.configLoader, this.parser, this.fetcher, this.parent.shared.monitor, this.dispatcher, this.parent.shared.signalCollector, this.parent.shared.eventBus, this.parent.shared.storagePolicy, this.parent.shared.scope, 1);
        this.analytics = !(analyticsSource instanceof CachedProvider) ? new CachedProvider<>(analyticsSource) : analyticsSource;
    }
    
    /**
     * Delegates to the analytics provider, whose inputs were fixed when the constructor built it.
     */
    @Override
    public final Analytics analytics() {
        return this.analytics.get();
    }
    
    /**
     * Despite the method name, this resolves hooks, the Cookies value mapped from the merged hook
     * set.
     */
    @Override
    public final Cookies cookies() {
        return this.hooks.get();
    }
    
    /**
     * Resolves the provider built over bidderSet, which merges parent.bidders with bidderBinding.
     */
    @Override
    public final Storages storages() {
        return this.storages.get();
    }
    
    /**
     * Resolves the cached mapping of the merged banner listener sets.
     */
    @Override
    public final BannerState bannerState() {
        return this.bannerState.get();
    }
    
    /**
     * Resolves the cached mapping of the merged interceptor sets.
     */
    @Override
    public final GroupHolder groupHolder() {
        return this.groupHolder.get();
    }
    
    /**
     * Returns router2, built from logging and config, not the field named router.
     */
    @Override
    public final Router2 router() {
        return this.router2.get();
    }
    
    /**
     * Resolves the cached mapping of the merged resolver sets.
     */
    @Override
    public final Logging logging() {
        return this.logging.get();
    }
    
    /**
     * Builds a new OfflineConfig on each call from nine values. parent.source is the only one
     * taken straight from the parent, and the others come from this component's providers.
     */
    @Override
    public final OfflineConfig offlineConfig() {
        return new OfflineConfig(this.hooks.get(), this.groupHolder.get(), this.bindingSet.get(), this.formatter.get(), this.parent.source.get(), this.logging.get(), this.preferences.get(), this.notifier.get(), this.tracker2.get());
    }
    
    /**
     * Takes the same nine inputs, in the same order, as offlineConfig, but wraps them in a
     * ConfigSnapshot.
     */
    @Override
    public final ConfigSnapshot snapshot() {
        return new ConfigSnapshot(this.hooks.get(), this.groupHolder.get(), this.bindingSet.get(), this.formatter.get(), this.parent.source.get(), this.logging.get(), this.preferences.get(), this.notifier.get(), this.tracker2.get());
    }

    /**
     * Builds a new AdController on every call. None of the context, event group, recorder set or
     * listener set it assembles is kept in a field.
     */
    @Override
    public final AdController adController() {
        // Module fields are read directly rather than through providers. A cast of null succeeds,
        // so the requireNonNull that follows is what rejects a missing value, throwing
        // NullPointerException with the given message.
        final Session adSession = (Session) this.dataModule.session;
        Objects.requireNonNull(adSession, "Cannot return null from a non-@Nullable @Provides method");
        final DataSource dataSource = (DataSource) this.dataModule.dataSource;
        Objects.requireNonNull(dataSource, "Cannot return null from a non-@Nullable @Provides method");
        final BannerState currentBannerState = this.bannerState.get();
        final Formatter currentFormatter = this.formatter.get();
        final Options options = this.parent.adModule.options;
        // dataSource is read and checked a second time here, for the event group built below.
        final DataSource eventDataSource = (DataSource) this.dataModule.dataSource;
        Objects.requireNonNull(eventDataSource, "Cannot return null from a non-@Nullable @Provides method");
        final String identifier = this.dataModule.identifier();
        final Gateway gateway = this.parent.gateway.get();
        final AdInfo adInfo = this.dataModule.adInfo();
        // The event group combines the data source, the module identifier, the parent gateway and
        // the module ad info.
        final EventGroup eventGroup = new EventGroup(eventDataSource, identifier, gateway, adInfo);
        final CookieStore currentCookieStore = this.cookieStore.get();
        final int capacity = FrozenSet.CAPACITY;
        // The recorder set is made of the adModule's recorder bindings plus one binding of the
        // parent recorder on RECORDER_EXECUTOR, frozen before it is wrapped.
        final FrozenSetBuilder recorderBuilder = new FrozenSetBuilder<>(2);
        recorderBuilder.addAll(this.parent.adModule.recorderBindings);
        final Recorder recorder = this.parent.recorder.get();
        final TaskExecutor recorderExecutor = ExecutorPool.RECORDER_EXECUTOR;
        Objects.requireNonNull(recorderExecutor, "Cannot return null from a non-@Nullable @Provides method");
        recorderBuilder.add(new Binding<>(recorder, recorderExecutor));
        final FrozenSet recorders = recorderBuilder.build();
        final RecorderSet recorderSet = new RecorderSet(recorders);
        // AdContext gathers eight values, three of them (bannerState, formatter and cookieStore)
        // resolved from this component's providers on this call.
        final AdContext adContext = new AdContext(adSession, dataSource, currentBannerState, currentFormatter, options, eventGroup, currentCookieStore, recorderSet);
        final Context context = this.parent.applicationContext.get();
        final ViewState currentViewState = (ViewState) this.viewModule.viewState;
        final FrozenSetBuilder listenerBuilder = new FrozenSetBuilder<>(2);
        // tracking is resolved here and handed to viewModule, which produces the load listeners. A
        // null set throws before anything is added to the builder.
        final Set<Binding<LoadListener>> loadListeners = this.viewModule.loadListeners(this.tracking.get());
        Objects.requireNonNull(loadListeners, "Cannot return null from a non-@Nullable @Provides method");
        listenerBuilder.addAll(loadListeners);
        final Logger currentLogger = this.logger.get();
        final TaskExecutor loggerExecutor = ExecutorPool.LOGGER_EXECUTOR;
        // logger is bound to LOGGER_EXECUTOR and added after the module's listeners.
        listenerBuilder.add(new Binding<>(currentLogger, loggerExecutor));
        final FrozenSet listeners = listenerBuilder.build();
        final LoadListenerSet loadListenerSet = new LoadListenerSet(listeners);
        final ViewBinder viewBinder = (ViewBinder) this.viewModule.viewBinder;
        Objects.requireNonNull(viewBinder, "Cannot return null from a non-@Nullable @Provides method");
        final Environment currentEnvironment = this.environment.get();
        final Timing timing = this.parent.shared.timing.get();
        final ReportTracker reportTracker = this.tracker2.get();
        // Combines the ad context, the application context, the module view state, the listener
        // set, the view binder, the environment, the parent timing and tracker2.
        return new AdController(adContext, context, currentViewState, loadListenerSet, viewBinder, currentEnvironment, timing, reportTracker);
    }
}
