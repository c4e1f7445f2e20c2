package com.zalmevex.stubs.gl;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GPU's GL10: answers glGenTextures with fresh texture names and draws nothing;
 * every other call returns 0, false or null.
 */
final class NullGL10 {
	private NullGL10() {
	}

	static GL10 create() {
		final AtomicInteger lastName = new AtomicInteger();
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					if (method.getName().equals("glGenTextures")) {
						int n = (Integer) args[0];
						for (int i = 0; i < n; i++) {
							if (args[1] instanceof IntBuffer) {
								IntBuffer names = (IntBuffer) args[1];
								names.put(names.position() + i, lastName.incrementAndGet());
							} else {
								((int[]) args[1])[(Integer) args[2] + i] = lastName.incrementAndGet();
							}
						}
						return null;
					}
					Class<?> type = method.getReturnType();
					// Object's equals comes here too, so the proxy is never equal even to itself,
					// and hashCode gives 0.
					if (type == boolean.class) {
						return false;
					} else if (type == int.class) {
						return 0;
					} else if (type.isPrimitive() && type != void.class) {
						return 0f;
					}
					return method.getName().equals("toString") ? "NullGL10" : null;
				});
	}
}
