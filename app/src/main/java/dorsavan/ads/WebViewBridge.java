/*
 * One class plays many unrelated roles picked by kind: a WebView support-library factory and
 * message listener, an ID3 tag peeker for audio input, menu and hover callbacks, task and future
 * callbacks, a provider and an EnumSet creator. Each constructor fixes kind and stores a
 * role-specific object in delegate, and each method casts delegate to the type its role needs, so
 * calling a method on an instance built for another role fails at that cast.
 */
package dorsavan.ads;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;
import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;
import org.json.JSONException;
import org.json.JSONObject;

public final class WebViewBridge implements WebMessageListenerBoundaryInterface, MenuPresenterCallback,
    ResultHandler, ClientHandler, Invocable, ErrorListener, ShutdownListener,
    LifecycleHook, TaskListener, ScriptHost, ConnectionListener, OnFailureListener,
    InitializationStatus, StatusListener, ChannelHandler, RetryHandler {

    /**
     * Fallback MessageInfoFactory for the default constructor branch when the descriptor-based
     * factory cannot be loaded by reflection.
     */
    public static final ValueHolder placeholder = new ValueHolder(1);
    public static final SizedHolder sharedInstance = new SizedHolder(9);

    /**
     * Fixed at construction; get() switches on it and the int constructor uses it to choose what
     * to build.
     */
    public final int kind;
    /**
     * Role object whose type follows kind, such as Handler for 8, int[2] for 18, ByteScanner for
     * 20, AtomicBoolean for 4, PendingFuture for 28 and the request provider for 29; kind 3 leaves
     * it null.
     */
    public Object delegate;

    public WebViewBridge(int kind) {
        this.kind = kind;
        // Every value other than 2, 3, 8, 18, 20 and 23 falls to the default branch and gets the
        // composite message-info factory.
        switch (kind) {
            case 2:
                {
                    int marker = InitMarker.value;
                    ParserComponent[] components = {DefaultComponents.primary, sharedInstance};
                    ComponentChain chain = new ComponentChain(components, 13);
                    delegate = chain;
                    return;
                }
            case 3:
                return;
            case 8:
                {
                    Looper mainLooper = Looper.getMainLooper();
                    Handler handler;
                    // On API 28 and later Handler.createAsync is used; older releases reach the
                    // hidden Handler(Looper, Callback, boolean) constructor by reflection with
                    // async true, so posted messages are asynchronous and not held back by
                    // synchronization barriers.
                    if (Build.VERSION.SDK_INT >= 28) {
                        handler = HandlerApi28.createAsync(mainLooper);
                    } else {
                        try {
                            Class[] parameterTypes = {Looper.class, Handler.Callback.class, boolean.class};
                            handler = (Handler) Handler.class.getDeclaredConstructor(parameterTypes)
                                    .newInstance(mainLooper, null, Boolean.TRUE);
                        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
                            Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e);
                            // If that constructor cannot be reached, a plain synchronous
                            // main-thread handler is used instead of failing.
                            handler = new Handler(mainLooper);
                        } catch (InvocationTargetException e) {
                            // Here the constructor itself threw: unchecked exceptions and errors
                            // are rethrown as they are, and any other cause goes to
                            // ErrorUtils.propagate.
                            Throwable cause = e.getCause();
                            if (cause instanceof RuntimeException) {
                                throw (RuntimeException) cause;
                            }
                            if (cause instanceof Error) {
                                throw (Error) cause;
                            }
                            ErrorUtils.propagate(cause);
                            throw null;
                        }
                    }
                    delegate = handler;
                    return;
                }
            case 18:
                // Reused by buildViewRect as the out-array for getLocationOnScreen, so no array is
                // allocated per call.
                delegate = new int[2];
                return;
            case 20:
                delegate = new ByteScanner(10);
                return;
            case 23:
                delegate = Collections.EMPTY_LIST;
                return;
            default:
                {
                    ProtobufRegistry registry = ProtobufRegistry.instance;
                    MessageInfoFactory descriptorFactory;
                    try {
                        // Loaded by name, so the descriptor-based factory is used only when that
                        // class is present; any exception, a missing class included, selects
                        // placeholder instead.
                        descriptorFactory = (MessageInfoFactory) Class.forName("androidx.datastore.preferences.protobuf.DescriptorMessageInfoFactory")
                                .getDeclaredMethod("getInstance", null).invoke(null, null);
                    } catch (Exception e) {
                        descriptorFactory = WebViewBridge.placeholder;
                    }
                    MessageInfoFactory[] factories = {ValueHolder.defaultInstance, descriptorFactory};
                    CompositeInfoFactory composite = new CompositeInfoFactory();
                    composite.factories = factories;
                    Charset charset = TextEncoding.charset;
                    delegate = composite;
                    return;
                }
        }
    }

    public WebViewBridge(Object object, int kind) {
        this.kind = kind;
        this.delegate = object;
    }

    /**
     * Builds the request graph for kind 29: context, params and key become instance factories, and
     * sourceCache and settingsCache are created first because the same two objects feed both the
     * loader factory and the outer request factory stored in delegate.
     */
    public WebViewBridge(AdsComponent component, Context context, String key, RequestParams params) {
        kind = 29;
        InstanceFactory contextFactory = InstanceFactory.of(context);
        InstanceFactory paramsFactory = InstanceFactory.of(params);
        InstanceFactory keyFactory = InstanceFactory.of(key);
        CachedProvider sourceProvider = component.sourceProvider;
        CachedProvider sourceCache = CachedProvider.of(new SourceFactory(sourceProvider, 27));
        CachedProvider settingsProvider = component.settingsProvider;
        CachedProvider settingsCache = CachedProvider.of(new SettingsFactory(settingsProvider, 11));
        CachedProvider workerProvider = component.workerProvider;
        InstanceFactory appInstance = component.appInstance;
        CachedProvider loaderCache = CachedProvider.of(new LoaderFactory(contextFactory, workerProvider, appInstance,
                sourceCache, settingsCache, 19));
        ClockSource clockSource = component.clockSource;
        CachedProvider reportProvider = component.reportProvider;
        delegate = CachedProvider.of(new RequestFactory(contextFactory, paramsFactory, keyFactory, loaderCache,
                sourceCache, settingsCache, clockSource, reportProvider, sourceProvider));
    }

    public WebViewBridge(InvokeFunction function) {
        kind = 12;
        Objects.requireNonNull(function);
        delegate = function;
    }

    /**
     * Only the future is kept; registry is null-checked, but removal later goes through the static
     * TaskRegistry.pending.
     */
    public WebViewBridge(TaskRegistry registry, PendingFuture future) {
        kind = 28;
        this.delegate = future;
        Objects.requireNonNull(registry);
    }

    public WebViewBridge(ResultOwner owner, ResultSink sink) {
        kind = 27;
        this.delegate = sink;
    }

    public WebViewBridge(boolean initial) {
        kind = 4;
        delegate = new AtomicBoolean(initial);
    }

    /**
     * Fixed list this listener reports, independent of what the provider-side factory supports
     * (see fetchSupportedFeatures).
     */
    @Override
    public String[] getSupportedFeatures() {
        String[] strArr = {"WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER"};
        return strArr;
    }

    /**
     * The factory calls below forward to the provider-side factory in delegate and wrap each
     * returned InvocationHandler in a typed proxy via InterfaceCompat.wrap.
     */
    @Override
    public WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter() {
        return (WebkitToCompatConverterBoundaryInterface)
            InterfaceCompat.wrap(
                WebkitToCompatConverterBoundaryInterface.class,
                ((WebViewProviderFactoryBoundaryInterface)this.delegate)
                    .getWebkitToCompatConverter());
    }

    @Override
    public ProfileStoreBoundaryInterface getProfileStore() {
        return (ProfileStoreBoundaryInterface)
            InterfaceCompat.wrap(
                ProfileStoreBoundaryInterface.class,
                ((WebViewProviderFactoryBoundaryInterface)this.delegate)
                    .getProfileStore());
    }

    @Override
    public StaticsBoundaryInterface getStatics() {
        return (StaticsBoundaryInterface)
            InterfaceCompat.wrap(
                StaticsBoundaryInterface.class,
                ((WebViewProviderFactoryBoundaryInterface)this.delegate)
                    .getStatics());
    }

    @Override
    public WebViewProviderBoundaryInterface createWebView(WebView webView) {
        return (WebViewProviderBoundaryInterface)
            InterfaceCompat.wrap(
                WebViewProviderBoundaryInterface.class,
                ((WebViewProviderFactoryBoundaryInterface)this.delegate)
                    .createWebView(webView));
    }

    /**
     * Unlike getSupportedFeatures, this asks the provider-side factory for its own list and
     * returns it unchanged.
     */
    @Override
    public String[] fetchSupportedFeatures() {
        return ((WebViewProviderFactoryBoundaryInterface)this.delegate)
            .getSupportedFeatures();
    }

    public static WebViewBridge fromApplication(Application app) {
        return new WebViewBridge(ApplicationResolver.resolve(app), 22);
    }

    /**
     * Returns the view's on-screen rectangle, or an all-zero rect for a null view; a 300x250 view
     * whose top-left sits at screen point (40, 120) gives build(40, 120, 300, 250).
     */
    public JSONObject buildViewRect(View view) {
        int[] location = (int[]) this.delegate;
        if (view == null) {
            return ViewRects.build(0, 0, 0, 0);
        }
        int width = view.getWidth();
        int height = view.getHeight();
        view.getLocationOnScreen(location);
        return ViewRects.build(location[0], location[1], width, height);
    }

    /**
     * Peeks consecutive ID3 tags at the current input position, decoding each until one yields
     * metadata and skipping the rest, and searches up to maxSyncSearch extra bytes for an MPEG
     * frame header. Every exit rewinds the peek and advances it past all tags found; the result is
     * null when no tag decoded.
     */
    public TagMetadata peekId3Tag(InputReader input, FramePredicate framePredicate, int maxSyncSearch)
            throws IOException {
        ByteScanner scratch = (ByteScanner) this.delegate;
        // Total length of the tags passed so far, headers included.
        int peekedId3Bytes = 0;
        TagMetadata metadata = null;
        while (true) {
            // Bytes slid past in the current search; resets after each ID3 tag, so the next 10
            // bytes are read in one go.
            int searchedBytes = 0;
            while (true) {
                // The window is the 10 bytes ending at the newest byte: with searchedBytes 3,
                // offset becomes 13, the new byte lands in data[12] and the window is data[3..12];
                // at searchedBytes 10 the remainder is 0 and the shift below restarts the window
                // at data[0].
                int offset = searchedBytes % 10;
                int startPosition;
                if (offset == 0) {
                    if (searchedBytes != 0) {
                        // Keeps the last nine bytes so the search can slide one byte at a time.
                        byte[] data = scratch.data;
                        System.arraycopy(data, 10, data, 0, 9);
                    }
                    startPosition = 0;
                } else {
                    startPosition = offset;
                }
                // Reset on every pass; it stays true only when the first frame check fails and the
                // v2.4 retry succeeds.
                boolean unsignedFrameSizes = true;
                int readLength;
                if (searchedBytes == 0) {
                    readLength = 10;
                } else {
                    readLength = 1;
                }
                try {
                    byte[] data = scratch.data;
                    offset += 10;
                    input.peekFully(data, offset - readLength, readLength);
                } catch (EOFException e) {
                    input.resetPeek();
                    input.advancePeek(peekedId3Bytes);
                    return metadata;
                }
                scratch.setPosition(startPosition);
                scratch.setLimit(offset);
                if (scratch.bytesLeft() < 3) {
                    int position = scratch.position;
                    int limit = scratch.limit;
                    int length = String.valueOf(position).length();
                    int length1 = String.valueOf(limit).length();
                    Checks.fail(MessageText.build(new StringBuilder(length + 17 + length1), position, "position=", limit, ", limit="));
                    return null;
                }
                int signature = scratch.readUnsignedInt24();
                // The read is undone, so tagStart points at the window start, where both the ID3
                // check and the frame-header check look.
                int tagStart = scratch.position -= 3;
                // 0x494433 is "ID3".
                if (signature == 4801587) {
                    // Skips the signature, two version bytes and the flags byte to reach the
                    // 4-byte size.
                    scratch.skipBytes(6);
                    // Sync-safe size, 7 bits per byte, excluding the 10-byte header: bytes 00 00
                    // 02 01 give 2*128+1 = 257, so tagLength is 267.
                    int tagBodyLength = scratch.readSyncSafeInt();
                    int tagLength = tagBodyLength + 10;
                    tagParse: {
                        // Decoded only while no earlier tag yielded metadata; otherwise the body
                        // is skipped with advancePeek.
                        if (metadata == null) {
                            byte[] tagData = new byte[tagLength];
                            // The header bytes are already in the window, so only the body is
                            // peeked after them.
                            System.arraycopy(scratch.data, tagStart, tagData, 0, 10);
                            input.peekFully(tagData, 10, tagBodyLength);
                            ArrayList frames = new ArrayList<>();
                            ByteScanner tagScanner = new ByteScanner(tagData, tagLength);
                            Id3Header header;
                            headerParse: {
                                if (tagScanner.bytesLeft() < 10) {
                                    Logs.warn("Id3Decoder", "Data too short to be an ID3 tag");
                                    header = null;
                                } else {
                                    int firstBytes = tagScanner.readUnsignedInt24();
                                    if (firstBytes == 4801587) {
                                        // After the signature come the major version, a revision
                                        // byte skipped here, the flags and the sync-safe frames
                                        // size.
                                        int majorVersion = tagScanner.readUnsignedByte();
                                        tagScanner.skipBytes(1);
                                        int flags = tagScanner.readUnsignedByte();
                                        int framesSize = tagScanner.readSyncSafeInt();
                                        if (majorVersion == 2) {
                                            // In ID3v2.2 the 0x40 flag marks compression, which
                                            // has no defined scheme, so the whole tag is dropped.
                                            if ((flags & 0x40) != 0) {
                                                Logs.warn("Id3Decoder",
                                                        "Skipped ID3 tag with majorVersion=2 and undefined compression scheme");
                                                header = null;
                                                break headerParse;
                                            }
                                        } else if (majorVersion == 3) {
                                            // In v2.3 the 0x40 flag means an extended header whose
                                            // plain 32-bit size excludes its own four size bytes,
                                            // hence the extra 4 subtracted.
                                            if ((flags & 0x40) != 0) {
                                                int extendedHeaderSize = tagScanner.readInt();
                                                tagScanner.skipBytes(extendedHeaderSize);
                                                framesSize -= extendedHeaderSize + 4;
                                            }
                                        } else {
                                            if (majorVersion != 4) {
                                                int length = String.valueOf(majorVersion).length();
                                                LogFormat.warnWithValue(new StringBuilder(length + 46),
                                                        "Skipped ID3 tag with unsupported majorVersion=", majorVersion,
                                                        "Id3Decoder");
                                                header = null;
                                                break headerParse;
                                            }
                                            // In v2.4 the extended header size is sync-safe and
                                            // counts its own four bytes, which were just read, so
                                            // only size - 4 remains to skip.
                                            if ((flags & 0x40) != 0) {
                                                int extendedHeaderSize = tagScanner.readSyncSafeInt();
                                                tagScanner.skipBytes(extendedHeaderSize - 4);
                                                framesSize -= extendedHeaderSize;
                                            }
                                            // The 0x10 flag adds a 10-byte footer that holds no
                                            // frames.
                                            if ((flags & 0x10) != 0) {
                                                framesSize -= 10;
                                            }
                                        }
                                        // Tag-wide unsynchronization comes from flag 0x80 only
                                        // before v2.4.
                                        boolean unsynchronized = majorVersion < 4 && (flags & 0x80) != 0;
                                        header = new Id3Header(majorVersion, unsynchronized, framesSize);
                                    } else {
                                        Logs.warn("Id3Decoder",
                                                "Unexpected first three bytes of ID3 tag header: 0x"
                                                .concat(String.format("", Integer.valueOf(firstBytes))));
                                        header = null;
                                    }
                                }
                            }
                            if (header != null) {
                                int tagVersion = header.majorVersion;
                                int framesStart = tagScanner.position;
                                int frameHeaderSize;
                                // Frame headers are 6 bytes in v2.2 (3-byte id and size) and 10
                                // bytes in later versions.
                                if (tagVersion == 2) {
                                    frameHeaderSize = 6;
                                } else {
                                    frameHeaderSize = 10;
                                }
                                boolean isUnsynchronized = header.unsynchronized;
                                int tagFramesSize = header.framesSize;
                                if (isUnsynchronized) {
                                    // The frames size is replaced by the value returned once
                                    // unsynchronization is removed from the scanner's data.
                                    tagFramesSize = Id3Frames.removeUnsynchronization(tagFramesSize, tagScanner);
                                }
                                // Limits frame decoding to the frames area, so padding or a footer
                                // after it is not read as frames.
                                tagScanner.setLimit(framesStart + tagFramesSize);
                                // Frames are first validated with the last argument false; only
                                // v2.4 gets a second try with true, and passing it leaves
                                // unsignedFrameSizes true for decoding, while any other failure
                                // logs and drops the tag.
                                if (!Id3Frames.validateFrames(tagScanner, tagVersion, frameHeaderSize, false)) {
                                    if (tagVersion != 4 || !Id3Frames.validateFrames(tagScanner, 4, frameHeaderSize, true)) {
                                        int length = String.valueOf(tagVersion).length();
                                        LogFormat.warnWithValue(new StringBuilder(length + 45),
                                                "Failed to validate ID3 tag with majorVersion=", tagVersion, "Id3Decoder");
                                        metadata = null;
                                        break tagParse;
                                    }
                                } else {
                                    unsignedFrameSizes = false;
                                }
                                while (tagScanner.bytesLeft() >= frameHeaderSize) {
                                    Id3Frame frame = Id3Frames.decodeFrame(tagVersion, tagScanner, unsignedFrameSizes, framePredicate);
                                    if (frame != null) {
                                        frames.add(frame);
                                    }
                                }
                                metadata = new TagMetadata(frames);
                            } else {
                                metadata = null;
                            }
                        } else {
                            input.advancePeek(tagBodyLength);
                        }
                    }
                    // Counted even when the tag failed to parse, so the final repositioning still
                    // skips it.
                    peekedId3Bytes += tagLength;
                    break;
                }
                // The 4 bytes at the window start are tested as an MPEG frame header; -1 means
                // none, so the window slides one byte until maxSyncSearch extra bytes were tried.
                // A found header or the passed limit ends the search; with maxSyncSearch 0 a
                // single miss ends it.
                if (MpegHeaders.frameSize(scratch.readUnsignedIntToInt()) == -1) {
                    if (searchedBytes == 0) {
                        // Happens once, on the first miss, before later bytes are written past
                        // data[9].
                        scratch.reset(20);
                    }
                    if (++searchedBytes <= maxSyncSearch) {
                        continue;
                    }
                }
                input.resetPeek();
                input.advancePeek(peekedId3Bytes);
                return metadata;
            }
        }
    }

    /**
     * Turns a raw support-library message into a MessageValue and forwards it, with a peer for the
     * reply channel, to the MessageReceiver in delegate; boundary objects arrive as
     * InvocationHandlers and are wrapped into typed proxies before use.
     */
    @Override
    public void onPostMessage(
        WebView webView,
        InvocationHandler messageBoundaryInvocation,
        Uri originUri,
        boolean isMainFrame,
        InvocationHandler replyProxyBoundaryInvocation) throws JSONException {

        WebMessageBoundaryInterface messageProxy =
            (WebMessageBoundaryInterface)
                InterfaceCompat.wrap(
                    WebMessageBoundaryInterface.class,
                    messageBoundaryInvocation);

        InvocationHandler[] portInvocations = messageProxy.getPorts();
        PortHolder[] ports = new PortHolder[portInvocations.length];

        for (int i = 0; i < portInvocations.length; i++) {
            PortHolder holder = new PortHolder(14);
            holder.port = (WebMessagePortBoundaryInterface)
                InterfaceCompat.wrap(
                    WebMessagePortBoundaryInterface.class,
                    portInvocations[i]);
            ports[i] = holder;
        }

        MessageValue value;

        // With the payload API, type 0 is read as a string and type 1 as an array buffer; any
        // other type leaves value null and the message is not delivered. Without it, the legacy
        // string data is used.
        if (ApiFlags.messagePayload.isSupported()) {
            WebMessagePayloadBoundaryInterface payloadProxy =
                (WebMessagePayloadBoundaryInterface)
                    InterfaceCompat.wrap(
                        WebMessagePayloadBoundaryInterface.class,
                        messageProxy.getMessagePayload());

            int type = payloadProxy.getType();
            switch (type) {
                case 0:
                    String text = payloadProxy.getAsString();
                    value = new MessageValue(text);
                    break;
                case 1:
                    byte[] buffer = payloadProxy.getAsArrayBuffer();
                    value = new MessageValue(buffer);
                    break;
                default:
                    value = null;
                    break;
            }
        } else {
            String text = messageProxy.getData();
            value = new MessageValue(text);
        }

        if (value != null) {
            JsReplyProxyBoundaryInterface replyProxy =
                (JsReplyProxyBoundaryInterface)
                    InterfaceCompat.wrap(
                        JsReplyProxyBoundaryInterface.class,
                        replyProxyBoundaryInvocation);

            PeerHolder peer = (PeerHolder) replyProxy.getOrCreatePeer(
                new com.facebook.e0(replyProxy, 3));

            ((MessageReceiver) this.delegate)
                .onPostMessage(webView, value, originUri, isMainFrame, peer);
        }
    }

    @Override
    public void queueData(long pts, ByteScanner data) {
        SeiUtil.consume(pts, data, ((SampleSource) this.delegate).outputs);
    }

    @Override
    public boolean isMenuItemHandled(MenuPanel panel, MenuItem item) {
        return false;
    }

    /**
     * If the decor reports a menu showing, the panel is closed; otherwise onMenuOpened is sent
     * only after onPreparePanel returns true.
     */
    @Override
    public void openPanelMenu(MenuPanel panel) {
        PanelCallbackHolder holder = (PanelCallbackHolder) this.delegate;
        boolean hasMenu = holder.owner.decor.isMenuShowing();
        Window.Callback callback = holder.callback;

        if (!hasMenu) {
            if (callback.onPreparePanel(0, (View) null, panel)) {
                callback.onMenuOpened(108, panel);
            }
        } else {
            callback.onPanelClosed(108, panel);
        }
    }

    /**
     * Cancels every pending hover callback, then finds the entry whose menu is panel and posts a
     * HoverRunnable 200 ms later for the entry after it, or null for the last one; with entries
     * [A, B, C] and B's menu, index 1 becomes 2 and C is passed. An unknown panel schedules
     * nothing, and the panel token lets onHoverExit remove just its callbacks.
     */
    @Override
    public void onHoverEnter(MenuPanel panel, MenuItemEntry item) {
        MenuPopupHost host = (MenuPopupHost) this.delegate;
        Handler handler = host.handler;
        MenuEntry noEntry = null;
        handler.removeCallbacksAndMessages(null);
        ArrayList entries = host.entries;
        int size = entries.size();
        int index = 0;
        while (true) {
            if (index >= size) {
                index = -1;
                break;
            }
            if (panel == ((MenuEntry) entries.get(index)).menu) {
                break;
            }
            index++;
        }
        if (index == -1) {
            return;
        }
        index++;
        MenuEntry nextEntry = index < entries.size() ? (MenuEntry) entries.get(index) : noEntry;
        handler.postAtTime(new HoverRunnable(this, nextEntry, item, panel, 0), panel, SystemClock.uptimeMillis() + 200L);
    }

    @Override
    public void onHoverExit(MenuPanel panel, MenuItem item) {
        ((MenuPopupHost) this.delegate).handler.removeCallbacksAndMessages(panel);
    }

    /**
     * Kind 7 builds a new SchedulerHolder from the Context inside the nested WebViewBridge in
     * delegate, kind 10 returns delegate itself, and every other kind wraps the ContextHolder's
     * Context in a new ContextService on each call.
     */
    @Override
    public Object get() {
        switch (this.kind) {
            case 7:
                Context ctx = (Context) ((WebViewBridge) this.delegate).delegate;
                TaskScheduler scheduler = new TaskScheduler(13);
                TaskHelper helper = new TaskHelper(13);
                return new SchedulerHolder(ctx, scheduler, helper, 4);
            case 10:
                return this.delegate;
            default:
                ContextHolder holder = (ContextHolder) this.delegate;
                Context context = (Context) holder.value;
                return new ContextService(context);
        }
    }

    /**
     * Returns the delegate map itself rather than a copy, so the caller's changes reach this
     * instance.
     */
    @Override
    public Map getAdapterStatusMap() {
        return (HashMap) this.delegate;
    }

    /**
     * Creates an empty EnumSet for the ParameterizedType in delegate: EnumSet<TimeUnit> gives
     * EnumSet.noneOf(TimeUnit.class). A raw type, or an argument that is not a plain Class such as
     * a wildcard, throws TypeCreationException.
     */
    @Override
    public Object createInstance() {
        Type type = (Type) this.delegate;
        if (!(type instanceof ParameterizedType)) {
            throw new TypeCreationException("Invalid EnumSet type: " + type.toString());
        }
        Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
        if (!(elementType instanceof Class)) {
            throw new TypeCreationException("Invalid EnumSet type: " + type.toString());
        }
        return EnumSet.noneOf((Class) elementType);
    }

    @Override
    public void reportJsEngineError() {
        com.facebook.gamingservices.u error =
            new com.facebook.gamingservices.u(
                "Cannot get Javascript Engine",
                5);
        ((JsEngineReporter) this.delegate).report(error);
    }

    @Override
    public void onAdLoaded() {
        AdBase ad = (AdBase) this.delegate;
        ((AdManager) ad.manager).loaded.put(
            ((AdSlot) ad.slot).key,
            (AdEntry) ad.entry);
    }

    @Override
    public void onCancel() {
        ((androidx.fragment.app.y) this.delegate).a();
    }

    /**
     * A RemoteException from unwrapping or accepting is logged and not rethrown.
     */
    @Override
    public void deliverResult(ResultWrapper result) {
        try {
            ((ResultSink) this.delegate).accept(result.unwrap());
        } catch (RemoteException e) {
            AdLog.error("", e);
        }
    }

    public Task runOnExecutor(TaskBiConsumer biConsumer) {
        TaskAdapter adapter = new TaskAdapter(biConsumer, 17);
        return ((TaskRunner) this.delegate).submit(adapter);
    }

    @Override
    public Object invokeCallback(InvocationScope callback) {
        return ((InvokeFunction) this.delegate).invoke(callback);
    }

    /**
     * Both removal callbacks drop the future in delegate from the static TaskRegistry.pending,
     * whatever error or key arrives.
     */
    @Override
    public void removeListenerOnError(Throwable error) {
        TaskRegistry.pending.remove((PendingFuture) this.delegate);
    }

    @Override
    public void removeListener(Object key) {
        // Only null passes this cast, since no Void instance normally exists; any other key throws
        // ClassCastException.
        Void nullKey = (Void) key;
        TaskRegistry.pending.remove((PendingFuture) this.delegate);
    }

    /**
     * Fails the source's Task with the error; if that source was already completed, setException
     * throws IllegalStateException.
     */
    @Override
    public void onFailure(Exception error) {
        ((TaskCompletionSource) this.delegate).setException(error);
    }
}
