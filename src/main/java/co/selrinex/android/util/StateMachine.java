package co.selrinex.android.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finite state machine keyed by state and event names. A transition runs its before hook, the
 * exit action of the old state, its own hook, then the enter action of the new state and its after
 * hook. A state entered again through a transition to itself runs only its enter-or-reenter
 * action. After each entry, an automatic transition or a deferred event of the new state fires.
 */
public class StateMachine {
    private static final String TAG = StateMachine.class.getName();

    private final String name;
    private final List<String> states = new ArrayList<>();
    private final List<Transition> transitions = new ArrayList<>();
    private final List<Transition> autoTransitions = new ArrayList<>();
    private final Map<String, Runnable> enterActions = new HashMap<>();
    private final Map<String, Runnable> reenterActions = new HashMap<>();
    private final Map<String, Runnable> exitActions = new HashMap<>();
    private final Map<String, String> deferredEvents = new HashMap<>();
    private final Map<String, Boolean> deferredOnce = new HashMap<>();
    private String currentState = null;

    public StateMachine(String name) {
        this.name = name;
    }

    public void addEmptyState(String state) {
        states.add(state);
    }

    public void addTransition(Transition transition) {
        transitions.add(transition);
    }

    /**
     * The transition fires by itself as soon as its source state has been entered.
     */
    public void addAutoTransition(Transition transition) {
        autoTransitions.add(transition);
    }

    public void setOnEnter(String state, Runnable action) {
        enterActions.put(state, action);
    }

    /**
     * Runs on entering the state and also on a transition from the state to itself.
     */
    public void setEnterOrReenterAction(String state, Runnable action) {
        reenterActions.put(state, action);
    }

    public void setOnExit(String state, Runnable action) {
        exitActions.put(state, action);
    }

    /**
     * Keeps the event for the state: it fires right after the state is entered (or at once after
     * the running entry when the machine is in that state). With once, it is dropped after firing.
     */
    public void deferEvent(String state, String event, boolean once) {
        deferredEvents.put(state, event);
        deferredOnce.put(state, once);
    }

    public String getCurrentState() {
        return currentState;
    }

    /**
     * Puts the machine into the state without running any action, as when restoring it.
     */
    public void setInitialState(String state) {
        currentState = state;
    }

    /**
     * Enters the state, running its enter actions and whatever fires after the entry.
     */
    public void changeState(String state) {
        LogUtils.logDebug(TAG, "%s: start in %s", name, state);
        currentState = state;
        runAction(enterActions.get(state));
        runAction(reenterActions.get(state));
        afterEnter(state);
    }

    /**
     * Returns false when no transition for the event leaves the current state.
     */
    public boolean fireEvent(String event) {
        Transition transition = findTransition(transitions, event, currentState);
        if (transition == null) {
            LogUtils.logDebug(TAG, "%s: event %s ignored in %s", name, event, currentState);
            return false;
        }
        runTransition(transition);
        return true;
    }

    private void runTransition(Transition transition) {
        String fromState = transition.fromState;
        String toState = transition.toState;
        boolean reenter = fromState.equals(toState);
        LogUtils.logDebug(TAG, "%s: %s -> %s on %s", name, fromState, toState, transition.event);

        transition.onBeforeTransition();
        if (!reenter) {
            runAction(exitActions.get(fromState));
        }
        transition.onTransition();
        currentState = toState;
        if (!reenter) {
            runAction(enterActions.get(toState));
        }
        runAction(reenterActions.get(toState));
        transition.onAfterTransition();
        afterEnter(toState);
    }

    private void afterEnter(String state) {
        if (!state.equals(currentState)) {
            return;
        }
        Transition auto = findTransition(autoTransitions, null, state);
        if (auto != null) {
            runTransition(auto);
            return;
        }
        String event = deferredEvents.get(state);
        if (event != null) {
            if (deferredOnce.get(state)) {
                deferredEvents.remove(state);
                deferredOnce.remove(state);
            }
            fireEvent(event);
        }
    }

    private static Transition findTransition(List<Transition> list, String event, String state) {
        for (Transition transition : list) {
            if (transition.fromState.equals(state)
                    && ((event == null) || transition.event.equals(event))) {
                return transition;
            }
        }
        return null;
    }

    private static void runAction(Runnable action) {
        if (action != null) {
            action.run();
        }
    }

    /**
     * A move from one state to another on an event. Subclasses add work through the three hooks.
     */
    public static class Transition {
        final String event;
        final String fromState;
        final String toState;

        public Transition(String event, String fromState, String toState) {
            this.event = event;
            this.fromState = fromState;
            this.toState = toState;
        }

        public void onBeforeTransition() {
        }

        public void onTransition() {
        }

        public void onAfterTransition() {
        }
    }
}
