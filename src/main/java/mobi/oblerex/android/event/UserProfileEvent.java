package mobi.oblerex.android.event;

/**
 * Posted on the bus after the user's profile was saved.
 */
public class UserProfileEvent {
    private boolean changed;

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
