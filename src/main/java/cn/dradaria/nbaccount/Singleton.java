package cn.dradaria.nbaccount;

/** Lazily creates one instance through crate() on the first get(). */
public abstract class Singleton<T> {

	private T mInstance;

	protected abstract T crate();

	public final synchronized T get() {
		if (mInstance == null) {
			mInstance = crate();
		}
		return mInstance;
	}
}
