/*
 * Deserializes objects with class lookup routed through a supplied ClassLoader. resolveClass first
 * asks that loader, without initializing the class, and falls back to ObjectInputStream's default
 * resolution when the loader cannot find the class.
 */
package jp.co.bririnix.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * このクラスは、ObjectInputStream クラスを継承してコンストラクタで渡された ClassLoader を指定して
 * クラスロードを行うようにします。
 *
 */
final class ClassLoaderObjectInputStream extends ObjectInputStream {
	private final ClassLoader classLoader;
	
	ClassLoaderObjectInputStream(final InputStream in, final ClassLoader classLoader)  throws IOException {
		super(in);
		this.classLoader = classLoader;
	}
	
	@Override
	public final Class<?> resolveClass(final ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		try {
			return Class.forName(desc.getName(), false, classLoader);
		} catch (ClassNotFoundException e) {
			return super.resolveClass(desc);
		}
	}
}
