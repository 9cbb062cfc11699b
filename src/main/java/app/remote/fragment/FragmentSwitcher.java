/*
 * Holds a single shared instance that creates remote screens by class and commits them into
 * container views through the fragment manager most recently passed to setFragmentManager. Every
 * method goes through create, which instantiates the class and attaches any arguments, and through
 * commit, which chooses between a back-stack commit and an immediate one. setFragmentManager must
 * be called before any other method.
 */
package app.remote.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Places the remote screens into their containers, on the fragment manager last given to it.
 */
public class FragmentSwitcher {
	private static FragmentSwitcher instance;
	/**
	 * Replaced on every setFragmentManager call. Until the first call it is null, and every
	 * transaction method then throws a NullPointerException.
	 */
	private FragmentManager fragmentManager;

	public static synchronized FragmentSwitcher getInstance() {
		if (instance == null) {
			instance = new FragmentSwitcher();
		}
		return instance;
	}

	public void setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	/** Puts a new instance in the container in place of what it holds. */
	public <T extends Fragment> T replaceFragment(Class<T> clazz, Bundle args, int containerId, String tag, boolean addToBackStack) {
		T fragment = create(clazz, args);
		// A new instance goes in on every call, even if the same class is already showing in that
		// container.
		commit(fragmentManager.beginTransaction().replace(containerId, fragment, tag), addToBackStack);
		return fragment;
	}

	/** Shows the fragment already added under the tag, or adds a new one. */
	@SuppressWarnings("unchecked")
	public <T extends Fragment> T showFragment(Class<T> clazz, Bundle args, int containerId, String tag, boolean addToBackStack) {
		Fragment existing = fragmentManager.findFragmentByTag(tag);
		// isInstance is false for null, so a missing tag, or a fragment of another class under
		// that tag, leads to a new fragment being added; the old fragment is left in place.
		if (clazz.isInstance(existing)) {
			commit(fragmentManager.beginTransaction().show(existing), addToBackStack);
			return (T) existing;
		}
		return addFragment(clazz, args, containerId, tag, addToBackStack);
	}

	public <T extends Fragment> T addFragment(Class<T> clazz, int containerId, String tag, boolean addToBackStack) {
		return addFragment(clazz, null, containerId, tag, addToBackStack);
	}

	public <T extends Fragment> T addFragment(Class<T> clazz, Bundle args, int containerId, String tag, boolean addToBackStack) {
		T fragment = create(clazz, args);
		commit(fragmentManager.beginTransaction().add(containerId, fragment, tag), addToBackStack);
		return fragment;
	}

	private <T extends Fragment> T create(Class<T> clazz, Bundle args) {
		try {
			// Requires a public no-argument constructor. Reflection failures come out as an
			// IllegalArgumentException that carries the class name.
			T fragment = clazz.newInstance();
			if (args != null) {
				fragment.setArguments(args);
			}
			return fragment;
		} catch (IllegalAccessException | InstantiationException e) {
			throw new IllegalArgumentException(clazz.getName(), e);
		}
	}

	private void commit(FragmentTransaction transaction, boolean addToBackStack) {
		if (addToBackStack) {
			// A back-stack transaction is committed asynchronously, because commitNow cannot be
			// combined with addToBackStack. Without the back stack, the change is applied before
			// the method returns.
			transaction.addToBackStack(null).commit();
		} else {
			transaction.commitNow();
		}
	}
}
