package com.mirivia.haosicar.bo.util;

import android.os.Handler;
import android.os.Message;

import java.lang.reflect.Method;

/**
 * 在后台线程调用 bo 包中的业务方法, 结果通过 handler 返回 (msg.obj)
 */
public class BusinessProcessor {

	private static final String BO_PACKAGE = "com.mirivia.haosicar.bo.";

	/**
	 * @param bo 业务类名, 如 "configBO" 对应 ConfigBO
	 * @param method 方法名
	 * @param args 参数
	 * @param handler 接收结果
	 */
	public static void asyncHandle(final String bo, final String method, final Object[] args, final Handler handler) {
		// Each call starts a new thread; there is no pool or queue.
		new Thread() {
			@Override
			public void run() {
				Object result;
				try {
					result = invoke(bo, method, args);
				} catch (Throwable e) {
					e.printStackTrace();
					ResultBean<Object> error = new ResultBean<Object>();
					error.setResult("N");
					error.setErrorCode("SYSTEM_EXCEPTION");
					result = error;
				}
				Message msg = handler.obtainMessage();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private static Object invoke(String bo, String method, Object[] args) throws Exception {
		if (args == null) {
			args = new Object[0];
		}
		// For example, "userBO" becomes com.mirivia.haosicar.bo.UserBO.
		String className = BO_PACKAGE + bo.substring(0, 1).toUpperCase() + bo.substring(1);
		Class<?> clazz = Class.forName(className);
		for (Method m : clazz.getMethods()) {
			// The first public method with this name and argument count wins. Parameter types are
			// not checked, so wrong argument types fail in invoke and are reported as
			// SYSTEM_EXCEPTION.
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
				// A new instance is created for every call, so each bo class needs a public
				// no-argument constructor.
				return m.invoke(clazz.getConstructor().newInstance(), args);
			}
		}
		throw new NoSuchMethodException(className + "." + method + " (" + args.length + " args)");
	}
}
