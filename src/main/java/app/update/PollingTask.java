package app.update;

import app.collections.CollectionUtils;
import app.functions.Task;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;

/**
 * One runnable for three jobs chosen by type: announce polling, running platform tasks, or
 * notifying update listeners.
 */
public final class PollingTask implements Runnable {
    public final int type;

    public PollingTask(int i) {
        super();
        this.type = i;
    }

    @Override
    public final void run() {
NamedValue announcement = null;
String lastSeenUrl ;
long lastAnnounceTime;
String announcedValue;

        switch (this.type) {
            case 0: {
// Remembers the value last seen so a change can trigger a reset before announcing.
lastSeenUrl = FileSharer.getServerUrl() ;
announcedValue = null;
lastAnnounceTime = 0L ;

try {

// Polls every five seconds until the thread is interrupted.
while (!Thread.currentThread().isInterrupted()) {
    String current = FileSharer.getServerUrl();
if (!Intrinsics.areEqual(current, lastSeenUrl)) {
                        FileSharer.postUpdate();
                        lastSeenUrl = current;
                    }
                    long currentTimeMillis = System.currentTimeMillis();
                    // A null value withdraws any announcement and clears the state, so the next
                    // value announces fresh.
                    if (current == null) {
                        if (announcement != null) {
                            CastApi.unannounce(announcement);
                        }
                        announcement = null; announcedValue = null;
                    } else if (!Intrinsics.areEqual(current, announcedValue)
                            || currentTimeMillis - lastAnnounceTime > 30_000L) {
                        // Announce again when the value changes or after 30 seconds.
                        NamedValue namedValue = CastApi.announce(current, announcement);
                        // A null result keeps the previous announcement as the one to withdraw
                        // later.
                        if (namedValue != null) {
                            announcement = namedValue;
                        }
                        announcedValue = current;
                        lastAnnounceTime = currentTimeMillis;
                    }
                    Thread.sleep(5_000L);
                }
            } catch (InterruptedException interrupted) {
                // Interruption ends the polling loop.
            } finally {
                // Withdrawal runs on a new thread because this one is interrupted; announcement is
                // left set by failed announces too.
                if (announcement != null) {
                    new Thread(new ActivityRunnable(1, announcement)).start();
                }
            };
                return;
            }
            case 1: {
                // Iterates a copy so tasks may change the task list while running.
                for (Object task : CollectionUtils.toList(FileSharer.listeners)) {
                    ((Task) task).call();
                };
                return;
            }
            default: {
// Copies the listeners first so a listener may register or remove listeners during the call.
Iterator listenerIterator = CollectionUtils.toList(app.update.UpdateManager.listeners).iterator();

while (listenerIterator.hasNext()) {
    ((Task) listenerIterator.next()).call();
}
            };
                return;
        }
    }
}
