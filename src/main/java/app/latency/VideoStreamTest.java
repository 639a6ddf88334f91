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

import e.b.a.b.a2;
import e.b.a.b.a3.y0;
import e.b.a.b.d1;
import e.b.a.b.d3.z;
import e.b.a.b.l2;
import e.b.a.b.n1;
import e.b.a.b.n2;
import e.b.a.b.o1;
import e.b.a.b.v1;
import e.b.a.b.x1;
import e.b.a.b.y1;
import e.b.a.b.z1;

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
    private d1 player;
    private TrafficCounter trafficStats;
    private Handler handler;
    private Runnable progressPoller;
    private com.google.android.exoplayer2.ui.q playerView;

    private String currentUrl;  // Текущий URL
    private Uri currentUri;
    e.a.a.a.c_2<State, Event> stateMachine;
    private long maxDuration;
    private long positionMs;
    private long mediaDuration;  // Длина медиа по данным плеера
    /**
     * Both timeouts default to 20 seconds and can be changed through the setters before execute
     * runs.
     */
    private long prepareTimeoutMs = 20000L;
    private long bufferTimeoutMs = 20000L;
    private final e.a.a.a.k.d_2<Failure, State, Event> errorTrigger =
            new e.a.a.a.k.d_2<>(Event.ERROR, Failure.class);
    private final e.a.a.a.h.d_2<Failure, State> errorHandler =
            new e.a.a.a.h.d_2<Failure, State>() {
                @Override
                public State a(Failure failure) {
                    AppLog.debug(TAG, "Handling error " + failure);
                    // A failure other than a preparing timeout, raised while PREPARING is active,
                    // moves on to the next URL instead of ending the test. A preparing timeout
                    // always ends the test.
                    if (failure != Failure.PREPARING_TIMEOUT
                            && stateMachine.f(State.PREPARING)) {
                        // Ошибка при подготовке: попробовать следующий поток
                        return State.INITIALIZATION;
                    }
                    running = false;
                    error = failure;
                    return State.FINISHED;
                }
            };
    private final e.a.a.a.h.c_2 initAction = new e.a.a.a.h.c_2() {
        @Override
        public void a() {
            AppLog.debug(TAG, "Initializing");
            // Each pass through INITIALIZATION moves one URL forward in the list. Once the list
            // runs out, the test ends with NO_STREAMS.
            currentUri = selectUri();
            if (currentUri == null) {
                // Завершить тестирование
                stateMachine.a(errorTrigger, Failure.NO_STREAMS);
                return;
            }
            if (!probe.hasActive()) {
                // Нет возможности показать видео
                stateMachine.a(errorTrigger, Failure.CANNOT_SHOW_VIDEO);
                return;
            }
            stateMachine.b(Event.DONE);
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
                stateMachine.b(Event.VIEW_ATTACHED);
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
            if (stateMachine.f(State.RUNNING)) {
                if (!probe.hasActive()) {
                    // Представление больше не может быть показано
                    stateMachine.a(errorTrigger, Failure.CANNOT_SHOW_VIDEO);
                }
            }
            stateMachine.b(Event.VIEW_DETACHED);
        }
    };
    private final e.a.a.a.h.c_2 startAction = new e.a.a.a.h.c_2() {

        /**
         * Создать источник данных Cronet, записывающий в журнал согласованный протокол
         */
        private e.b.a.b.d3.n_2 createDataSourceFactory(CronetEngine engine) {
            return new e.b.a.b.v2.a.b_2(engine, Executors.newSingleThreadExecutor()) {
                @Override
                public long h(e.b.a.b.d3.q dataSpec) throws z.c_2 {
                    long opened = super.h(dataSpec);
                    UrlResponseInfo info = J();
                    AppLog.debug(TAG, "Negotiated protocol: " + info.getNegotiatedProtocol());
                    return opened;
                }
            };
        }

        @Override
        public void a() {
            AppLog.debug(TAG, "Starting");
            // Создание представления, пока не добавлено на экран
            playerView = new com.google.android.exoplayer2.ui.q(context);
            // Отключить управление воспроизведением
            playerView.setUseController(false);
            // Настроить Cronet-компоненты
            CronetEngine cronetEngine = new CronetEngine.Builder(context)
                    .enableQuic(true)
                    .build();
            // Функция для получения источников данных
            e.b.a.b.d3.n_2.a cronetSupplier =
                    () -> createDataSourceFactory(cronetEngine);
            // Заменить поддержку HTTP на собственную реализацию, позволяющую получить информацию
            e.b.a.b.a3.v mediaSourceFactory = new e.b.a.b.a3.v
                    (cronetSupplier);
            // Собрать плеер с отдельной фабрикой медиа-источников
            player = new l2.b_2(context)
                    .A(mediaSourceFactory)
                    .z();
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
            player.G(new y1.e_2() {
                @Override
                public void B(o1 error) {
                    a2.i(this, error);
                }

                @Override
                public void E(boolean isLoading) {
                    a2.t(this, isLoading);
                }

                @Override
                public void F(e.b.a.b.y2.a metadata) {
                    a2.j(this, metadata);
                }

                @Override
                public void G(y1 player, y1.d_2 events) {
                    a2.e(this, player, events);
                }

                @Override
                public void I(int playbackState, boolean playWhenReady) {
                    a2.d(this, playbackState, playWhenReady);
                }

                @Override
                public void J(boolean playWhenReady, int reason) {
                    z1.k(this, playWhenReady, reason);
                }

                @Override
                public void M(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    e.b.a.b.f3.z.a(this, width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
                }

                @Override
                public void O() {
                    a2.r(this);
                }

                @Override
                public void P(n1 mediaItem, int reason) {
                    a2.h(this, mediaItem, reason);
                }

                @Override
                public void R(List cues) {
                    a2.b(this, cues);
                }

                @Override
                public void a(boolean skipSilenceEnabled) {
                    a2.u(this, skipSilenceEnabled);
                }

                @Override
                public void a0(boolean playWhenReady, int playbackState) {
                    a2.k(this, playWhenReady, playbackState);
                }

                @Override
                public void b(int repeatMode) {
                    a2.s(this, repeatMode);
                }

                @Override
                public void c0(y0 trackGroups, e.b.a.b.c3.l_2 trackSelections) {
                    a2.x(this, trackGroups, trackSelections);
                }

                @Override
                public void d(e.b.a.b.f3.d0 videoSize) {
                    a2.y(this, videoSize);
                }

                @Override
                public void e(x1 mediaMetadata) {
                    a2.l(this, mediaMetadata);
                }

                @Override
                public void e0(int width, int height) {
                    a2.v(this, width, height);
                }

                @Override
                public void f(y1.f_2 oldPosition, y1.f_2 newPosition, int reason) {
                    a2.q(this, oldPosition, newPosition, reason);
                }

                @Override
                public void g(int playbackSuppressionReason) {
                    a2.n(this, playbackSuppressionReason);
                }

                @Override
                public void h(boolean clock) {
                    z1.d(this, clock);
                }

                @Override
                public void i(int shuffleModeEnabled) {
                    z1.l(this, shuffleModeEnabled);
                }

                @Override
                public void i0(v1 error) {
                   // Any player error is reported as OTHER. During PREPARING, the error handler
                   // then retries with the next URL.
                   stateMachine.a(errorTrigger, Failure.OTHER);
                }

                @Override
                public void l0(e.b.a.b.t2.b_2 metadata) {
                    a2.c(this, metadata);
                }

                @Override
                public void m(List list) {
                    z1.q(this, list);
                }

                @Override
                public void n0(boolean isSpeaking) {
                    // Проигрывание начато
                    stateMachine.b(Event.PLAYING);
                }

                @Override
                public void q(boolean isLoading) {
                    a2.f(this, isLoading);
                }

                @Override
                public void s() {
                    z1.o(this);
                }

                @Override
                public void t(v1 error) {
                    a2.o(this, error);
                }

                @Override
                public void u(y1.b_2 availableCommands) {
                    a2.a(this, availableCommands);
                }

                @Override
                public void w(n2 timeline, int reason) {
                    a2.w(this, timeline, reason);
                }

                @Override
                public void x(float volume) {
                    a2.z(this, volume);
                }

                @Override
                public void z(int playbackState) {
                    // Only ready and ended states reach DONE. Buffering sends its own event, and
                    // every other state is ignored.
                    switch (playbackState) {
                        case 3: // STATE_READY
                            // Отключить звук
                            player.g(0);
                            break;
                        case 2: // STATE_BUFFERING
                            stateMachine.b(Event.BUFFERING);
                            return;
                        case 4: // STATE_ENDED
                            break;
                        default:
                            return;
                    }
                    stateMachine.b(Event.DONE);
                }
            });
            // Создать опрос состояния
            createProgressPoller();
            // Запрос на добавление представления на экран
            probe.dispatchTouch(playerView);
            // Остальная часть подготовки теперь зависит от успеха операции
        }
    };
    private final e.a.a.a.h.c_2 releaseAction = new e.a.a.a.h.c_2() {
        @Override
        public void a() {
            if (playerView == null) {
                // Уже скрыто
                return;
            }
            // The view is handed back to the probe and the field is cleared, so a second exit from
            // STARTED does nothing.
            probe.forwardView(playerView);
            playerView = null;
        }
    };
    private final e.a.a.a.h.c_2 staleTimerStart = new e.a.a.a.h.c_2() {
        @Override
        public void a() {
            // This is a one-shot 500 ms timer. Each tick adds 500 ms to stallMillis and fires
            // DONE_STALE_TIMER, which moves STALE to PLAY_BUFFERING.
            handler.postDelayed(staleTick, 500L);
        }
    };
    private final e.a.a.a.h.c_2 staleTimerStop = new e.a.a.a.h.c_2() {
        @Override
        public void a() {
            handler.removeCallbacks(staleTick);
        }
    };
    private final Runnable staleTick = new Runnable() {
        @Override
        public void run() {
            stallMillis += 500L;
            stateMachine.b(Event.DONE_STALE_TIMER);
        }
    };
    private final e.a.a.a.h.c_2 testStartAction
            = new e.a.a.a.h.c_2() {
        @Override
        public void a() {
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
    private final e.a.a.a.h.c_2 testStopAction
            = new e.a.a.a.h.c_2() {
        @Override
        public void a() {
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
    private final e.a.a.a.h.c_2 prepareAction = new e.a.a.a.h.c_2() {
        @Override
        public void a() {
            // Таймер подготовки запускается здесь
            AppLog.debug(TAG, "Preparing start of " + currentUri);
            prepareStartTime = System.currentTimeMillis();
            // The media item is built with live playback parameters: speeds 1.0 to 1.0, a 21000 ms
            // target offset and a 1000 ms value.
            n1 mediaItem = new n1.c_2()
                    .v(currentUri)
                    .n(1f)
                    .p(1f)
                    .b(21000L)
                    .c(1000L)
                    .a();
            player.m(mediaItem);
            player.f();
            // If DONE does not arrive within prepareTimeoutMs, PREPARING_TIMEOUT is raised.
            handler.postDelayed(prepareTimeout, prepareTimeoutMs);
        }
    };

    private final e.a.a.a.h.c_2 prepareEndAction
            = new e.a.a.a.h.c_2() {
        @Override
        public void a() {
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
            stateMachine.a(errorTrigger, Failure.PREPARING_TIMEOUT);
        }
    };
    private final e.a.a.a.h.c_2 bufferStartAction
            = new e.a.a.a.h.c_2() {
        @Override
        public void a() {
            bufferStartTime = System.currentTimeMillis();
            // The buffering timeout budget is shared with all earlier stalls. For example, with a
            // 20000 ms limit and 5000 ms already stalled, this buffering period fails after 15000
            // ms. If stallMillis reaches the limit, the delay is zero or negative, so the timeout
            // runs on the next pass of the handler.
            handler.postDelayed(bufferTimeout, bufferTimeoutMs - stallMillis);
        }
    };
    private final e.a.a.a.h.c_2 bufferEndAction
            = new e.a.a.a.h.c_2() {
        @Override
        public void a() {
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
            stateMachine.a(errorTrigger, Failure.BUFFERING_TIMEOUT);
        }
    };
    private final e.a.a.a.h.c_2 initialBufferAction
            = new e.a.a.a.h.c_2() {
        @Override
        public void a() {
            // This runs when initial buffering is left, so it records the time and traffic at the
            // first frame.
            bytesAtFirstStall = getTrafficBytes();
            firstFrameTime = System.currentTimeMillis();
        }
    };
    private final e.a.a.a.h.c_2 bufferCountAction
            = new e.a.a.a.h.c_2() {
        @Override
        public void a() {
            // Увеличить счётчик остановок
            bufferingCount++;
        }
    };
    private final e.a.a.a.h.c_2 playAction = new e.a.a.a.h.c_2() {
        @Override
        public void a() {
            // Запомнить длину медиа
            mediaDuration = player.getDuration();
            scheduleProgressPoll();
            // Запустить проигрывание
            player.h();
        }
    };
    private final e.a.a.a.h.c_2 stopPlayAction = new e.a.a.a.h.c_2() {
        @Override
        public void a() {
            // stop is called only if the player exists and reports true from I().
            if (player == null || !player.I()) {
                return;
            }
            player.stop();
        }
    };
    /**
     * Конечное действие
     */
    private final e.a.a.a.h.c_2 doneAction = new e.a.a.a.h.c_2() {
        @Override
        public void a() {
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
    private e.a.a.a.c_2<State, Event> createStateMachine() {
        // Построитель
        final e.a.a.a.d_2<State, Event> builder =
                new e.a.a.a.d_2<>();
        // Настроить конечный автомат
        // Новое
        builder.b(State.NEW)
                .l(Event.INIT, State.INITIALIZATION);
        // Выбрать тестируемый поток
        builder.b(State.INITIALIZATION)
                .e(initAction)
                .l(Event.DONE, State.STARTED)
                .m(errorTrigger, errorHandler);
        // Подготовить плеер к работе
        builder.b(State.STARTED)
                .e(startAction)
                .k(releaseAction)
                .l(Event.VIEW_ATTACHED, State.PREPARING)
                .m(errorTrigger, errorHandler);
        // Весь контейнер, существующий во время тестирования
        builder.b(State.TESTING_STREAM)
                .v(State.STARTED)
                .e(testStartAction)
                .k(testStopAction)
                .l(Event.VIEW_DETACHED, State.STARTED);
        // Подготовить видео
        builder.b(State.PREPARING)
                .v(State.TESTING_STREAM)
                .e(prepareAction)
                .k(prepareEndAction)
                .l(Event.DONE, State.INITIAL_BUFFERING);
        // Проигрывать в контейнере
        builder.b(State.RUNNING)
                .v(State.TESTING_STREAM)
                .e(playAction)
                .k(stopPlayAction)
                .l(Event.STOP, State.FINISHED);
        // Сессия воспроизведения
        builder.b(State.PLAYING)
                .v(State.RUNNING)
                .l(Event.BUFFERING, State.PLAY_BUFFERING)
                .l(Event.STALING, State.STALE)
                .l(Event.DONE, State.FINISHED);
        // Периоды буферизации
        // В целом
        builder.b(State.BUFFERING)
                .v(State.RUNNING)
                .e(bufferStartAction)
                .k(bufferEndAction)
                .l(Event.PLAYING, State.PLAYING);
        // В начале видео
        builder.b(State.INITIAL_BUFFERING)
                .v(State.BUFFERING)
                .k(initialBufferAction);
        // В процессе проигрывания
        builder.b(State.PLAY_BUFFERING)
                .v(State.BUFFERING)
                .e(bufferCountAction);
        // Ожидание завершения регистратора остановок
        builder.b(State.STALE)
                .v(State.PLAYING)
                .e(staleTimerStart)
                .k(staleTimerStop)
                .l(Event.DONE_STALE_TIMER, State.PLAY_BUFFERING)
                .l(Event.BUFFERING, State.PLAY_BUFFERING)
                .l(Event.PLAYING, State.PLAYING);
        // Конечное действие
        builder.b(State.FINISHED)
                .e(doneAction);
        // Создать автомат
        e.a.a.a.c_2<State, Event> machine =
                new e.a.a.a.c_2<>(State.NEW, builder);
        // Для отладки
        machine.g(
                new e.a.a.a.h.b_2<State, Event>() {
                    @Override
                    public void a(State state, Event event) {
                        AppLog.verbose(TAG, "State " + state + " does not support trigger " + event);
                    }
                });
        machine.i(new e.a.a.a.i.a() {
            @Override
            public void a(String tag, String message) {
                AppLog.debug(TAG, message);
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
        return trafficStats.b(Binder.getCallingUid());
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
                if (!stateMachine.f(State.RUNNING)) {
                    // Тестирование завершено или ещё не началось
                    return;
                }

                final long was = positionMs;
                positionMs = player.b0();

                // The test stops once the playback position passes maxDuration, even while
                // buffering.
                if (positionMs > maxDuration) {
                    // Время отсчитано
                    stateMachine.b(Event.STOP);
                    return;
                }

                switch (stateMachine.e()) {
                    case PLAYING:
                        // Проверить, не остановилось ли проигрывание
                        // за период опроса
                        if (was == positionMs) {
                            stateMachine.b(Event.STALING);
                        }
                        break;
                    case INITIAL_BUFFERING:
                    case PLAY_BUFFERING:
                    case BUFFERING:
                    case STALE:
                        // Проверить, изменился ли прогресс воспроизведения
                        if (was != positionMs) {
                            stateMachine.b(Event.PLAYING);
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
                stateMachine.b(Event.INIT);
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
        return stateMachine != null && stateMachine.f(State.PLAYING);
    }

    @Override
    public int getProgress() {
        if (stateMachine == null) {
            return 0;
        }
        if (stateMachine.f(State.RUNNING)) {
            return calculateProgress(getEffectiveDuration());
        }
        if (stateMachine.f(State.FINISHED)) {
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
    public String getTag() {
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
    public boolean isRunning() {
        return running;
    }

}
