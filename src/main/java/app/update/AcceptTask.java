/*
 * Sends a cast request built from the url, token and sender, then reports the outcome to the
 * activity through runOnUiThread. After CastApi.send returns a ticket, an ActivityRunnable(0,
 * activity) is posted, and CastApi.awaitStatus then gives the final status. That status becomes a
 * message and flag pair, which is posted in a ConnectionTask(activity, result, 2).
 */
package app.update;

import kotlin.Pair;
import kotlin.Unit;
import app.functions.Task;
import app.model.CastTicket;
import ir.ixsatro.app.MainActivity;
import ir.ixsatro.app.R;

public final class AcceptTask implements Task {
    public final String url;
    public final String token;
    public final String sender;
    public final MainActivity activity;

    public AcceptTask(String url, String token, String sender, MainActivity activity) {
        this.url = url;
        this.token = token;
        this.sender = sender;
        this.activity = activity;
    }

    @Override
    public final Object call() {
        Pair result;
        String url = this.url;
        String token = this.token;
        String sender = this.sender;
        MainActivity activity = this.activity;
        try {
            CastTicket ticket = CastApi.send(url, token, sender);
            activity.runOnUiThread(new ActivityRunnable(0, activity));
            String status = CastApi.awaitStatus(ticket);
            // Only "accepted" gives false as the pair's second value. "declined" gives true, and
            // so does any other status, which is shown as expired.
            if (status.equals("accepted")) {
                result = new Pair(activity.getString(R.string.accepted), false);
            } else if (status.equals("declined")) {
                result = new Pair(activity.getString(R.string.declined), true);
            } else {
                result = new Pair(activity.getString(R.string.expired), true);
            }
        } catch (RequestException ex) {
            // A RequestException shows its own message, or "error" when it has none. Any other
            // exception from send or awaitStatus shows the site-unreachable string, so every path
            // ends by posting a result.
            String message = ex.getMessage();
            result = new Pair(message == null ? "error" : message, true);
        } catch (Exception unused) {
            result = new Pair(activity.getString(R.string.site_unreachable), true);
        }
        activity.runOnUiThread(new ConnectionTask(activity, result, 2));
        return Unit.INSTANCE;
    }
}
