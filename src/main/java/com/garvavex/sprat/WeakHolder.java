package com.garvavex.sprat;

import java.lang.ref.WeakReference;

/**
 * This class is used in native code to store weak references to java objects
 *
 */
public class WeakHolder{
	private WeakReference<Object> weakRef;

	public WeakHolder(Object key)
	{
		this.weakRef  = new WeakReference<Object>(key);
	}
	//Object is tricked to do not have reference. Object could freed by Garbage Collector.
	public void free() {this.weakRef=null;}
	/**
	 * Returns null after free() or once the object is collected.
	 */
	public Object getWeaksObject__N() {
		return this.weakRef != null && this.weakRef.get() != null ? this.weakRef.get() : null;
	}
}
