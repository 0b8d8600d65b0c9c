// Stand-in for the skeletal animation runtime's track entry: one animation playing on a track, advanced by
// SpineAnimationState.update; a complete event (type 3) goes to its listener at the end of each play.
package rs.lib.mp.spine;

public class SpineTrackEntry {
    public static final float FPS = 30f;
    public static final int COMPLETE = 3;
    public static final int EVENT = 5;

    public interface Listener {
        void onEvent(SpineAnimationState state, int type, SpineTrackEntry entry, String eventName);
    }

    private final SpineAnimationState state;
    private final int trackIndex;
    private String animationName;
    private final boolean loop;
    private final float trackDuration;
    private float trackTime;
    private float timeScale = 1f;
    private float mixDuration;
    private float delay;
    private boolean stopped;
    private int completions;
    private Listener listener;
    private boolean completeEventRunning;

    public SpineTrackEntry(SpineAnimationState state, int trackIndex, String animationName, boolean loop, float trackDuration) {
        this.state = state;
        this.trackIndex = trackIndex;
        this.animationName = animationName;
        this.loop = loop;
        this.trackDuration = trackDuration;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public String getAnimationName() {
        return animationName;
    }

    public void setAnimationName(String value) {
        animationName = value;
    }

    public boolean getLoop() {
        return loop;
    }

    public float getTrackDuration() {
        return trackDuration;
    }

    public float getTrackTime() {
        return trackTime;
    }

    public void setTrackTime(float value) {
        trackTime = value;
    }

    public float getTimeScale() {
        return timeScale;
    }

    public void setTimeScale(float value) {
        timeScale = value;
    }

    public float getMixDuration() {
        return mixDuration;
    }

    public void setMixDuration(float value) {
        mixDuration = value;
    }

    public float getDelay() {
        return delay;
    }

    public void setDelay(float value) {
        delay = value;
    }

    public int getFrameCount() {
        return (int) (trackDuration * FPS);
    }

    public void setFrame(int frame) {
        trackTime = frame / FPS;
    }

    /** Freezes the entry where it is. */
    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    /** True once the entry has played to its end, for a loop once it has played one round. */
    public boolean isComplete() {
        return completions > 0;
    }

    public void setListener(Listener value) {
        listener = value;
    }

    public boolean isListenerPending() {
        return listener != null;
    }

    public void removeListener() {
        listener = null;
    }

    public boolean isCompleteEventRunning() {
        return completeEventRunning;
    }

    /** Fires a named event of the animation (type 5). */
    public void fireEvent(String name) {
        if (listener != null) listener.onEvent(state, EVENT, this, name);
    }

    /**
     * Moves the entry on by dt seconds of its own time and returns true when it reached the end of a play,
     * after its listener heard of it.
     */
    boolean advance(float dt) {
        if (stopped) return false;
        // Delay plays no part here, so time runs from the first update. The Spine runtime does not
        // start an added entry until its delay has passed.
        trackTime += dt * timeScale;
        if (trackTime < (completions + 1) * trackDuration || (!loop && completions > 0)) return false;
        completions++;
        // The listener hears only complete, here, and named events from fireEvent. A Spine track
        // entry listener also hears start, interrupt, end and dispose.
        if (listener != null) {
            completeEventRunning = true;
            try {
                listener.onEvent(state, COMPLETE, this, "");
            } finally {
                completeEventRunning = false;
            }
        }
        return true;
    }

    public int getCurrentFrame() {
        return (int) (trackTime * FPS);
    }

    /** The time left to the end of the play it is in (0 once a non-looping entry has ended). */
    public float getTrackRemainingTime() {
        float end = loop ? (completions + 1) * trackDuration : trackDuration;
        return Math.max(0f, end - trackTime);
    }

    /** Runs [callback] when the entry completes (type 3), in place of its listener. */
    public SpineTrackEntry runOnComplete(Runnable callback) {
        listener = (state, type, entry, eventName) -> {
            if (type == COMPLETE) callback.run();
        };
        return this;
    }
}
