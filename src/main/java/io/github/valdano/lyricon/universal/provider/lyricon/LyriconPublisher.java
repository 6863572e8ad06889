/*
 * Publishes one player's lyrics and playback state to a lyricon central through a LyriconProvider.
 * Every entry point (submit, updatePlayback, clear and the connection callbacks) posts its work to
 * the worker Handler, so all fields are read and written on that one thread without locking. The
 * provider is created on the first submit, and a watchdog then retries registration every four
 * seconds while disconnected. The latest song and state wait in the pending fields until the
 * central connects, and each connect resends both. State pushes are skipped when unchanged or
 * within the drift window. When the player refuses a full PlaybackState, a 200 ms tick drives the
 * position by hand.
 */
package io.github.valdano.lyricon.universal.provider.lyricon;

import android.content.Context;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import io.github.proify.lyricon.lyric.model.Song;
import io.github.proify.lyricon.provider.ConnectionListener;
import io.github.proify.lyricon.provider.LyriconFactory;
import io.github.proify.lyricon.provider.LyriconProvider;
import io.github.proify.lyricon.provider.RemotePlayer;

final class LyriconPublisher {
    private static final String TAG = "LyriconUniversal";
    private static final String CENTRAL_PACKAGE = "com.android.systemui";
    private static final String PROCESS_NAME = "system_server";
    private static final long WATCHDOG_INTERVAL_MS = 4_000L;

    private final Handler worker;
    private final String playerPackage;
    private LyriconProvider provider;
    private boolean connected;
    private boolean destroyed;
    /**
     * pendingSong, pendingSongKey and pendingState keep the latest submitted values across
     * disconnects, so handleConnected can push them again.
     */
    private Song pendingSong;
    private String pendingSongKey;
    private PlaybackState pendingState;
    /**
     * Key of the last state sent. pushState compares against it so an identical state is not sent
     * twice.
     */
    private String lastStateKey;
    private PlaybackState lastPushedState;
    private String lastPushedSongKey;
    /**
     * Newest position-update timestamp accepted so far. Non-fresh states older than this are
     * rejected by usableState, so an out-of-order post cannot move the position backwards.
     */
    private long lastStateUpdateTime;
    private boolean positionScheduled;
    private boolean watchdogScheduled;
    /**
     * True only while the player is refusing PlaybackState objects. positionTick does nothing
     * unless this is set.
     */
    private boolean manualPosition;
    private boolean pendingTranslation;

    LyriconPublisher(Handler worker, String playerPackage) {
        this.worker = worker;
        this.playerPackage = playerPackage;
    }

    void submit(
            String trackKey,
            Song song,
            PlaybackState state,
            boolean translationVisible,
            boolean alwaysNewSong
    ) {
        worker.post(() -> submitNow(trackKey, song, state, translationVisible, alwaysNewSong));
    }

    void updatePlayback(PlaybackState state) {
        worker.post(() -> {
            // This is the non-fresh check, so the state's timestamp must also be no older than
            // lastStateUpdateTime.
            if (!usableState(state, false)) {
                Log.i(TAG, "ignoring stale state " + playerPackage
                        + " pos=" + state.getPosition()
                        + " t=" + state.getLastPositionUpdateTime()
                        + " st=" + state.getState());
                return;
            }
            pendingState = state;
            lastStateUpdateTime = Math.max(
                    lastStateUpdateTime,
                    state.getLastPositionUpdateTime()
            );
            // While disconnected the state stays pending, and handleConnected sends it after the
            // song.
            if (connected) pushState();
        });
    }

    void clear() {
        worker.post(this::destroyNow);
    }

    private void submitNow(
            String trackKey,
            Song song,
            PlaybackState state,
            boolean translationVisible,
            boolean alwaysNewSong
    ) {
        // destroyed never resets, so after clear() this publisher ignores all later submits.
        if (destroyed || song == null) return;
        if (provider == null) {
            provider = createProvider();
            // With no system_server context yet, provider stays null and the next submit tries
            // again. The watchdog starts only once a provider exists.
            if (provider == null) return;
            scheduleWatchdog();
        }

        // alwaysNewSong or a null key makes every submit count as a new song. That forces setSong
        // again and drops lastPushedState, so the drift check below cannot hold back the first
        // state for it.
        boolean songChanged = alwaysNewSong || trackKey == null || !trackKey.equals(pendingSongKey);
        pendingSong = song;
        pendingSongKey = trackKey;
        pendingTranslation = translationVisible;
        if (songChanged) lastPushedState = null;
        // For a new song, freshRequired skips the monotonic timestamp check but limits paused
        // states to 10 s of age. For example, a paused state last updated 12 s ago is rejected.
        if (usableState(state, songChanged)) {
            pendingState = state;
            lastStateUpdateTime = Math.max(
                    lastStateUpdateTime,
                    state.getLastPositionUpdateTime()
            );
        } else if (songChanged && !usableState(pendingState, true)) {
            pendingState = null;
        }
        if (connected) {
            pushAll(songChanged);
        } else {
            ensureRegistered();
        }
    }

    private LyriconProvider createProvider() {
        Context context = SystemServerContext.get();
        if (context == null) {
            Log.w(TAG, "system_server context is not ready yet");
            return null;
        }
        try {
            LyriconProvider next = LyriconFactory.INSTANCE.createProvider(
                    context,
                    "io.github.example_dev.lyricon.universal.provider",
                    playerPackage,
                    null,
                    null,
                    PROCESS_NAME,
                    null,
                    CENTRAL_PACKAGE
            );
            next.setAutoSync(false);
            // The listener is attached before register() so that a connect callback raised by
            // registering still reaches handleConnected.
            next.getService().addConnectionListener(connectionListener);
            Log.i(TAG, "publishing to lyricon as provider for " + playerPackage);
            next.register();
            return next;
        } catch (Throwable t) {
            Log.e(TAG, "unable to create lyricon provider for " + playerPackage, t);
            return null;
        }
    }

    private void ensureRegistered() {
        // This is a no-op once connected. It is called from submitNow and from the watchdog.
        if (provider == null || connected || destroyed) return;
        try {
            provider.register();
        } catch (Throwable t) {
            Log.e(TAG, "lyricon provider register failed", t);
        }
    }

    private void handleConnected(LyriconProvider source) {
        // Callbacks from a replaced or released provider are dropped, because after destroyNow
        // provider is null and no longer matches the source.
        if (source != provider || destroyed) return;
        connected = true;
        // A new or reconnected central has none of the earlier pushes. Clearing both keys and the
        // last pushed state makes pushAll resend the song and the state.
        lastStateKey = null;
        lastPushedSongKey = null;
        lastPushedState = null;
        Log.i(TAG, "connected to lyricon central (" + playerPackage + ")");
        pushAll(true);
    }

    private void pushAll(boolean songChanged) {
        if (provider == null) return;
        RemotePlayer player = provider.getPlayer();
        if (player == null) return;
        try {
            // The song is resent when it changed or when handleConnected cleared
            // lastPushedSongKey. A rejected setSong leaves the key unset, so the next pushAll
            // retries it.
            if (pendingSong != null && (songChanged || lastPushedSongKey == null)) {
                if (player.setSong(pendingSong)) {
                    Log.i(TAG, "setSong " + playerPackage
                            + " key=" + pendingSongKey
                            + " lyrics=" + (
                            pendingSong.getLyrics() == null
                                    ? "null"
                                    : pendingSong.getLyrics().size()
                    ));
                    lastPushedSongKey = pendingSongKey;
                } else {
                    Log.w(TAG, "lyricon rejected the song payload (" + playerPackage + ")");
                }
            }
            // The translation flag and roma=false go out on every pushAll, even when the song
            // itself is not resent.
            player.setDisplayTranslation(pendingTranslation);
            player.setDisplayRoma(false);
        } catch (Throwable t) {
            Log.e(TAG, "pushing song to lyricon failed", t);
        }
        pushState();
    }

    private void pushState() {
        if (provider == null || pendingState == null) return;
        String key = stateKey(pendingState);
        // A state with the same status, position, speed and timestamp as the last one sent is not
        // resent.
        if (key.equals(lastStateKey)) return;
        // The drift check applies only while the same song is showing. For example: last pushed
        // was playing, pos 10000 at time T, speed 1.0. A new state at elapsed T+3000 with pos
        // 13500 gives expected 13000 and drift 500, below 800, so it is skipped. Setting
        // pendingState back to lastPushedState keeps positionTick extrapolating from the baseline
        // the central already has.
        if (lastPushedState != null && pendingSongKey != null
                && pendingSongKey.equals(lastPushedSongKey)) {
            float speed = lastPushedState.getState() == PlaybackState.STATE_PLAYING
                    ? lastPushedState.getPlaybackSpeed()
                    : 0f;
            long expected = lastPushedState.getPosition()
                    + (long) ((SystemClock.elapsedRealtime()
                    - lastPushedState.getLastPositionUpdateTime()) * Math.max(0f, speed));
            long drift = pendingState.getPosition() - expected;
            boolean sameStatus = pendingState.getState() == lastPushedState.getState();
            boolean sameSpeed = Math.abs(
                    pendingState.getPlaybackSpeed() - lastPushedState.getPlaybackSpeed()
            ) < 0.01f;
            if (sameStatus && sameSpeed && Math.abs(drift) < 800L) {
                Log.i(TAG, "skip clock update drift=" + drift);
                pendingState = lastPushedState;
                return;
            }
        }
        RemotePlayer player = provider.getPlayer();
        if (player == null) return;
        Log.i(TAG, "state " + playerPackage
                + " pos=" + pendingState.getPosition()
                + " t=" + pendingState.getLastPositionUpdateTime()
                + " speed=" + pendingState.getPlaybackSpeed()
                + " st=" + pendingState.getState());
        boolean accepted = false;
        try {
            accepted = player.setPlaybackState(pendingState);
        } catch (Throwable t) {
            Log.e(TAG, "setPlaybackState(PlaybackState) failed", t);
        }
        // The fallback sends a play/pause flag plus a raw position, then starts the manual tick to
        // keep the position moving.
        if (!accepted) {
            manualPosition = true;
            try {
                player.setPlaybackState(pendingState.getState() == PlaybackState.STATE_PLAYING);
                player.setPosition(Math.max(0L, pendingState.getPosition()));
            } catch (Throwable t) {
                Log.e(TAG, "playback fallback failed", t);
            }
            schedulePositionTick();
        } else {
            manualPosition = false;
        }
        // These are recorded even after the fallback, so the same state is not retried on the next
        // call.
        lastStateKey = key;
        lastPushedState = pendingState;
    }

    private void schedulePositionTick() {
        if (positionScheduled || destroyed) return;
        positionScheduled = true;
        worker.postDelayed(positionTick, 200L);
    }

    /**
     * The update time must be positive. Playing states must be at most 5 s old and no more than
     * 1.5 s in the future. Other states are age-checked only when freshRequired, with a 10 s
     * limit. Non-fresh states must also be no older than the newest one accepted.
     */
    private boolean usableState(PlaybackState state, boolean freshRequired) {
        if (state == null) return false;
        long updateTime = state.getLastPositionUpdateTime();
        if (updateTime <= 0L) return false;
        long age = SystemClock.elapsedRealtime() - updateTime;
        if (state.getState() == PlaybackState.STATE_PLAYING) {
            if (age > 5_000L || age < -1_500L) return false;
        } else if (freshRequired && (age > 10_000L || age < -1_500L)) {
            return false;
        }
        return freshRequired || updateTime >= lastStateUpdateTime;
    }

    /**
     * Both runnables are cancelled before the provider is destroyed, so no queued tick or watchdog
     * touches it afterwards. Nulling provider first makes later connection callbacks fail the
     * source check.
     */
    private void destroyNow() {
        if (destroyed) return;
        destroyed = true;
        LyriconProvider current = provider;
        provider = null;
        connected = false;
        pendingSong = null;
        pendingSongKey = null;
        pendingState = null;
        pendingTranslation = false;
        lastStateKey = null;
        lastPushedSongKey = null;
        manualPosition = false;
        if (positionScheduled) {
            worker.removeCallbacks(positionTick);
            positionScheduled = false;
        }
        if (watchdogScheduled) {
            worker.removeCallbacks(watchdog);
            watchdogScheduled = false;
        }
        if (current != null) {
            try {
                current.destroy();
            } catch (Throwable t) {
                Log.e(TAG, "destroying lyricon provider failed", t);
            }
            Log.i(TAG, "lyricon provider released for " + playerPackage);
        }
    }

    private void scheduleWatchdog() {
        if (provider == null || watchdogScheduled || destroyed) return;
        watchdogScheduled = true;
        worker.postDelayed(watchdog, WATCHDOG_INTERVAL_MS);
    }

    /**
     * The watchdog reschedules itself every interval until destroyed, including while connected.
     * In that case it only skips the register attempt.
     */
    private final Runnable watchdog = new Runnable() {
        @Override
        public void run() {
            watchdogScheduled = false;
            if (provider == null || destroyed) return;
            if (!connected) ensureRegistered();
            scheduleWatchdog();
        }
    };

    /**
     * The tick extrapolates from pendingState. For example: pos 20000 at time T, speed 1.0, now
     * T+600, so it sets 20600. It reschedules only while playing, and it stops if setPosition
     * throws.
     */
    private final Runnable positionTick = new Runnable() {
        @Override
        public void run() {
            positionScheduled = false;
            if (!manualPosition || destroyed || provider == null || pendingState == null) return;
            RemotePlayer player = provider.getPlayer();
            if (player == null) return;
            long now = SystemClock.elapsedRealtime();
            long base = Math.max(0L, pendingState.getPosition());
            long elapsed = Math.max(0L, now - pendingState.getLastPositionUpdateTime());
            long position = base + (long) (elapsed
                    * Math.max(0f, pendingState.getPlaybackSpeed()));
            try {
                player.setPosition(Math.max(0L, position));
            } catch (Throwable ignored) {
                return;
            }
            if (pendingState.getState() == PlaybackState.STATE_PLAYING) {
                schedulePositionTick();
            }
        }
    };

    /**
     * Disconnect and timeout only clear connected. The watchdog then re-registers, and the
     * resulting onConnected or onReconnected resends everything.
     */
    private final ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void onConnected(LyriconProvider source) {
            worker.post(() -> handleConnected(source));
        }

        @Override
        public void onReconnected(LyriconProvider source) {
            worker.post(() -> handleConnected(source));
        }

        @Override
        public void onDisconnected(LyriconProvider source) {
            worker.post(() -> {
                if (source != provider) return;
                connected = false;
                Log.w(TAG, "lyricon central disconnected for " + playerPackage);
            });
        }

        @Override
        public void onConnectTimeout(LyriconProvider source) {
            worker.post(() -> {
                if (source != provider) return;
                connected = false;
                Log.w(TAG, "lyricon central registration timed out for " + playerPackage);
            });
        }
    };

    /**
     * The key joins status, position, speed and update time. Any change in one of them gives a new
     * key.
     */
    private static String stateKey(PlaybackState state) {
        return state.getState() + ":"
                + state.getPosition() + ":"
                + state.getPlaybackSpeed() + ":"
                + state.getLastPositionUpdateTime();
    }
}
