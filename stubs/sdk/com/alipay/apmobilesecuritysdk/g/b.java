package com.alipay.apmobilesecuritysdk.g;

import java.util.Deque;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Stand-in for the Alipay security SDK's task queue that QueueDrainer empties:
 * the queue c and the mark that the draining is done.
 */
public class b {

	final Deque<Runnable> c = new LinkedBlockingDeque<Runnable>();
	boolean draining;

	static void access$2900(b owner) {
		owner.draining = false;
	}
}
