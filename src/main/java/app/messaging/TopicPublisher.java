package app.messaging;

import com.belnedex.hastar.club.MainActivity;

import d6.j_2;

import e6.s_2;

import i5.c;
import i5.h_2;

import j5.o_2;

import l5.e_2;
import l5.f_2;

import s5.p_2;

import z5.i_2;
import z5.n0_2;
import z5.q;
import z5.v0_2;

public final class TopicPublisher implements p_2 {
    public final int kind;
    public final Object captured;

    public TopicPublisher(int kind, Object captured) {
        this.kind = kind;
        this.captured = captured;
    }

    @Override
    public final Object e(Object t, Object s) {
        h_2 unit = h_2.a;
        // Kinds 0 and 1 send a subscription outcome map to result; other kinds count context
        // elements.
        switch (kind) {
            case 0: {
                g4.h_2 result = (g4.h_2) captured;
                Boolean success = (Boolean) t;
                String error = (String) s;
                int status = MainActivity.status;
                c topic = new c("topic", "all_users");
                c successPair = new c("success", success);
                // Keeps "error" a non-null string in the map.
                if (error == null) {
                    error = "";
                }
                result.d(o_2.G(topic, successPair, new c("error", error)));
                return unit;
            }
            case 1: {
                g4.h_2 result = (g4.h_2) captured;
                Boolean success = (Boolean) t;
                String error = (String) s;
                int status = MainActivity.status;
                c allTopic = new c("all_topic", "all_users");
                c allSuccess = new c("all_success", success);
                // The mobile topic is always reported as empty and unsuccessful here.
                c mobileTopic = new c("mobile_topic", "");
                Boolean mobileResult = Boolean.FALSE;
                c mobileSuccess = new c("mobile_success", mobileResult);
                // A null error is reported as an empty mobile number.
                if (error == null) {
                    error = "Mobile number empty";
                }
                result.d(o_2.G(allTopic, allSuccess, mobileTopic, mobileSuccess, new c("error", error)));
                return unit;
            }
            default: {
                // Checks that an emission happens in the same coroutine as the collection.
                j_2 collector = (j_2) captured;
                int count = (Integer) t;
                e_2 element = (e_2) s;
                f_2 key = element.getKey();
                e_2 collectElement = collector.k.i(key);
                // For the job element, climb from the emitting job through s_2 parents until
                // reaching the collector's job or a job that is not s_2.
                if (key == q.h) {
                    n0_2 collectJob = (n0_2) collectElement;
                    n0_2 emissionParent = (n0_2) element;
                    while (true) {
                        n0_2 parent = null;
                        if (emissionParent == null) {
                            emissionParent = null;
                            break;
                        }
                        if (emissionParent == collectJob || !(emissionParent instanceof s_2)) {
                            break;
                        }
                        s_2 scopeCoroutine = (s_2) emissionParent;
                        i_2 parentHandle = (i_2) v0_2.h.get(scopeCoroutine);
                        if (parentHandle != null) {
                            parent = parentHandle.getParent();
                        }
                        emissionParent = parent;
                    }
                    // Stopping anywhere else means the emission came from a different coroutine.
                    if (emissionParent != collectJob) {
                        throw new IllegalStateException(("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of "
                                + emissionParent + ", expected child of " + collectJob
                                + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'")
                                .toString());
                    }
                    // A null collector job adds nothing to count.
                    if (collectJob != null) {
                        count++;
                    }
                } else if (element != collectElement) {
                    // Marks a mismatch with Integer.MIN_VALUE; later increments keep the count
                    // negative.
                    count = Integer.MIN_VALUE;
                } else {
                    count++;
                }
                return count;
            }
        }
    }
}
