/*
 * Builds and holds the object graph for one ad screen, made of a large set of lazily resolved
 * providers, and exposes four entry points into it. The constructor reads providers from the
 * parent component and its core, and values from the data and view modules. For each event kind
 * (ad load, impression, click, open, failure, close, completion, leave, viewability, reward,
 * metadata, playback, ready, ad event), it wires the single listener pairs and listener sets into
 * a combined set, then builds a dispatcher over that set. The loader, click dispatcher and event
 * bridge draw on those dispatchers. Fields are assigned in dependency order, because each factory
 * captures the provider references that exist when it is constructed.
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
 * Screen-level component whose fields are the providers built by the constructor, and whose
 * overridden getters hand out the finished objects. The parent component supplies application-wide
 * providers, while dataModule, viewModule and stateHolder supply per-screen values. Most fields
 * are the CachedProvider wrappers; the rest are raw factories assigned as they are.
 */
public final class ScreenComponent extends BaseComponent {
    public final ParentComponent parent;
    /**
     * Initialized at declaration, so it already exists when the constructor body passes it to the
     * ad-load, profile-failure and recorder ad-event factories.
     */
    public final listeners.ListenerModule listenerModule = new listeners.ListenerModule(4);
    public final DataModule dataModule;
    public final ViewModule viewModule;
    public final state.StateHolder stateHolder;
    public final ui.UiModule uiModule;
    public final web.WebModule webModule;
    /**
     * Built straight from dataModule without the CachedProvider wrap; it is shared by many other
     * factories below, including profile state, ad info, controller, tracker, reporter and the
     * dispatchers.
     */
    public final ValueProvider<Profile> profileProvider;
    public final ValueProvider profileStateProvider;
    public final ValueProvider<ListenerPair<AdLoadListener>> adLoadListenerPairProvider;
    public final ValueProvider<AdConfig> adConfigProvider;
    public final ValueProvider<JSONObject> jsonConfigProvider;
    public final ValueProvider<ViewMonitor> viewMonitorProvider;
    public final ValueProvider<ViewMonitorHost> viewMonitorHostProvider;
    public final ValueProvider<MonitorConfig> monitorConfigProvider;
    public final ValueProvider<MonitorController> monitorControllerProvider;
    /**
     * Holds only the monitor controller's own ad-load listeners; adLoadListenerSetProvider below
     * merges this set with the parent's sets and the local pair.
     */
    public final ValueProvider<Set<ListenerPair<AdLoadListener>>> monitorAdLoadListenersProvider;
    public final ValueProvider<Set<ListenerPair<AdLoadListener>>> adLoadListenerSetProvider;
    public final ValueProvider<AdLoadDispatcher> adLoadDispatcherProvider;
    public final ValueProvider<EventQueue> eventQueueProvider;
    public final ValueProvider<ListenerPair<ImpressionListener>> queuedImpressionListenerProvider;
    public final ValueProvider<Session> sessionProvider;
    public final ValueProvider<Ad> adProvider;
    public final ValueProvider<AdInfo> adInfoProvider;
    public final ValueProvider<View> viewProvider;
    public final ValueProvider<AdController> adControllerProvider;
    public final ValueProvider<ListenerPair<ImpressionListener>> controllerImpressionListenerProvider;
    public final ValueProvider<AdTracker> trackerProvider;
    public final ValueProvider<AdReporter> reporterProvider;
    public final ValueProvider<ListenerPair<ClickListener>> trackerClickListenerProvider;
    public final ValueProvider<ListenerPair<ClickListener>> queuedClickListenerProvider;
    public final ValueProvider<ListenerPair<AppEventListener>> queuedAppEventListenerProvider;
    public final ValueProvider<Set<ListenerPair<AppEventListener>>> appEventListenerSetProvider;
    public final ValueProvider<AppEventDispatcher> appEventDispatcherProvider;
    public final ValueProvider<ListenerPair<ClickListener>> appEventClickListenerProvider;
    public final ValueProvider<ListenerPair<ClickListener>> controllerClickListenerProvider;
    public final ValueProvider<Set<ListenerPair<ClickListener>>> monitorClickListenersProvider;
    public final ValueProvider<Set<ListenerPair<ClickListener>>> clickListenerSetProvider;
    public final ValueProvider<ClickDispatcher> clickDispatcherProvider;
    public final ValueProvider<ClickMonitor> clickMonitorProvider;
    public final ValueProvider<Set<ListenerPair<ImpressionListener>>> clickMonitorImpressionListenersProvider;
    public final ValueProvider<ViewContext> viewContextProvider;
    public final ValueProvider<View> containerViewProvider;
    public final ValueProvider<ViewBinder> viewBinderProvider;
    public final ValueProvider<ListenerPair<ImpressionListener>> binderImpressionListenerProvider;
    public final ValueProvider<Set<ListenerPair<ImpressionListener>>> impressionListenerSetProvider;
    public final ValueProvider<ImpressionDispatcher> impressionDispatcherProvider;
    public final ValueProvider<ListenerPair<OpenListener>> trackerOpenListenerProvider;
    public final ValueProvider<ListenerPair<OpenListener>> queuedOpenListenerProvider;
    public final ValueProvider<ListenerPair<OpenListener>> controllerOpenListenerProvider;
    public final ValueProvider<Set<ListenerPair<OpenListener>>> openListenerSetProvider;
    public final ValueProvider<OpenDispatcher> openDispatcherProvider;
    public final ValueProvider<MetadataListener> metadataListenerProvider;
    public final ValueProvider<ListenerPair<MetadataListener>> metadataListenerPairProvider;
    public final ValueProvider<Set<ListenerPair<MetadataListener>>> metadataListenerSetProvider;
    public final ValueProvider<MetadataDispatcher> metadataDispatcherProvider;
    public final ValueProvider<ListenerPair<FailureListener>> profileFailureListenerProvider;
    public final ValueProvider<ListenerPair<FailureListener>> controllerFailureListenerProvider;
    public final ValueProvider<Renderer> rendererProvider;
    public final ValueProvider<RenderBinder> renderBinderProvider;
    public final ValueProvider<ListenerPair<FailureListener>> binderFailureListenerProvider;
    public final ValueProvider<ListenerPair<FailureListener>> contextFailureListenerProvider;
    public final ValueProvider<Set<ListenerPair<FailureListener>>> failureListenerSetProvider;
    public final ValueProvider<FailureDispatcher> failureDispatcherProvider;
    public final ValueProvider<ImpressionRecorder> impressionRecorderProvider;
    public final ValueProvider<ListenerPair<listeners.AdEventListener>> recorderAdEventListenerProvider;
    public final ValueProvider<ListenerPair<listeners.AdEventListener>> queuedAdEventListenerProvider;
    public final ValueProvider<ListenerPair<listeners.AdEventListener>> binderAdEventListenerProvider;
    public final ValueProvider<Set<ListenerPair<listeners.AdEventListener>>> adEventListenerSetProvider;
    public final ValueProvider<AdEventDispatcher> adEventDispatcherProvider;
    /**
     * Fed only by the parent's playback callback set, since no single playback listener is
     * provided locally.
     */
    public final ValueProvider<Set<ListenerPair<media.PlaybackControl.Callback>>> playbackCallbackSetProvider;
    public final ValueProvider<PlaybackDispatcher> playbackDispatcherProvider;
    public final ValueProvider<ListenerPair<CloseListener>> trackerCloseListenerProvider;
    public final ValueProvider<Set<ListenerPair<CloseListener>>> clickMonitorCloseListenersProvider;
    public final ValueProvider<Set<ListenerPair<CloseListener>>> closeListenerSetProvider;
    public final ValueProvider<CloseDispatcher> closeDispatcherProvider;
    public final ValueProvider<ListenerPair<CompletionListener>> queuedCompletionListenerProvider;
    public final ValueProvider<ListenerPair<CompletionListener>> controllerCompletionListenerProvider;
    public final ValueProvider<Set<ListenerPair<CompletionListener>>> clickMonitorCompletionListenersProvider;
    public final ValueProvider<Set<ListenerPair<CompletionListener>>> completionListenerSetProvider;
    public final ValueProvider<CompletionDispatcher> completionDispatcherProvider;
    public final ValueProvider<ListenerPair<LeaveListener>> trackerLeaveListenerProvider;
    public final ValueProvider<Set<ListenerPair<LeaveListener>>> leaveListenerSetProvider;
    public final ValueProvider<LeaveMonitor> leaveMonitorProvider;
    public final ValueProvider<Set<ListenerPair<ViewabilityListener>>> monitorViewabilityListenersProvider;
    public final ValueProvider<Set<ListenerPair<ViewabilityListener>>> viewabilityListenerSetProvider;
    public final ValueProvider<ViewabilityDispatcher> viewabilityDispatcherProvider;
    public final ValueProvider<WebViewHolder> webViewHolderProvider;
    public final ValueProvider<display.DisplayHelper> displayHelperProvider;
    public final ValueProvider<ListenerPair<RewardListener>> viewRewardListenerProvider;
    public final ValueProvider<Set<ListenerPair<RewardListener>>> rewardListenerSetProvider;
    public final ValueProvider<RewardDispatcher> rewardDispatcherProvider;
    public final ValueProvider<AdLoader> adLoaderProvider;
    public final ValueProvider<ReadyListener> readyListenerProvider;
    /**
     * Set built from the single ready listener; readyListenerSetProvider wraps it again as the
     * combined set that the ready dispatcher consumes.
     */
    public final ValueProvider<Set<ListenerPair<ReadyListener>>> readyListenersProvider;
    public final ValueProvider<Set<ListenerPair<ReadyListener>>> readyListenerSetProvider;
    public final ValueProvider<ReadyDispatcher> readyDispatcherProvider;
    /**
     * Assigned last, because it needs both the ad event dispatcher and the ready dispatcher, which
     * sits at the end of the ad-load chain.
     */
    public final ValueProvider<AdEventBridge> adEventBridgeProvider;

    /**
     * parentComponent and its core must be fully populated before this runs. Their providers are
     * copied into locals and factories here, so swapping a parent field afterwards does not reach
     * this component. Reordering these statements can hand a factory a field that is still null.
     */
    public ScreenComponent(ParentComponent parentComponent, DataModule dataModule, ViewModule viewModule, state.StateHolder stateHolder) {
        super();
        parent = parentComponent;
        this.dataModule = dataModule;
        this.viewModule = viewModule;
        this.stateHolder = stateHolder;
        // The UI and web modules are created per component rather than injected; webModule backs
        // the web view holder and uiModule backs the display helper near the end.
        uiModule = new ui.UiModule(9);
        webModule = new web.WebModule(8);
        profileProvider = new ProfileFactory(dataModule);
        ValueProvider<Context> appContext = parentComponent.appContextProvider;
        ValueProvider<timing.TimeSource> timeSource = parentComponent.core.timeSourceProvider;
        // Profile state combines the application context, the profile and the core time source; it
        // feeds both the ad-load listener pair and the profile failure listener.
        ValueProvider profileStateFactory = new internal.TripleFactory(appContext, profileProvider, timeSource, 18);
        Object uninitialized = CachedProvider.UNINITIALIZED;
        // Each binding is wrapped in a caching provider unless it already is one.
        this.profileStateProvider = !(profileStateFactory instanceof CachedProvider) ? new CachedProvider<>(profileStateFactory) : profileStateFactory;
        ValueProvider adLoadListenerFactory = new CombinedProvider(this.listenerModule, this.profileStateProvider);
        this.adLoadListenerPairProvider = !(adLoadListenerFactory instanceof CachedProvider) ? new CachedProvider<>(adLoadListenerFactory) : adLoadListenerFactory;
        ValueProvider<ConfigStore> configStore = parentComponent.core.configStoreProvider;
        AggregatorFactory configFactory = new AggregatorFactory(configStore, 11);
        // The cast through Object keeps the instanceof test legal for a static type unrelated to
        // CachedProvider; the double cast then restores the field's generic type.
        adConfigProvider = (Object) configFactory instanceof CachedProvider ? (ValueProvider<AdConfig>) (ValueProvider) configFactory : new CachedProvider<>(configFactory);
        AggregatorFactory jsonFactory = new AggregatorFactory(profileProvider, 12);
        this.jsonConfigProvider = (Object) jsonFactory instanceof CachedProvider ? (ValueProvider<JSONObject>) (ValueProvider) jsonFactory : new CachedProvider<>(jsonFactory);
        ValueProvider<Settings> settings = parentComponent.core.settingsProvider;
        ThreadRunner threadRunner = ThreadRunners.INSTANCE;
        ValueProvider<JSONObject> jsonConfig = this.jsonConfigProvider;
        QuadFactory monitorFactory;
        // View monitor is built from the profile, core settings, the JSON config and the shared
        // thread runner; the host factory and the monitor config both take it as input.
        QuadFactory viewMonitorFactory = monitorFactory = new QuadFactory(profileProvider, settings, this.jsonConfigProvider, threadRunner, 0);
        viewMonitorProvider = (Object) viewMonitorFactory instanceof CachedProvider ? viewMonitorFactory : new CachedProvider<>(viewMonitorFactory);
        ValueProvider<Context> context = parentComponent.contextProvider;
        PairedFactory hostFactory = new PairedFactory(context, viewMonitorProvider, 3);
        viewMonitorHostProvider = (Object) hostFactory instanceof CachedProvider ? (ValueProvider<ViewMonitorHost>) (ValueProvider) hostFactory : new CachedProvider<>(hostFactory);
        TaskRunner taskRunner = TaskRunners.INSTANCE;
        // Monitor config depends on the view monitor and the ad config, so those two fields must
        // already be assigned at this point.
        ValueProvider monitorConfigFactory = new internal.TripleFactory(viewMonitorProvider, adConfigProvider, taskRunner, 4);
        this.monitorConfigProvider = !(monitorConfigFactory instanceof CachedProvider) ? new CachedProvider<>(monitorConfigFactory) : monitorConfigFactory;
        CoreComponent core = parentComponent.core;
        ValueProvider<Executor> executor = core.executorProvider;
        ValueProvider<metrics.MetricsRecorder> metricsRecorder = core.metricsRecorderProvider;
        // The monitor controller joins the ad config, the monitor host, the core executor, the
        // monitor config and the metrics recorder. It later feeds three listener sets (ad load,
        // click, viewability) and the ad loader.
        QuintFactory monitorControllerFactory = new QuintFactory(adConfigProvider, viewMonitorHostProvider, executor, this.monitorConfigProvider, metricsRecorder, 1);
        this.monitorControllerProvider = (Object) monitorControllerFactory instanceof CachedProvider ? (ValueProvider<MonitorController>) (ValueProvider) monitorControllerFactory : new CachedProvider<>(monitorControllerFactory);
        MainThreadExecutor mainThreadExecutor = MainThreadExecutors.INSTANCE;
        ValueProvider<JSONObject> jsonConfigSource;
        ValueProvider monitorAdLoadFactory = new internal.TripleFactory(this.monitorControllerProvider, mainThreadExecutor, jsonConfigSource = jsonConfig, 6);
        this.monitorAdLoadListenersProvider = !(monitorAdLoadFactory instanceof CachedProvider) ? new CachedProvider<>(monitorAdLoadFactory) : monitorAdLoadFactory;
        int emptyCount = ProviderSetFactory.EMPTY_COUNT;
        // For each listener kind below, the first list collects providers of single listener pairs
        // and the second collects providers of whole sets. Both go to ProviderSetFactory, which
        // yields one combined set provider. Here there is 1 pair and 3 sets: two from the parent
        // and the monitor's own.
        ArrayList adLoadProviders = new ArrayList<>(1);
        ArrayList adLoadSetProviders = new ArrayList<>(3);
        adLoadSetProviders.add(parentComponent.adLoadListenersProvider);
        adLoadSetProviders.add(parentComponent.extraAdLoadListenersProvider);
        adLoadProviders.add(this.adLoadListenerPairProvider);
        adLoadSetProviders.add(this.monitorAdLoadListenersProvider);
        adLoadListenerSetProvider = new ProviderSetFactory<>(adLoadProviders, adLoadSetProviders);
        ValueProvider adLoadDispatcherFactory = new AggregatorFactory(adLoadListenerSetProvider, 19);
        this.adLoadDispatcherProvider = !(adLoadDispatcherFactory instanceof CachedProvider) ? new CachedProvider<>(adLoadDispatcherFactory) : adLoadDispatcherFactory;
        ValueProvider eventQueueFactory = EventQueues.INSTANCE;
        // One event queue provider feeds the queued impression, click, app event, open, ad event
        // and completion listeners, each paired with the core executor.
        eventQueueProvider = !(eventQueueFactory instanceof CachedProvider) ? new CachedProvider<>(eventQueueFactory) : eventQueueFactory;
        ValueProvider<Executor> queueExecutor = parentComponent.core.executorProvider;
        PairedFactory queuedImpressionFactory = new PairedFactory(eventQueueProvider, queueExecutor, 6);
        this.queuedImpressionListenerProvider = (Object) queuedImpressionFactory instanceof CachedProvider ? (ValueProvider<ListenerPair<ImpressionListener>>) (ValueProvider) queuedImpressionFactory : new CachedProvider<>(queuedImpressionFactory);
        // Session and ad are read from dataModule through plain factories, with no caching wrap.
        this.sessionProvider = new SessionFactory(dataModule);
        adProvider = new AdFactory(dataModule);
        CoreComponent infoCore = parentComponent.core;
        ValueProvider<EventLogger> eventLogger = infoCore.eventLoggerProvider;
        ValueProvider<RequestIds> requestIds = infoCore.requestIdsProvider;
        ValueProvider<Session> session = this.sessionProvider;
        ValueProvider<ListenerPair<ImpressionListener>> queuedImpressionListener = this.queuedImpressionListenerProvider;
        // Ad info combines the event logger, request ids, profile and ad. The controller factory
        // below consumes it.
        ValueProvider adInfoFactory = new QuadFactory(eventLogger, requestIds, profileProvider, adProvider, 28);
        adInfoProvider = !(adInfoFactory instanceof CachedProvider) ? new CachedProvider<>(adInfoFactory) : adInfoFactory;
        // The view comes from viewModule; the double cast only adjusts the generic type.
        viewProvider = (ValueProvider<View>) (ValueProvider) new ViewFactory(viewModule);
        ValueProvider<Context> controllerContext = parentComponent.contextProvider;
        CoreComponent controllerCore = parentComponent.core;
        ValueProvider<Executor> controllerExecutor = controllerCore.executorProvider;
        ValueProvider<ScheduledExecutorService> scheduledExecutor = controllerCore.scheduledExecutorProvider;
        ValueProvider<ErrorReporter> errorReporter = parentComponent.errorReporterProvider;
        ValueProvider<PersistentStore> persistentStore = controllerCore.persistentStoreProvider;
        ValueProvider<DeviceInfo> deviceInfo = parentComponent.deviceInfoProvider;
        ValueProvider<NetworkState> networkState = controllerCore.networkStateProvider;
        // The ad controller takes twelve providers plus the main-thread executor. It is the source
        // of listener pairs for impression, click, open, failure and completion, each bound to the
        // main-thread executor.
        ValueProvider adControllerFactory = new AdControllerFactory(controllerContext, mainThreadExecutor, controllerExecutor, scheduledExecutor, session, profileProvider, errorReporter, adInfoProvider, viewProvider, persistentStore, deviceInfo, networkState, 0);
        this.adControllerProvider = !(adControllerFactory instanceof CachedProvider) ? new CachedProvider<>(adControllerFactory) : adControllerFactory;
        // Not wrapped in CachedProvider; the pair is produced from the cached controller provider
        // each time this factory is asked.
        this.controllerImpressionListenerProvider = (ValueProvider<ListenerPair<ImpressionListener>>) (ValueProvider) new ListenerPairFactory(this.adControllerProvider, mainThreadExecutor, 2);
        ValueProvider<Context> trackerContext = parentComponent.contextProvider;
        CoreComponent trackerCore = parentComponent.core;
        ValueProvider<PingSender> pingSender = trackerCore.pingSenderProvider;
        ValueProvider<ConversionTracker> conversionTracker = trackerCore.conversionTrackerProvider;
        ValueProvider<EventLogger> trackerLogger = trackerCore.eventLoggerProvider;
        AdTrackerFactory trackerFactory;
        // Tracker and reporter both use the session and profile, together with core ping, logging
        // and conversion providers; the reporter also takes flags and the parent's request id.
        ValueProvider trackerSource = trackerFactory = new AdTrackerFactory(trackerContext, pingSender, conversionTracker, session, profileProvider, trackerLogger, 0);
        trackerProvider = !(trackerSource instanceof CachedProvider) ? new CachedProvider<>(trackerSource) : trackerSource;
        ValueProvider<Context> reporterContext = parentComponent.contextProvider;
        CoreComponent reporterCore = parentComponent.core;
        ValueProvider<PingSender> reporterPingSender = reporterCore.pingSenderProvider;
        ValueProvider<EventLogger> reporterLogger = reporterCore.eventLoggerProvider;
        ValueProvider<Flags> flags = reporterCore.flagsProvider;
        ValueProvider<String> requestId = parentComponent.requestIdProvider;
        ValueProvider<ListenerPair<ImpressionListener>> controllerImpressionListener = this.controllerImpressionListenerProvider;
        AdReporterFactory reporterFactory;
        ValueProvider reporterSource = reporterFactory = new AdReporterFactory(reporterContext, reporterPingSender, session, profileProvider, reporterLogger, flags, requestId, 2);
        reporterProvider = !(reporterSource instanceof CachedProvider) ? new CachedProvider<>(reporterSource) : reporterSource;
        // Click, open, close and leave tracking listeners are built from the same tracker,
        // main-thread executor and reporter inputs. These four factories differ only in their
        // trailing integer argument.
        ValueProvider trackerClickFactory = new internal.TripleFactory(trackerProvider, mainThreadExecutor, reporterProvider, 16);
        trackerClickListenerProvider = !(trackerClickFactory instanceof CachedProvider) ? new CachedProvider<>(trackerClickFactory) : trackerClickFactory;
        ValueProvider<Executor> clickQueueExecutor = parentComponent.core.executorProvider;
        // Queued click listener: event queue plus core executor, cached like the other queued
        // listeners.
        ValueProvider queuedClickFactory = new ExecutorPairFactory(eventQueueProvider, clickQueueExecutor, 5);
        queuedClickListenerProvider = !(queuedClickFactory instanceof CachedProvider) ? new CachedProvider<>(queuedClickFactory) : queuedClickFactory;
        ValueProvider<Executor> appEventQueueExecutor = parentComponent.core.executorProvider;
        ValueProvider queuedAppEventFactory = new PairedFactory(eventQueueProvider, appEventQueueExecutor, 8);
        queuedAppEventListenerProvider = !(queuedAppEventFactory instanceof CachedProvider) ? new CachedProvider<>(queuedAppEventFactory) : queuedAppEventFactory;
        ArrayList appEventProviders = new ArrayList<>(1);
        ArrayList appEventSetProviders = new ArrayList<>(1);
        appEventSetProviders.add(parentComponent.appEventListenersProvider);
        appEventProviders.add(queuedAppEventListenerProvider);
        appEventListenerSetProvider = new ProviderSetFactory<>(appEventProviders, appEventSetProviders);
        // The app event dispatcher needs the profile as well as the combined app event set.
        ValueProvider appEventDispatcherFactory = new PairedFactory(appEventListenerSetProvider, profileProvider, 9);
        appEventDispatcherProvider = !(appEventDispatcherFactory instanceof CachedProvider) ? new CachedProvider<>(appEventDispatcherFactory) : appEventDispatcherFactory;
        appEventClickListenerProvider = new ListenerPairFactory(appEventDispatcherProvider, mainThreadExecutor, 0);
        controllerClickListenerProvider = (ValueProvider<ListenerPair<ClickListener>>) (ValueProvider) new PairedFactory(this.adControllerProvider, mainThreadExecutor, 5);
        // Monitor click listeners use the monitor controller, the main-thread executor and the
        // same JSON config provider as the ad-load listeners.
        ValueProvider monitorClickFactory = new internal.TripleFactory(this.monitorControllerProvider, mainThreadExecutor, jsonConfigSource, 5);
        monitorClickListenersProvider = !(monitorClickFactory instanceof CachedProvider) ? new CachedProvider<>(monitorClickFactory) : monitorClickFactory;
        // Click set: 6 single pairs (two from the parent, then tracker, queue, app event and
        // controller) and 3 sets (two from the parent plus the monitor's). The initial capacities
        // match these counts; an extra add simply grows the list.
        ArrayList clickProviders = new ArrayList<>(6);
        ArrayList clickSetProviders = new ArrayList<>(3);
        clickProviders.add(parentComponent.clickListenerProvider);
        clickProviders.add(parentComponent.secondaryClickListenerProvider);
        clickSetProviders.add(parentComponent.clickListenersProvider);
        clickSetProviders.add(parentComponent.extraClickListenersProvider);
        clickProviders.add(trackerClickListenerProvider);
        clickProviders.add(queuedClickListenerProvider);
        clickProviders.add(appEventClickListenerProvider);
        clickProviders.add(controllerClickListenerProvider);
        clickSetProviders.add(monitorClickListenersProvider);
        clickListenerSetProvider = new ProviderSetFactory<>(clickProviders, clickSetProviders);
        // The click dispatcher wraps the combined click set; getClickDispatcher returns it, and
        // the click monitor below is built on top of it.
        AggregatorFactory clickDispatcherFactory = new AggregatorFactory(clickListenerSetProvider, 18);
        clickDispatcherProvider = (Object) clickDispatcherFactory instanceof CachedProvider ? (ValueProvider<ClickDispatcher>) (ValueProvider) clickDispatcherFactory : new CachedProvider<>(clickDispatcherFactory);
        ValueProvider<ScheduledExecutorService> clickScheduler = parentComponent.core.scheduledExecutorProvider;
        // The click monitor takes the click dispatcher, the profile, the core scheduler and the
        // main-thread executor. Through viewModule it then yields impression, close and completion
        // listeners.
        ValueProvider clickMonitorFactory = new QuadFactory(clickDispatcherProvider, profileProvider, clickScheduler, mainThreadExecutor, 4);
        clickMonitorProvider = !(clickMonitorFactory instanceof CachedProvider) ? new CachedProvider<>(clickMonitorFactory) : clickMonitorFactory;
        clickMonitorImpressionListenersProvider = (ValueProvider<Set<ListenerPair<ImpressionListener>>>) (ValueProvider) new ViewBindingFactory(viewModule, clickMonitorProvider, 1);
        ValueProvider<Context> viewContextSource = parentComponent.contextProvider;
        ValueProvider<VersionInfo> versionInfo = parentComponent.versionInfoProvider;
        // The view context combines viewModule with the parent context and version info; together
        // with the container view it feeds the view binder.
        viewContextProvider = new ViewContextFactory(viewModule, viewContextSource, versionInfo);
        containerViewProvider = new ContainerViewFactory(viewModule);
        ValueProvider<Context> binderContext = parent.contextProvider;
        ValueProvider<ViewCache> viewCache = parent.core.viewCacheProvider;
        WorkerExecutor workerExecutor = WorkerExecutors.INSTANCE;
        // The view binder uses the view context, parent context, core view cache, container view
        // and the shared worker executor; its impression listener pair runs on the main-thread
        // executor.
        ValueProvider viewBinderFactory = new QuintFactory(viewContextProvider, binderContext, viewCache, containerViewProvider, workerExecutor, 4);
        viewBinderProvider = !(viewBinderFactory instanceof CachedProvider) ? new CachedProvider<>(viewBinderFactory) : viewBinderFactory;
        binderImpressionListenerProvider = (ValueProvider<ListenerPair<ImpressionListener>>) (ValueProvider) new ModuleTripleFactory(viewModule, viewBinderProvider, mainThreadExecutor);
        // Impression set: 4 single pairs (parent, queued, controller, binder) and 3 sets (two from
        // the parent, plus the click monitor's). Both the ad loader and the impression recorder
        // read the dispatcher built from it.
        ArrayList impressionProviders = new ArrayList<>(4);
        ArrayList impressionSetProviders = new ArrayList<>(3);
        impressionProviders.add(parent.impressionListenerProvider);
        impressionSetProviders.add(parent.impressionListenersProvider);
        impressionSetProviders.add(parent.extraImpressionListenersProvider);
        impressionProviders.add(queuedImpressionListener);
        impressionProviders.add(controllerImpressionListener);
        impressionSetProviders.add(clickMonitorImpressionListenersProvider);
        impressionProviders.add(binderImpressionListenerProvider);
        impressionListenerSetProvider = new ProviderSetFactory<>(impressionProviders, impressionSetProviders);
        AggregatorFactory impressionDispatcherFactory = new AggregatorFactory(impressionListenerSetProvider, 20);
        impressionDispatcherProvider = (Object) impressionDispatcherFactory instanceof CachedProvider ? (ValueProvider<ImpressionDispatcher>) (ValueProvider) impressionDispatcherFactory : new CachedProvider<>(impressionDispatcherFactory);
        // Open tracking listener; same inputs as the click, close and leave tracking triples.
        ValueProvider trackerOpenFactory = new internal.TripleFactory(trackerProvider, mainThreadExecutor, reporterProvider, 15);
        trackerOpenListenerProvider = !(trackerOpenFactory instanceof CachedProvider) ? new CachedProvider<>(trackerOpenFactory) : trackerOpenFactory;
        ValueProvider<Executor> openQueueExecutor = parent.core.executorProvider;
        ValueProvider queuedOpenFactory = new ExecutorPairFactory(eventQueueProvider, openQueueExecutor, 4);
        queuedOpenListenerProvider = !(queuedOpenFactory instanceof CachedProvider) ? new CachedProvider<>(queuedOpenFactory) : queuedOpenFactory;
        controllerOpenListenerProvider = (ValueProvider<ListenerPair<OpenListener>>) (ValueProvider) new PairedFactory(this.adControllerProvider, mainThreadExecutor, 4);
        // Open set: 5 single pairs (two from the parent, then tracker, queue, controller) and the
        // parent's 2 sets. The resulting dispatcher is the first argument to the ad loader.
        ArrayList openProviders = new ArrayList<>(5);
        ArrayList openSetProviders = new ArrayList<>(2);
        openProviders.add(parent.openListenerProvider);
        openProviders.add(parent.secondaryOpenListenerProvider);
        openSetProviders.add(parent.openListenersProvider);
        openSetProviders.add(parent.extraOpenListenersProvider);
        openProviders.add(trackerOpenListenerProvider);
        openProviders.add(queuedOpenListenerProvider);
        openProviders.add(controllerOpenListenerProvider);
        openListenerSetProvider = new ProviderSetFactory<>(openProviders, openSetProviders);
        ValueProvider openDispatcherFactory = new AggregatorFactory(openListenerSetProvider, 17);
        openDispatcherProvider = !(openDispatcherFactory instanceof CachedProvider) ? new CachedProvider<>(openDispatcherFactory) : openDispatcherFactory;
        ValueProvider<RequestIds> metadataRequestIds = parent.core.requestIdsProvider;
        // The metadata listener is built from the profile and the core request ids, then paired
        // with the main-thread executor before joining the parent's metadata set.
        ValueProvider metadataFactory = new PairedFactory(profileProvider, metadataRequestIds, 10);
        metadataListenerProvider = !(metadataFactory instanceof CachedProvider) ? new CachedProvider<>(metadataFactory) : metadataFactory;
        metadataListenerPairProvider = (ValueProvider<ListenerPair<MetadataListener>>) (ValueProvider) new ExecutorPairFactory(metadataListenerProvider, mainThreadExecutor, 2);
        ArrayList metadataProviders = new ArrayList<>(1);
        ArrayList metadataSetProviders = new ArrayList<>(1);
        metadataSetProviders.add(parent.metadataListenersProvider);
        metadataProviders.add(metadataListenerPairProvider);
        metadataListenerSetProvider = new ProviderSetFactory<>(metadataProviders, metadataSetProviders);
        // The metadata dispatcher comes from SetBackedFactory instead of the AggregatorFactory
        // used for most other dispatchers.
        ValueProvider metadataDispatcherFactory = new SetBackedFactory(metadataListenerSetProvider, 0);
        metadataDispatcherProvider = !(metadataDispatcherFactory instanceof CachedProvider) ? new CachedProvider<>(metadataDispatcherFactory) : metadataDispatcherFactory;
        EventModuleFactory profileFailureFactory = new EventModuleFactory(this.listenerModule, this.profileStateProvider, 1);
        profileFailureListenerProvider = (Object) profileFailureFactory instanceof CachedProvider ? (ValueProvider<ListenerPair<FailureListener>>) (ValueProvider) profileFailureFactory : new CachedProvider<>(profileFailureFactory);
        controllerFailureListenerProvider = (ValueProvider<ListenerPair<FailureListener>>) (ValueProvider) new ListenerPairFactory(this.adControllerProvider, mainThreadExecutor, 3);
        // The renderer comes from viewModule. The render binder built from it provides both a
        // failure listener and an ad event listener.
        rendererProvider = new RendererFactory(viewModule);
        ValueProvider<Context> renderContext = parent.contextProvider;
        ValueProvider<Settings> renderSettings = parent.core.settingsProvider;
        ValueProvider renderBinderFactory = new QuintFactory(renderContext, rendererProvider, profileProvider, renderSettings, workerExecutor, 3);
        renderBinderProvider = !(renderBinderFactory instanceof CachedProvider) ? new CachedProvider<>(renderBinderFactory) : renderBinderFactory;
        binderFailureListenerProvider = new ViewBindingFactory(viewModule, renderBinderProvider, 0);
        ValueProvider<Context> failureContext = parent.appContextProvider;
        ValueProvider<Settings> failureSettings = parent.core.settingsProvider;
        ValueProvider<VersionInfo> failureVersionInfo = parent.versionInfoProvider;
        this.contextFailureListenerProvider = new ContextModuleFactory(viewModule, failureContext, failureSettings, profileProvider, failureVersionInfo);
        // Failure set: 8 single pairs (four from the parent, then profile, controller, render
        // binder and context) and the parent's 3 sets. getAdState hands the dispatcher over it to
        // each load context.
        ArrayList failureProviders = new ArrayList<>(8);
        ArrayList failureSetProviders = new ArrayList<>(3);
        failureProviders.add(parent.failureListenerProvider);
        failureProviders.add(parent.secondaryFailureListenerProvider);
        failureProviders.add(parent.tertiaryFailureListenerProvider);
        failureSetProviders.add(parent.failureListenersProvider);
        failureSetProviders.add(parent.extraFailureListenersProvider);
        failureSetProviders.add(parent.sharedFailureListenersProvider);
        failureProviders.add(parent.fallbackFailureListenerProvider);
        failureProviders.add(profileFailureListenerProvider);
        failureProviders.add(controllerFailureListenerProvider);
        failureProviders.add(binderFailureListenerProvider);
        failureProviders.add(this.contextFailureListenerProvider);
        this.failureListenerSetProvider = new ProviderSetFactory<>(failureProviders, failureSetProviders);
        ValueProvider failureDispatcherFactory = new AggregatorFactory(this.failureListenerSetProvider, 21);
        failureDispatcherProvider = !(failureDispatcherFactory instanceof CachedProvider) ? new CachedProvider<>(failureDispatcherFactory) : failureDispatcherFactory;
        // The impression recorder is built on the cached impression dispatcher, so recorded
        // impressions go through the full impression set.
        ValueProvider impressionRecorderFactory = new AggregatorFactory(impressionDispatcherProvider, 15);
        impressionRecorderProvider = !(impressionRecorderFactory instanceof CachedProvider) ? new CachedProvider<>(impressionRecorderFactory) : impressionRecorderFactory;
        // The recorder's ad event listener uses the listener module, as the ad-load and profile
        // failure pairs do.
        recorderAdEventListenerProvider = new EventModuleFactory(this.listenerModule, impressionRecorderProvider, 0);
        ValueProvider<Executor> adEventQueueExecutor = parent.core.executorProvider;
        ValueProvider queuedAdEventFactory = new ListenerPairFactory(eventQueueProvider, adEventQueueExecutor, 5);
        queuedAdEventListenerProvider = !(queuedAdEventFactory instanceof CachedProvider) ? new CachedProvider<>(queuedAdEventFactory) : queuedAdEventFactory;
        this.binderAdEventListenerProvider = (ValueProvider<ListenerPair<listeners.AdEventListener>>) (ValueProvider) new ViewListenerFactory(viewModule, renderBinderProvider, 1);
        // Ad event set: 3 single pairs (recorder, queue, render binder) and the parent's set. Its
        // dispatcher feeds the ad loader and the event bridge.
        ArrayList adEventProviders = new ArrayList<>(3);
        ArrayList adEventSetProviders = new ArrayList<>(1);
        adEventSetProviders.add(parent.adEventListenersProvider);
        adEventProviders.add(recorderAdEventListenerProvider);
        adEventProviders.add(queuedAdEventListenerProvider);
        adEventProviders.add(this.binderAdEventListenerProvider);
        this.adEventListenerSetProvider = new ProviderSetFactory<>(adEventProviders, adEventSetProviders);
        ValueProvider adEventDispatcherFactory = new AggregatorFactory(this.adEventListenerSetProvider, 24);
        this.adEventDispatcherProvider = !(adEventDispatcherFactory instanceof CachedProvider) ? new CachedProvider<>(adEventDispatcherFactory) : adEventDispatcherFactory;
        // The single-provider list is empty, so playback callbacks come only from the parent's
        // set.
        List playbackProviders = Collections.emptyList();
        ArrayList playbackSetProviders = new ArrayList<>(1);
        playbackSetProviders.add(parent.playbackCallbacksProvider);
        playbackCallbackSetProvider = new ProviderSetFactory<>(playbackProviders, playbackSetProviders);
        ValueProvider playbackDispatcherFactory = new PlaybackDispatcherFactory(playbackCallbackSetProvider);
        playbackDispatcherProvider = !(playbackDispatcherFactory instanceof CachedProvider) ? new CachedProvider<>(playbackDispatcherFactory) : playbackDispatcherFactory;
        ValueProvider trackerCloseFactory = new internal.TripleFactory(trackerProvider, mainThreadExecutor, reporterProvider, 14);
        trackerCloseListenerProvider = !(trackerCloseFactory instanceof CachedProvider) ? new CachedProvider<>(trackerCloseFactory) : trackerCloseFactory;
        // The click monitor's close listeners form the only set in the close set, next to the
        // single tracker close pair.
        clickMonitorCloseListenersProvider = new ViewSetFactory(viewModule, clickMonitorProvider, 0);
        ArrayList closeProviders = new ArrayList<>(1);
        ArrayList closeSetProviders = new ArrayList<>(1);
        closeProviders.add(trackerCloseListenerProvider);
        closeSetProviders.add(clickMonitorCloseListenersProvider);
        closeListenerSetProvider = new ProviderSetFactory<>(closeProviders, closeSetProviders);
        ValueProvider closeDispatcherFactory = new AggregatorFactory(closeListenerSetProvider, 26);
        closeDispatcherProvider = !(closeDispatcherFactory instanceof CachedProvider) ? new CachedProvider<>(closeDispatcherFactory) : closeDispatcherFactory;
        ValueProvider<Executor> completionQueueExecutor = parent.core.executorProvider;
        // Queued completion pair plus the controller's completion pair, with the parent's set and
        // the click monitor's set.
        ValueProvider queuedCompletionFactory = new ListenerPairFactory(eventQueueProvider, completionQueueExecutor, 4);
        queuedCompletionListenerProvider = !(queuedCompletionFactory instanceof CachedProvider) ? new CachedProvider<>(queuedCompletionFactory) : queuedCompletionFactory;
        controllerCompletionListenerProvider = (ValueProvider<ListenerPair<CompletionListener>>) (ValueProvider) new ExecutorPairFactory(this.adControllerProvider, mainThreadExecutor, 3);
        clickMonitorCompletionListenersProvider = new ViewListenerFactory(viewModule, clickMonitorProvider, 0);
        ArrayList completionProviders = new ArrayList<>(2);
        ArrayList completionSetProviders = new ArrayList<>(2);
        completionSetProviders.add(parent.completionListenersProvider);
        completionProviders.add(queuedCompletionListenerProvider);
        completionProviders.add(controllerCompletionListenerProvider);
        completionSetProviders.add(clickMonitorCompletionListenersProvider);
        completionListenerSetProvider = new ProviderSetFactory<>(completionProviders, completionSetProviders);
        // The completion dispatcher is assigned without the CachedProvider wrap, and the leave
        // monitor below takes it directly.
        completionDispatcherProvider = new CompletionDispatcherFactory(completionListenerSetProvider);
        ValueProvider trackerLeaveFactory = new internal.TripleFactory(trackerProvider, mainThreadExecutor, reporterProvider, 13);
        trackerLeaveListenerProvider = !(trackerLeaveFactory instanceof CachedProvider) ? new CachedProvider<>(trackerLeaveFactory) : trackerLeaveFactory;
        ArrayList leaveProviders = new ArrayList<>(1);
        // The leave set holds only the tracker's leave pair, with no set providers.
        List leaveSetProviders = Collections.emptyList();
        leaveProviders.add(trackerLeaveListenerProvider);
        leaveListenerSetProvider = new ProviderSetFactory<>(leaveProviders, leaveSetProviders);
        ValueProvider<ScheduledExecutorService> leaveScheduler = parent.core.scheduledExecutorProvider;
        // The leave monitor joins the completion dispatcher and leave set with the main-thread
        // executor and the core scheduler.
        ValueProvider leaveMonitorFactory = new QuadFactory(completionDispatcherProvider, leaveListenerSetProvider, mainThreadExecutor, leaveScheduler, 5);
        leaveMonitorProvider = !(leaveMonitorFactory instanceof CachedProvider) ? new CachedProvider<>(leaveMonitorFactory) : leaveMonitorFactory;
        ValueProvider monitorViewabilityFactory = new internal.TripleFactory(this.monitorControllerProvider, mainThreadExecutor, this.jsonConfigProvider, 7);
        monitorViewabilityListenersProvider = !(monitorViewabilityFactory instanceof CachedProvider) ? new CachedProvider<>(monitorViewabilityFactory) : monitorViewabilityFactory;
        // Viewability has no single pairs: only the parent's set and the monitor controller's set.
        List viewabilityProviders = Collections.emptyList();
        ArrayList viewabilitySetProviders = new ArrayList<>(2);
        viewabilitySetProviders.add(parent.viewabilityListenersProvider);
        viewabilitySetProviders.add(monitorViewabilityListenersProvider);
        viewabilityListenerSetProvider = new ProviderSetFactory<>(viewabilityProviders, viewabilitySetProviders);
        ValueProvider<Context> viewabilityContext = parent.appContextProvider;
        // The viewability dispatcher also needs the application context and profile; the ad loader
        // takes it.
        internal.TripleFactory viewabilityDispatcherFactory = new internal.TripleFactory(viewabilityContext, viewabilityListenerSetProvider, profileProvider, 19);
        viewabilityDispatcherProvider = (Object) viewabilityDispatcherFactory instanceof CachedProvider ? (ValueProvider<ViewabilityDispatcher>) (ValueProvider) viewabilityDispatcherFactory : new CachedProvider<>(viewabilityDispatcherFactory);
        ValueProvider<Context> webContext = parent.appContextProvider;
        ValueProvider<Settings> webSettings = parent.core.settingsProvider;
        ValueProvider<WebConfig> webConfig = parent.core.webConfigProvider;
        // The web view holder combines webModule with the application context, core settings,
        // profile and core web config; the display helper and the ad loader both depend on it.
        ContextModuleFactory webViewHolderFactory = new ContextModuleFactory(webModule, webContext, webSettings, profileProvider, webConfig);
        webViewHolderProvider = (Object) webViewHolderFactory instanceof CachedProvider ? (ValueProvider<WebViewHolder>) (ValueProvider) webViewHolderFactory : new CachedProvider<>(webViewHolderFactory);
        ValueProvider<Context> displayContext = parent.appContextProvider;
        // The display helper is built from uiModule, the application context and the cached web
        // view holder.
        ModuleTripleFactory displayHelperFactory = new ModuleTripleFactory(uiModule, displayContext, webViewHolderProvider);
        displayHelperProvider = (Object) displayHelperFactory instanceof CachedProvider ? (ValueProvider<display.DisplayHelper>) (ValueProvider) displayHelperFactory : new CachedProvider<>(displayHelperFactory);
        ValueProvider<Executor> rewardExecutor = parent.core.executorProvider;
        // The reward listener pair comes from viewModule and the core executor, and joins the
        // parent's reward set.
        viewRewardListenerProvider = (ValueProvider<ListenerPair<RewardListener>>) (ValueProvider) new ViewListenerFactory(viewModule, rewardExecutor, 2);
        ArrayList rewardProviders = new ArrayList<>(1);
        ArrayList rewardSetProviders = new ArrayList<>(1);
        rewardSetProviders.add(parent.rewardListenersProvider);
        rewardProviders.add(viewRewardListenerProvider);
        rewardListenerSetProvider = new ProviderSetFactory<>(rewardProviders, rewardSetProviders);
        ValueProvider rewardDispatcherFactory = new AggregatorFactory(rewardListenerSetProvider, 25);
        rewardDispatcherProvider = !(rewardDispatcherFactory instanceof CachedProvider) ? new CachedProvider<>(rewardDispatcherFactory) : rewardDispatcherFactory;
        ValueProvider<LoadQueue> loadQueue = parent.loadQueueProvider;
        ValueProvider<CacheManager> cacheManager = parent.cacheManagerProvider;
        ValueProvider<Executor> loaderExecutor = parent.core.executorProvider;
        ValueProvider<PersistentStore> loaderStore = parent.core.persistentStoreProvider;
        ValueProvider<EventLogger> loaderLogger = parent.core.eventLoggerProvider;
        ValueProvider<RequestIds> loaderRequestIds = parent.core.requestIdsProvider;
        ValueProvider<ConversionTracker> loaderConversionTracker = parent.core.conversionTrackerProvider;
        ValueProvider<Flags> loaderFlags = parent.core.flagsProvider;
        // The ad loader gathers the open, impression, ad event, viewability and reward
        // dispatchers, the monitor controller, display helper and web view holder, together with
        // parent and core services. That is why it is assigned only after all of these.
        ValueProvider adLoaderFactory = new AdLoaderFactory(openDispatcherProvider, impressionDispatcherProvider, loadQueue, this.adEventDispatcherProvider, cacheManager, loaderExecutor, viewabilityDispatcherProvider, this.monitorControllerProvider, displayHelperProvider, webViewHolderProvider, loaderStore, rewardDispatcherProvider, loaderLogger, loaderRequestIds, loaderConversionTracker, loaderFlags, 1);
        adLoaderProvider = !(adLoaderFactory instanceof CachedProvider) ? new CachedProvider<>(adLoaderFactory) : adLoaderFactory;
        // The ready chain starts from the ad-load dispatcher. A ready listener is derived from it,
        // wrapped into a set, merged into an otherwise empty combined set, and consumed by the
        // ready dispatcher.
        ValueProvider readyListenerFactory = new SetBackedFactory(this.adLoadDispatcherProvider, 4);
        readyListenerProvider = !(readyListenerFactory instanceof CachedProvider) ? new CachedProvider<>(readyListenerFactory) : readyListenerFactory;
        readyListenersProvider = (ValueProvider<Set<ListenerPair<ReadyListener>>>) (ValueProvider) new SetBackedFactory(readyListenerProvider, 2);
        List readyProviders = Collections.emptyList();
        ArrayList readySetProviders = new ArrayList<>(1);
        readySetProviders.add(readyListenersProvider);
        readyListenerSetProvider = new ProviderSetFactory<>(readyProviders, readySetProviders);
        ValueProvider readyDispatcherFactory = new SetConsumerFactory(readyListenerSetProvider, 1);
        readyDispatcherProvider = !(readyDispatcherFactory instanceof CachedProvider) ? new CachedProvider<>(readyDispatcherFactory) : readyDispatcherFactory;
        // The event bridge pairs the ad event dispatcher with the ready dispatcher;
        // getAdEventBridge returns it.
        ValueProvider adEventBridgeFactory = new PairedFactory(this.adEventDispatcherProvider, readyDispatcherProvider, 11);
        adEventBridgeProvider = !(adEventBridgeFactory instanceof CachedProvider) ? new CachedProvider<>(adEventBridgeFactory) : adEventBridgeFactory;
    }

    /**
     * Assembles a new BannerState on each call. It reads the current session, profile, renderer,
     * view options and slot index from the modules, and takes dispatchers, queue, clock, identity
     * and core services from providers. A null session, profile or view options throws
     * NullPointerException with the given message.
     */
    @Override
    public final BannerState getAdState() {
        // Session and profile are checked before any provider is resolved, so a missing value
        // fails before the dispatchers are built.
        Session session = (Session) dataModule.session;
        Objects.requireNonNull(session, "Cannot return null from a non-@Nullable @Provides method");
        Profile profile = (Profile) dataModule.profile;
        Objects.requireNonNull(profile, "Cannot return null from a non-@Nullable @Provides method");
        AdLoadDispatcher adLoadDispatcher = adLoadDispatcherProvider.get();
        FailureDispatcher failureDispatcher = failureDispatcherProvider.get();
        // Request options come straight from the parent's config, not from a provider.
        RequestOptions requestOptions = parent.config.requestOptions;
        // The profile is read and checked again for the payload. The payload bundles it with the
        // request id, the parent's clock and the current ad.
        Profile payloadProfile = (Profile) dataModule.profile;
        Objects.requireNonNull(payloadProfile, "Cannot return null from a non-@Nullable @Provides method");
        String requestId = dataModule.getRequestId();
        Clock clock = parent.clockProvider.get();
        Ad ad = dataModule.getAd();
        Payload payload = new Payload(payloadProfile, requestId, clock, ad);
        EventQueue eventQueue = eventQueueProvider.get();
        int defaultSize = FixedList.DEFAULT_SIZE;
        // The registry's list holds the config's listener bindings, followed by one pair of the
        // parent's identity and the shared listening executor.
        FixedListBuilder builder = new FixedListBuilder<>(2);
        builder.addAll(parent.config.listenerBindings);
        Identity identity = parent.identityProvider.get();
        ListeningExecutor listeningExecutor = ListeningExecutors.INSTANCE;
        Objects.requireNonNull(listeningExecutor, "Cannot return null from a non-@Nullable @Provides method");
        builder.add(new ListenerPair<>(identity, listeningExecutor));
        FixedList bindings = builder.build();
        ListenerRegistry registry = new ListenerRegistry(bindings);
        // The load context ties session, profile, the ad-load and failure dispatchers, request
        // options, payload, event queue and registry into one object.
        AdLoadContext loadContext = new AdLoadContext(session, profile, adLoadDispatcher, failureDispatcher, requestOptions, payload, eventQueue, registry);
        Context context = parent.appContextProvider.get();
        Renderer renderer = (Renderer) viewModule.renderer;
        // slotIndex is read from stateHolder at call time, so each BannerState records the value
        // current when it was built.
        int slotIndex = stateHolder.slotIndex;
        ConversionTracker conversionTracker = parent.core.conversionTrackerProvider.get();
        // The conversion reporter gets its own session read, checked like the first, plus the core
        // conversion tracker and flags.
        Session reporterSession = (Session) dataModule.session;
        Objects.requireNonNull(reporterSession, "Cannot return null from a non-@Nullable @Provides method");
        Flags flags = parent.core.flagsProvider.get();
        ConversionReporter reporter = new ConversionReporter(conversionTracker, reporterSession, flags);
        ViewOptions viewOptions = (ViewOptions) viewModule.viewOptions;
        Objects.requireNonNull(viewOptions, "Cannot return null from a non-@Nullable @Provides method");
        // The renderer and view options come straight from viewModule fields; only the view
        // options are null-checked.
        return new BannerState(loadContext, context, renderer, slotIndex, reporter, viewOptions);
    }

    /**
     * Returns the dispatcher over the combined click set assembled in the constructor.
     */
    @Override
    public final ClickDispatcher getClickDispatcher() {
        return clickDispatcherProvider.get();
    }

    /**
     * Returns the loader from its provider, which resolves the dispatchers and services wired into
     * it.
     */
    @Override
    public final AdLoader getAdLoader() {
        return adLoaderProvider.get();
    }

    /**
     * Returns the bridge that joins the ad event dispatcher with the ready dispatcher.
     */
    @Override
    public final AdEventBridge getAdEventBridge() {
        return adEventBridgeProvider.get();
    }
}
