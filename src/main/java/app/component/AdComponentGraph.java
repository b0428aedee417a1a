/*
 * Assembles the provider graph for one ad from an AppComponent, a ScreenModule and an
 * AdViewModule. The constructor assigns every field once, each after the providers it is given,
 * and wraps most sources in SingleProvider. For each listener kind it merges bindings offered by
 * AppComponent with local ones through a SetFactory, then builds an emitter or monitor on that
 * set. A few shared sources (the event queue, the native ad controller, the event logger with the
 * ping sender, and the config loader) feed many of these sets, and the ad loader built last takes
 * several emitters. getSnapshot reads the ad event emitter.
 */
package app.component;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import client.PlaybackController;
import config.ScopeRegistry;
import overlay.ListenerModule;
import overlay.OverlayListener;
import runtime.Parser;
import setup.Registry;
import wiring.ContextProvider;

/**
 * Everything is exposed as public final fields fixed at construction, and getSnapshot is the only
 * method besides the constructor.
 */
public final class AdComponentGraph extends NativeComponent {
    public final AppComponent AppComponent;
    /**
     * Field initializers run after super() and before the constructor body, so this module is
     * already set when the body passes it to the validator, show and overlay bindings.
     */
    public final ListenerModule providerOfBannerBindingProvider = new ListenerModule(4);
    public final ScreenModule ScreenModule;
    public final AdViewModule ad;
    public final Registry bulkSubscribers;
    public final ScopeRegistry scopeRegistry;
    /**
     * Built directly from the ScreenModule and never wrapped in SingleProvider; it is passed to
     * twelve providers below: the context, JSON, mediator, report, controller, logger, ping, load
     * emitter, video, coordinator, view monitor and web view sources.
     */
    public final Provider<Profile> tvSettings;
    public final Provider adProvider;
    public final Provider<Binding<Validator>> bManagerProvider;
    public final Provider<SettingsState> settingsStateProvider;
    public final Provider<JSONObject> jsonProvider;
    public final Provider<Mediator> mInterceptors;
    public final Provider<Requester> requesterProvider;
    public final Provider<AssetMapper> fetcher;
    public final Provider<ConfigLoader> adapterMapper;
    public final Provider<Set<Binding<Validator>>> configValidators;
    public final Provider<Set<Binding<Validator>>> adapterValidatorBindingSet;
    public final Provider<BannerState> bannerStateProvider;
    public final Provider<EventQueue> eventQueue;
    public final Provider<Binding<Preferences>> preferencesBinding;
    public final Provider<RequestInfo> requestInfo;
    public final Provider<ResponseInfo> responseInfo;
    public final Provider<AdReport> adReport;
    public final Provider<View> adViewProvider;
    public final Provider<NativeAdController> nativeAdController;
    public final Provider<Binding<Preferences>> controllerPreferencesBinding;
    public final Provider<Set<Binding<Preferences>>> preferencesBindings;
    public final Provider<PreferencesEmitter> preferencesEmitter;
    public final Provider<EventLogger> eventLogger;
    public final Provider<PingSender> pingSender;
    public final Provider<Binding<AppEventListener>> loggerAppEventBinding;
    public final Provider<Binding<AppEventListener>> queueAppEventBinding;
    public final Provider<Binding<AppEventListener>> controllerAppEventBinding;
    public final Provider<Set<Binding<AppEventListener>>> appEventBindings;
    public final Provider<AppEventEmitter> appEventEmitter;
    public final Provider<Binding<AdEventListener>> loggerAdEventBinding;
    public final Provider<Binding<AdEventListener>> queueAdEventBinding;
    public final Provider<Binding<LoadListener>> queueLoadBinding;
    public final Provider<Set<Binding<LoadListener>>> loadBindings;
    public final Provider<LoadEmitter> loadEmitter;
    public final Provider<Binding<AdEventListener>> loadEmitterAdEventBinding;
    public final Provider<Binding<AdEventListener>> controllerAdEventBinding;
    public final Provider<Set<Binding<AdEventListener>>> assemblerAdEventBindings;
    public final Provider<Set<Binding<AdEventListener>>> adEventBindings;
    public final Provider<AdEventEmitter> adEventEmitter;
    public final Provider<VideoListener> videoListener;
    public final Provider<Binding<VideoListener>> videoBinding;
    public final Provider<Set<Binding<VideoListener>>> videoBindings;
    public final Provider<VideoEmitter> videoEmitter;
    public final Provider<Binding<FailureListener>> queueFailureBinding;
    public final Provider<Binding<FailureListener>> loadEmitterFailureBinding;
    public final Provider<Set<Binding<FailureListener>>> failureBindings;
    public final Provider<FailureEmitter> failureEmitter;
    public final Provider<EventCoordinator> eventCoordinator;
    public final Provider<Set<Binding<ShowListener>>> coordinatorShowBindings;
    public final Provider<Binding<ShowListener>> adShowBinding;
    public final Provider<Binding<ShowListener>> controllerShowBinding;
    public final Provider<Set<Binding<ShowListener>>> showBindings;
    public final Provider<ShowEmitter> showEmitter;
    public final Provider<ImpressionTracker> impressionTracker;
    public final Provider<Binding<OverlayListener>> trackerOverlayBinding;
    public final Provider<Binding<OverlayListener>> queueOverlayBinding;
    public final Provider<Set<Binding<OverlayListener>>> overlayBindings;
    public final Provider<OverlayEmitter> overlayEmitter;
    public final Provider<Set<Binding<PlaybackController.Callbacks>>> playbackBindings;
    public final Provider<PlaybackEmitter> playbackEmitter;
    public final Provider<Binding<RewardListener>> loggerRewardBinding;
    public final Provider<Set<Binding<RewardListener>>> rewardBindings;
    public final Provider<RewardEmitter> rewardEmitter;
    public final Provider<Binding<CloseListener>> queueCloseBinding;
    public final Provider<Binding<CloseListener>> controllerCloseBinding;
    public final Provider<Set<Binding<CloseListener>>> closeBindings;
    public final Provider<CloseEmitter> closeEmitter;
    public final Provider<Binding<ExpiryListener>> loggerExpiryBinding;
    public final Provider<Set<Binding<ExpiryListener>>> expiryBindings;
    public final Provider<ExpiryMonitor> expiryMonitor;
    public final Provider<Set<Binding<ViewListener>>> coordinatorViewBindings;
    public final Provider<Set<Binding<ViewListener>>> assemblerViewBindings;
    public final Provider<Set<Binding<ViewListener>>> viewBindings;
    public final Provider<ViewMonitor> viewMonitor;
    public final Provider<WebViewHolder> webViewHolder;
    public final Provider<Parser> configParser;
    public final Provider<Set<Binding<MetadataListener>>> metadataBindings;
    public final Provider<MetadataEmitter> metadataEmitter;
    public final Provider<AdLoader> adLoader;

    /**
     * Statement order matters: Java rejects reading a final field before it is assigned, so a new
     * provider must be placed after every field it is given, and moving a field earlier means
     * moving its inputs with it.
     */
    public AdComponentGraph(AppComponent appComponent, ScreenModule screenModule, AdViewModule adViewModule) {
        super();
        this.AppComponent = appComponent;
        this.ScreenModule = screenModule;
        this.ad = adViewModule;
        // These two registries are created here and consumed only by the parser and web view
        // holder factories further down.
        this.bulkSubscribers = new Registry(9);
        this.scopeRegistry = new ScopeRegistry(8);
        this.tvSettings = new DataBridge(screenModule);
        Provider<Context> appContext = appComponent.appContext;
        // Combines the app context provider with the screen settings and the root signal source;
        // the result becomes adProvider, which later also backs the validator binding and the ad
        // show binding.
        Provider adSource = new ContextProvider(appContext, this.tvSettings, appComponent.root.signalSource, 18);
        Object pending = SingleProvider.PENDING;
        // Wrapping idiom used throughout: a source that is already a SingleProvider is kept as is
        // and anything else is wrapped once, so no source is wrapped twice. The negated and plain
        // ternary forms below behave the same.
        this.adProvider = !(adSource instanceof SingleProvider) ? new SingleProvider(adSource) : adSource;
        // Pairs the banner listener module with adProvider; the resulting binding is the single
        // item in the validator set built further down.
        Provider validatorSource = new CombinedProvider(this.providerOfBannerBindingProvider, this.adProvider);
        this.bManagerProvider = validatorSource instanceof SingleProvider ? validatorSource : new SingleProvider(validatorSource);
        Provider settingsSource = new MappedProvider(appComponent.root.deviceInfo, 11);
        this.settingsStateProvider = settingsSource instanceof SingleProvider ? settingsSource : new SingleProvider(settingsSource);
        Provider jsonSource = new MappedProvider(this.tvSettings, 12);
        this.jsonProvider = jsonSource instanceof SingleProvider ? jsonSource : new SingleProvider(jsonSource);
        Provider<SettingsState> settings = this.settingsStateProvider;
        // The mediator draws on screen settings, root version info, the JSON provider and the
        // asset parser factory. Its provider then feeds both the requester and the asset mapper,
        // and through them the config loader.
        Provider mediatorSource = new QuadProvider(this.tvSettings, appComponent.root.versionInfo, this.jsonProvider, AssetParsers.FACTORY, 0);
        this.mInterceptors = mediatorSource instanceof SingleProvider ? mediatorSource : new SingleProvider(mediatorSource);
        Provider requesterSource = new ExecutorProvider(appComponent.context, this.mInterceptors, 3);
        this.requesterProvider = requesterSource instanceof SingleProvider ? requesterSource : new SingleProvider(requesterSource);
        Provider mapperSource = new ContextProvider(this.mInterceptors, settings, UiExecutors.FACTORY, 4);
        this.fetcher = !(mapperSource instanceof SingleProvider) ? new SingleProvider(mapperSource) : mapperSource;
        // The config loader combines settings state, requester, root background executor, asset
        // mapper and root clock. It is reused by the config validators, the assembler ad event and
        // view bindings, and the ad loader.
        Provider loaderSource = new QuintProvider(settings, this.requesterProvider, appComponent.root.backgroundExecutor, this.fetcher, appComponent.root.clock, 1);
        this.adapterMapper = loaderSource instanceof SingleProvider ? loaderSource : new SingleProvider(loaderSource);
        // One shared BackgroundExecutors factory is passed to most binding providers below, while
        // the event queue bindings take the root background executor instead.
        BackgroundExecutorFactory backgroundExecutors = BackgroundExecutors.FACTORY;
        Provider configValidatorSource = new ContextProvider(this.adapterMapper, backgroundExecutors, this.jsonProvider, 6);
        this.configValidators = !(configValidatorSource instanceof SingleProvider) ? new SingleProvider(configValidatorSource) : configValidatorSource;
        int defaultSize = SetFactory.DEFAULT_SIZE;
        // SetFactory takes a list of single-binding providers and a list of providers of whole
        // sets. Every such list in this constructor is sized to the entries added to it, here one
        // item and three sets. These are only initial capacities, so adding an entry needs no
        // change to them.
        ArrayList validatorItems = new ArrayList<>(1);
        ArrayList validatorSets = new ArrayList<>(3);
        validatorSets.add(appComponent.baseValidatorBindings);
        validatorSets.add(appComponent.sharedValidatorBindings);
        validatorItems.add(this.bManagerProvider);
        validatorSets.add(this.configValidators);
        // The validator set thus joins AppComponent's base and shared validator sets, the banner
        // validator binding and the config validators. bannerStateProvider is then mapped from
        // that whole set.
        this.adapterValidatorBindingSet = new SetFactory(validatorItems, validatorSets);
        Provider bannerStateSource = new MappedProvider(this.adapterValidatorBindingSet, 19);
        this.bannerStateProvider = !(bannerStateSource instanceof SingleProvider) ? new SingleProvider(bannerStateSource) : bannerStateSource;
        // One event queue source feeds seven bindings, for preferences, app events, ad events,
        // loads, failures, overlays and closes, each paired with the root background executor.
        Provider eventQueueSource = EventQueueProvider.INSTANCE;
        this.eventQueue = !(eventQueueSource instanceof SingleProvider) ? new SingleProvider(eventQueueSource) : eventQueueSource;
        Provider preferencesSource = new ExecutorProvider(this.eventQueue, appComponent.root.backgroundExecutor, 6);
        this.preferencesBinding = preferencesSource instanceof SingleProvider ? preferencesSource : new SingleProvider(preferencesSource);
        // Request and response info come straight from the ScreenModule without SingleProvider
        // wrapping. Request info reaches the controller, the event logger and the ping sender, and
        // response info reaches the ad report.
        this.requestInfo = new RequestInfoFactory(screenModule);
        this.responseInfo = new ResponseInfoFactory(screenModule);
        Provider reportSource = new QuadProvider(appComponent.root.tracer, appComponent.root.metricsReporter, this.tvSettings, this.responseInfo, 28);
        this.adReport = !(reportSource instanceof SingleProvider) ? new SingleProvider(reportSource) : reportSource;
        // The cast through the raw Provider type lets AdViewProvider fill a Provider<View> field.
        // It is unchecked, so a type mismatch would only surface when a value is taken from it.
        // The same raw cast recurs for the controller and coordinator bindings below.
        this.adViewProvider = (Provider<View>) (Provider) new AdViewProvider(adViewModule);
        // The native ad controller takes executors and services from the app and root components
        // plus the local request info, settings, ad report and ad view. Its provider is then
        // shared by the preferences, app event, ad event, show and close bindings.
        Provider controllerSource = new NativeAdControllerFactory(appComponent.context, backgroundExecutors, appComponent.root.backgroundExecutor, appComponent.root.scheduledExecutor, this.requestInfo, this.tvSettings, appComponent.errorReporter, this.adReport, this.adViewProvider, appComponent.root.serviceHandle, appComponent.policyChecker, appComponent.root.throttle, 0);
        this.nativeAdController = !(controllerSource instanceof SingleProvider) ? new SingleProvider(controllerSource) : controllerSource;
        this.controllerPreferencesBinding = (Provider<Binding<Preferences>>) (Provider) new BindingProvider(this.nativeAdController, backgroundExecutors, 2);
        ArrayList preferencesItems = new ArrayList<>(3);
        ArrayList preferencesSets = new ArrayList<>(2);
        preferencesItems.add(appComponent.preferencesBinding);
        preferencesSets.add(appComponent.basePreferencesBindings);
        preferencesSets.add(appComponent.sharedPreferencesBindings);
        preferencesItems.add(this.preferencesBinding);
        preferencesItems.add(this.controllerPreferencesBinding);
        // Preferences listeners come from AppComponent's own binding and its base and shared sets,
        // plus the local queue and controller bindings. The emitter built on them later also
        // drives the impression tracker.
        this.preferencesBindings = new SetFactory(preferencesItems, preferencesSets);
        Provider preferencesEmitterSource = new MappedProvider(this.preferencesBindings, 20);
        this.preferencesEmitter = !(preferencesEmitterSource instanceof SingleProvider) ? new SingleProvider(preferencesEmitterSource) : preferencesEmitterSource;
        // The event logger and ping sender are built once and then given, with the background
        // executor factory, to four ContextProvider bindings for app events, ad events, rewards
        // and expiry; those bindings differ only in their trailing integer.
        Provider loggerSource = new EventLoggerFactory(appComponent.context, appComponent.root.pingQueue, appComponent.root.eventStore, this.requestInfo, this.tvSettings, appComponent.root.tracer, 0);
        this.eventLogger = !(loggerSource instanceof SingleProvider) ? new SingleProvider(loggerSource) : loggerSource;
        Provider pingSource = new PingSenderFactory(appComponent.context, appComponent.root.pingQueue, this.requestInfo, this.tvSettings, appComponent.root.tracer, appComponent.root.taskScheduler, appComponent.requestTag, 2);
        this.pingSender = pingSource instanceof SingleProvider ? pingSource : new SingleProvider(pingSource);
        Provider loggerAppEventSource = new ContextProvider(this.eventLogger, backgroundExecutors, this.pingSender, 15);
        this.loggerAppEventBinding = !(loggerAppEventSource instanceof SingleProvider) ? new SingleProvider(loggerAppEventSource) : loggerAppEventSource;
        Provider queueAppEventSource = new PairProvider(this.eventQueue, appComponent.root.backgroundExecutor, 4);
        this.queueAppEventBinding = !(queueAppEventSource instanceof SingleProvider) ? new SingleProvider(queueAppEventSource) : queueAppEventSource;
        this.controllerAppEventBinding = (Provider<Binding<AppEventListener>>) (Provider) new ExecutorProvider(this.nativeAdController, backgroundExecutors, 4);
        ArrayList appEventItems = new ArrayList<>(5);
        ArrayList appEventSets = new ArrayList<>(2);
        appEventItems.add(appComponent.appEventBinding);
        appEventItems.add(appComponent.trackingAppEventBinding);
        appEventSets.add(appComponent.baseAppEventBindings);
        appEventSets.add(appComponent.sharedAppEventBindings);
        appEventItems.add(this.loggerAppEventBinding);
        appEventItems.add(this.queueAppEventBinding);
        appEventItems.add(this.controllerAppEventBinding);
        // App event listeners are two AppComponent bindings and its base and shared sets, plus the
        // logger, queue and controller bindings.
        this.appEventBindings = new SetFactory(appEventItems, appEventSets);
        Provider appEventEmitterSource = new MappedProvider(this.appEventBindings, 17);
        this.appEventEmitter = !(appEventEmitterSource instanceof SingleProvider) ? new SingleProvider(appEventEmitterSource) : appEventEmitterSource;
        Provider loggerAdEventSource = new ContextProvider(this.eventLogger, backgroundExecutors, this.pingSender, 16);
        this.loggerAdEventBinding = !(loggerAdEventSource instanceof SingleProvider) ? new SingleProvider(loggerAdEventSource) : loggerAdEventSource;
        Provider queueAdEventSource = new PairProvider(this.eventQueue, appComponent.root.backgroundExecutor, 5);
        this.queueAdEventBinding = !(queueAdEventSource instanceof SingleProvider) ? new SingleProvider(queueAdEventSource) : queueAdEventSource;
        Provider queueLoadSource = new ExecutorProvider(this.eventQueue, appComponent.root.backgroundExecutor, 8);
        this.queueLoadBinding = !(queueLoadSource instanceof SingleProvider) ? new SingleProvider(queueLoadSource) : queueLoadSource;
        ArrayList loadItems = new ArrayList<>(1);
        ArrayList loadSets = new ArrayList<>(1);
        loadSets.add(appComponent.loadBindings);
        loadItems.add(this.queueLoadBinding);
        this.loadBindings = new SetFactory(loadItems, loadSets);
        // The load emitter is built on the load set and the screen settings. It is then wrapped
        // both as an ad event binding and as a failure binding, so it is registered in those two
        // sets as well.
        Provider loadEmitterSource = new ExecutorProvider(this.loadBindings, this.tvSettings, 9);
        this.loadEmitter = !(loadEmitterSource instanceof SingleProvider) ? new SingleProvider(loadEmitterSource) : loadEmitterSource;
        this.loadEmitterAdEventBinding = new BindingProvider(this.loadEmitter, backgroundExecutors, 0);
        this.controllerAdEventBinding = (Provider<Binding<AdEventListener>>) (Provider) new ExecutorProvider(this.nativeAdController, backgroundExecutors, 5);
        // Takes the same three inputs as the config validators and the assembler view bindings,
        // differing only in the trailing integer. This one yields a whole set of ad event bindings
        // rather than a single binding.
        Provider assemblerAdEventSource = new ContextProvider(this.adapterMapper, backgroundExecutors, this.jsonProvider, 5);
        this.assemblerAdEventBindings = !(assemblerAdEventSource instanceof SingleProvider) ? new SingleProvider(assemblerAdEventSource) : assemblerAdEventSource;
        ArrayList adEventItems = new ArrayList<>(6);
        ArrayList adEventSets = new ArrayList<>(3);
        adEventItems.add(appComponent.adEventBinding);
        adEventItems.add(appComponent.trackingAdEventBinding);
        adEventSets.add(appComponent.baseAdEventBindings);
        adEventSets.add(appComponent.sharedAdEventBindings);
        adEventItems.add(this.loggerAdEventBinding);
        adEventItems.add(this.queueAdEventBinding);
        adEventItems.add(this.loadEmitterAdEventBinding);
        adEventItems.add(this.controllerAdEventBinding);
        adEventSets.add(this.assemblerAdEventBindings);
        // Ad event listeners are six single bindings, two from AppComponent and four local, plus
        // AppComponent's base and shared sets and the assembler set.
        this.adEventBindings = new SetFactory(adEventItems, adEventSets);
        Provider adEventEmitterSource = new MappedProvider(this.adEventBindings, 18);
        this.adEventEmitter = !(adEventEmitterSource instanceof SingleProvider) ? new SingleProvider(adEventEmitterSource) : adEventEmitterSource;
        // The video listener reads screen settings and the root metrics reporter. Its binding
        // joins AppComponent's video set before VideoEmitterFactory builds the emitter.
        Provider videoListenerSource = new ExecutorProvider(this.tvSettings, appComponent.root.metricsReporter, 10);
        this.videoListener = !(videoListenerSource instanceof SingleProvider) ? new SingleProvider(videoListenerSource) : videoListenerSource;
        this.videoBinding = (Provider<Binding<VideoListener>>) (Provider) new PairProvider(this.videoListener, backgroundExecutors, 2);
        ArrayList videoItems = new ArrayList<>(1);
        ArrayList videoSets = new ArrayList<>(1);
        videoSets.add(appComponent.videoBindings);
        videoItems.add(this.videoBinding);
        this.videoBindings = new SetFactory(videoItems, videoSets);
        Provider videoEmitterSource = new VideoEmitterFactory(this.videoBindings, 0);
        this.videoEmitter = !(videoEmitterSource instanceof SingleProvider) ? new SingleProvider(videoEmitterSource) : videoEmitterSource;
        Provider queueFailureSource = new ExecutorProvider(this.eventQueue, appComponent.root.backgroundExecutor, 7);
        this.queueFailureBinding = !(queueFailureSource instanceof SingleProvider) ? new SingleProvider(queueFailureSource) : queueFailureSource;
        this.loadEmitterFailureBinding = (Provider<Binding<FailureListener>>) (Provider) new PairProvider(this.loadEmitter, backgroundExecutors, 1);
        ArrayList failureItems = new ArrayList<>(2);
        ArrayList failureSets = new ArrayList<>(1);
        failureSets.add(appComponent.failureBindings);
        failureItems.add(this.queueFailureBinding);
        failureItems.add(this.loadEmitterFailureBinding);
        // Failure listeners are AppComponent's set plus the queue binding and the load emitter's
        // failure binding.
        this.failureBindings = new SetFactory(failureItems, failureSets);
        Provider failureEmitterSource = new MappedProvider(this.failureBindings, 23);
        this.failureEmitter = !(failureEmitterSource instanceof SingleProvider) ? new SingleProvider(failureEmitterSource) : failureEmitterSource;
        // The coordinator needs both the ad event and failure emitters, so it can only be built
        // after them. It then supplies show bindings through ShowBindingsFactory and view bindings
        // through CombinedProvider, each paired with the AdViewModule.
        Provider coordinatorSource = new ContextProvider(this.tvSettings, this.adEventEmitter, this.failureEmitter, 11);
        this.eventCoordinator = !(coordinatorSource instanceof SingleProvider) ? new SingleProvider(coordinatorSource) : coordinatorSource;
        this.coordinatorShowBindings = new ShowBindingsFactory(adViewModule, this.eventCoordinator);
        // Uses the same banner listener module and adProvider pair as the validator binding, which
        // gives adProvider a show binding as well.
        Provider adShowSource = new ListenerProvider(this.providerOfBannerBindingProvider, this.adProvider, 1);
        this.adShowBinding = !(adShowSource instanceof SingleProvider) ? new SingleProvider(adShowSource) : adShowSource;
        this.controllerShowBinding = (Provider<Binding<ShowListener>>) (Provider) new BindingProvider(this.nativeAdController, backgroundExecutors, 3);
        ArrayList showItems = new ArrayList<>(6);
        ArrayList showSets = new ArrayList<>(4);
        showItems.add(appComponent.showBinding);
        showItems.add(appComponent.trackingShowBinding);
        showItems.add(appComponent.reportingShowBinding);
        showSets.add(appComponent.baseShowBindings);
        showSets.add(appComponent.sharedShowBindings);
        showSets.add(appComponent.extraShowBindings);
        showItems.add(appComponent.loggingShowBinding);
        showSets.add(this.coordinatorShowBindings);
        showItems.add(this.adShowBinding);
        showItems.add(this.controllerShowBinding);
        // The show set is the largest: four AppComponent bindings, three of its sets, the
        // coordinator's set, and the local ad and controller bindings.
        this.showBindings = new SetFactory(showItems, showSets);
        Provider showEmitterSource = new MappedProvider(this.showBindings, 21);
        this.showEmitter = !(showEmitterSource instanceof SingleProvider) ? new SingleProvider(showEmitterSource) : showEmitterSource;
        // The impression tracker is mapped from the preferences emitter, so it must follow it in
        // order. Its overlay binding is built unwrapped with the banner listener module.
        Provider impressionTrackerSource = new MappedProvider(this.preferencesEmitter, 15);
        this.impressionTracker = !(impressionTrackerSource instanceof SingleProvider) ? new SingleProvider(impressionTrackerSource) : impressionTrackerSource;
        this.trackerOverlayBinding = new ListenerProvider(this.providerOfBannerBindingProvider, this.impressionTracker, 0);
        Provider queueOverlaySource = new BindingProvider(this.eventQueue, appComponent.root.backgroundExecutor, 5);
        this.queueOverlayBinding = !(queueOverlaySource instanceof SingleProvider) ? new SingleProvider(queueOverlaySource) : queueOverlaySource;
        ArrayList overlayItems = new ArrayList<>(2);
        ArrayList overlaySets = new ArrayList<>(1);
        overlaySets.add(appComponent.overlayBindings);
        overlayItems.add(this.trackerOverlayBinding);
        overlayItems.add(this.queueOverlayBinding);
        this.overlayBindings = new SetFactory(overlayItems, overlaySets);
        Provider overlayEmitterSource = new MappedProvider(this.overlayBindings, 24);
        this.overlayEmitter = !(overlayEmitterSource instanceof SingleProvider) ? new SingleProvider(overlayEmitterSource) : overlayEmitterSource;
        // There are no local playback bindings, so the playback set is just AppComponent's
        // playback set handed to PlaybackEmitterFactory.
        List playbackItems = Collections.emptyList();
        ArrayList playbackSets = new ArrayList<>(1);
        playbackSets.add(appComponent.playbackBindings);
        this.playbackBindings = new SetFactory(playbackItems, playbackSets);
        Provider playbackEmitterSource = new PlaybackEmitterFactory(this.playbackBindings);
        this.playbackEmitter = !(playbackEmitterSource instanceof SingleProvider) ? new SingleProvider(playbackEmitterSource) : playbackEmitterSource;
        Provider loggerRewardSource = new ContextProvider(this.eventLogger, backgroundExecutors, this.pingSender, 14);
        this.loggerRewardBinding = !(loggerRewardSource instanceof SingleProvider) ? new SingleProvider(loggerRewardSource) : loggerRewardSource;
        ArrayList rewardItems = new ArrayList<>(1);
        // Rewards have the reverse shape: one local logger binding and no set providers, so the
        // reward emitter sees only what that binding supplies.
        List rewardSets = Collections.emptyList();
        rewardItems.add(this.loggerRewardBinding);
        this.rewardBindings = new SetFactory(rewardItems, rewardSets);
        Provider rewardEmitterSource = new MappedProvider(this.rewardBindings, 26);
        this.rewardEmitter = !(rewardEmitterSource instanceof SingleProvider) ? new SingleProvider(rewardEmitterSource) : rewardEmitterSource;
        Provider queueCloseSource = new BindingProvider(this.eventQueue, appComponent.root.backgroundExecutor, 4);
        this.queueCloseBinding = !(queueCloseSource instanceof SingleProvider) ? new SingleProvider(queueCloseSource) : queueCloseSource;
        this.controllerCloseBinding = (Provider<Binding<CloseListener>>) (Provider) new PairProvider(this.nativeAdController, backgroundExecutors, 3);
        ArrayList closeItems = new ArrayList<>(2);
        ArrayList closeSets = new ArrayList<>(1);
        closeSets.add(appComponent.closeBindings);
        closeItems.add(this.queueCloseBinding);
        closeItems.add(this.controllerCloseBinding);
        this.closeBindings = new SetFactory(closeItems, closeSets);
        // The close emitter is used unwrapped and passed straight into the expiry monitor,
        // together with the expiry set and both executors.
        this.closeEmitter = new CloseEmitterFactory(this.closeBindings);
        Provider loggerExpirySource = new ContextProvider(this.eventLogger, backgroundExecutors, this.pingSender, 13);
        this.loggerExpiryBinding = !(loggerExpirySource instanceof SingleProvider) ? new SingleProvider(loggerExpirySource) : loggerExpirySource;
        ArrayList expiryItems = new ArrayList<>(1);
        List expirySets = Collections.emptyList();
        expiryItems.add(this.loggerExpiryBinding);
        // As with rewards, the expiry set holds only the logger binding.
        this.expiryBindings = new SetFactory(expiryItems, expirySets);
        Provider expiryMonitorSource = new QuadProvider(this.closeEmitter, this.expiryBindings, backgroundExecutors, appComponent.root.scheduledExecutor, 5);
        this.expiryMonitor = !(expiryMonitorSource instanceof SingleProvider) ? new SingleProvider(expiryMonitorSource) : expiryMonitorSource;
        this.coordinatorViewBindings = (Provider<Set<Binding<ViewListener>>>) (Provider) new CombinedProvider(adViewModule, this.eventCoordinator);
        Provider assemblerViewSource = new ContextProvider(this.adapterMapper, backgroundExecutors, this.jsonProvider, 7);
        this.assemblerViewBindings = !(assemblerViewSource instanceof SingleProvider) ? new SingleProvider(assemblerViewSource) : assemblerViewSource;
        // View listeners come only from sets: AppComponent's, the coordinator's and the
        // assembler's, with no single bindings.
        List viewItems = Collections.emptyList();
        ArrayList viewSets = new ArrayList<>(3);
        viewSets.add(appComponent.viewBindings);
        viewSets.add(this.coordinatorViewBindings);
        viewSets.add(this.assemblerViewBindings);
        this.viewBindings = new SetFactory(viewItems, viewSets);
        // The view monitor combines the app context, the view set and the screen settings, and is
        // later passed to the ad loader.
        Provider viewMonitorSource = new ContextProvider(appComponent.appContext, this.viewBindings, this.tvSettings, 19);
        this.viewMonitor = viewMonitorSource instanceof SingleProvider ? viewMonitorSource : new SingleProvider(viewMonitorSource);
        // The web view holder uses the scopeRegistry created at the top of the constructor. The
        // parser then uses bulkSubscribers together with that holder, and both go to the ad
        // loader.
        Provider webViewSource = new WebViewHolderFactory(this.scopeRegistry, appComponent.appContext, appComponent.root.versionInfo, this.tvSettings, appComponent.root.browserInfo);
        this.webViewHolder = webViewSource instanceof SingleProvider ? webViewSource : new SingleProvider(webViewSource);
        Provider parserSource = new ParserFactory(this.bulkSubscribers, appComponent.appContext, this.webViewHolder);
        this.configParser = parserSource instanceof SingleProvider ? parserSource : new SingleProvider(parserSource);
        List metadataItems = Collections.emptyList();
        ArrayList metadataSets = new ArrayList<>(1);
        metadataSets.add(appComponent.metadataBindings);
        // Metadata listeners likewise come only from AppComponent's set.
        this.metadataBindings = new SetFactory(metadataItems, metadataSets);
        Provider metadataEmitterSource = new MappedProvider(this.metadataBindings, 25);
        this.metadataEmitter = !(metadataEmitterSource instanceof SingleProvider) ? new SingleProvider(metadataEmitterSource) : metadataEmitterSource;
        RootComponent root = appComponent.root;
        // The ad loader is built last because it depends on the app event, preferences, overlay
        // and metadata emitters, the view monitor, the config loader, the parser and the web view
        // holder. It also takes the paid and report emitters and root services from AppComponent.
        Provider adLoaderSource = new AdLoaderFactory(this.appEventEmitter, this.preferencesEmitter, appComponent.paidEventEmitter, this.overlayEmitter, appComponent.reportEmitter, root.backgroundExecutor, this.viewMonitor, this.adapterMapper, this.configParser, this.webViewHolder, root.serviceHandle, this.metadataEmitter, root.tracer, root.metricsReporter, root.eventStore, root.taskScheduler, 1);
        this.adLoader = !(adLoaderSource instanceof SingleProvider) ? new SingleProvider(adLoaderSource) : adLoaderSource;
    }

    /**
     * Reads the ad event emitter from its provider at call time rather than from a stored
     * instance, so the result follows whatever that provider returns.
     */
    @Override
    public final AdEventEmitter getSnapshot() {
        return this.adEventEmitter.get();
    }
}
