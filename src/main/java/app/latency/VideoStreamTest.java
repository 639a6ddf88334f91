package app.latency;

import android.content.Context;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import app.ViewTargetStack;
import app.log.AppLog;
import app.traffic.TrafficCounter;

import com.github.oxo42.stateless4j.StateMachine;
import com.github.oxo42.stateless4j.StateMachineConfig;
import com.github.oxo42.stateless4j.delegates.Action;
import com.github.oxo42.stateless4j.delegates.Action2;
import com.github.oxo42.stateless4j.delegates.Func2;
import com.github.oxo42.stateless4j.triggers.TriggerWithParameters1;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.cronet.CronetDataSource;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.chromium.net.CronetEngine;
import org.chromium.net.UrlResponseInfo;

/**
 * Тестирование стриминга видео с использованием конечного автомата
 */
public class VideoStreamTest extends TaskBase {

    private static final String TAG = "u";

    /**
     * События для state machine
     */
    private enum Event {
        INIT,
        PREPARE,
        DONE,
        STOP,
        BUFFERING,
        PLAYING,
        STALING,
        DONE_STALE_TIMER,
        ERROR,
        VIEW_ATTACHED,
        VIEW_DETACHED
    }

    /**
     * Состояния тестирования
     */
    public enum State {
        NEW,
        INITIALIZATION,
        STARTED,
        TESTING_STREAM,
        PREPARING,
        RUNNING,
        PLAYING,
        BUFFERING,
        INITIAL_BUFFERING,
        PLAY_BUFFERING,
        STALE,
        FINISHED
    }

    /**
     * Типы ошибок
     */
    public enum Failure {
        NO_STREAMS,
        CANNOT_SHOW_VIDEO,
        BUFFERING_TIMEOUT,
        PREPARING_TIMEOUT,
        OTHER
    }

    // Основные зависимости
    private final ViewTargetStack probe;
    private final Context context;
    private List<String> urls;

    // Потокобезопасные поля
    private volatile long startTime;
    private volatile long endTime;
    private volatile long bytesAfter;
    private volatile long stallMillis;
    private volatile boolean running;
    private volatile long bytesAtFirstStall;
    private volatile long startBytes;
    private volatile long firstFrameTime;

    private int bufferingCount;
    private long prepareStartTime;
    private long bufferStartTime;

    // ExoPlayer и UI компоненты (main thread only)
    private ExoPlayer player;
    private CronetEngine networkEngine;
    private TrafficCounter trafficStats;
    private Handler handler;
    private Runnable progressPoller;
    private PlayerView playerView;

    private String currentUrl;  // Текущий URL
    private Uri currentUri;
    StateMachine<State, Event> stateMachine;
    private long maxDuration;
    private long positionMs;
    private long mediaDuration;  // Длина медиа по данным плеера
    /**
     * Both timeouts default to 20 seconds and can be changed through the setters before execute
     * runs.
     */
    private long prepareTimeoutMs = 20000L;
    private long bufferTimeoutMs = 20000L;
    private final TriggerWithParameters1<Failure, State, Event> errorTrigger =
            new TriggerWithParameters1<>(Event.ERROR, Failure.class);
    private final Func2<Failure, State> errorHandler =
            new Func2<Failure, State>() {
                @Override
                public State call(Failure failure) {
                    AppLog.debug(TAG, "Handling error " + failure);
                    // A failure other than a preparing timeout, raised while PREPARING is active,
                    // moves on to the next URL instead of ending the test. A preparing timeout
                    // always ends the test.
                    if (failure != Failure.PREPARING_TIMEOUT
                            && stateMachine.isInState(State.PREPARING)) {
                        // Ошибка при подготовке: попробовать следующий поток
                        return State.INITIALIZATION;
                    }
                    running = false;
                    error = failure;
                    return State.FINISHED;
                }
            };
    private final Action initAction = new Action() {
        @Override
        public void doIt() {
            AppLog.debug(TAG, "Initializing");
            // Each pass through INITIALIZATION moves one URL forward in the list. Once the list
            // runs out, the test ends with NO_STREAMS.
            currentUri = selectUri();
            if (currentUri == null) {
                // Завершить тестирование
                stateMachine.fire(errorTrigger, Failure.NO_STREAMS);
                return;
            }
            if (!probe.hasActive()) {
                // Нет возможности показать видео
                stateMachine.fire(errorTrigger, Failure.CANNOT_SHOW_VIDEO);
                return;
            }
            stateMachine.fire(Event.DONE);
        }

        /**
         * Выбрать следующий URL
         *
         * @return следующий URL или null, если список исчерпан
         */
        private Uri selectUri() {
            String cur = findNextUrl(urls, currentUrl);
            if (cur == null) {
                return null;
            }
            currentUrl = cur;
            return Uri.parse(currentUrl);
        }

        /**
         * Получить URL, следующий за текущим
         *
         * @param all список URL
         * @param p   предыдущий URL, поиск после него
         * @return следующий URL или null, если список исчерпан
         */
        private String findNextUrl(final List<String> all, final String p) {
            if (all == null) {
                return null;
            }
            // A null previous URL means the search starts at the first element.
            boolean current = p == null;
            for (final String m : all) {
                if (current) {
                    return m;
                }
                // Matching uses reference identity, not equals, so the exact String instance
                // stored in currentUrl must come from this list. If the list holds the same
                // instance twice, the search stops after its first occurrence.
                current = p == m;
            }
            return null;
        }
    };
    private final Runnable attachRunnable = new Runnable() {
        @Override
        public void run() {
            if (stateMachine != null) {
                stateMachine.fire(Event.VIEW_ATTACHED);
            }
        }
    };
    private final Runnable detachRunnable = new Runnable() {
        @Override
        public void run() {
            if (stateMachine == null || probe == null) {
                return;
            }
            // A detach while RUNNING with no active view target fails the test. VIEW_DETACHED is
            // still fired afterwards, and the state machine may handle it in whichever state the
            // error leaves it.
            if (stateMachine.isInState(State.RUNNING)) {
                if (!probe.hasActive()) {
                    // Представление больше не может быть показано
                    stateMachine.fire(errorTrigger, Failure.CANNOT_SHOW_VIDEO);
                }
            }
            stateMachine.fire(Event.VIEW_DETACHED);
        }
    };
    private final Action startAction = new Action() {

        /**
         * Создать источник данных Cronet, записывающий в журнал согласованный протокол
         */
        private DataSource createDataSourceFactory(CronetEngine engine) {
            return new CronetDataSource(engine, Executors.newSingleThreadExecutor()) {
                @Override
                public long open(DataSpec dataSpec) throws HttpDataSource.HttpDataSourceException {
                    long opened = super.open(dataSpec);
                    UrlResponseInfo info = getCurrentUrlResponseInfo();
                    AppLog.debug(TAG, "Negotiated protocol: " + info.getNegotiatedProtocol());
                    return opened;
                }
            };
        }

        @Override
        public void doIt() {
            AppLog.debug(TAG, "Starting");
            // Создание представления, пока не добавлено на экран
            playerView = new PlayerView(context);
            // Отключить управление воспроизведением
            playerView.setUseController(false);
            // Настроить Cronet-компоненты
            CronetEngine cronetEngine = new CronetEngine.Builder(context)
                    .enableQuic(true)
                    .build();
            networkEngine = cronetEngine;
            // Функция для получения источников данных
            DataSource.Factory cronetSupplier =
                    () -> createDataSourceFactory(cronetEngine);
            // Заменить поддержку HTTP на собственную реализацию, позволяющую получить информацию
            DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory
                    (cronetSupplier);
            // Собрать плеер с отдельной фабрикой медиа-источников
            player = new ExoPlayer.Builder(context)
                    .setMediaSourceFactory(mediaSourceFactory)
                    .build();
            playerView.setPlayer(player);
            // Поймать событие добавления и удаления представления
            playerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // The listeners only post to the main handler, so all transitions run on the
                    // main thread and outside the view callback.
                    handler.post(attachRunnable);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    handler.post(detachRunnable);
                }
            });
            // Обработчик событий плеера
            player.addListener(new Player.Listener() {
                @Override
                public void onPlayerError(PlaybackException error) {
                   // Any player error is reported as OTHER. During PREPARING, the error handler
                   // then retries with the next URL.
                   stateMachine.fire(errorTrigger, Failure.OTHER);
                }

                @Override
                public void onIsPlayingChanged(boolean isSpeaking) {
                    // Проигрывание начато
                    if (isSpeaking) {
                        stateMachine.fire(Event.PLAYING);
                    }
                }

                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    // Only ready and ended states reach DONE. Buffering sends its own event, and
                    // every other state is ignored.
                    switch (playbackState) {
                        case 3: // STATE_READY
                            // Отключить звук
                            player.setVolume(0f);
                            break;
                        case 2: // STATE_BUFFERING
                            stateMachine.fire(Event.BUFFERING);
                            return;
                        case 4: // STATE_ENDED
                            break;
                        default:
                            return;
                    }
                    stateMachine.fire(Event.DONE);
                }
            });
            // Создать опрос состояния
            createProgressPoller();
            // Запрос на добавление представления на экран
            probe.dispatchTouch(playerView);
            // Остальная часть подготовки теперь зависит от успеха операции
        }
    };
    private final Action releaseAction = new Action() {
        @Override
        public void doIt() {
            if (playerView == null) {
                // Уже скрыто
                return;
            }
            // The view is handed back to the probe and the field is cleared, so a second exit from
            // STARTED does nothing.
            probe.forwardView(playerView);
            playerView = null;
            if (player != null) {
                player.release();
                player = null;
            }
            if (networkEngine != null) {
                try {
                    networkEngine.shutdown();
                } catch (IllegalStateException e) {
                    AppLog.debug(TAG, "Network engine shutdown failed: " + e);
                }
                networkEngine = null;
            }
        }
    };
    private final Action staleTimerStart = new Action() {
        @Override
        public void doIt() {
            // This is a one-shot 500 ms timer. Each tick adds 500 ms to stallMillis and fires
            // DONE_STALE_TIMER, which moves STALE to PLAY_BUFFERING.
            handler.postDelayed(staleTick, 500L);
        }
    };
    private final Action staleTimerStop = new Action() {
        @Override
        public void doIt() {
            handler.removeCallbacks(staleTick);
        }
    };
    private final Runnable staleTick = new Runnable() {
        @Override
        public void run() {
            stallMillis += 500L;
            stateMachine.fire(Event.DONE_STALE_TIMER);
        }
    };
    private final Action testStartAction
            = new Action() {
        @Override
        public void doIt() {
            AppLog.debug(TAG, "Testing start");
            // Every counter is reset each time TESTING_STREAM is entered, so a retry on another
            // URL starts its measurements from zero.
            startTime = System.currentTimeMillis();
            startBytes = getTrafficBytes();
            endTime = 0;
            bytesAfter = 0;
            firstFrameTime = 0;
            bytesAtFirstStall = 0;
            bufferingCount = 0;
            positionMs = 0;
            mediaDuration = 0;
            stallMillis = 0;
            running = true;
        }
    };
    private final Action testStopAction
            = new Action() {
        @Override
        public void doIt() {
            endTime = System.currentTimeMillis();
            bytesAfter = getTrafficBytes();
            // Zero marks that initial buffering never finished. In that case the test end values
            // stand in, so initial bytes equal total bytes.
            if (bytesAtFirstStall == 0) {
                // Начальная буферизация не завершилась
                bytesAtFirstStall = bytesAfter;
            }
            if (firstFrameTime == 0) {
                // Начальная буферизация не завершилась
                firstFrameTime = endTime;
            }
        }
    };
    private final Action prepareAction = new Action() {
        @Override
        public void doIt() {
            // Таймер подготовки запускается здесь
            AppLog.debug(TAG, "Preparing start of " + currentUri);
            prepareStartTime = System.currentTimeMillis();
            // The media item is built with live playback parameters: speeds 1.0 to 1.0, a 21000 ms
            // target offset and a 1000 ms value.
            MediaItem mediaItem = new MediaItem.Builder()
                    .setUri(currentUri)
                    .setLiveMinPlaybackSpeed(1f)
                    .setLiveMaxPlaybackSpeed(1f)
                    .setLiveTargetOffsetMs(21000L)
                    .setLiveMinOffsetMs(1000L)
                    .build();
            player.setMediaItem(mediaItem);
            player.prepare();
            // If DONE does not arrive within prepareTimeoutMs, PREPARING_TIMEOUT is raised.
            handler.postDelayed(prepareTimeout, prepareTimeoutMs);
        }
    };

    private final Action prepareEndAction
            = new Action() {
        @Override
        public void doIt() {
            long endTime = System.currentTimeMillis();
            // Preparation time counts toward stallMillis.
            stallMillis += clampNonNegative(endTime - prepareStartTime);
            // Если подготовка выполнена, удалить ранее запланированный таймаут
            handler.removeCallbacks(prepareTimeout);
        }
    };
    private final Runnable prepareTimeout = new Runnable() {
        @Override
        public void run() {
            stateMachine.fire(errorTrigger, Failure.PREPARING_TIMEOUT);
        }
    };
    private final Action bufferStartAction
            = new Action() {
        @Override
        public void doIt() {
            bufferStartTime = System.currentTimeMillis();
            // The buffering timeout budget is shared with all earlier stalls. For example, with a
            // 20000 ms limit and 5000 ms already stalled, this buffering period fails after 15000
            // ms. If stallMillis reaches the limit, the delay is zero or negative, so the timeout
            // runs on the next pass of the handler.
            handler.postDelayed(bufferTimeout, bufferTimeoutMs - stallMillis);
        }
    };
    private final Action bufferEndAction
            = new Action() {
        @Override
        public void doIt() {
            long endTime = System.currentTimeMillis();
            // The measured span is clamped at zero so that a clock step backwards cannot reduce
            // the total.
            stallMillis += clampNonNegative(endTime - bufferStartTime);
            // Убрать таймаут
            handler.removeCallbacks(bufferTimeout);
        }
    };
    private final Runnable bufferTimeout = new Runnable() {
        @Override
        public void run() {
            stateMachine.fire(errorTrigger, Failure.BUFFERING_TIMEOUT);
        }
    };
    private final Action initialBufferAction
            = new Action() {
        @Override
        public void doIt() {
            // This runs when initial buffering is left, so it records the time and traffic at the
            // first frame.
            bytesAtFirstStall = getTrafficBytes();
            firstFrameTime = System.currentTimeMillis();
        }
    };
    private final Action bufferCountAction
            = new Action() {
        @Override
        public void doIt() {
            // Увеличить счётчик остановок
            bufferingCount++;
        }
    };
    private final Action playAction = new Action() {
        @Override
        public void doIt() {
            // Запомнить длину медиа
            mediaDuration = player.getDuration();
            scheduleProgressPoll();
            // Запустить проигрывание
            player.play();
        }
    };
    private final Action stopPlayAction = new Action() {
        @Override
        public void doIt() {
            // stop is called only if the player exists and reports true from isPlaying().
            if (player == null || !player.isPlaying()) {
                return;
            }
            player.stop();
        }
    };
    /**
     * Конечное действие
     */
    private final Action doneAction = new Action() {
        @Override
        public void doIt() {
            // Releases execute(), which is blocked on the latch. FINISHED is the only state that
            // counts the latch down.
            latch.countDown();
        }
    };
    private CountDownLatch latch;
    // Результаты выполнения
    private volatile Failure error;


    /**
     * Конструктор теста стриминга видео
     *
     * @param context контекст приложения
     * @param probe   инструмент для вывода представлений на экран
     */
    public VideoStreamTest(final Context context, final ViewTargetStack probe) {
        this.probe = probe;
        this.context = context;
    }

    /**
     * Создать state machine для управления процессом тестирования
     * Все обработчики срабатывают в главном потоке
     *
     * @return настроенный конечный автомат
     */
    private StateMachine<State, Event> createStateMachine() {
        // Построитель
        final StateMachineConfig<State, Event> builder =
                new StateMachineConfig<>();
        // Настроить конечный автомат
        // Новое
        builder.configure(State.NEW)
                .permit(Event.INIT, State.INITIALIZATION);
        // Выбрать тестируемый поток
        builder.configure(State.INITIALIZATION)
                .onEntry(initAction)
                .permit(Event.DONE, State.STARTED)
                .permitDynamic(errorTrigger, errorHandler);
        // Подготовить плеер к работе
        builder.configure(State.STARTED)
                .onEntry(startAction)
                .onExit(releaseAction)
                .permit(Event.VIEW_ATTACHED, State.PREPARING)
                .permitDynamic(errorTrigger, errorHandler);
        // Весь контейнер, существующий во время тестирования
        builder.configure(State.TESTING_STREAM)
                .substateOf(State.STARTED)
                .onEntry(testStartAction)
                .onExit(testStopAction)
                .permit(Event.VIEW_DETACHED, State.STARTED);
        // Подготовить видео
        builder.configure(State.PREPARING)
                .substateOf(State.TESTING_STREAM)
                .onEntry(prepareAction)
                .onExit(prepareEndAction)
                .permit(Event.DONE, State.INITIAL_BUFFERING);
        // Проигрывать в контейнере
        builder.configure(State.RUNNING)
                .substateOf(State.TESTING_STREAM)
                .onEntry(playAction)
                .onExit(stopPlayAction)
                .permit(Event.STOP, State.FINISHED);
        // Сессия воспроизведения
        builder.configure(State.PLAYING)
                .substateOf(State.RUNNING)
                .permit(Event.BUFFERING, State.PLAY_BUFFERING)
                .permit(Event.STALING, State.STALE)
                .permit(Event.DONE, State.FINISHED);
        // Периоды буферизации
        // В целом
        builder.configure(State.BUFFERING)
                .substateOf(State.RUNNING)
                .onEntry(bufferStartAction)
                .onExit(bufferEndAction)
                .permit(Event.PLAYING, State.PLAYING);
        // В начале видео
        builder.configure(State.INITIAL_BUFFERING)
                .substateOf(State.BUFFERING)
                .onExit(initialBufferAction);
        // В процессе проигрывания
        builder.configure(State.PLAY_BUFFERING)
                .substateOf(State.BUFFERING)
                .onEntry(bufferCountAction);
        // Ожидание завершения регистратора остановок
        builder.configure(State.STALE)
                .substateOf(State.PLAYING)
                .onEntry(staleTimerStart)
                .onExit(staleTimerStop)
                .permit(Event.DONE_STALE_TIMER, State.PLAY_BUFFERING)
                .permit(Event.BUFFERING, State.PLAY_BUFFERING)
                .permit(Event.PLAYING, State.PLAYING);
        // Конечное действие
        builder.configure(State.FINISHED)
                .onEntry(doneAction);
        // Создать автомат
        StateMachine<State, Event> machine =
                new StateMachine<>(State.NEW, builder);
        // Для отладки
        machine.onUnhandledTrigger(
                new Action2<State, Event>() {
                    @Override
                    public void doIt(State state, Event event) {
                        AppLog.verbose(TAG, "State " + state + " does not support trigger " + event);
                    }
                });
        return machine;
    }

    /**
     * Получить количество байт по счётчику трафика для текущего UID
     *
     * @return количество байт
     */
    private long getTrafficBytes() {
        // Reads the counter for the UID returned by Binder.getCallingUid.
        return trafficStats.getUidRxBytes(Binder.getCallingUid());
    }

    /**
     * Рассчитать прогресс воспроизведения
     *
     * @param duration длина медиа
     * @return процент проигранного, или 0 при нулевой длине
     */
    private int calculateProgress(final long duration) {
        if (duration == 0) {
            return 0;
        }
        // Example: at position 15000 ms with a duration of 60000 ms, progress is 25. The result
        // can go above 100 if the position passes the duration.
        return (int) (positionMs * 100 / duration);
    }

    /**
     * Ограничить отрицательные числа нулём
     *
     * @param value число
     * @return 0, если оно отрицательное, само число в других случаях
     */
    private long clampNonNegative(final long value) {
        return value >= 0 ? value : 0;
    }

    /**
     * Создать опрашивающий контроллер состояния воспроизведения
     */
    private void createProgressPoller() {
        progressPoller = new Runnable() {
            @Override
            public void run() {
                if (!stateMachine.isInState(State.RUNNING)) {
                    // Тестирование завершено или ещё не началось
                    return;
                }

                final long was = positionMs;
                positionMs = player.getCurrentPosition();

                // The test stops once the playback position passes maxDuration, even while
                // buffering.
                if (positionMs > maxDuration) {
                    // Время отсчитано
                    stateMachine.fire(Event.STOP);
                    return;
                }

                switch (stateMachine.getState()) {
                    case PLAYING:
                        // Проверить, не остановилось ли проигрывание
                        // за период опроса
                        if (was == positionMs) {
                            stateMachine.fire(Event.STALING);
                        }
                        break;
                    case INITIAL_BUFFERING:
                    case PLAY_BUFFERING:
                    case BUFFERING:
                    case STALE:
                        // Проверить, изменился ли прогресс воспроизведения
                        if (was != positionMs) {
                            stateMachine.fire(Event.PLAYING);
                        }
                }
                // The poller reschedules itself only while RUNNING and maxDuration has not been
                // passed.
                scheduleProgressPoll();
            }
        };
    }

    private void scheduleProgressPoll() {
        FrameLayout view = playerView;
        if (view != null) {
            // Polling runs on the view's queue and stops once releaseAction has cleared
            // playerView.
            view.postDelayed(progressPoller, 100L);
        }
    }

    /**
     * Получить количество байт, принятое до окончания начальной буферизации
     *
     * @return количество байт
     */
    public long getInitialBytes() {
        return clampNonNegative(bytesAtFirstStall - startBytes);
    }

    /**
     * Получить суммарное время подготовки, буферизации и остановок в мс
     */
    public long getStallMillis() {
        return stallMillis;
    }

    /**
     * Получить число промежуточных остановок проигрывания, исключая предварительную буферизацию
     */
    public int getBufferingCount() {
        return bufferingCount;
    }

    /**
     * Получить общий размер принятых данных во время тестирования
     *
     * @return дельта трафика, не меньше 0
     */
    public long getTotalBytes() {
        return clampNonNegative(bytesAfter - startBytes);
    }

    /**
     * Возвращает общее время тестирования
     *
     * @return общее время выполнения
     */
    public long getElapsedMillis() {
        return clampNonNegative(endTime - startTime);
    }

    public long getEffectiveDuration() {
        // Используется определение длины ExoPlayer,
        // Если оно меньше установленного в тесте максимального
        return mediaDuration <= 0 || mediaDuration > maxDuration
                ? maxDuration : mediaDuration;
    }

    @Override
    public void execute() {
        AppLog.debug(TAG, "Starting streaming test");
        // Значение по умолчанию
        handler = new Handler(Looper.getMainLooper());
        running = false;
        latch = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Инициализация
                stateMachine = createStateMachine();
                currentUrl = null;
                stateMachine.fire(Event.INIT);
            }
        });
        try {
            // On interrupt, execute returns while the state machine may still be running on the
            // main thread.
            latch.await();
        } catch (InterruptedException e) {
            AppLog.debug(TAG, "Waiting interrupted");
        }
    }

    public boolean isPlaying() {
        return stateMachine != null && stateMachine.isInState(State.PLAYING);
    }

    @Override
    public int getProgress() {
        if (stateMachine == null) {
            return 0;
        }
        if (stateMachine.isInState(State.RUNNING)) {
            return calculateProgress(getEffectiveDuration());
        }
        if (stateMachine.isInState(State.FINISHED)) {
            return 100;
        }
        return 0;
    }

    @Override
    public void cancel() {
        // Пока не поддерживается
    }

    @Override
    public void finish() {
        // Необязательно
    }

    /**
     * Возвращает название ошибки, если она произошла
     *
     * @return название ошибки или null
     */
    @Override
    public String getErrorMessage() {
        if (error == null) {
            return null;
        }
        return error.toString();
    }

    /**
     * Установить таймаут буферизации
     *
     * @param duration продолжительность в мс
     */
    public void setBufferTimeout(final long duration) {
        bufferTimeoutMs = duration;
    }

    /**
     * Установить сборщика статистики трафика
     *
     * @param trafficStats счётчик трафика
     */
    public void setTrafficCounter(final TrafficCounter trafficStats) {
        this.trafficStats = trafficStats;
    }

    /**
     * Установить максимальную продолжительность проигрывания видео
     *
     * @param duration максимальная продолжительность в мс
     */
    public void setMaxDuration(final long duration) {
        this.maxDuration = duration;
    }

    /**
     * Установить таймаут подготовки видео
     *
     * @param duration длительность в мс
     */
    public void setPrepareTimeout(long duration) {
        prepareTimeoutMs = duration;
    }

    /**
     * Установить список URL для проигрывания
     *
     * @param urls список URL
     */
    public void setUrls(final List<String> urls) {
        this.urls = urls;
    }

    /**
     * Проверка готовности теста к запуску
     *
     * @return всё ли должным образом задано
     */
    @Override
    public boolean isReady() {
        // A maxDuration of zero or less makes the test not ready.
        return urls != null && trafficStats != null && maxDuration > 0;
    }

    /**
     * Получить скорость загрузки в байтах в секунду
     *
     * @return количество байт в секунду
     */
    public int getBytesPerSecond() {
        long duration = getElapsedMillis();
        if (duration == 0) {
            return 0;
        }
        // Перевод из мс в секунды
        return (int) (getTotalBytes() * (1000. / duration));
    }

    /**
     * Признак запущенного тестирования
     *
     * @return выполняется ли процесс
     */
    @Override
    public boolean isSuccessful() {
        return running;
    }

}
