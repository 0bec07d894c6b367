/*
 * Acts as a two-argument callback whose behaviour is chosen by kind, set at construction along
 * with one captured object. Kinds 0 and 1 take a success flag and an error string, build a map
 * describing a topic subscription result and pass it to the captured ResultCallback, returning
 * Unit. Every other kind treats captured as a CollectorWrapper and serves as a fold step over a
 * coroutine context: t is the running count, s is one context element, and the returned value is
 * the updated count.
 */
package app.messaging;

import flowinternal.CollectorWrapper;

import kotlinx.coroutines.internal.ScopeCoroutine;

import kotlin.Pair;
import kotlin.Unit;

import kotlin.collections.MapsKt;

import kotlin.coroutines.CoroutineContext.Element;
import kotlin.coroutines.CoroutineContext.Key;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.ChildHandle;
import kotlinx.coroutines.Job;

public final class TopicPublisher implements Function2 {
    /**
     * Selects the branch in invoke: 0 and 1 report results, and every other value runs the context
     * check.
     */
    public final int kind;
    /**
     * Its expected type depends on kind: a ResultCallback for 0 and 1, a CollectorWrapper
     * otherwise, and a mismatch fails at the cast in invoke.
     */
    public final Object captured;

    public TopicPublisher(int kind, Object captured) {
        this.kind = kind;
        this.captured = captured;
    }

    @Override
    public final Object invoke(Object t, Object s) {
        Unit unit = Unit.INSTANCE;
        switch (kind) {
            case 0: {
                app.result.ResultCallback result = (app.result.ResultCallback) captured;
                Boolean success = (Boolean) t;
                String error = (String) s;
                Pair topic = new Pair("topic", "all_users");
                Pair successPair = new Pair("success", success);
                // A null error is reported as an empty string, so the map's error value is never
                // null.
                if (error == null) {
                    error = "";
                }
                result.success(MapsKt.mapOf(topic, successPair, new Pair("error", error)));
                return unit;
            }
            case 1: {
                app.result.ResultCallback result = (app.result.ResultCallback) captured;
                Boolean success = (Boolean) t;
                String error = (String) s;
                Pair allTopic = new Pair("all_topic", "all_users");
                Pair allSuccess = new Pair("all_success", success);
                // The mobile entries are fixed, an empty topic and a false success, whatever t and
                // s hold.
                Pair mobileTopic = new Pair("mobile_topic", "");
                Boolean mobileResult = Boolean.FALSE;
                Pair mobileSuccess = new Pair("mobile_success", mobileResult);
                // Unlike kind 0, a null error here becomes "Mobile number empty" rather than an
                // empty string.
                if (error == null) {
                    error = "Mobile number empty";
                }
                result.success(MapsKt.mapOf(allTopic, allSuccess, mobileTopic, mobileSuccess, new Pair("error", error)));
                return unit;
            }
            default: {
                // Checks that an emission happens in the same coroutine as the collection.
                CollectorWrapper collector = (CollectorWrapper) captured;
                // Unboxing throws NullPointerException if the count passed in is null.
                int count = (Integer) t;
                Element element = (Element) s;
                Key key = element.getKey();
                // The collector's element under the same key, which is null when the collect
                // context lacks that key.
                Element collectElement = collector.collectContext.get(key);
                // For the job element, climb from the emitting job through ScopeCoroutine parents until
                // reaching the collector's job or a job that is not a ScopeCoroutine.
                if (key == Job.Key) {
                    Job collectJob = (Job) collectElement;
                    Job emissionParent = (Job) element;
                    while (true) {
                        Job parent = null;
                        if (emissionParent == null) {
                            break;
                        }
                        if (emissionParent == collectJob || !(emissionParent instanceof ScopeCoroutine)) {
                            break;
                        }
                        ScopeCoroutine scopeCoroutine = (ScopeCoroutine) emissionParent;
                        ChildHandle parentHandle = scopeCoroutine.getParentHandle$kotlinx_coroutines_core();
                        if (parentHandle != null) {
                            parent = parentHandle.getParent();
                        }
                        emissionParent = parent;
                    }
                    // After the climb, emissionParent is either the collector's job or the job
                    // where climbing stopped; anything other than the collector's job means the
                    // emission came from a different coroutine.
                    if (emissionParent != collectJob) {
                        throw new IllegalStateException("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of "
                                + emissionParent + ", expected child of " + collectJob
                                + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'");
                    }
                    // When both jobs are null the check passes, but the job element adds nothing
                    // to the count.
                    if (collectJob != null) {
                        count++;
                    }
                } else if (element != collectElement) {
                    // A mismatched element under the same key drops the count to
                    // Integer.MIN_VALUE, leaving it far below the count reached when every element
                    // matches.
                    count = Integer.MIN_VALUE;
                } else {
                    count++;
                }
                // Example: starting from 0 with a matching job and two other matching elements,
                // the result is 3.
                return count;
            }
        }
    }
}
